/*
 * Stand-in for the Unity engine's UnityPlayer (com.unity3d.player), which the engine ships and
 * this project cannot have. It keeps the activity that hosts the player and prints each message
 * sent to the game's scripts, so the start shows it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Unity delivers the message to the named GameObject's method; here nothing is delivered, and
	 * only the printed line remains.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
