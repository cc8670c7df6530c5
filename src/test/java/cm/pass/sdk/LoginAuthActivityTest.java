/*
 * Robolectric tests of the one-key sign-in screen, driven through SignInTestBase. They cover the
 * masked number display, success with a token and a stored account, and refused and timed-out
 * sign-ins. They also cover the cancel paths and the offer popup that can follow a successful
 * reply. RequestManager's switches control the replies: holding them, or attaching an offer. reset
 * clears both between tests.
 */
package cm.pass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.activity.ChooseAccountActivity;
import cm.pass.sdk.activity.LoginAuthActivity;
import cm.pass.sdk.net.RequestManager;
import com.ixdaro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthActivityTest extends SignInTestBase {
	private LoginAuthActivity login(String appId) {
		return login(appId, LoginAuthActivity.class);
	}

	@Test
	public void opensWithMaskedNumberOrNetworkError() {
		LoginAuthActivity a = login("app");
		// The middle four digits of the number set by reset are masked.
		assertEquals("138****5678", text(a, R.id.mobile_number));
		assertEquals(View.GONE, shown(a, R.id.umcsdk_exception_layout));
		number(null);
		a = login("app");
		assertEquals(View.INVISIBLE, shown(a, R.id.umcsdk_securityPhone));
		assertEquals("网络连接异常", text(a, R.id.umcsdk_exception_text));
		// The network error notice hides itself within 5000 ms.
		run(5000);
		assertEquals(View.GONE, shown(a, R.id.umcsdk_exception_layout));
	}

	@Test
	public void oneKeyLoginHandsOnTokenAndStoresAccount() throws Exception {
		LoginAuthActivity a = login("app");
		click(a, R.id.umcsdk_login_btn);
		assertEquals("登录中", text(a, R.id.umcsdk_login_text));
		assertEquals(View.VISIBLE, shown(a, R.id.umcsdk_waitbar));
		// The success label shows after 300 ms, and the reply follows 500 ms after that.
		run(300);
		assertEquals("登录成功", text(a, R.id.umcsdk_login_text));
		assertNull(result);
		run(500);
		assertEquals("103000", code());
		assertEquals("13812345678", result.getString("userName"));
		assertFalse(result.getString("token").isEmpty());
		// A successful sign-in stores the account, which is why later logins in the same test open
		// ChooseAccountActivity.
		assertEquals("13812345678", AccountStore.getInstance(app).getAccounts().get(0).getUserName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedLoginHandsOnFailureOrReopensWithReplyText() throws Exception {
		// An empty app id is refused, and the refusal reaches the callback as 700001 with no new
		// screen.
		LoginAuthActivity a = login("");
		click(a, R.id.umcsdk_login_btn);
		run(300);
		assertEquals("700001", code());
		assertTrue(a.isFinishing());
		// Builds an intent carrying the app id, key and session id but no number extra. Its
		// refusal reopens the screen showing the reply text instead of calling back.
		Intent noNumber = new Intent(app, LoginAuthActivity.class).putExtra("KEY_APPID", "app")
				.putExtra("KEY_APPKEY", "key").putExtra("key_sessionid", "s");
		a = Robolectric.buildActivity(LoginAuthActivity.class, noNumber).setup().get();
		click(a, R.id.umcsdk_login_btn);
		run(300);
		assertTrue(a.isFinishing());
		ActivityController<LoginAuthActivity> c = next(LoginAuthActivity.class);
		assertEquals("缺少手机号码或账号", text(c.get(), R.id.umcsdk_exception_text));
		click(c.get(), R.id.umcsdk_login_btn);
		// Rotating to landscape must keep the reply text, the visible notice and the in-progress
		// label from the pending click.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals("缺少手机号码或账号", text(c.get(), R.id.umcsdk_exception_text));
		assertEquals(View.VISIBLE, shown(c.get(), R.id.umcsdk_exception_layout));
		assertEquals("登录中", text(c.get(), R.id.umcsdk_login_text));
	}

	@Test
	public void timeoutReportsThenOtherLoginOr102102() throws Exception {
		// Held replies never arrive, so only the timeout can end the attempt.
		RequestManager.getInstance().setHoldReplies(true);
		LoginAuthActivity a = login("app");
		click(a, R.id.umcsdk_login_btn);
		// 8000 ms covers the timeout, and the first StatisticsReporter log records it.
		run(8000);
		assertTrue(ShadowLog.getLogsForTag("StatisticsReporter").get(0).msg.contains("显示登录超时"));
		assertTrue(a.isFinishing());
		assertEquals("登录失败，请重试", text(next(LoginAuthActivity.class).get(), R.id.umcsdk_exception_text));
		// Replies are still held here; without a number, the same timeout reaches the callback as
		// 102102.
		number(null);
		click(login("app"), R.id.umcsdk_login_btn);
		run(8000);
		assertEquals("102102", code());
	}

	@Test
	public void switchReopensAndReturnOrBackCancels() throws Exception {
		LoginAuthActivity a = login("app");
		click(a, R.id.umcsdk_title_switch_button);
		assertTrue(a.isFinishing());
		next(LoginAuthActivity.class);
		a = login("app");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("102121", code());
		assertTrue(a.isFinishing());
		a = login("app");
		click(a, R.id.umcsdk_login_btn);
		// Return during a pending sign-in cancels it. After 1000 ms, longer than the 800 ms a
		// success takes, the reply is still the cancel code.
		click(a, R.id.umcsdk_title_return_button);
		assertTrue(a.isFinishing());
		run(1000);
		assertEquals("102121", code());
	}

	@Test
	public void popupCountsDownOrFollowsLinkThenHandsOnResult() throws Exception {
		// The arguments are the offer text, the part to highlight, the link and the countdown in
		// seconds.
		RequestManager.getInstance().setPopupOffer("送你100M流量", "100M", "http://flow.example", "3");
		click(login("app"), R.id.umcsdk_login_btn);
		run(300);
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		View v = p.getContentView();
		Spanned s = (Spanned) ((TextView) v.findViewById(R.id.tv_detail)).getText();
		ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		assertEquals("100M", s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
		// With a countdown of 3, the label reads 2 as soon as the popup shows. It reads 1 a second
		// later, and the popup closes a second after that. The reply comes 500 ms after the popup
		// closes.
		assertEquals("2 秒后跳转...", text(v, R.id.tv_count_down));
		run(1000);
		assertEquals("1 秒后跳转...", text(v, R.id.tv_count_down));
		assertTrue(p.isShowing());
		run(1000);
		assertFalse(p.isShowing());
		assertNull(result);
		run(500);
		assertEquals("103000", code());
		// The first sign-in stored the account, so this login opens the chooser, and the popup
		// behaves the same there.
		click(login("app", ChooseAccountActivity.class), R.id.umcsdk_login_btn);
		run(300);
		p = shadowOf(app).getLatestPopupWindow();
		// The get button opens the link and dismisses the popup.
		p.getContentView().findViewById(R.id.bt_get_flow).performClick();
		assertEquals("http://flow.example", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(p.isShowing());
		run(500);
		assertEquals("103000", code());
	}

	@Test
	public void popupWithoutCountdownOrHighlightStaysUntilClosed() throws Exception {
		RequestManager.getInstance().setPopupOffer("送你100M流量", "", "http://flow.example", "");
		staysUntilClosed(login("app"));
		// 500M does not occur in the offer text, so, like an empty highlight, it produces no span.
		// A null countdown, like an empty one, keeps the popup open.
		RequestManager.getInstance().setPopupOffer("送你100M流量", "500M", "http://flow.example", null);
		staysUntilClosed(login("app", ChooseAccountActivity.class));
	}

	private void staysUntilClosed(android.app.Activity a) throws Exception {
		click(a, R.id.umcsdk_login_btn);
		run(300);
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		Spanned s = (Spanned) ((TextView) p.getContentView().findViewById(R.id.tv_detail)).getText();
		assertEquals(0, s.getSpans(0, s.length(), ForegroundColorSpan.class).length);
		// Without a countdown, both the popup and the reply wait until the popup is closed, even
		// after 5000 ms.
		run(5000);
		assertTrue(p.isShowing());
		assertNull(result);
		p.getContentView().findViewById(R.id.pop_close).performClick();
		run(500);
		assertEquals("103000", code());
	}
}
