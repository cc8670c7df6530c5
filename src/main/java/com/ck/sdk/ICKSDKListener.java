/*
 * Callbacks the game implements and registers with CKSDK.setSDKListener; CKSDK forwards init,
 * general and pay results through it.
 */
package com.ck.sdk;

/**
 * What the game hears from the SDK.
 */
public interface ICKSDKListener {
    void onResult(int code, String msg);
    void onInitResult(InitResult result);
    void onLoginResult(LoginResult result);
    void onSwitchAccount();
    void onSwitchAccount(LoginResult result);
    void onLogout();
    void onPayResult(PayResult result);
    void onAuthResult(boolean success, int code, String msg, String data);
}
