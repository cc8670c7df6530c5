/*
 * A pull-style callback: every recorded event asks for a fresh GameMsg rather than reusing an
 * earlier one.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.bean.GameMsg;

/**
 * Asked for the player's current coins, diamonds and VIT whenever an event is recorded.
 */
public interface GameMsgListener {
    GameMsg returnGameMsgToCk();
}
