/*
 * Obtains a login token through AuthnHelper for CMSDK's pay flow. login requests the token with
 * login type 1 and passes the resulting JSONObject straight to the caller's TokenCallback.
 */
package com.ck.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cm.pass.sdk.auth.AuthnHelper;
import cm.pass.sdk.auth.TokenListener;

import org.json.JSONObject;

public class CMSDKOAuthLogin {
    private static CMSDKOAuthLogin instance = null;
    private static String TAG = CMSDKOAuthLogin.class.getSimpleName();

    public interface TokenCallback {
        public void onGetTokenComplete(JSONObject jObj);
    }

    public static CMSDKOAuthLogin getInstance() {
        if (instance == null) {
            instance = new CMSDKOAuthLogin();
        }
        return instance;
    }

    public void login(Context context, String appid, String appKey, final TokenCallback tokenCallback) { 
        Log.d(TAG, "CMSDKOAuthLogin login");
        // Empty app credentials or a null callback or context are only logged; the login request
        // still runs.
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(appKey) ||
                tokenCallback == null || context == null){
            Log.d(TAG, "参数为空");
        }
        AuthnHelper.getInstance(context).umcLoginByType(
                appid,
                appKey, 1, new TokenListener() {
                    
            @Override
            public void onGetTokenComplete(JSONObject jObj) {
                tokenCallback.onGetTokenComplete(jObj);
            }
        });
    }

}
