/*
 * Shows the saved accounts handed over in the intent extras and logs in with the one the user
 * picks, reporting the result through RequestBusiness's token listener. initData reads the extras
 * and builds the adapter and loading dialog, then initViews inflates the layout, wires every
 * listener and sizes the list; orientation changes rerun initViews. A login click calls
 * loginWithAccount, whose TokenCallback sends messages to ActivityHandler, so success, account
 * removal, error hiding and the countdown all run there: MSG_LOGIN_SUC leads to onLoginSuccess, an
 * optional popup with countdown, then MSG_LOGIN_FINISH and onLoginFinish. Cancel, switch, account
 * removal and finish all leave through closeActivity, which unregisters from RequestBusiness
 * before finishing.
 */
package cm.pass.sdk.activity;

import android.annotation.SuppressLint;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.auth.AuthHelper;
import cm.pass.sdk.interfaces.TokenCallback;
import cm.pass.sdk.net.config.NetConfig;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.widget.LoadingImageVIew;
import cm.pass.sdk.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseAccountActivity extends BaseActivity {
	protected static final String logTag = ChooseAccountActivity.class
			.getSimpleName();
	/**
	 * Application context handed to the SDK singletons, the adapter and resource lookups in place
	 * of the activity.
	 */
	private Context appContext;

	// title bar
	private TextView titleNameText;
	private TextView titleSwitchButton;
	private Button titleReturnButton;
	private RelativeLayout loginButtonLayout;// 登录按钮
	private TextView exceptionText;// 错误提醒
	private LinearLayout exceptionLayout;// 错误提醒据的容器布局
	private LinearLayout serverLayout;// 接入服务
	private TextView loginText;// 登录文字
	private TextView freeSmsText;// 短信免费提醒文字
	private LoadingImageVIew loadingImage;// 登录按钮图片
	/**
	 * Shown by a tap on the server layout; the key listener in initData dismisses it on back.
	 */
	private LoadingDialog loadingDialog;

	private ListView accountListView;

	private AccountAdapter accountAdapter;

	/**
	 * Target of every MSG_ code; created in onCreate, so it posts to the main thread's looper.
	 */
	private ActivityHandler handler;

	/**
	 * enableLogin and disableLogin swap the login button's label between these two.
	 */
	private static String loginButtonText = "登录";
	private static String loggingInText = "登录中";

	/**
	 * Replaced by the extras list in initData; selectedIndex indexes into it and removeAccount
	 * removes from it.
	 */
	private List<UserInfo> accounts = new ArrayList<UserInfo>();

	/**
	 * Set by a successful callback or by removeAccount, and delivered by onLoginFinish.
	 */
	private JSONObject loginResult = null;

	/**
	 * initData must run first: requestWindowFeature has to precede the setContentView inside
	 * initViews, and initViews needs the adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

	/**
	 * Both branches re-inflate, so a landscape or portrait change rebuilds the views, resets the
	 * selection to 0 and re-enables login; any other orientation value changes nothing.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			refreshLayout();
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			refreshLayout();
		}

	}

	private void refreshLayout() {
		initViews();
	}

	/**
	 * Without extras the account list stays empty and appId and appKey stay empty; loginType is
	 * later passed to Integer.parseInt, so the extras are expected.
	 */
	private void initData() {
		appContext = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new ActivityHandler(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			accounts = (List<UserInfo>) bundle.getSerializable("key_accounts");
			appId = bundle.getString("KEY_APPID");
			appKey = bundle.getString("KEY_APPKEY");
			loginType = bundle.getString("key_logintype");
			sessionId = bundle.getString("key_sessionid");
		}
		accountAdapter = new AccountAdapter(appContext, accounts);
		loadingDialog = new LoadingDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Only the first back press dismisses; returning false leaves the key unconsumed,
				// so the dialog's own back handling still runs.
				if (keyCode == KeyEvent.KEYCODE_BACK &&
						event.getRepeatCount() == 0) {
					loadingDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * The title is the login string followed by the app's label; if the package lookup fails only
	 * a stack trace is printed and the title is left unset.
	 */
	private void initTitleBar() {
		titleNameText = findViewById(ResourceUtils.getViewId(
				this, "umcsdk_title_name_text"));
		titleSwitchButton = findViewById(ResourceUtils
				.getViewId(this, "umcsdk_title_switch_button"));
		titleReturnButton = findViewById(ResourceUtils.getViewId(this, "umcsdk_title_return_button"));
		try {
			titleNameText.setText(getString(ResourceUtils.getStringId(appContext, "umcsdk_login")) + getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		titleReturnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});
		titleSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands over to the other login with an empty message and closes without reporting
				// a token result from here.
				LoginUtils.startOtherLogin(appContext, appId, appKey, "", Integer.parseInt(loginType));
				closeActivity();
			}
		});
		if (LoginUtils.isOtherLoginEnabled(getApplicationContext())) {
			titleSwitchButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the title bar.
			titleSwitchButton.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("ResourceAsColor")
	protected void initViews() {
		// setContentView replaces the whole view tree, so every view lookup and listener below
		// must be redone on each call.
		setContentView(ResourceUtils.getLayoutId(this, "umcsdk_account"));
		initTitleBar();
		accountListView = findViewById(ResourceUtils.getViewId(
				this, "umcsdk_account_listview"));
		freeSmsText = findViewById(ResourceUtils.getViewId(
				appContext, "umcsdk_free_sms_text"));
		loginText = findViewById(ResourceUtils.getViewId(this, "umcsdk_login_text"));
		loadingImage = findViewById(ResourceUtils
				.getViewId(this, "umcsdk_waitbar"));
		loginButtonLayout = findViewById(ResourceUtils
				.getViewId(this, "umcsdk_login_btn"));
		exceptionText = findViewById(ResourceUtils.getViewId(this, "umcsdk_exception_text"));
		exceptionLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_exception_layout"));
		capaidsLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_capaids_layout"));
		capabilityCheckBox = findViewById(ResourceUtils.getViewId(this, "umcsdk_capability_checkbox"));
		serverLayout = findViewById(ResourceUtils.getViewId(this, "umcsdk_server_layout"));
		String capaids = NetConfig.capaids;
		capabilityCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						RequestBusiness.getInstance(appContext).setcheckBox(isChecked);
					}
				});
		// Pushes the initial checked state so RequestBusiness matches the box even if the user
		// never taps it.
		RequestBusiness.getInstance(appContext).setcheckBox(capabilityCheckBox.isChecked());
		if (TextUtils.isEmpty(capaids)) {
			capaidsLayout.setVisibility(View.GONE);
		} else {
			capaidsLayout.setVisibility(View.VISIBLE);
			// When capaids is set the box starts unclickable with the unchecked background;
			// enableLogin at the end of this method makes it clickable again.
			capabilityCheckBox.setClickable(false);
			capabilityCheckBox.setBackgroundResource(ResourceUtils.getIdentifier(appContext, "umcsdk_checkbox_uncheck", "drawable"));
		}
		if (accountAdapter != null) {
			accountListView.setAdapter(accountAdapter);
			accountAdapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {

				@Override
				public void onItemSelected(View v, int index) {
					// selectedIndex follows the adapter; its default of 0 matches setSelection(0)
					// below.
					selectedIndex = index;
				}
			});
			loginButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// -1 marks no selection, so the click does nothing.
						if (selectedIndex != -1)
							loginWithAccount(accounts.get(selectedIndex));
					} catch (Exception e) {
					}
				}
			});
			serverLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}
			});
			// 按所有列表项的高度设置ListView的高度，须在setAdapter之后执行
			int totalHeight = 0;
			for (int i = 0; i < accountAdapter.getCount(); i++) {
				View listItem = accountAdapter.getView(i, null, accountListView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				// Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = accountListView.getLayoutParams();
			params.height = totalHeight
					+ (accountListView.getDividerHeight() * (accountAdapter.getCount() - 1));
			accountListView.setLayoutParams(params);
			accountAdapter.setSelection(0);
			// Leaves the button and checkbox clickable after every rebuild.
			enableLogin();
		}
	}

	private void enableLogin() {
		loginText.setText(loginButtonText);
		freeSmsText.setVisibility(View.GONE);
		loadingImage.stopLoading();
		loginButtonLayout.setClickable(true);
		capabilityCheckBox.setClickable(true);
	}

	private void disableLogin() {
		loginText.setText(loggingInText);
		freeSmsText.setVisibility(View.GONE);
		loadingImage.startLoading();
		loginButtonLayout.setClickable(false);
		capabilityCheckBox.setClickable(false);
	}

	private void cancelLogin() {
		// Reports the cancellation result under the parsed loginType, then closes.
		JSONObject loginCancel = AuthHelper.buildResult("102121", "", "", "", "用户取消一键登录", "", "");// 用户取消一键登录
		RequestBusiness.getInstance(ChooseAccountActivity.this.appContext).onCallbackTokenListener(loginCancel, Integer.parseInt(loginType));
		closeActivity();
	}

	/**
	 * Returns true for every key, so none reaches default handling. On the first back press an
	 * open popup is dismissed, which in turn schedules the finish; with no popup the login is
	 * cancelled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (popupWindow == null || !popupWindow.isShowing()) {
				cancelLogin();
			} else {
				popupWindow.dismiss();
			}
		}
		return true;
	}

	private void loginWithAccount(final UserInfo info) {
		// Offline, no request is made: the selection is cleared and an error shown for five
		// seconds.
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			accountAdapter.setSelection(-1);
			this.showError(getString(ResourceUtils.getStringId(appContext, "umcsdk_network_error")));
			return;
		}
		// Items and button stay disabled while the request is in flight; the callback re-enables
		// the items first in both outcomes.
		accountAdapter.setItemsEnabled(false);
		disableLogin();// 禁用登录按钮
		TokenCallback tokenCallback = new TokenCallback() {
			@Override
			public void onResult(boolean success,
						  String resultCode, String desc, String token,
						  String userName, String replySessionId, String unused6,
						  String openId, String unused8, String unused9,
						  String unused10, String unused11, String replyAuthType, String popMessage,
						  String highLightText, String detailRequestUrl, String countDownSec) {
				accountAdapter.setItemsEnabled(true);
				// Stores the popup fields and the built result, then hands the UI work to the
				// handler.
				if (success) {
					popupMessage = popMessage;
					highlightText = highLightText;
					detailUrl = detailRequestUrl;
					countDownSeconds = countDownSec;
					loginResult = AuthHelper.buildResult(resultCode, userName, token, replySessionId, "登录成功", openId, replyAuthType);
					handler.sendEmptyMessage(MSG_LOGIN_SUC);
				} else {
					// On failure, wait 2 s and check the network again. If it is down, the login
					// button comes back, an error is shown and the selection is cleared. Otherwise
					// the chosen account is removed through MSG_FAILED_USER_RM.
					ChooseAccountActivity.this.handler.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									if (!NetworkUtils
											.isNetworkAvailable(appContext)) {
										ChooseAccountActivity.this
												.showError(getString(ResourceUtils
														.getStringId(
																appContext,
																"umcsdk_network_error")));
										accountAdapter
												.setSelection(-1);
										enableLogin();
									} else {
										Message msg = ChooseAccountActivity.this.handler
												.obtainMessage();
										msg.what = MSG_FAILED_USER_RM;
										// The failed account travels in the message, so
										// removeAccount deletes that account, not whatever is
										// selected later.
										msg.obj = info;
										msg.sendToTarget();
									}
								}
							}, 2000);
				}
			}
		};
		RequestBusiness.getInstance(this.appContext).getAccessTokenByUserInfo(appId, appKey, loginType, sessionId, info, tokenCallback);
	}

	private TextView countDownText;
	private PopupWindow popupWindow;
	private String popupMessage;
	private String highlightText;
	private String detailUrl;
	private String countDownSeconds;
	/**
	 * Seconds left on the popup countdown, decremented by tickCountDown.
	 */
	private int countDown;
	private String appId = "";
	private String appKey = "";
	private String loginType;
	private String sessionId;
	private LinearLayout capaidsLayout;
	private CheckBox capabilityCheckBox;

	/**
	 * With a popup message the finish is deferred until the popup is dismissed; otherwise it
	 * follows after LOGIN_SUC_TIMEOUT (500 ms).
	 */
	private void onLoginSuccess() {
		loadingImage
				.setLoadedImage(ResourceUtils.getDrawableId(appContext, "umcsdk_load_complete_w"));
		loginText.setText(getString(ResourceUtils.getStringId(appContext, "umcsdk_login_success")));
		if (!TextUtils.isEmpty(popupMessage)) {// 有弹窗信息时先弹出提示窗口
			showLoginPopup();
		} else {// 结果直接返回应用层
			handler.sendEmptyMessageDelayed(MSG_LOGIN_FINISH,
					LOGIN_SUC_TIMEOUT);
		}
	}

	/**
	 * The result reaches the listener before this activity closes, and finishActivitys runs after.
	 */
	private void onLoginFinish() {
		RequestBusiness.getInstance(this.appContext).onCallbackTokenListener(loginResult, Integer.parseInt(loginType));
		closeActivity();
		RequestBusiness.getInstance(this.appContext).finishActivitys();
	}

	/**
	 * Deletes the account from the store by user name and from the in-memory list, then either
	 * starts the other login with a failure message or finishes with a built failure result.
	 */
	protected void removeAccount(UserInfo info) {
		AccountStore.getInstance(appContext).deleteAccount(info.getUserName());
		accounts.remove(info);
		enableLogin();
		if (LoginUtils.isOtherLoginEnabled(appContext)) {
			LoginUtils.startOtherLogin(appContext, appId, appKey, "中间件登录失败", Integer.parseInt(loginType));
			closeActivity();
		} else {
			loginResult = AuthHelper.buildResult("888", "", "", "", "登录失败", "", "5");
			onLoginFinish();
		}
	}

	/**
	 * Each call schedules its own hide after ERROR_HIDE_TIMEOUT (5000 ms).
	 */
	private void showError(String msg) {
		exceptionText.setText(msg);
		exceptionLayout.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(MSG_HIDE_ERROR_TIP, ERROR_HIDE_TIMEOUT);
	}

	private void hideError() {
		exceptionText.setText("");
		exceptionLayout.setVisibility(View.GONE);
	}

	/**
	 * Unregisters from RequestBusiness before finish, so its activity list no longer holds this
	 * instance.
	 */
	protected void closeActivity() {
		RequestBusiness.getInstance(appContext).removeActivity(
				this);
		finish();
	}

	// GET FLOW
	@SuppressLint("InflateParams")
	private void showLoginPopup() {
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window alpha drops to 0.6 while the popup is up; the dismiss listener restores it to
		// 1.
		params.alpha = 0.6f;// 设置整个窗口的透明度
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(params);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtils.getLayoutId(this, "umcsdk_popupwindow_mm"), null);
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setAnimationStyle(ResourceUtils.getStyleId(this, "mypopwindow_anim_style"));
		// The close button, the detail button, the countdown end and the back key all dismiss, so
		// each route ends here and schedules MSG_LOGIN_FINISH.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params.alpha = 1f;// 设置整个窗口的透明度
				getWindow().setAttributes(params);
				handler.sendEmptyMessageDelayed(MSG_LOGIN_FINISH,
						LOGIN_SUC_TIMEOUT);
			}
		});
		view.findViewById(ResourceUtils.getViewId(this, "pop_close")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		view.findViewById(ResourceUtils.getViewId(this, "bt_get_flow")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// Opens detailUrl in any app that handles ACTION_VIEW, then dismisses,
						// which goes on to finish the login.
						intent.setData(Uri.parse(detailUrl));
						startActivity(intent);
						popupWindow.dismiss();
					}
				});
		countDownText = view.findViewById(ResourceUtils.getViewId(this, "tv_count_down"));
		TextView information = view.findViewById(ResourceUtils.getViewId(this, "tv_detail"));
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(popupMessage);
		// Colours the first occurrence of highlightText inside popupMessage, if there is one.
		int highlightStart = TextUtils.isEmpty(highlightText) ? -1 : popupMessage.indexOf(highlightText);
		if (highlightStart >= 0)
			spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ee4534")),
					highlightStart, highlightStart + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		information.setText(spanBuilder);
		// countDownSeconds is an integer string; with none the popup stays until it is closed.
		if (!TextUtils.isEmpty(countDownSeconds)) {
			countDown = Integer.parseInt(countDownSeconds);
			// The first tick runs at once, so the text never shows the starting value.
			handler.sendEmptyMessage(MSG_COUNT_DOWN);
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.START, 0, 0);
	}

	/**
	 * Example: countDownSeconds "3" sets 3; the immediate tick shows 2, a second later 1, a second
	 * after that it reaches 0 and dismisses, about two seconds after the popup opens.
	 */
	private void tickCountDown() {
		countDown--;
		if (countDown > 0) {
			countDownText.setText(countDown + " 秒后跳转...");
			handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
		} else {
			popupWindow.dismiss();
		}
	}

	/**
	 * Message codes only need to be distinct; handleMessage ignores any other value.
	 */
	private static final int MSG_FAILED_USER_RM = 1;
	private static final int MSG_HIDE_ERROR_TIP = 3;
	private static final int MSG_LOGIN_SUC = 4;
	private static final int MSG_LOGIN_FINISH = 5;
	private static final int MSG_COUNT_DOWN = 10;

	/**
	 * Both delays are in milliseconds.
	 */
	private final static int ERROR_HIDE_TIMEOUT = 5000;
	private final static int LOGIN_SUC_TIMEOUT = 500;

	private int selectedIndex = 0;

	/**
	 * Holds the activity weakly so pending delayed messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<ChooseAccountActivity> activityRef;

		ActivityHandler(ChooseAccountActivity activity) {
			activityRef = new WeakReference<ChooseAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChooseAccountActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_COUNT_DOWN:
						activity.tickCountDown();
						break;
					case MSG_HIDE_ERROR_TIP:
						activity.hideError();
						break;
					case MSG_LOGIN_SUC:
						activity.onLoginSuccess();
						break;
					case MSG_LOGIN_FINISH:
						activity.onLoginFinish();
						break;
					case MSG_FAILED_USER_RM:
						activity.removeAccount((UserInfo) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}
}
