/*
 * Without it CKSDK has no application context: its config reads as empty and CkEventTool records
 * no events.
 */
package com.ck.sdk;

import android.app.Application;

/**
 * Hands the application context to CKSDK, so the SDK config can be read before any activity.
 */
public class CKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CKSDK.getInstance().onAppCreate(this);
    }
}
