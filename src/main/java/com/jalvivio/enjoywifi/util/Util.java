package com.jalvivio.enjoywifi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;
import java.util.Locale;

public class Util {

	/**
	 * The device id sent with statistics and requests: the same value as
	 * PhoneStateUtil.getIMEI_OR_MAC.
	 */
	public static String getDeviceId(Context context) {
		return PhoneStateUtil.getIMEI_OR_MAC(context);
	}

	/**
	 * The language code the server expects: "in_ID" when the chosen language is "Indonesia",
	 * otherwise "en_US". The choice is GloableParams.language, or SpUtil "language" while that
	 * is still empty.
	 */
	public static String getLanguage() {
		String language = GloableParams.language;
		if ((language == null || language.equals("")) && SpUtil.getSp() != null) {
			language = SpUtil.getSp().getString("language", "");
		}
		if ("Indonesia".equals(language)) {
			return "in_ID";
		}
		return "en_US";
	}

	/**
	 * Switches the app's resources to the given locale. Strings loaded afterwards follow it.
	 */
	public static void initLanguage(Activity activity, Locale locale) {
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// This changes the shared Resources configuration in place. Strings loaded afterwards
		// follow the new locale, but text already on screen does not change.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * True when this app's process is the foreground process.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Reads the system status bar height in px, keeps it in GloableParams.sbar_height (popup
	 * menus are placed below it) and returns it; 0 when the system has no such dimension.
	 */
	public static int getSbarHeight(Activity activity) {
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		GloableParams.sbar_height = height;
		return height;
	}

	/**
	 * From API 19 the status bar is made translucent and the given top view runs under it: its
	 * top padding becomes sbarHeight, so its own background colours the status bar (also when
	 * that background changes later). mode 1: the view's height already leaves room for the
	 * status bar (or wraps its content), only the padding is set. mode 2: a title bar whose fixed
	 * height grows by sbarHeight, so the title row keeps its height. Calling it again changes
	 * nothing.
	 */
	public static void setStatusBarColor(Activity activity, View view, int mode, int sbarHeight) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || activity == null || view == null) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (mode == 2 && lp != null && lp.height > 0) {
			lp.height += sbarHeight - view.getPaddingTop();
			view.setLayoutParams(lp);
		}
		view.setPadding(view.getPaddingLeft(), sbarHeight, view.getPaddingRight(), view.getPaddingBottom());
	}

	/**
	 * Whether a colour from the server can be shown: Color.parseColor takes it ("#FF8800",
	 * "#80FF8800" or a colour name), where a short "#F80" or a malformed value would throw.
	 */
	public static boolean isColor(String value) {
		try {
			Color.parseColor(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * The last known location of the device, or null if there is none.
	 */
	public static Location getLocation(Activity activity) {
		return MyLocationManager.getUserlocation(activity);
	}

	/**
	 * Distance in metres between two points given in degrees.
	 */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		return MyLocationManager.GetDistance(lat1, lng1, lat2, lng2);
	}

	public static void getFirstUserStatis(Activity activity) {
		getFirstUserStatis(activity, getLocation(activity));
	}

	/**
	 * Uploads the first-open statistics (device, version, model, language, channel and position;
	 * empty position when unknown). Once the server answers code 0, SpUtil IS_FIRST_UPLOAD
	 * becomes true and the callers stop sending it.
	 */
	public static void getFirstUserStatis(Activity activity, Location location) {
		String latitude = location == null ? "" : "" + location.getLatitude();
		String longitude = location == null ? "" : "" + location.getLongitude();
		Ion.with(activity).load(Config.ENJOY_USER_STATIS + "first_open")
				.setBodyParameter("imei", getDeviceId(activity))
				.setBodyParameter("version", "" + VersonUtil.getVersionCode(activity))
				.setBodyParameter("product_model", PhoneStateUtil.getPhoneType(activity))
				.setBodyParameter("language", getLanguage())
				.setBodyParameter("channel", Config.CHANNEL_ID)
				.setBodyParameter("latitude", latitude)
				.setBodyParameter("longitude", longitude)
				.asString().setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception exception, String response) {
						try {
							JSONObject obj = JSONObject.parseObject(response);
							if (obj != null && obj.getInteger("code") != null && obj.getInteger("code") == 0) {
								SpUtil.putBoolean("IS_FIRST_UPLOAD", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
