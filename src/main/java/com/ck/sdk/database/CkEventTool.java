/*
 * Appends event rows to a local SQLite database through static calls; the helper is created lazily
 * from CKSDK's application context and rebuilt if that context changes. record builds one row from
 * its arguments and the optional GameMsg, stamps it with the current time and inserts it, or only
 * logs when no context exists yet. setPayStart is record with a fixed event name and no GameMsg.
 */
package com.ck.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.GameMsg;
import com.ck.sdk.utils.LogUtil;

/**
 * The SDK's event table (SQLite): game events and pay starts, one row each.
 * Columns: event, detail (a level, goods or product id), extra (exitLevel's restart flag, the
 * pay SDK of a pay start), count, coin, diamond, vit (null when the game reported none), time.
 */
public class CkEventTool extends SQLiteOpenHelper {

    public static final String DB_NAME = "ck_event.db";
    public static final String TABLE = "events";
    private static final String TAG = "CkEventTool";

    private static CkEventTool helper;
    /**
     * The context the current helper was built with, compared by identity to spot a change.
     */
    private static Context helperContext;

    private CkEventTool(Context context) {
        // Opens or creates ck_event.db at schema version 1; onCreate builds the table on the first
        // open.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " event TEXT NOT NULL, detail TEXT, extra TEXT, count INTEGER,"
                + " coin INTEGER, diamond INTEGER, vit INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /** The helper for CKSDK's application context, new when that context changed. */
    private static synchronized SQLiteDatabase database() {
        Context context = CKSDK.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        if (helper == null || helperContext != context) {
            if (helper != null) {
                // The old helper is closed before it is replaced, so its open database is
                // released.
                helper.close();
            }
            helper = new CkEventTool(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    /** Records a pay start for productId through the pay SDK paySdk. */
    public static void setPayStart(String paySdk, long productId, int count) {
        // The numeric product id becomes the detail text, so 1001 is stored as "1001".
        record("payStart", String.valueOf(productId), paySdk, count, null);
    }

    /** Adds one row; msg may be null. */
    public static synchronized void record(String event, String detail, String extra, int count,
            GameMsg msg) {
        // Both this method and database() lock the class, so only one insert runs at a time.
        SQLiteDatabase db = database();
        if (db == null) {
            LogUtil.i(TAG, "no context, event not recorded: " + event);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("detail", detail);
        values.put("extra", extra);
        values.put("count", count);
        if (msg != null) {
            values.put("coin", msg.getCoinNum());
            values.put("diamond", msg.getDiamondNum());
            values.put("vit", msg.getVIT());
        }
        // Milliseconds since the epoch, taken at recording time.
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
        LogUtil.i(TAG, "recorded " + values);
    }
}
