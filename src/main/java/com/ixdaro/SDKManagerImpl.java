/*
 * Concrete manager that getInstance builds: channel ID 0 with a fixed name, doInit always
 * succeeds, doPay reports "success" immediately, and exitGame is the only method isSupport
 * reports.
 */
package com.ixdaro;

import java.util.ArrayList;

public class SDKManagerImpl extends SDKManager {
    protected static final int CHANNEL_ID = 0;
    protected static final String CHANNEL_NAME = "内部测试";

	public SDKManagerImpl() {
		super();
		supportMethod = new ArrayList<>();
		supportMethod.add("exitGame");
	}

	@Override
    protected boolean doInit() {
        return true;
    }

    @Override
    protected void doPay(final String payCode, final String callbackInfo) {
        payCallback.invoke("success");
    }

    @Override
    public int getChannelID() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }
}
