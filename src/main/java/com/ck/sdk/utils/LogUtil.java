/*
 * Info logging in which a null message is logged as the text null instead of being passed on as
 * null.
 */
package com.ck.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void iT(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
