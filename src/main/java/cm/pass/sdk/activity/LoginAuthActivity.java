/*
 * Shows a one-tap login screen for the number passed in the launching intent and turns the user's
 * confirmation into a token result for the calling app. onCreate reads the intent extras, builds
 * the layout and shows any error that came with the intent. A tap on the login button runs
 * startLogin, which sends a token request and arms an 8-second timeout. The request callback, the
 * timeout, back or return, and the switch button can each end the attempt, and the shared
 * isFinished flag lets the callback and the timeout act only if nothing has ended it yet. Results
 * travel as MessageHandler messages: success shows a completion state and an optional popup with a
 * countdown, then MSG_LOGIN_FINISH hands tokenResult to RequestBusiness and closes the activity.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.auth.AuthHelper;
import cm.pass.sdk.statistics.StatisticsReporter;
import cm.pass.sdk.interfaces.TokenCallback;
import cm.pass.sdk.net.RequestManager;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.Logger;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.PreferenceHelper;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.widget.LoadingDialog;
import cm.pass.sdk.widget.LoadingImageVIew;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginAuthActivity extends BaseActivity {
	protected static final String logTag = LoginAuthActivity.class.getSimpleName();
	/**
	 * A value of "-1" from the intent makes onCreate show a network error; the value is also sent
	 * with the token request and placed in failure and timeout results.
	 */
	private String authType = "";
	private String appId = "";
	private String appKey = "";
	private String capaids = "";
	private String relayState = "";
	private String mobileKey = "";
	private String errorDesc = "";
	private String securityPhone = "";
	/**
	 * Written by the success, failure, timeout or cancel path and read by onLoginFinish when
	 * MSG_LOGIN_FINISH is handled.
	 */
	private JSONObject tokenResult = null;
	private Context context;
	private TextView mobileNumberText;
	private TextView freeSmsText;
	private TextView loginTextView;
	private LoadingImageVIew loadingImage;
	private TextView exceptionText;
	private RelativeLayout loginButtonLayout;
	private LinearLayout exceptionLayout;
	private LinearLayout capaidsLayout;
	private LinearLayout serverLayout;
	private CheckBox capabilityCheckBox;
	private RelativeLayout securityPhoneLayout;
	private TextView titleText;
	private LoadingDialog loadingDialog;
	/**
	 * Set by the first path that ends an attempt; the request callback and the timeout task both
	 * check it, so whichever comes second does nothing. startLogin clears it for a new attempt.
	 */
	private boolean isFinished = false;
	/**
	 * True from startLogin until the callback arrives, so that reinitLayout can put the loading
	 * look back after a rotation.
	 */
	private boolean isLoggingIn = false;
	private static String loadingText = "登录中";
	private static String loginText = "登录";
	private TextView switchButton;
	private Button returnButton;
	private MessageHandler handler;
	private String sessionId;
	private int loginType;
	/**
	 * Codes dispatched by MessageHandler.handleMessage to the matching activity method.
	 */
	private static final int MSG_CHECK_LOGIN = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_HIDE_ERROR = 3;
	private static final int MSG_LOGIN_FINISH = 4;
	private static final int MSG_COUNT_DOWN = 10;
	private String requestTime;
	private PopupWindow popupWindow;
	private TextView countDownText;
	/**
	 * Seconds left on the popup; set from countDownSeconds in showPopup and lowered by
	 * tickCountDown.
	 */
	private int countDown;
	/**
	 * This field and the next three are filled by a successful callback and read by onLoginSuccess
	 * and showPopup.
	 */
	private String popupText;
	private String popupHighlight;
	private String flowUrl;
	private String countDownSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initIntentData must run first: it calls requestWindowFeature, which Android accepts only
		// before setContentView, and it sets context, handler and securityPhone, which initViews
		// uses.
		initIntentData();
		initViews();
		// A "-1" auth type replaces any description passed in the intent with the network error
		// text.
		if ("-1".equals(authType)) {
			errorDesc = "网络连接异常";
			Logger.info(logTag, "errordesc is " + errorDesc);
		}
		// showError also queues MSG_HIDE_ERROR, so the message disappears after 5 seconds.
		if (!TextUtils.isEmpty(errorDesc)) {
			Logger.info(logTag, "errordesc is " + errorDesc);
			showError(errorDesc);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations rebuild the layout so the layout resource is resolved again for the
		// new orientation; any other orientation value leaves the screen as it is.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			Logger.debug("", "onConfigurationChanged ORIENTATION_LANDSCAPE");
			reinitLayout();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			Logger.debug("", "onConfigurationChanged ORIENTATION_PORTRAIT");
			reinitLayout();
		}
	}

	/**
	 * initViews replaces every view field and ends in the idle state, so the shown error and the
	 * loading look are saved and put back around it. showError queues a fresh hide, while a hide
	 * queued before the rotation may still clear the message sooner.
	 */
	private void reinitLayout() {
		// The shown error is read before the layout is rebuilt, so it can be shown again
		String shownError = exceptionText.getText().toString().trim();
		initViews();
		errorDesc = shownError;
		if (!TextUtils.isEmpty(errorDesc)) {
			showError(errorDesc);
		}
		if (isLoggingIn) {
			showLoading();
		}
	}

	/**
	 * When the intent has no extras, the strings keep their empty defaults and loginType stays 0;
	 * a missing key yields null from getString, which the later TextUtils.isEmpty checks accept.
	 */
	private void initIntentData() {
		context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new MessageHandler(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			appId = bundle.getString("KEY_APPID");
			appKey = bundle.getString("KEY_APPKEY");
			errorDesc = bundle.getString("KEY_DESC");
			Logger.info(logTag, "getIntent errordesc is " + errorDesc);
			securityPhone = bundle.getString("KEY_ACCOUNT");
			Logger.info(logTag, "securityphone value is " + securityPhone);
			mobileKey = bundle.getString("key_mobilekey");
			sessionId = bundle.getString("key_sessionid");
			loginType = bundle.getInt("key_logintype");
			authType = bundle.getString("key_authtype");
		}

		loadingDialog = new LoadingDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key closes the loading dialog that a tap on the server row opened.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					loadingDialog.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * The title is the localized login string followed by the host app's label; if the label
	 * lookup fails, the title keeps the layout's text.
	 */
	private void initTitleBar() {
		titleText = findViewById(ResourceUtils.getViewId(this, "umcsdk_title_name_text"));
		switchButton = findViewById(ResourceUtils.getViewId(this, "umcsdk_title_switch_button"));
		returnButton = findViewById(ResourceUtils.getViewId(this, "umcsdk_title_return_button"));
		try {
			titleText.setText(getString(ResourceUtils.getStringId(context, "umcsdk_login")) + getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});

		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the timeout and setting isFinished keeps a late callback or timeout
				// from reporting a second result after the switch to the other login.
				handler.removeCallbacks(timeoutTask);
				isFinished = true;
				LoginUtils.startOtherLogin(context, appId, appKey, "", loginType);
				closeActivity();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
		if (LoginUtils.isOtherLoginEnabled(getApplicationContext())) {
			switchButton.setVisibility(View.VISIBLE);
		} else {
			switchButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs from onCreate and again on each rotation, re-reading capaids and relayState from
	 * preferences each time.
	 */
	private void initViews() {
		this.setContentView(ResourceUtils.getLayoutId(this, "umcsdk_login_authority"));
		initTitleBar();

		mobileNumberText = findViewById(ResourceUtils.getViewId(context, "mobile_number"));
		mobileNumberText.setText(securityPhone);
		freeSmsText = findViewById(ResourceUtils.getViewId(context, "umcsdk_free_sms_text"));
		loginTextView = findViewById(ResourceUtils.getViewId(this, "umcsdk_login_text"));
		loadingImage = findViewById(ResourceUtils.getViewId(this, "umcsdk_waitbar"));
		exceptionText = findViewById(ResourceUtils.getViewId(this, "umcsdk_exception_text"));
		loginButtonLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_login_btn"));
		exceptionLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_exception_layout"));
		capaidsLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_capaids_layout"));
		serverLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_server_layout"));
		capabilityCheckBox = findViewById(ResourceUtils.getViewId(this, "umcsdk_capability_checkbox"));
		securityPhoneLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_securityPhone"));

		if (TextUtils.isEmpty(securityPhone)) {
			securityPhoneLayout.setVisibility(View.INVISIBLE);
		}
		// An empty parsed capaids value hides the capability row. The checkbox is made unclickable
		// here, but showLoginButton at the end of this method makes it clickable again.
		capaids = LoginUtils.parseCapaids(PreferenceHelper.getInstance().getString(this, "KEY_CAPAIDS"));
		relayState = PreferenceHelper.getInstance().getString(context, "KEY_RELAY_STATE");

		if (TextUtils.isEmpty(capaids)) {
			capaidsLayout.setVisibility(View.GONE);
		} else {
			capaidsLayout.setVisibility(View.VISIBLE);
			capabilityCheckBox.setClickable(false);
			capabilityCheckBox.setBackgroundResource(ResourceUtils.getIdentifier(context, "umcsdk_checkbox_uncheck", "drawable"));
		}
		freeSmsText.setVisibility(View.GONE);

		loginButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		});

		serverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
					loadingDialog.show();
				}
			}
		});
		// Every rebuild starts idle; reinitLayout applies the loading look afterwards when a
		// request is still running.
		showLoginButton();
	}

	private void showLoginButton() {
		loginTextView.setText(loginText);
		loadingImage.stopLoading();
		loginButtonLayout.setClickable(true);
		capabilityCheckBox.setClickable(true);
	}

	/**
	 * Disabling the button stops a second tap from starting a second request while one is running.
	 */
	private void showLoading() {
		loginTextView.setText(loadingText);
		loadingImage.startLoading();
		loginButtonLayout.setClickable(false);
		capabilityCheckBox.setClickable(false);
	}

	/**
	 * Reports code 102121 to the caller's listener at once; closeActivity removes the timeout, and
	 * isFinished stops a late callback from reporting again.
	 */
	private void cancelLogin() {
		isFinished = true;
		tokenResult = AuthHelper.buildResult("102121", "", "", "", "用户取消一键登录", "", "");
		RequestBusiness.getInstance(context).onCallbackTokenListener(tokenResult, loginType);
		closeActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The else belongs to the inner if: one back press closes an open popup, otherwise it
		// cancels the login. Key repeats are ignored, and returning true for every key keeps the
		// default back handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			if ((popupWindow != null) && (popupWindow.isShowing()))
				popupWindow.dismiss();
			else
				cancelLogin();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cancels any request still pending for this session on every destroy, including a normal
		// finish.
		RequestManager.getInstance().cancelRequest(sessionId);
		super.onDestroy();
	}

	private void startLogin() {
		// The callback reads only the success flag, code, description, token, user name, session
		// id, openId, reply auth type and the four popup values.
		isLoggingIn = true;
		isFinished = false;
		showLoading();
		TokenCallback callback = new TokenCallback() {
			@Override
			public void onResult(boolean success, String resultCode, String desc, String token, String userName, String replySessionId, String unused6, String openId, String unused8, String unused9, String unused10, String unused11, String replyAuthType, String popupMessage, String highlightText, String linkUrl, String countDownValue) {
				isLoggingIn = false;
				if (!isFinished) {
					isFinished = true;
					if (success) {
						popupText = popupMessage;
						popupHighlight = highlightText;
						flowUrl = linkUrl;
						countDownSeconds = countDownValue;
						tokenResult = AuthHelper.buildResult(resultCode, userName, token, replySessionId, "登录成功", openId, replyAuthType);
						handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
					} else if ((LoginUtils.isOtherLoginEnabled(context)) && (!resultCode.startsWith("70"))) {
						showLoginButton();
						LoginUtils.startOtherLogin(context, appId, appKey, desc, loginType);
						closeActivity();
					} else {
						// The failure result carries the auth type from the intent, not the one in
						// the reply.
						tokenResult = AuthHelper.buildResult(resultCode, userName, token, replySessionId, "登录失败", openId, authType);
						// MSG_LOGIN_FINISH delivers whatever tokenResult holds, failures included.
						handler.sendEmptyMessage(MSG_LOGIN_FINISH);
					}
				}
			}
		};
		// Capability ids are sent only when the checkbox is checked; otherwise an empty string is
		// sent.
		RequestBusiness.getInstance(context).getAccessTokenByLoginAuth(appId, appKey, authType, relayState, capabilityCheckBox.isChecked() ? capaids : "", sessionId, mobileKey, callback);
		// The start time is kept for the statistics report the timeout task sends.
		requestTime = System.currentTimeMillis() + "";
		// closeActivity removes this timeout, so it can fire only while the screen is still open.
		handler.postDelayed(timeoutTask, 8000L);
	}

	/**
	 * Shows the completion icon and text, then either opens the popup or finishes after 500 ms so
	 * the success state stays visible briefly.
	 */
	private void onLoginSuccess() {
		loadingImage.setLoadedImage(ResourceUtils.getDrawableId(context, "umcsdk_load_complete_w"));
		loginTextView.setText(getString(ResourceUtils.getStringId(context, "umcsdk_login_success")));
		if (!TextUtils.isEmpty(popupText))
			showPopup();
		else
			handler.sendEmptyMessageDelayed(MSG_LOGIN_FINISH, 500L);
	}

	/**
	 * This activity is closed, and so removed from RequestBusiness, before RequestBusiness is
	 * asked to finish its remaining activities.
	 */
	private void onLoginFinish() {
		RequestBusiness.getInstance(context).onCallbackTokenListener(tokenResult, loginType);
		closeActivity();
		RequestBusiness.getInstance(context).finishActivitys();
	}

	/**
	 * An empty message leaves the current error in place. Each call queues another hide, so a hide
	 * queued by an earlier call may clear a later message before its own 5 seconds are up.
	 */
	public void showError(String message) {
		Logger.info(logTag, "errordesc is " + errorDesc);

		if (!TextUtils.isEmpty(message)) {
			errorDesc = message;
			exceptionText.setText(message);
			exceptionLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(MSG_HIDE_ERROR, 5000L);
		}
	}

	private void hideError() {
		errorDesc = "";
		exceptionText.setText(errorDesc);
		exceptionLayout.setVisibility(View.GONE);
	}

	/**
	 * The timeout is removed first so it cannot run on a closed screen, and the dialog is
	 * dismissed before finish.
	 */
	private void closeActivity() {
		handler.removeCallbacks(timeoutTask);
		if ((loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
		}
		RequestBusiness.getInstance(context).removeActivity(this);
		finish();
	}

	/**
	 * Dims the activity by lowering the window alpha to 0.6. Every way the popup closes (close
	 * button, flow button, outside touch, back key, countdown) runs the dismiss listener, which
	 * restores alpha 1.0 and queues MSG_LOGIN_FINISH, so each of them ends the login.
	 */
	private void showPopup() {
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.6F;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(params);
		View popView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtils.getLayoutId(this, "umcsdk_popupwindow_mm"), null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is needed for an outside touch to dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setAnimationStyle(ResourceUtils.getStyleId(this, "mypopwindow_anim_style"));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1.0F;
				getWindow().setAttributes(params);
				handler.sendEmptyMessageDelayed(MSG_LOGIN_FINISH, 500L);
			}
		});
		popView.findViewById(ResourceUtils.getViewId(this, "pop_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Opens flowUrl in whatever app handles the link, then dismisses, which also finishes the
		// login.
		popView.findViewById(ResourceUtils.getViewId(this, "bt_get_flow")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(flowUrl));
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		this.countDownText = popView.findViewById(ResourceUtils.getViewId(this, "tv_count_down"));
		TextView textDetail = popView.findViewById(ResourceUtils.getViewId(this, "tv_detail"));
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(popupText);
		// A highlight that is empty or not in the text colours nothing.
		int highlightStart = TextUtils.isEmpty(popupHighlight) ? -1 : popupText.indexOf(popupHighlight);
		if (highlightStart >= 0)
			spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ee4534")), highlightStart, highlightStart + popupHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textDetail.setText(spanBuilder);
		// Each MSG_COUNT_DOWN decrements before showing, so "5" shows 4 first and dismisses about 4
		// seconds later; "1" dismisses on the first tick. With no value the popup stays until it is
		// closed. Queued rather than called, so the first tick runs after the popup is shown.
		if (!TextUtils.isEmpty(countDownSeconds)) {
			countDown = Integer.parseInt(countDownSeconds);
			handler.sendEmptyMessage(MSG_COUNT_DOWN);
		}
		// Full width, anchored at the bottom-start of the window.
		popupWindow.showAtLocation(popView, Gravity.BOTTOM | Gravity.START, 0, 0);
	}

	/**
	 * A value of 0 or below from the server also dismisses on the first tick: "0" becomes -1 and
	 * the popup closes.
	 */
	private void tickCountDown() {
		countDown -= 1;
		if (countDown > 0) {
			this.countDownText.setText(this.countDown + " 秒后跳转...");
			handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
		} else {
			popupWindow.dismiss();
		}
	}

	// Ends the login attempt when no result arrived in time
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// Cancels the request, reports a timeout statistic with the start time and network
			// type, and then either switches to the other login or reports code 102102 to the
			// caller.
			if (!isFinished) {
				isFinished = true;
				RequestManager.getInstance().cancelRequest(sessionId);
				StatisticsReporter.report(context, sessionId, "1", "-1", "", appId, requestTime, "", "", "1", "", "显示登录超时", NetworkUtils.getNetworkType(context) + "");
				showLoginButton();

				if (LoginUtils.isOtherLoginEnabled(context)) {
					LoginUtils.startOtherLogin(context, appId, appKey, getString(ResourceUtils.getStringId(context, "umcsdk_login_failure")), loginType);
					closeActivity();
				} else {
					tokenResult = AuthHelper.buildResult("102102", "", "", "", "", "", authType);
					handler.sendEmptyMessage(MSG_LOGIN_FINISH);
				}
			}
		}
	};

	/**
	 * Holds the activity weakly so that delayed messages, such as the 5-second error hide or the
	 * countdown ticks, do not keep it alive; a message that arrives after the activity is
	 * collected is dropped.
	 */
	static final class MessageHandler extends Handler {
		WeakReference<LoginAuthActivity> activityRef;

		MessageHandler(LoginAuthActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginAuthActivity activity = activityRef.get();
			if (activity != null)
				switch (msg.what) {
				case MSG_CHECK_LOGIN:
					activity.showLoginButton();
					break;
				case MSG_LOGIN_SUCCESS:
					activity.onLoginSuccess();
					break;
				case MSG_HIDE_ERROR:
					activity.hideError();
					break;
				case MSG_LOGIN_FINISH:
					activity.onLoginFinish();
					break;
				case MSG_COUNT_DOWN:
					activity.tickCountDown();
					break;
				}
		}
	}
}
