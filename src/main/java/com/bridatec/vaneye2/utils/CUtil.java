/*
 * Stateless static helpers that screens call directly, each doing one small job: password field
 * toggling, keyboard showing and hiding, touch-outside tests, app version lookup, network state,
 * text length and number rounding, time text, folder creation and opening the device-add list. The
 * two version getters share one package lookup that turns any failure into a default value.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddListActivity;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the screens: input fields, keyboard, network, app version, units.
 */
public class CUtil {

	/** Endpoint type of the mobile sensor kit, the device the hot-sale screens show. */
	public static final int HOTSALE_EP_TYPE = 10180000;

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest pixel: 10 dp at density 1.5 is 15.5, giving 15, and 3 dp at 1.5 is 4.5 + 0.5, giving
	 * 5.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Shows (true) or hides the text of a password field. */
	public static void setPasswordVisiable(EditText editText, boolean visible) {
		// Keeps the text class and sets only the variation, so calling it twice with the same flag
		// leaves the field as it was.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
	}

	/** Flips a password field between shown and hidden, with the matching eye icon. */
	public static void isPasswordVisible(ImageView icon, EditText editText) {
		// Masks out the variation bits, so other flags don't matter; a field whose variation is
		// exactly the password one becomes visible, and any other field, a plain text one
		// included, becomes hidden.
		boolean hidden = (editText.getInputType() & InputType.TYPE_MASK_VARIATION)
				== InputType.TYPE_TEXT_VARIATION_PASSWORD;
		setPasswordVisiable(editText, hidden);
		icon.setImageResource(hidden ? R.drawable.pwd_visible : R.drawable.pwd_gone);
		// Puts the cursor after the last character so typing goes on at the end.
		setCursorLast(editText);
	}

	public static void setCursorLast(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getAppVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Returns the empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Looks up this app's own package; any exception becomes null, which both version getters map
	 * to their default.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The phone's model data that screens adapt to. */
	public static Map<String, String> getAPPInfo(Context context) {
		// A new map on every call, so callers may change it freely.
		Map<String, String> info = new HashMap<String, String>();
		info.put("device_name", Build.DEVICE);
		info.put("device_model", Build.MODEL);
		info.put("version_name", getAppVersionName(context));
		return info;
	}

	public static void dismissKeyboard(Context context, View view) {
		// A view that is not attached to a window has no token, and hideSoftInput then does
		// nothing.
		hideSoftInput(context, view.getWindowToken());
	}

	public static void displayKeyboard(Context context, View view) {
		// Focus comes first because the input method shows for the focused view; SHOW_IMPLICIT
		// marks the request as not made directly by the user, so the system may decline it.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftInput(Context context, IBinder token) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when there is no input method service or no token.
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** True when a touch falls outside the focused text field, so the keyboard should go. */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Only text fields are tested; any other view gives false. Strict comparisons count a
		// touch exactly on the edge as outside: a field at (100, 200), 300 wide and 80 tall, gives
		// false for (150, 250) and true for (50, 250).
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			float x = event.getX(), y = event.getY();
			return !(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight());
		}
		return false;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and having no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isHotsaleType(EPointFunction.EPSummaryWithAppId ep) {
		// Checks the wrapper and its summary for null before comparing the endpoint type.
		return ep != null && ep.mSummary != null && ep.mSummary.getEpType() == HOTSALE_EP_TYPE;
	}

	/** The name a device shows: its alias, or a plain word when it has none. */
	public static String getDeviceName(String alias) {
		// Null and the empty string both count as having no alias.
		return TextUtils.isEmpty(alias) ? "未命名" : alias;
	}

	/** Length in bytes (GBK: a Chinese character counts two). */
	public static int getByteLength(String s) {
		// Null gives 0 instead of throwing.
		if (s == null) {
			return 0;
		}
		return s.getBytes(Charset.forName("GBK")).length;
	}

	/** Rounds half up to the given number of decimals. */
	public static float getFormatFloat(int scale, double value) {
		// new BigDecimal(double) keeps the double's exact binary value, so 2.675, stored as
		// slightly less, becomes 2.67 at scale 2; the result is then narrowed to float.
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String getFormatTime(long time) {
		// Builds a new formatter on each call and uses the phone's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static void makeRootDirectory(String path) {
		File dir = new File(path);
		// Creates missing parent folders too, and does nothing when the path already exists, even
		// as a file.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Opens the list of device kinds to add. */
	public static void toAddDeviceView(Context context) {
		// Same as the two-argument form with newTask false, for callers that start it from an
		// activity.
		toAddDeviceView(context, false);
	}

	public static void toAddDeviceView(Context context, boolean newTask) {
		Intent intent = new Intent(context, DeviceAddListActivity.class);
		// Starting from a context that is not an activity needs NEW_TASK; CLEAR_TOP then drops any
		// screens above an existing list screen.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}
}
