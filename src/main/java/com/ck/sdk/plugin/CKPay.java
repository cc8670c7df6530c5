/*
 * A lazily created singleton that forwards each purchase to CMSDK, together with whatever context
 * CKSDK holds at that moment.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.CKSDK;
import com.ck.sdk.CMSDK;
import com.ck.sdk.PayParams;

/**
 * The game's way to pay: hands the purchase to the pay adapter.
 */
public class CKPay {
    private static CKPay instance;

    private CKPay() { }

    public static CKPay getInstance() {
        if (instance == null) {
            instance = new CKPay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        // The context is read on every call rather than stored, so it always reflects CKSDK's
        // current state.
        CMSDK.getInstance().pay(CKSDK.getInstance().getContext(), params);
    }
}
