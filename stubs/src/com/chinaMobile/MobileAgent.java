/*
 * Stand-in for the carrier's analytics library (com.chinaMobile.MobileAgent), which the carrier
 * ships and this project cannot have: it only logs each call.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
    private static final String TAG = "MobileAgent";

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }
}
