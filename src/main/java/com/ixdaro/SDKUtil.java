/*
 * Static helpers that read a string meta-data entry from the app manifest and convert between flat
 * string maps and JSON object text.
 */
package com.ixdaro;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SDKUtil {
    public static String getMetaData(String name) {
        String value = "";
        try {
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the package is not found; a name that is absent from meta-data gives
            // null from the Bundle.
            value = applicationInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return value;
    }

    public static String mapToStr(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static HashMap<String, String> strToMap(String args) {
        HashMap<String, String> res = new HashMap<>();
        JSONObject jo;
        try {
            // Text that is not a JSON object yields an empty map instead of throwing.
            jo = new JSONObject(args);
        } catch (JSONException e) {
            return res;
        }
        Iterator<String> it = jo.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optString turns non-string values into text, so {"n":1} gives "1" and a nested
            // object becomes its JSON text.
            String value = jo.optString(key);
            res.put(key, value);
        }
        return res;
    }
}
