/*
 * Application class that adds nothing to CKApplication; onCreate only calls the parent.
 */
package com.ixdaro;

import com.ck.sdk.CKApplication;

public class MainApplication extends CKApplication{

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
