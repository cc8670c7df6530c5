/*
 * Adapts the Purchase SDK to CKSDK's payment adapter interface. initSDK reads AppID, AppKey and
 * GameType, and loads the "CMCC_MM" product table unless the game type is online. It forwards
 * pause and resume to MobileAgent, then registers the app info and initialises Purchase with the
 * shared listener. pay stores its params in mParams and, on channel 101, first runs the OAuth
 * login once. It then resolves a pay code and hands it to payMM, which places the order. The
 * listener reports every result against mParams, so a second pay call made before the first
 * finishes changes which params the result is reported for.
 */
package com.ck.sdk;

import android.app.Activity;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.files.XMLParserUtil;

import java.util.HashMap;
import java.util.UUID;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

/**
 * 移动计费点支付
 */
public class CMSDK extends CKSDKAdapter {

    private static CMSDK instance = null;
    private Activity mContext;
    private String appID;
    private String appKey;
    private int ackType;
    private int gameType;
    /**
     * Params of the payment in progress; written by pay and read by payMM and by the listener when
     * the billing result arrives.
     */
    private PayParams mParams;
    private String payCode;
    /**
     * Set to true only by the token callback and never reset here, so the OAuth login runs at most
     * once per instance.
     */
    private boolean isOAuthLoginSuccess;

    private static String TAG = "CMSDK";
    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_ONLINE = 1;
    /**
     * Maps a product id to that product's attribute map, which holds "waresid" or the pay code.
     * loadCKPayGoods replaces the whole map, and for online games it stays empty.
     */
    private HashMap<String, HashMap<String, String>> goodsHashMap = new HashMap<String, HashMap<String, String>>();

    /**
     * Preference key for a running count; setTime adds one to it on each successful charge while
     * ackType equals TYPE_ONLINE.
     */
    String ONEACKTIMES = "andOneAckTimes";

    private CMSDK() {}

    public static CMSDK getInstance() {
        if (null == instance) {
            instance = new CMSDK();
        }
        return instance;
    }

    /**
     * A null param leaves every field unset: gameType stays 0, which equals TYPE_SINGLE, so the
     * goods table is still loaded.
     */
    private void parseSDKParams(SDKParams param) {
        if (param != null) {
            appID = param.getString("AppID");
            appKey = param.getString("AppKey");
            gameType = param.getInt("GameType");
        }
    }

    private boolean showdialog = true;

