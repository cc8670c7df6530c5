/*
 * Launch helpers for the SDK's screens. startOtherLogin builds the one-key screen's Intent from
 * the device's line number, read through TelephonyManager, and passes a masked number beside the
 * full one; startActivity adds the new-task flag when the context is not an activity. parseCapaids
 * turns a stored id list into one comma-separated string.
 */
package cm.pass.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cm.pass.sdk.activity.LoginAuthActivity;

import java.util.ArrayList;
import java.util.UUID;

public class LoginUtils {
	/**
	 * Opens the one-key screen for the device's number, showing desc as its error. Without a
	 * number the screen gets key_authtype "-1" and shows the network error instead.
	 */
	public static void startOtherLogin(Context context, String appId, String appKey, String desc, int loginType) {
		Intent intent = new Intent(context, LoginAuthActivity.class);
		intent.putExtra("KEY_APPID", appId);
		intent.putExtra("KEY_APPKEY", appKey);
		intent.putExtra("KEY_DESC", desc);
		intent.putExtra("key_logintype", loginType);
		// Each launch gets a new random session id.
		intent.putExtra("key_sessionid", UUID.randomUUID().toString());
		String number = lineNumber(context);
		if (TextUtils.isEmpty(number)) {
			intent.putExtra("key_authtype", "-1");
		} else {
			// KEY_ACCOUNT gets the masked number and key_mobilekey the full one.
			intent.putExtra("KEY_ACCOUNT", mask(number));
			intent.putExtra("key_mobilekey", number);
		}
		startActivity(context, intent);
	}

	/** The one-key login needs the device's number. */
	public static boolean isOtherLoginEnabled(Context context) {
		return !TextUtils.isEmpty(lineNumber(context));
	}

	/** The stored capability ids ("a, b c") as one comma-separated string; "" for none. */
	public static String parseCapaids(String stored) {
		ArrayList<String> ids = new ArrayList<String>();
		if (stored != null) {
			// "a, b c" splits into a, b and c; a leading separator yields an empty first piece,
			// skipped below, so " ,a" gives "a".
			for (String id : stored.split("[,\\s]+")) {
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
		// Null input leaves the list empty, which joins to "".
		return TextUtils.join(",", ids);
	}

	/** Starts an SDK screen from any context (outside an activity it needs a new task). */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String lineNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/** 13812345678 -> 138****5678; a number shorter than 8 digits is shown as it is. */
	private static String mask(String number) {
		if (number.length() < 8) {
			return number;
		}
		// Keeps all but the last 8 characters, hides the next 4 and shows the last 4: 12345678
		// becomes ****5678, and +8613812345678 becomes +86138****5678.
		return number.substring(0, number.length() - 8) + "****" + number.substring(number.length() - 4);
	}
}
