/*
 * Read-only string map of config entries with string and int lookups.
 */
package com.ck.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK config's entries, by name.
 */
public class SDKParams {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public SDKParams(Map<String, String> values) {
        if (values != null) {
            // Copied, so later changes to the caller's map do not show here; null gives an empty
            // config.
            this.values.putAll(values);
        }
    }

    /** Null when the entry is missing. */
    public String getString(String key) {
        return values.get(key);
    }

    /** 0 when the entry is missing or not a number. */
    public int getInt(String key) {
        try {
            // " 12 " gives 12; a missing key throws NullPointerException and "12a" throws
            // NumberFormatException, both caught below.
            return Integer.parseInt(values.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
