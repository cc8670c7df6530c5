/*
 * Starts a login: it registers the caller's TokenListener under the login type in RequestBusiness,
 * then opens either the account chooser with the stored accounts or, when none are stored, the
 * one-key screen.
 */
package cm.pass.sdk.auth;

import android.content.Context;
import android.content.Intent;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.activity.ChooseAccountActivity;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.RequestBusiness;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Entry of the sign-in screens. Holds only the caller's context, so each call gets its own.
 */
public class AuthnHelper {
	private final Context context;

	private AuthnHelper(Context context) {
		this.context = context;
	}

	public static AuthnHelper getInstance(Context context) {
		return new AuthnHelper(context);
	}

	/** Opens the account list when accounts are stored, else the one-key screen. */
	public void umcLoginByType(String appId, String appKey, int loginType, TokenListener listener) {
		// Registered first, so whichever screen opens can deliver its result by login type; a
		// later call with the same type replaces this listener.
		RequestBusiness.getInstance(context).setTokenListener(loginType, listener);
		ArrayList<UserInfo> accounts = AccountStore.getInstance(context).getAccounts();
		if (accounts.isEmpty()) {
			LoginUtils.startOtherLogin(context, appId, appKey, "", loginType);
			return;
		}
		Intent intent = new Intent(context, ChooseAccountActivity.class);
		intent.putExtra("key_accounts", accounts);
		intent.putExtra("KEY_APPID", appId);
		intent.putExtra("KEY_APPKEY", appKey);
		intent.putExtra("key_logintype", String.valueOf(loginType));
		// A fresh random session id per call; the one-key path makes its own inside
		// startOtherLogin.
		intent.putExtra("key_sessionid", UUID.randomUUID().toString());
		LoginUtils.startActivity(context, intent);
	}
}
