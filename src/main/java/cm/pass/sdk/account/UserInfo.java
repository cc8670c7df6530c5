/*
 * Holds one immutable user name; it is Serializable so a list of them can travel as an Intent
 * extra.
 */
package cm.pass.sdk.account;

import java.io.Serializable;

/** A stored account: the name it signs in with (for the one-key login, the phone's number). */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String userName;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
