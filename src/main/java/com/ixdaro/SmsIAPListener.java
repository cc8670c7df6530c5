/*
 * Receives CK SDK callbacks and relays them to the game. The static mInit flag is set by
 * onInitResult and cleared by result code 2; StartIap sends an order to CKPay only while the flag
 * is true, and SDKManager.isInited copies it. Payment outcomes go to
 * SDKManager.getInstance().payCallback: "success" from onPayResult, or "fail" from the pay-fail
 * code. The constructor's context must be a MainActivity, which is used to post work to its UI
 * thread. The auth, login, logout and account-switch callbacks do nothing.
 */
package com.ixdaro;

import android.content.Context;
import android.util.Log;

import com.ck.sdk.ICKSDKListener;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.plugin.CKPay;

public class SmsIAPListener implements ICKSDKListener {
	private final String TAG = "Unity";
	private MainActivity context;
	/**
	 * Static, so it is shared across listener instances and keeps its value when InitDQSDK creates
	 * a new listener.
	 */
	public static boolean mInit = false;
	
	public SmsIAPListener(Context context) {
		// Throws ClassCastException if the context is not a MainActivity.
		this.context = (MainActivity) context;
	}
	public void StartIap(Context context,PayParams info) {
		// When the SDK is not initialized, the order is dropped after a log line and no
		// payCallback result is sent.
		if(mInit){
			CKPay.getInstance().pay(info);
		}
		else{
			//尚未初始化完成
			this.context.runOnUiThread(new Runnable() {
							
				@Override
				public void run() {
					Log.w(TAG, "SmsIAPListener init fail ,please hode on!");	
				}
			});
		}
 	}
	
	@Override
	public void onAuthResult(boolean success, int code, String msg, String data) {

	}

	@Override
	public void onInitResult(InitResult result) {
		// The flag is set whatever the InitResult holds.
		mInit = true;               //mInit 是一个静态的全局变量 判断是否初始化完成
		Log.w(TAG, "SmsIAPListener Init finish & Succ ");

	}

	@Override
	public void onLoginResult(LoginResult result) {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onPayResult(PayResult result) {
    	// Every call reports success; the PayResult is only logged.
    	Log.w(TAG, "SmsIAPListener SDK pay succ, msg : " + result);	
    	//支付成功回调
    	SDKManager.getInstance().payCallback.invoke("success");   
    	//非必要项
    	context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					
				}
			});
    	
	}

	@Override
	public void onResult(int code, final String msg) {
		// Only code 2 and the pay-fail code change state or notify the game; all other codes are
		// only logged.
		switch (code) {
		case 2: //初始化失败
			mInit = false;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
				}
			});
			Log.w(TAG, "SmsIAPListener SDK Init failed, msg : " + msg);	
			break;
		case CKSDKAdapter.CODE_PAY_FAIL: //支付失败
			Log.w(TAG, "SmsIAPListener pay falied code  " +code+ "msg " +msg);
			//支付失败回调
			SDKManager.getInstance().payCallback.invoke("fail");
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						
					}
				});
			break;
		case 5: //登录失败
			Log.w(TAG, "SmsIAPListener login falied code  " +code+ "msg " +msg);
			break;
		default:
			Log.w(TAG, "SmsIAPListener code  " +code+ "msg " +msg);
			break;
		}

	}

	@Override
	public void onSwitchAccount() {

	}

	@Override
	public void onSwitchAccount(LoginResult result) {
		
	}


}
