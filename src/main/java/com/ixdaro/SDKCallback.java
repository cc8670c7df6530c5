/*
 * Sends results to a Unity game object through UnitySendMessage, using a stored object name and
 * method name. Every send is skipped when either name is null. invoke passes a raw string, while
 * invokeWithMsg and invokeWithParam first build a string map and serialise it with
 * SDKUtil.mapToStr.
 */
package com.ixdaro;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class SDKCallback {
    public String gameObject;
    public String method;
    /**
     * Only each constant's ordinal is sent, so reordering or inserting constants changes the
     * numbers Unity receives; PaySuccess, for example, is 4.
     */
    public enum PayResultCode {
        None,
        NotSupport,
        PayInitSuccess,
        PayInitFailed,
        PaySuccess,
        PayFailed,
        ShowWaiting,
        CloseWaiting,
    }
    
    /**
     * LoginSuccess is also 4, so the receiving method must know which enum a message came from.
     */
    public enum UserResultCode {
        None,
        NotSupport,
        InitSuccess,
        InitFailed,
        LoginSuccess,
        LoginFailed,
        LogoutSuccess,
        LogoutFailed,
        EnterUserCenter,
        LeaveUserCenter,
        ChangeUserSuccess,
        ChangeUserFailed,
        BindAccount
    }
    
    public SDKCallback(){
        gameObject = null;
        method = null;
    }
    
    public SDKCallback(String gameObject_, String method_){
        gameObject = gameObject_;
        method = method_;
    }

    public void invoke(String msg) {
        if(!isValid())
            return;
        // A null message is dropped without any notice.
        if(msg != null)
            UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    public void invokeWithMsg(Enum<?> code, String msg) {
        if(!isValid())
            return;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("code", Integer.toString(code.ordinal()));
        param.put("msg", msg);
        String data = SDKUtil.mapToStr(param);
        UnityPlayer.UnitySendMessage(gameObject, method, data);
    }

    public void invokeWithParam(String... list) {
        if (!isValid())
            return;
        // Takes alternating keys and values: ("orderId","7","state","ok") gives two entries. An
        // odd count sends nothing, and a repeated key keeps its last value.
        if (list == null || list.length % 2 != 0)
            return;
        HashMap<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < list.length - 1; i += 2) {
            param.put(list[i], list[i + 1]);
        }
        String data = SDKUtil.mapToStr(param);
        UnityPlayer.UnitySendMessage(gameObject, method, data);
    }

    public boolean isValid(){
        return gameObject != null && method != null;
    }
}
