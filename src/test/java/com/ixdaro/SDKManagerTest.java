package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ck.sdk.CMSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
	/**
	 * Collects everything printed during one test, and the assertions search it for
	 * UnitySendMessage lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when the instance is built, before setUp swaps System.out, so tearDown can restore it.
	 * Without that, the next test instance would capture this test's buffer stream as its "real"
	 * output.
	 */
	private final PrintStream stdout = System.out;
	private MainActivity activity;
	private SDKManagerImpl sdk;

	@Before
	public void setUp() {
		// Autoflush is on so each println reaches the buffer at once, with nothing left waiting in
		// the PrintStream.
		System.setOut(new PrintStream(out, true));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work that MainActivity's start posted to the main looper, so it is done before
		// a test checks the SDK.
		shadowOf(Looper.getMainLooper()).idle();
		sdk = SDKManager.getInstance();
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/**
	 * Despite the name, target is used: pass null for a static field and an instance for an
	 * instance field, as the CMSDK call does. getDeclaredField sees only fields declared in cls
	 * itself, and a renamed field fails the test with NoSuchFieldException.
	 */
	private static void setStatic(Class<?> cls, Object target, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	public void payResultGoesToTheCallbackTargetAndFastSecondPayIsIgnored() throws Exception {
		// Puts the SDK in the logged-in state, with the click timestamp cleared so the first pay
		// is not treated as too soon.
		setStatic(CMSDK.class, CMSDK.getInstance(), "isOAuthLoginSuccess", true);
		setStatic(SDKManager.class, null, "mLastClickTime", 0L);
		assertTrue(sdk.isInited());
		sdk.setPayCallback("Shop", "OnPay");
		sdk.pay("3", "info");
		// The second pay comes straight after the first, so it falls inside the click throttle and
		// must send nothing.
		sdk.pay("4", "info");
		// Pay results are delivered through the main looper, so it has to be drained before the
		// buffer is read.
		shadowOf(Looper.getMainLooper()).idle();
		String sent = out.toString();
		assertTrue(sent, sent.contains("UnitySendMessage(Shop, OnPay, fail)"));
		assertEquals(sent.indexOf("OnPay"), sent.lastIndexOf("OnPay"));
		// The throttle is cleared again so pay "0" is not swallowed as a fast repeat.
		setStatic(SDKManager.class, null, "mLastClickTime", 0L);
		out.reset();
		sdk.pay("0", "info");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(out.toString().contains("UnitySendMessage(Shop, OnPay, fail)"));

		// With mInit false, isInited reports false and pay answers "Not inited!". No looper idle
		// comes before the check, so that message is sent during the pay call itself.
		SmsIAPListener.mInit = false;
		assertFalse(sdk.isInited());
		sdk.pay("3", "info");
		assertTrue(out.toString().contains("UnitySendMessage(Shop, OnPay, Not inited!)"));
		// mInit is static, so it is reset here to keep the not-inited state from reaching other
		// tests.
		SmsIAPListener.mInit = true;
		sdk.isInited();
	}

	@Test
	public void answersTheScriptsQuestions() {
		assertTrue(sdk.isSupport("exitGame"));
		assertFalse(sdk.isSupport("login"));
		assertEquals(0, sdk.getChannelID());
		assertEquals("内部测试", sdk.getChannelName());
		assertEquals(999999, sdk.getCityId());
		assertEquals(999998, sdk.getProvinceId());
		assertEquals(1, sdk.getNetworkID());
		assertEquals("v1.0.3", sdk.getVersionCode());
		// md5 gives the digest as 32 lowercase hex characters; for "abc" that is the value shown.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKManager.md5("abc"));
		assertEquals("5be0f58f30dc7f9efec26891", SDKUtil.getMetaData("UMENG_APPKEY"));
		// A metadata key that is not present gives null rather than an empty string.
		assertNull(SDKUtil.getMetaData("UMENG_CHANNEL"));
		// Nothing is asserted; the call must only complete without throwing.
		sdk.confirmExit();
	}

	@Test
	public void deviceIdIsKeptAndImeiFallsBack() {
		// The id is 32 lowercase hex characters. It is the same on a second call and is stored in
		// the "DeviceId" preferences under key "DeviceId", so it lasts beyond one call.
		String id = sdk.getDeviceID();
		assertTrue(id.matches("[0-9a-f]{32}"));
		assertEquals(id, sdk.getDeviceID());
		assertEquals(id, activity.getSharedPreferences("DeviceId", 0).getString("DeviceId", null));

		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// With neither a device id nor a subscriber id set, getIMEI gives "". Spaces are removed,
		// so "35 1234 5678" becomes "3512345678". Once a subscriber id is set, it wins over the
		// device id.
		assertEquals("", sdk.getIMEI());
		tm.setDeviceId("35 1234 5678");
		assertEquals("3512345678", sdk.getIMEI());
		tm.setSubscriberId("460 00 1234567890");
		assertEquals("460001234567890", sdk.getIMEI());
	}

	@Test
	public void callbackSendsMessagesOnlyWithATargetAndWholePairs() {
		new SDKCallback().invoke("lost");
		new SDKCallback("Obj", null).invokeWithParam("a", "1");
		SDKCallback callback = new SDKCallback("Obj", "Do");
		callback.invoke(null);
		callback.invokeWithParam("a", "1", "b");
		callback.invokeWithParam((String[]) null);
		assertEquals("", out.toString());

		callback.invoke("hi");
		callback.invokeWithMsg(SDKCallback.PayResultCode.PaySuccess, "ok");
		callback.invokeWithParam("a", "1", "a", "2");
		String[] lines = out.toString().split("\n");
		assertEquals("UnitySendMessage(Obj, Do, hi)", lines[0]);
		// The prefix "UnitySendMessage(Obj, Do, " is 17+5+4 = 26 characters, and the last
		// character is ")"; cutting both leaves the JSON payload. PaySuccess is sent as code "4".
		HashMap<String, String> msg = SDKUtil.strToMap(lines[1].substring(26, lines[1].length() - 1));
		assertEquals("4", msg.get("code"));
		assertEquals("ok", msg.get("msg"));
		// Pairs are read in order into a map, so the repeated key "a" keeps its later value, "2".
		assertEquals("UnitySendMessage(Obj, Do, {\"a\":\"2\"})", lines[2]);
	}

	@Test
	public void mapsRoundTripThroughJson() {
		HashMap<String, String> map = new HashMap<>();
		// A value holding quotes and an empty value both come back unchanged, so mapToStr must
		// escape the quotes.
		map.put("k", "v \"q\"");
		map.put("n", "");
		assertEquals(map, SDKUtil.strToMap(SDKUtil.mapToStr(map)));
		// Text that is not JSON gives an empty map, not null or an exception.
		assertTrue(SDKUtil.strToMap("not json").isEmpty());
	}
}