    public void initSDK(final Activity context, SDKParams params) {
        mContext = context;

        parseSDKParams(params);
        // Without the table, getGoodInfo finds nothing and payOffline reports that no pay-point
        // config exists.
        if (gameType != TYPE_ONLINE) {
            loadCKPayGoods();
        }
        // Both callbacks use the Activity passed to initSDK, and any exception from MobileAgent is
        // only printed.
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                try {
                    MobileAgent.onPause(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResume() {
                try {
                    MobileAgent.onResume(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LogUtil.i(TAG, "initSDK:appID=" + appID);
        try {
            Purchase purchase = Purchase.getInstance();
            purchase.setAppInfo(appID, appKey);
            LogUtil.i(TAG, "context=" + CKSDK.getInstance().getContext()
                    + ",mListener=" + mListener);
        } catch (Exception e) {
            Log.e(TAG, "purchase setAndInit exception....", e);
        }
        // This is kept in its own try block so init is still attempted when setAppInfo throws.
        try {
            LogUtil.i(TAG, "CMSDK.initSDK() begin");
            Purchase purchase = Purchase.getInstance();
            purchase.init(CKSDK.getInstance().getContext(), mListener);
            LogUtil.i(TAG, "CMSDK.initSDK() finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付回调参数开始
    private OnPurchaseListener mListener = new OnPurchaseListener() {
        /**
         * 初始化结束
         * 
         * @param code
         */
        @Override
        public void onInitFinish(String code) {
            // "1010000" is reported as the init result. Any other code goes to onResult with code
            // 2 and the reason text from Purchase.
            if ("1010000".equals(code)) {
                CKSDK.getInstance().onInitResult(new InitResult(false));
            } else {
                CKSDK.getInstance().onResult(2,
                        "Pay Init Failed. reason:" + Purchase.getReason(code));
            }
        }

        @Override
        public void onBeforeApply() {

        }

        /**
         * 计费结束
         * 
         * @param code
         * @param hashMap
         */
        @Override
        public void onBillingFinish(String code, HashMap<String, Object> hashMap) {

            // These three codes count as a paid order; all others are failures.
            if ("1030000".equals(code) || "1020000".equals(code) || "1090003".equals(code)) {
                // 按次
                if (TYPE_ONLINE == ackType) {
                    setTime(1, ONEACKTIMES);
                }

                onPaySuccess(mParams);

            } else if ("1090005".equals(code)) {// 取消购买
                LogUtil.iT(TAG, "fail code=" + code);
                // Cancellation is reported with code "-100000" instead of the SDK's code, and it
                // does not set the "payUseChannel" flag.
                onCKPayFail(mParams, "-100000", Purchase.getReason(code));
            } else {
                LogUtil.iT(TAG, "fail reason=" + Purchase.getReason(code));
                // The "payUseChannel" flag is set only for failures other than cancellation.
                SPUtil.setBoolean(mContext, "payUseChannel", true);
                onCKPayFail(mParams, code, Purchase.getReason(code));

            }
        }
        
        @Override
        public void onQueryFinish(String code, HashMap<String, Object> hashMap) {
        }

        @Override
        public void onUnsubscribeFinish(String code) {
        }
        
        @Override
        public void onAfterApply() { }
        
        @Override
        public void onAfterDownload() { }
        
        @Override
        public void onBeforeDownload() { }
    };

    public void pay(final Activity context, PayParams params) {
        LogUtil.iT("pay", "MM支付被调用");
        mParams = params;
        LogUtil.iT(TAG, "isOAuthLoginSuccess ==   " + isOAuthLoginSuccess);
        // On channel 101 the first pay only logs in. The callback sets the flag and calls pay
        // again with the stored params, so the second pass reaches payOffline.
        if (101 == CKSDK.getInstance().getCurrChannel() && !isOAuthLoginSuccess) {

            LogUtil.iT(TAG, "CMSDKOAuthLogin login ");
            CMSDKOAuthLogin.getInstance().login(mContext, appID, appKey, new CMSDKOAuthLogin.TokenCallback() {

                @Override
                public void onGetTokenComplete(JSONObject jObj) {

                    LogUtil.iT(TAG, "onGetTokenComplete jObj " + jObj);
                    isOAuthLoginSuccess = true;
                    pay(context, mParams);
                }
            });

        } else {
            LogUtil.iT("productId", params.getProductId());
            LogUtil.iT("getPrice", params.getPrice());
            payOffline();
        }
    }

    /* 计费支付 */
    private void payOffline() {
        // "waresid" takes precedence; the XMLParserUtil.PAYCODE entry is used only when "waresid"
        // is absent.
        HashMap<String, String> good = getGoodInfo(mParams.getProductId());
        if (good == null) {
            CKSDK.getInstance().onResult(CODE_PAY_FAIL, "该商品没有计费点配置数据");
        } else {
            payCode = good.get("waresid");
            if (payCode == null) {
                payCode = good.get(XMLParserUtil.PAYCODE);
            }
            payMM(payCode, null);
        }
    }

    @Override
    public void parseOrderInfo(RequestBean chargeChannel, HashMap<String, String> hashMap) {
        String orderId = hashMap.get("orderId");
        String payCode = hashMap.get("payCode");
        if (orderId != null && payCode != null) {
            payMM(payCode, orderId);
        } else {
            LogUtil.iT("payCode", payCode);
            LogUtil.iT("orderId", orderId);
        }
    }

    private void payMM(String payCode, String orderId) {
        // The code is prefixed with appID unless it already starts with it; for example, appID
        // "300" and code "001" give "300001".
        if (!payCode.startsWith(appID)) {
            payCode = appID + payCode;
        }
        try {
            String customData = orderId == null ? DeviceUtil.getIMSI(mContext) : orderId;
            // The server's order id, else a 32-character hex trade id, new for every order.
            String tradID = orderId != null ? orderId : UUID.randomUUID().toString().replace("-", "");
            // The pay SDK id "103" is recorded before the start event. A productId that does not
            // parse as a long throws here, which is reported as onPayFail.
            mParams.setPaySdk(Integer.toString(103));
            CkEventTool.setPayStart(mParams.getPaySdk(), Long.parseLong(mParams.getProductId()), 1);
            LogUtil.iT("payCode", payCode);
            LogUtil.iT("customData", customData);
            LogUtil.iT("mContext", mContext);
            
            // Orders a quantity of 1. The result comes back through mListener.onBillingFinish.
            Purchase.getInstance().order(mContext, payCode, tradID, 1, false, mListener);
        } catch (Exception e) {
            onPayFail("支付异常");
            e.printStackTrace();
        }
    }

    /**
     * Adds to the stored total, which defaults to 0; a total of 4 plus 1 stores 5.
     */
    private void setTime(int times, String spKey) {
        int total = SPUtil.getInt(mContext, spKey, 0);
        SPUtil.setInt(mContext, spKey, times + total);
    }

    /**
     * Returns null when the map is null or has no entry for the id.
     */
    private HashMap<String, String> getGoodInfo(String productID) {
        if (goodsHashMap != null && goodsHashMap.containsKey(productID)) {
            return goodsHashMap.get(productID);
        }
        return null;
    }

    /**
     * 加载CMCC_MM计费点
     */
    private void loadCKPayGoods() {
        goodsHashMap = XMLParserUtil.loadCKPayGoods("CMCC_MM");
    }

}
