/*
 * Keeps the user names of signed-in accounts in a private SharedPreferences file and turns them
 * into UserInfo objects. Every public call rereads the stored string through names(), edits that
 * fresh list and writes it back whole through save(), so an instance holds no list of its own and
 * several can coexist.
 */
package cm.pass.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Accounts that signed in successfully, oldest first, kept in SharedPreferences as one
 * newline-separated string of user names.
 */
public class AccountStore {
	private static final String KEY_ACCOUNTS = "accounts";
	private final SharedPreferences prefs;

	private AccountStore(Context context) {
		prefs = context.getSharedPreferences("umcsdk_accounts", Context.MODE_PRIVATE);
	}

	public static AccountStore getInstance(Context context) {
		return new AccountStore(context);
	}

	/**
	 * Builds a new list on each call, in stored order; with no accounts stored it is empty.
	 */
	public ArrayList<UserInfo> getAccounts() {
		ArrayList<UserInfo> accounts = new ArrayList<UserInfo>();
		for (String name : names()) {
			accounts.add(new UserInfo(name));
		}
		return accounts;
	}

	public void addAccount(UserInfo info) {
		ArrayList<String> names = names();
		// A name already stored keeps its place, so the order stays by first successful sign-in.
		if (!names.contains(info.getUserName())) {
			names.add(info.getUserName());
			save(names);
		}
	}

	public void deleteAccount(String userName) {
		ArrayList<String> names = names();
		if (names.remove(userName)) {
			save(names);
		}
	}

	private ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		// An unset key or an empty line between separators yields empty pieces, which are dropped
		// here.
		for (String name : prefs.getString(KEY_ACCOUNTS, "").split("\n")) {
			if (!TextUtils.isEmpty(name)) {
				names.add(name);
			}
		}
		return names;
	}

	private void save(ArrayList<String> names) {
		prefs.edit().putString(KEY_ACCOUNTS, TextUtils.join("\n", names)).apply();
	}
}
