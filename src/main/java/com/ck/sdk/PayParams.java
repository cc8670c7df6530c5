/*
 * Mutable holder of one purchase's fields, filled through setters; PayResult copies its id, name,
 * price and pay SDK, but not its description.
 */
package com.ck.sdk;

/**
 * One purchase: the product the game asked for and the billing SDK that takes it.
 */
public class PayParams {
    private String productId;
    /**
     * PayResult carries this unchanged; left unset it is 0.
     */
    private int price;
    private String productName;
    private String productDesc;
    /**
     * Names the pay SDK; CkEventTool.setPayStart records such a name in its extra column.
     */
    private String paySdk;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public String getPaySdk() { return paySdk; }
    public void setPaySdk(String paySdk) { this.paySdk = paySdk; }
}
