/*
 * Robolectric tests of the SDK as the game sees it through SDKManager and MainActivity. They cover
 * initialisation, paying, forced sign-in before paying, lifecycle forwarding, exit, more games,
 * event recording and reading configuration before init. Outcomes are observed from outside:
 * UnitySendMessage lines printed to System.out (which setUp captures), logs under the Purchase,
 * MobileAgent and CKSDK tags, rows in the events table of ck_event.db, the payUseChannel flag in
 * the ck_sdk preferences and started intents. Private state, such as CMSDK's sign-in flag, is
 * forced by reflection.
 */
package com.ck.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import cm.pass.sdk.activity.LoginAuthActivity;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.plugin.CKPay;
import com.ixdaro.MainActivity;
import com.ixdaro.SDKManager;
import com.ixdaro.SDKManagerImpl;
import com.ixdaro.SmsIAPListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import mm.purchasesdk.Purchase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CKSDKTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The capture autoflushes, so sent() sees every printed line; tearDown restores the real
        // stdout.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private ActivityController<MainActivity> start(boolean signedIn) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(sdk().isInited());
        set(CMSDK.class, CMSDK.getInstance(), "isOAuthLoginSuccess", signedIn);
        // With the sign-in flag forced just above, pay either orders at once or must sign in
        // first. Pay results print as UnitySendMessage(Obj, Method, result).
        sdk().setPayCallback("Obj", "Method");
        return c;
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets a static field.
        f.set(target, value);
    }

    private static SDKManagerImpl sdk() {
        return SDKManager.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pay(String code) throws Exception {
        set(SDKManager.class, null, "mLastClickTime", 0L);
        // mLastClickTime was zeroed just above so every pay starts from the same state, and the
        // capture is emptied so sent() holds only this pay's output.
        out.reset();
        sdk().pay(code, "info");
        idle();
    }

    private String sent() {
        return out.toString().trim();
    }

    private static String log(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) b.append(i.msg).append('\n');
        return b.toString();
    }

    private String rows(String where, String arg) {
        // Reads the SDK's database directly, read-only, to check what CkEventTool stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ck_event.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT event,detail,extra,count,coin,diamond,vit FROM events WHERE "
                + where + " ORDER BY _id", new String[] {arg})) {
            while (c.moveToNext()) {
                // Null columns print as null, so a row recorded without a GameMsg ends in
                // |null|null|null.
                for (int i = 0; i < 7; i++) b.append(c.getString(i)).append(i < 6 ? "|" : "\n");
            }
        }
        db.close();
        return b.toString();
    }

    private boolean payUseChannel() {
        // This is the same file as SPUtil.NAME, and an absent flag reads as false.
        return app.getSharedPreferences("ck_sdk", 0).getBoolean("payUseChannel", false);
    }

    @Test
    public void initFromMainActivity() throws Exception {
        // Clearing mInit lets this activity run initialisation again within the same JVM.
        SmsIAPListener.mInit = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(sdk().isInited());
        assertTrue(log("Purchase").contains("init appId=300000000001 -> 1010000"));
    }

    @Test
    public void initFailureWithoutAppId() throws Exception {
        MainActivity a = start(true).get();
        // SDKParams without a config leaves the SDK uninitialised; a later CKSDK.init recovers it.
        CMSDK.getInstance().initSDK(a, new SDKParams(null));
        idle();
        assertFalse(sdk().isInited());
        CKSDK.getInstance().init(a);
        idle();
        assertTrue(sdk().isInited());
    }

    @Test
    public void payUnpaidRecordsStartAndFails() throws Exception {
        start(true);
        // With no answer queued, the order fails. The payStart row holds the product id 3 and 103
        // with no GameMsg, and payUseChannel becomes true.
        pay("3");
        assertTrue(log("Purchase").contains("order payCode=30000000000103 "));
        assertEquals("payStart|3|103|1|null|null|null\n", rows("event = ?", "payStart"));
        assertEquals("UnitySendMessage(Obj, Method, fail)", sent());
        assertTrue(payUseChannel());
    }

    @Test
    public void payBranches() throws Exception {
        start(true);
        // answerNextOrder sets the reply to the next order: 1030000 ends in success, and 1090005
        // ends in failure with payUseChannel false.
        Purchase.answerNextOrder("1030000");
        pay("1");
        assertEquals("UnitySendMessage(Obj, Method, success)", sent());
        Purchase.answerNextOrder("1090005");
        pay("2");
        assertEquals("UnitySendMessage(Obj, Method, fail)", sent());
        assertFalse(payUseChannel());

        HashMap<String, String> order = new HashMap<>();
        order.put("orderId", "ord-42");
        order.put("payCode", "05");
        // Order info from a request places an order whose tradeId is the orderId; payCode 05
        // yields an ordered payCode ending in 105.
        CMSDK.getInstance().parseOrderInfo(new RequestBean(), order);
        idle();
        assertTrue(log("Purchase").contains("order payCode=30000000000105 tradeId=ord-42 "));

        out.reset();
        PayParams missing = new PayParams();
        missing.setProductId("15");
        // Product 15 has no payCode, so the pay fails without placing an order.
        CKPay.getInstance().pay(missing);
        idle();
        assertEquals("UnitySendMessage(Obj, Method, fail)", sent());
        assertFalse(log("Purchase").contains("payCode=30000000000115"));
    }

    @Test
    public void channel101SignsInBeforeFirstPay() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13812345678");
        shadowOf(tm).setSubscriberId("460001234567890");
        start(false);
        pay("3");
        // Not signed in, so pay opens LoginAuthActivity instead of ordering.
        assertFalse(log("Purchase").contains("order"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), i.getComponent().getClassName());
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class, i).setup().get();
        // The button id is looked up by name at run time.
        login.findViewById(login.getResources().getIdentifier("umcsdk_login_btn", "id",
                login.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the sign-in, the held pay goes ahead and orders product 3.
        assertTrue(log("Purchase").contains("order payCode=30000000000103 "));
        assertEquals("UnitySendMessage(Obj, Method, fail)", sent());
    }

    @Test
    public void lifecycleReachesCallbackAndMobileAgent() throws Exception {
        ActivityController<MainActivity> c = start(true);
        c.pause();
        // The activity's resume and pause reach MobileAgent with its class name.
        assertEquals("onResume MainActivity\nonPause MainActivity\n", log("MobileAgent"));
        ArrayList<String> seen = new ArrayList<>();
        // The callback is set after the first pause, so that pause does not appear in seen.
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override public void onActivityResult(int q, int r, Intent d) { seen.add("result" + q); }
            @Override public void onConfigurationChanged(Configuration n) { seen.add("config"); }
            @Override public void onDestroy() { seen.add("destroy"); }
            @Override public void onNewIntent(Intent i) { seen.add("newIntent"); }
            @Override public void onPause() { seen.add("pause"); }
            @Override public void onRestart() { seen.add("restart"); }
            @Override public void onResume() { seen.add("resume"); }
            @Override public void onStart() { seen.add("start"); }
            @Override public void onStop() { seen.add("stop"); }
        });
        c.stop().restart().resume();
        c.newIntent(new Intent());
        c.get().startActivityForResult(new Intent("x"), 7);
        // Delivers the result for request 7, which is forwarded as result7.
        shadowOf(c.get()).receiveResult(new Intent("x"), 0, null);
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(config);
        c.pause().stop().destroy();
        // restart comes before start, following Android's lifecycle order.
        assertEquals("[stop, restart, start, resume, newIntent, result7, config, pause, stop, destroy]",
                seen.toString());
    }

    @Test
    public void exitShowsDialogCancelKeepsGameConfirmEnds() throws Exception {
        MainActivity a = start(true).get();
        sdk().exitGame();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("退出游戏", shadowOf(d).getMessage().toString());
        // The negative button dismisses the dialog and keeps the game running.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        sdk().exitGame();
        d = ShadowAlertDialog.getLatestAlertDialog();
        int[] status = {-1};
        // Records the status of the System.exit triggered by the positive button, then throws so
        // the test JVM survives. checkPermission allows the manager to be removed again
        // afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException(); }
        });
        try {
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertTrue(a.isFinishing());
        // Exiting also clears CKSDK's context.
        assertNull(CKSDK.getInstance().getContext());
    }

    @Test
    public void moreGameOpensConfigAddress() throws Exception {
        start(true);
        sdk().moreGame();
        Intent i = shadowOf(app).getNextStartedActivity();
        // moreGame opens the configured address as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://moregames.example.com/ck", i.getDataString());
    }

    @Test
    public void gameEventsRecordedWithCurrentGameMsg() throws Exception {
        start(true);
        // Every following row carries 100, 5, 3 until the values are replaced.
        sdk().setGameMsg(100, 5, 3);
        sdk().enterLevel("7");
        sdk().exitLevel("7", true);
        sdk().toMainView();
        sdk().exitMainView();
        sdk().toSettlement();
        sdk().exitSettlement();
        sdk().toStore();
        sdk().exitStore();
        sdk().popupSale("2");
        sdk().getEquipment("gem", 3);
        // The new values apply from this setGameMsg row onwards, because CKUser stores the
        // listener before recording.
        sdk().setGameMsg(90, 4, 2);
        sdk().consumeEquipment("gem", 1);
        // The coin, diamond and vit suffix carried by every row before the change.
        String m = "|100|5|3\n";
        assertEquals("setGameMsg|null|null|1" + m + "toLevel|7|null|1" + m + "exitLevel|7|true|1" + m
                + "toMainView|null|null|1" + m + "exitMainView|null|null|1" + m + "toSettlement|null|null|1" + m
                + "exitSettlement|null|null|1" + m + "toStore|null|null|1" + m + "exitStore|null|null|1" + m
                + "popupSale|2|null|1" + m + "getEquipment|gem|null|3" + m + "setGameMsg|null|null|1|90|4|2\n"
                + "consumeEquipment|gem|null|1|90|4|2\n", rows("event != ?", "payStart"));
    }

    @Test
    public void configReadBeforeInitThroughApplication() throws Exception {
        set(CKSDK.class, null, "instance", null);
        // The CKSDK singleton was cleared just above, so this test starts without an earlier
        // instance.
        app.onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The carrier subfix is already known even though there is no activity context yet.
        assertNull(CKSDK.getInstance().getContext());
        assertEquals("CMCC_MM", CKSDK.getInstance().getCarriersSubfix());
        // The splash hands over to MainActivity within 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, i).setup();
        assertEquals("{\"showMoreGame\":1,\"showPopupSale\":1,\"giftId\":\"1\"}", sdk().getGamePersonalCfg());
    }

    @Test
    public void andGameSplashLogsALibraryThatWillNotLoad() throws Exception {
        HashMap<String, String> cfg = new HashMap<String, String>();
        cfg.put("CarriersSubfix", "CMCC_ANDGAME");
        set(CKSDK.class, CKSDK.getInstance(), "params", new SDKParams(cfg));
        // The AndGame subfix makes the splash try to load the megjb library, which fails here;
        // finally resets params so later tests are unaffected.
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Polls in real time, up to 50 checks 100 ms apart, for the load error.
            for (int i = 0; i < 50 && !log("CKSDK").contains("megjb"); i++) Thread.sleep(100);
            assertTrue(log("CKSDK").contains("AndGameProxyApplication load megjb error"));
        } finally {
            set(CKSDK.class, CKSDK.getInstance(), "params", null);
        }
    }
}
