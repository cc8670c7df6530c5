/*
 * A process-wide singleton the game drives: CKApplication gives it the application context, init
 * gives it the activity and passes the lazily read config to CMSDK, and setSDKListener and
 * setActivityCallback give it the targets for results and lifecycle calls. The config is a
 * properties asset copied into SDKParams on first use once the application context exists; the
 * getters read single entries from it. Results reach the game only while a listener is set; none
 * are queued.
 */
package com.ck.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The SDK's entry point: reads the SDK config, starts the pay adapter and passes results and
 * lifecycle calls on.
 */
public class CKSDK {

    /** The SDK config asset: a properties file. */
    public static final String CONFIG_ASSET = "ck_sdk_config.properties";
    private static final String TAG = "CKSDK";

    private static CKSDK instance;

    /**
     * Set by onAppCreate; until then it is null, which getSDKParams and CkEventTool both check.
     */
    private Context application;
    /**
     * The activity from init; moreGame starts its Intent from it and release sets it back to null.
     */
    private Activity context;
    private SDKParams params;
    private ICKSDKListener listener;
    private ActivityCallbackAdapter activityCallback;

    private CKSDK() { }

    public static CKSDK getInstance() {
        if (instance == null) {
            instance = new CKSDK();
        }
        return instance;
    }

    /** Called by CKApplication.onCreate. */
    public void onAppCreate(Application app) {
        application = app.getApplicationContext();
    }

    /** The application context, or null before CKApplication ran. */
    public Context getApplication() {
        return application;
    }

    /** The activity init was given. */
    public Activity getContext() {
        return context;
    }

    /** The SDK config, read from the asset on first use. */
    private SDKParams getSDKParams() {
        // Before onAppCreate nothing is cached and an empty SDKParams is returned on each call, so
        // the asset is read on the first call after the application context exists.
        if (params == null && application != null) {
            HashMap<String, String> values = new HashMap<String, String>();
            try {
                InputStream in = application.getAssets().open(CONFIG_ASSET);
                try {
                    Properties p = new Properties();
                    // Read as UTF-8, since Properties.load with a bare InputStream assumes
                    // ISO-8859-1.
                    p.load(new InputStreamReader(in, "UTF-8"));
                    for (String key : p.stringPropertyNames()) {
                        values.put(key, p.getProperty(key));
                    }
                } finally {
                    // Closed in finally, so a failed load does not leave the asset open.
                    in.close();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "cannot read " + CONFIG_ASSET + ": " + e);
            }
            // params is set even when reading failed, so a missing or broken asset is not retried
            // and leaves an empty or partial config.
            params = new SDKParams(values);
        }
        // params is null here only before onAppCreate.
        return params != null ? params : new SDKParams(null);
    }

    public void init(Activity activity) {
        context = activity;
        // The config is read here at the latest, so onAppCreate must have run by now for CMSDK to
        // get real entries.
        CMSDK.getInstance().initSDK(activity, getSDKParams());
    }

    public void setSDKListener(ICKSDKListener listener) {
        this.listener = listener;
    }

    /**
     * Results that arrive while no listener is set are dropped, not kept for a later listener.
     */
    public void onInitResult(InitResult result) {
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    /**
     * Logged even when no listener is set.
     */
    public void onResult(int code, String msg) {
        LogUtil.i(TAG, "onResult code=" + code + " msg=" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onPayResult(PayResult result) {
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    /**
     * Each lifecycle call is forwarded only while an activity callback is set; release clears it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public int getCurrChannel() {
        // A missing or non-numeric Channel entry gives 0.
        return getSDKParams().getInt("Channel");
    }

    public String getCarriersSubfix() {
        // Null when the config has no CarriersSubfix entry.
        return getSDKParams().getString("CarriersSubfix");
    }

    /** The config's GamePersonalCfg; empty when it is missing or not JSON. */
    public JSONObject getGamePersonalCfg() {
        String cfg = getSDKParams().getString("GamePersonalCfg");
        try {
            // new JSONObject(String) throws JSONException on malformed text, which the catch logs
            // and turns into an empty object.
            return cfg == null ? new JSONObject() : new JSONObject(cfg);
        } catch (Exception e) {
            LogUtil.i(TAG, "GamePersonalCfg is not JSON: " + cfg);
            return new JSONObject();
        }
    }

    /** Opens the config's more-games address. */
    public void moreGame() {
        String url = getSDKParams().getString("MoreGameUrl");
        // Starts ACTION_VIEW from the init activity, so init must have run and release must not
        // have run since.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** This channel has no exit screen of its own: the game shows its own. */
    public void exitGame(ExitIAPListener exitListener) {
        // A null listener makes this do nothing.
        if (exitListener != null) {
            exitListener.showExit();
        }
    }

    /** Drops what init set up: the activity and the activity callback. */
    public void release() {
        // The listener and the config stay set, so a later init reuses them.
        context = null;
        activityCallback = null;
    }
}
