/*
 * Callback through which RequestBusiness hands a token reply to a login screen as positional
 * strings.
 */
package cm.pass.sdk.interfaces;

/**
 * A token reply as RequestBusiness hands it to a login screen. Positions: 1 result code,
 * 2 description, 3 token, 4 user name, 5 session id, 6 unused, 7 open id, 8-11 unused,
 * 12 auth type, 13-16 popup offer (message, highlight, link, countdown seconds; empty without
 * an offer).
 */
public interface TokenCallback {
	/**
	 * success is true only for the success result code; RequestBusiness passes empty strings at
	 * the unused positions.
	 */
	void onResult(boolean success, String resultCode, String desc, String token, String userName,
			String sessionId, String unused6, String openId, String unused8, String unused9,
			String unused10, String unused11, String authType, String popupMessage,
			String popupHighlight, String popupLink, String popupCountDown);
}
