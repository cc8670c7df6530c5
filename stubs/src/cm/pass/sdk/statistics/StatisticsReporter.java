// Stand-in for the sign-in service's statistics server: the record is logged instead of sent.
package cm.pass.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class StatisticsReporter {
	/** Logs one record (the one-key screen passes 12 fields: session id first, message and network type last). */
	public static void report(Context context, String... fields) {
		Log.i("StatisticsReporter", TextUtils.join("|", fields));
	}
}
