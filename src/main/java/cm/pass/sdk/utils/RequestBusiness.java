package cm.pass.sdk.utils;

import android.app.Activity;
import android.content.Context;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.auth.TokenListener;
import cm.pass.sdk.interfaces.TokenCallback;
import cm.pass.sdk.net.RequestManager;
import cm.pass.sdk.net.config.NetConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One per application: sends the screens' token requests, keeps the listener of each login type
 * and the open SDK screens.
 */
public class RequestBusiness {
	/** Auth type of a one-key (phone number) login. */
	private static final String AUTH_TYPE_NUMBER = "1";
	/** Auth type of an account login; the account screen's failure result carries the same. */
	private static final String AUTH_TYPE_ACCOUNT = "5";

	private static RequestBusiness instance;
	private final Context context;
	private final HashMap<Integer, TokenListener> listeners = new HashMap<Integer, TokenListener>();
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private boolean sendCapaids;

	private RequestBusiness(Context appContext) {
		context = appContext;
	}

	public static synchronized RequestBusiness getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new RequestBusiness(app);
		}
		return instance;
	}

	/** One-key login: the device's number (mobileKey) is the credential. */
	public void getAccessTokenByLoginAuth(String appId, String appKey, String authType, String relayState,
			String capaids, String sessionId, String mobileKey, TokenCallback callback) {
		HashMap<String, String> request = request(appId, appKey, sessionId, mobileKey);
		request.put("authType", authType);
		request.put("relayState", relayState);
		request.put("capaids", capaids);
		send(request, mobileKey, sessionId, AUTH_TYPE_NUMBER, callback);
	}

	/** Account login with a stored account; capability ids go along when the checkbox is set. */
	public void getAccessTokenByUserInfo(String appId, String appKey, String loginType, String sessionId,
			UserInfo info, TokenCallback callback) {
		HashMap<String, String> request = request(appId, appKey, sessionId, info.getUserName());
		request.put("loginType", loginType);
		request.put("capaids", sendCapaids ? NetConfig.capaids : "");
		send(request, info.getUserName(), sessionId, AUTH_TYPE_ACCOUNT, callback);
	}

	private HashMap<String, String> request(String appId, String appKey, String sessionId, String account) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("appId", appId);
		request.put("appKey", appKey);
		request.put("sessionId", sessionId);
		request.put("account", account);
		return request;
	}

	/** The reply becomes the callback's 16 strings (see TokenCallback); a success stores the account. */
	private void send(HashMap<String, String> request, final String userName, final String sessionId,
			final String authType, final TokenCallback callback) {
		RequestManager.getInstance().requestToken(request, new RequestManager.Callback() {
			@Override
			public void onReply(HashMap<String, String> reply) {
				String code = reply.get("resultCode");
				boolean success = RequestManager.CODE_SUCCESS.equals(code);
				if (success) {
					AccountStore.getInstance(context).addAccount(new UserInfo(userName));
				}
				callback.onResult(success, code, reply.get("desc"), reply.get("token"), userName, sessionId, "",
						reply.get("openId"), "", "", "", "", authType, reply.get("popupMessage"),
						reply.get("popupHighlight"), reply.get("popupLink"), reply.get("popupCountDown"));
			}
		});
	}

	/** Registered by AuthnHelper for each login call. */
	public void setTokenListener(int loginType, TokenListener listener) {
		listeners.put(loginType, listener);
	}

	public void onCallbackTokenListener(JSONObject result, int loginType) {
		TokenListener listener = listeners.get(loginType);
		if (listener != null) {
			listener.onGetTokenComplete(result);
		}
	}

	/** Whether NetConfig.capaids goes with the next account login. */
	public void setcheckBox(boolean checked) {
		sendCapaids = checked;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Closes every SDK screen still open. */
	public void finishActivitys() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
