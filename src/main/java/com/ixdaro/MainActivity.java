/*
 * Runs the Unity player activity and forwards each lifecycle callback, the activity result and
 * configuration changes to the CKSDK singleton after calling the parent, so the SDK's adapters see
 * the same events as the game. onCreate calls SDKManager's InitDQSDK instead of forwarding to
 * CKSDK.
 */
package com.ixdaro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ck.sdk.CKSDK;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MainActivity extends UnityPlayerNativeActivity {

	/*
	 * 当调用第三方界面（如登录，支付，分享等结束后会回调此方法，用以获取操作结果
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes reach CKSDK unchanged, after Unity's own handling.
		CKSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 当系统配置发生变化时会回调此方法，如横竖屏切换，字体改变等
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CKSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKManager.getInstance().InitDQSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CKSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CKSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CKSDK.getInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CKSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CKSDK.getInstance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CKSDK.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CKSDK.getInstance().onStop();
	}
}
