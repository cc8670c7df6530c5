/*
 * Packs a login result's seven string fields into the JSONObject that is handed to a
 * TokenListener.
 */
package cm.pass.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {
	/** The result handed to a TokenListener; a null value leaves its key out. */
	public static JSONObject buildResult(String resultCode, String userName, String token, String sessionId,
			String desc, String openId, String authType) {
		// Each key has the same name as its parameter, so a reader of the result looks up these
		// seven names, each holding a String or absent.
		JSONObject result = new JSONObject();
		try {
			result.put("resultCode", resultCode);
			result.put("userName", userName);
			result.put("token", token);
			result.put("sessionId", sessionId);
			result.put("desc", desc);
			result.put("openId", openId);
			result.put("authType", authType);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number, neither of which occurs here
		}
		return result;
	}
}
