/*
 * Stand-in for the Unity engine's player activity (com.unity3d.player): it only records itself
 * as the activity that hosts the player, as the engine does when it starts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	/**
	 * Unity's activity also builds the player view and forwards lifecycle and key events to it;
	 * none of that happens here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
