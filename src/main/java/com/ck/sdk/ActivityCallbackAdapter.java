/*
 * Receives the lifecycle calls that CKSDK forwards from the host activity once it is set with
 * setActivityCallback; a subclass overrides only the calls it uses.
 */
package com.ck.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The host activity's lifecycle calls, each empty: override the ones needed.
 */
public class ActivityCallbackAdapter {
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onDestroy() { }
    public void onNewIntent(Intent intent) { }
    public void onPause() { }
    public void onRestart() { }
    public void onResume() { }
    public void onStart() { }
    public void onStop() { }
}
