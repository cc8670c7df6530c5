/*
 * Base class for a channel's pay adapter: a subclass pays an order and reports through these
 * methods, which wrap the outcome for CKSDK, a success as a PayResult and a failure as result code
 * 11 with a text message.
 */
package com.ck.sdk.adapter;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.bean.RequestBean;

import java.util.HashMap;

/**
 * Base of a pay adapter: reports its results to CKSDK (11 is "pay failed").
 */
public abstract class CKSDKAdapter {

    public static final int CODE_PAY_FAIL = 11;

    /** Pays for an order the server made (orderId, payCode). */
    public abstract void parseOrderInfo(RequestBean chargeChannel, HashMap<String, String> hashMap);

    public void onPaySuccess(PayParams params) {
        CKSDK.getInstance().onPayResult(new PayResult(params));
    }

    public void onCKPayFail(PayParams params, String code, String reason) {
        String productId = params == null ? null : params.getProductId();
        // For example, product p1, code E1 and reason timeout give "productId=p1 code=E1
        // reason=timeout".
        CKSDK.getInstance().onResult(CODE_PAY_FAIL,
                "productId=" + productId + " code=" + code + " reason=" + reason);
    }

    public void onPayFail(String msg) {
        CKSDK.getInstance().onResult(CODE_PAY_FAIL, msg);
    }
}
