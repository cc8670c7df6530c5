/*
 * Immutable value passed to ICKSDKListener.onInitResult, carrying one flag fixed at construction.
 */
package com.ck.sdk;

/**
 * A successful init; the flag tells whether the channel lets the player switch accounts.
 */
public class InitResult {
    private final boolean supportSwitchAccount;

    public InitResult(boolean supportSwitchAccount) {
        this.supportSwitchAccount = supportSwitchAccount;
    }
}
