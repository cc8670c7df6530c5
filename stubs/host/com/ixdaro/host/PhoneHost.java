/*
 * Stand-in for the phone and the Unity engine: runs the app under Robolectric. The phone has a
 * SIM (a line number and a subscriber id); SplashActivity is launched and each activity started
 * after it is followed. Then each line of standard input is a call that the game's scripts make
 * on SDKManager.getInstance() (method name, then String, int or boolean arguments) or a touch:
 * "click NAME" (a view id name or a button's text), "back", "wait MS".
 */
package com.ixdaro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ck.sdk.SplashActivity;
import com.ixdaro.SDKManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	private Activity front;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(PhoneHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (!line.contains("/LifecycleMonitor")) {
					super.println(line);
				}
			}
		};
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("13812345678");
		shadowOf(tm).setSubscriberId("460001234567890");
		launch(new Intent(app, SplashActivity.class));
		settle();
		// the splash shows a while before the game's activity starts
		for (int i = 0; i < 100 && front instanceof SplashActivity; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				perform(line.split("\\s+"));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
		}
	}

	private void perform(String[] words) throws Exception {
		if (words[0].equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
		} else if (words[0].equals("back")) {
			Object target = showingDialog() != null ? showingDialog() : front;
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (target instanceof Dialog) {
					((Dialog) target).dispatchKeyEvent(event);
				} else {
					((Activity) target).dispatchKeyEvent(event);
				}
			}
		} else if (words[0].equals("click")) {
			String name = words.length > 1 ? words[1] : "";
			View view = null;
			Dialog dialog = showingDialog();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			if (dialog != null) {
				view = find(dialog.getWindow().getDecorView(), name);
			}
			if (view == null && popup != null && popup.isShowing()) {
				view = find(popup.getContentView(), name);
			}
			if (view == null && front != null) {
				view = find(front.getWindow().getDecorView(), name);
			}
			if (view == null) {
				System.out.println("no view " + name);
				return;
			}
			while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
		} else {
			call(words);
		}
	}

	/** Calls a public method of SDKManager by name, converting the words to its parameter types. */
	private void call(String[] words) throws Exception {
		Object manager = SDKManager.getInstance();
		for (Method method : manager.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				values[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
						: types[i] == boolean.class ? (Object) Boolean.parseBoolean(word) : word;
			}
			Object value = method.invoke(manager, values);
			if (method.getReturnType() != void.class) {
				System.out.println(words[0] + " -> " + value);
			}
			return;
		}
		System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static View find(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		return view != null ? view : findText(root, name);
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs what is due, launches newly started activities and closes finished ones. */
	private void settle() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				// An intent with no component is only printed here; Android would resolve it by
				// its action and data to a matching activity.
				if (intent.getComponent() == null) {
					System.out.println("opens " + intent.getAction() + " " + intent.getData());
					continue;
				}
				launch(intent);
				changed = true;
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
				if (controller.get().isFinishing()) {
					stack.remove(controller);
					if (controller.get().isResumed()) {
						controller.pause();
					}
					controller.stop().destroy();
					changed = true;
				}
			}
		}
		Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		if (top != front) {
			front = top;
			if (front != null && !front.isResumed()) {
				stack.get(stack.size() - 1).resume();
			}
			System.out.println("[front] " + (front == null ? "none" : front.getClass().getSimpleName()));
		}
	}

	private void launch(Intent intent) {
		if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isResumed()) {
			// The covered activity is paused but never stopped, whereas Android stops an activity
			// once a new full-screen one covers it.
			stack.get(stack.size() - 1).pause();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			System.out.println("no activity " + intent.getComponent().getClassName());
		}
	}
}
