/*
 * Shared fixture for the sign-in screen tests. It puts a phone number on the shadow telephony
 * service and seeds stored accounts. It starts a login through CMSDKOAuthLogin with a callback
 * that keeps the latest JSON reply in result. It also advances the main looper by simulated
 * milliseconds.
 */
package cm.pass.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.net.RequestManager;
import com.ck.sdk.CMSDKOAuthLogin;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

abstract class SignInTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	JSONObject result;

	/**
	 * Runs before and after every test, so the number, the popup offer and held replies never
	 * carry over between tests.
	 */
	@Before
	@After
	public void reset() {
		number("13812345678");
		RequestManager.getInstance().setPopupOffer(null, null, null, null);
		RequestManager.getInstance().setHoldReplies(false);
	}

	void number(String n) {
		// A null number makes the screens take their no-number paths.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(n);
	}

	void store(String... names) {
		for (String n : names) {
			AccountStore.getInstance(app).addAccount(new UserInfo(n));
		}
	}

	<T extends Activity> T login(String appId, Class<T> screen) {
		// result is cleared first, so a test can assert that no reply has arrived yet; the
		// callback overwrites it on each later reply.
		result = null;
		CMSDKOAuthLogin.getInstance().login(app, appId, "key", j -> result = j);
		return next(screen).get();
	}

	<T extends Activity> ActivityController<T> next(Class<T> screen) {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Fails the test when the started screen is not the expected one, then builds that screen
		// through create, start and resume.
		Assert.assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup();
	}

	/** Each step runs what falls due in it, so a post made by a step counts from there. */
	void run(long... steps) {
		for (long ms : steps) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	String code() throws Exception {
		// Requires a reply to have arrived; while result is still null this throws.
		return result.getString("resultCode");
	}
}
