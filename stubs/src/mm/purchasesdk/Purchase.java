/*
 * Stand-in for the mobile billing library (mm.purchasesdk.Purchase), which the carrier ships and
 * this project cannot have. init succeeds only after setAppInfo got an app id and key; an order
 * is never paid unless a test's own answerNextOrder call says so. Answers come later, on the main
 * looper, as the real service's do.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
    public static final String INIT_OK = "1010000";
    public static final String INIT_NO_APP_INFO = "1010001";
    public static final String ORDER_OK = "1030000";
    public static final String ORDER_NOT_PAID = "1030001";
    public static final String ORDER_CANCELLED = "1090005";

    private static final String TAG = "Purchase";
    private static Purchase instance;
    private static String nextOrderCode;

    private String appId;
    private String appKey;

    private Purchase() { }

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    /** Test only: the next order (that one only) answers with code. */
    public static void answerNextOrder(String code) {
        nextOrderCode = code;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        final String code = isEmpty(appId) || isEmpty(appKey) ? INIT_NO_APP_INFO : INIT_OK;
        Log.i(TAG, "init appId=" + appId + " -> " + code);
        post(new Runnable() {
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void order(Context context, String payCode, String tradeId, int count, boolean needPaycodeAgain,
            final OnPurchaseListener listener) {
        final String code = nextOrderCode != null ? nextOrderCode : ORDER_NOT_PAID;
        nextOrderCode = null;
        final HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("Paycode", payCode);
        result.put("TradeID", tradeId);
        Log.i(TAG, "order payCode=" + payCode + " tradeId=" + tradeId + " -> " + code);
        post(new Runnable() {
            public void run() {
                listener.onBillingFinish(code, result);
            }
        });
    }

    public static String getReason(String code) {
        if (INIT_OK.equals(code)) return "init ok";
        if (INIT_NO_APP_INFO.equals(code)) return "init failed: no app id or app key";
        if (ORDER_OK.equals(code) || "1020000".equals(code)) return "order paid";
        if ("1090003".equals(code)) return "order already paid";
        if (ORDER_NOT_PAID.equals(code)) return "order not paid";
        if (ORDER_CANCELLED.equals(code)) return "order cancelled by the user";
        return "billing failed, code " + code;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
