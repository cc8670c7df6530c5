/*
 * Every SDK screen extending this adds itself to RequestBusiness's list on create, so
 * finishActivitys can close it later.
 */
package cm.pass.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import cm.pass.sdk.utils.RequestBusiness;

/**
 * The SDK's screens register here, so RequestBusiness can close them all after a login.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestBusiness.getInstance(this).addActivity(this);
	}
}
