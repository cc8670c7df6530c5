// Stand-in for the sign-in service's network side: answers token requests here, from their input.
package cm.pass.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RequestManager {
	public static final String CODE_SUCCESS = "103000";
	/** Codes starting with 70: the app itself is at fault, another login would not help. */
	static final String CODE_NO_APP = "700001";
	static final String CODE_NO_ACCOUNT = "102203";
	private static final long REPLY_DELAY_MS = 300;

	public interface Callback {
		void onReply(HashMap<String, String> reply);
	}

	private static final RequestManager instance = new RequestManager();
	/** The reply still due for each session. */
	private final Map<String, Runnable> pending = new HashMap<String, Runnable>();
	private String[] offer;
	private boolean hold;

	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * Answers a token request (keys appId, appKey, sessionId, account) on the main thread a
	 * moment later. The reply has resultCode, desc, token, openId and the popup offer's
	 * popupMessage, popupHighlight, popupLink, popupCountDown ("" when none).
	 */
	public void requestToken(Map<String, String> request, final Callback callback) {
		final String sessionId = request.get("sessionId");
		final HashMap<String, String> reply = answer(request);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (pending.get(sessionId) == this) {
					pending.remove(sessionId);
					callback.onReply(reply);
				}
			}
		};
		pending.put(sessionId, task);
		if (!hold) {
			new Handler(Looper.getMainLooper()).postDelayed(task, REPLY_DELAY_MS);
		}
	}

	private HashMap<String, String> answer(Map<String, String> request) {
		String appId = request.get("appId");
		String account = request.get("account");
		HashMap<String, String> reply = new HashMap<String, String>();
		String[] popup = offer == null ? new String[] { "", "", "", "" } : offer;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(request.get("appKey"))) {
			reply.put("resultCode", CODE_NO_APP);
			reply.put("desc", "应用标识或密钥为空");
			popup = new String[] { "", "", "", "" };
		} else if (TextUtils.isEmpty(account)) {
			reply.put("resultCode", CODE_NO_ACCOUNT);
			reply.put("desc", "缺少手机号码或账号");
			popup = new String[] { "", "", "", "" };
		} else {
			reply.put("resultCode", CODE_SUCCESS);
			reply.put("desc", "获取令牌成功");
			reply.put("token", UUID.randomUUID().toString());
			// the same account gets the same open id within one app
			reply.put("openId", UUID.nameUUIDFromBytes((appId + "|" + account).getBytes()).toString());
		}
		reply.put("popupMessage", popup[0]);
		reply.put("popupHighlight", popup[1]);
		reply.put("popupLink", popup[2]);
		reply.put("popupCountDown", popup[3]);
		return reply;
	}

	/** Drops the reply still due for this session, if any. */
	public void cancelRequest(String sessionId) {
		pending.remove(sessionId);
	}

	/**
	 * Test-only: successful replies from now on carry this popup offer (the highlight is coloured where it occurs
	 * in the message; countDown is whole seconds, or empty); a null message stops the offer.
	 */
	public void setPopupOffer(String message, String highlight, String link, String countDown) {
		offer = message == null ? null : new String[] { message, highlight, link, countDown };
	}

	/** Test-only: while held, requests are taken but never answered (for the screens' timeout). */
	public void setHoldReplies(boolean hold) {
		this.hold = hold;
	}
}
