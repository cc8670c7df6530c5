/*
 * Robolectric tests of the account chooser, which login opens whenever AccountStore already holds
 * accounts. They cover choosing an account and signing in, removing an account whose sign-in
 * fails, and the network-loss, back and switch paths. All delays pass through run, so they are
 * simulated milliseconds on the main looper.
 */
package cm.pass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.ListView;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.activity.ChooseAccountActivity;
import cm.pass.sdk.activity.LoginAuthActivity;
import com.ixdaro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class ChooseAccountActivityTest extends SignInTestBase {
	private ChooseAccountActivity login(String appId) {
		return login(appId, ChooseAccountActivity.class);
	}

	private static ListView list(ChooseAccountActivity a) {
		return a.findViewById(R.id.umcsdk_account_listview);
	}

	private static boolean selected(ChooseAccountActivity a, int row) {
		// Builds a fresh row view and reads isActivated, so the result reflects the adapter's
		// current selection rather than a recycled view.
		return list(a).getAdapter().getView(row, null, list(a)).isActivated();
	}

	@Test
	public void listsAccountsAndLogsInWithTheChosenOne() throws Exception {
		store("13812345678", "13900000000");
		ChooseAccountActivity a = login("app");
		assertEquals(2, list(a).getAdapter().getCount());
		assertTrue(selected(a, 0));
		// Clicking row 1 moves the choice to the second account, and the reply must carry that
		// account's name.
		list(a).getAdapter().getView(1, null, list(a)).performClick();
		click(a, R.id.umcsdk_login_btn);
		assertEquals("登录中", text(a, R.id.umcsdk_login_text));
		run(300);
		assertEquals("登录成功", text(a, R.id.umcsdk_login_text));
		// The success label appears after 300 ms, but the reply is delivered only 500 ms later.
		assertNull(result);
		run(500);
		assertEquals("103000", code());
		assertEquals("13900000000", result.getString("userName"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void failureRemovesAccountThenOtherLoginOr888() throws Exception {
		store("13812345678", "13900000000");
		// An empty app id makes sign-in fail in these tests.
		ChooseAccountActivity a = login("");
		click(a, R.id.umcsdk_login_btn);
		// Allows 300 ms for the failing reply, then up to 2000 ms for the follow-up that finishes
		// this screen and opens LoginAuthActivity.
		run(300, 2000);
		assertTrue(a.isFinishing());
		assertEquals("中间件登录失败", text(next(LoginAuthActivity.class).get(), R.id.umcsdk_exception_text));
		// Without a number, the next failure ends with the 888 code instead of another screen.
		number(null);
		a = login("");
		// The account whose sign-in failed was removed, leaving only one.
		assertEquals(1, list(a).getAdapter().getCount());
		click(a, R.id.umcsdk_login_btn);
		run(300, 2000);
		assertEquals("888", code());
		assertEquals(0, list(a).getAdapter().getCount());
		assertTrue(AccountStore.getInstance(app).getAccounts().isEmpty());
	}

	@Test
	public void networkDownClearsSelectionBackCancelsSwitchOpensOneKey() throws Exception {
		store("13812345678");
		ChooseAccountActivity a = login("app");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		network.setActiveNetworkInfo(null);
		click(a, R.id.umcsdk_login_btn);
		assertEquals("网络连接异常，请检查网络", text(a, R.id.umcsdk_exception_text));
		// A network error also clears the row selection.
		assertFalse(selected(a, 0));
		network.setActiveNetworkInfo(up);
		click(a, R.id.umcsdk_login_btn);
		run(1000);
		// With no row selected, the click starts no sign-in: the idle label stays and no reply
		// arrives.
		assertEquals("登录", text(a, R.id.umcsdk_login_text));
		assertNull(result);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("102121", code());
		assertTrue(a.isFinishing());
		a = login("");
		click(a, R.id.umcsdk_login_btn);
		run(300);
		// Dropping the network between the reply and its follow-up keeps this screen open. It
		// shows the network error, with the idle label and a clickable button.
		network.setActiveNetworkInfo(null);
		run(2000);
		assertEquals("网络连接异常，请检查网络", text(a, R.id.umcsdk_exception_text));
		assertEquals("登录", text(a, R.id.umcsdk_login_text));
		assertTrue(a.findViewById(R.id.umcsdk_login_btn).isClickable());
		network.setActiveNetworkInfo(up);
		a = login("app");
		click(a, R.id.umcsdk_title_switch_button);
		assertTrue(a.isFinishing());
		next(LoginAuthActivity.class);
	}
}
