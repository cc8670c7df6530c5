/*
 * A shared instance reading string settings from a private preferences file; it keeps no state, so
 * the context is passed on each call.
 */
package cm.pass.sdk.utils;

import android.content.Context;

/** The SDK's settings, in the SharedPreferences file "umcsdk". */
public class PreferenceHelper {
	private static final PreferenceHelper instance = new PreferenceHelper();

	public static PreferenceHelper getInstance() {
		return instance;
	}

	/** The stored value, "" when unset. */
	public String getString(Context context, String key) {
		return context.getSharedPreferences("umcsdk", Context.MODE_PRIVATE).getString(key, "");
	}
}
