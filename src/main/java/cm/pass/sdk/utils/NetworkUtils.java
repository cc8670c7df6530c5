/*
 * Reads the active network from ConnectivityManager; both public methods share that lookup, and no
 * active network counts as offline with type -1.
 */
package cm.pass.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network can be active yet not connected, for example while it is still connecting.
		return info != null && info.isConnected();
	}

	/** The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), -1 without one. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
