/*
 * Callback the game implements to receive the JSON login result.
 */
package cm.pass.sdk.auth;

import org.json.JSONObject;

/** Receives the login result built by AuthHelper.buildResult. */
public interface TokenListener {
	void onGetTokenComplete(JSONObject result);
}
