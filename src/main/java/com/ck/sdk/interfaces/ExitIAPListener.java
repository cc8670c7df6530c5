/*
 * Declares callbacks only; the implementing game decides what each exit outcome does.
 */
package com.ck.sdk.interfaces;

/**
 * The game's side of exiting: show its own exit dialog, or finish, or go on.
 */
public interface ExitIAPListener {
    void showExit();
    void onFinish();
    void onCancle();
}
