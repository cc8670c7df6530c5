/*
 * An immutable snapshot of a PayParams, made by CKSDKAdapter.onPaySuccess and passed to the game's
 * onPayResult.
 */
package com.ck.sdk;

/**
 * A finished payment, taken from the paid PayParams.
 */
public class PayResult {
    private final String productId;
    private final String productName;
    private final int price;
    private final String paySdk;

    public PayResult(PayParams params) {
        // The fields are copied now, so later changes to params do not show; null params gives
        // null strings and price 0.
        productId = params == null ? null : params.getProductId();
        productName = params == null ? null : params.getProductName();
        price = params == null ? 0 : params.getPrice();
        paySdk = params == null ? null : params.getPaySdk();
    }

    @Override
    public String toString() {
        return "PayResult{productId=" + productId + ", productName=" + productName
                + ", price=" + price + ", paySdk=" + paySdk + "}";
    }
}
