package com.jalvivio.enjoywifi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.view.widget.FindPwdView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhoneStateUtil {

	/** What WifiInfo.getMacAddress answers since Android 6 instead of the real address. */
	private static final String NO_MAC = "02:00:00:00:00:00";

	/**
	 * The IMEI; without it (no permission, no phone) the Wi-Fi MAC address; when the system hides
	 * that too, Settings.Secure.ANDROID_ID.
	 */
	public static String getIMEI_OR_MAC(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// READ_PHONE_STATE is not granted.
		}
		if (id == null || id.length() == 0) {
			String mac = getMacAddress(context);
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if ((mac == null || mac.length() == 0 || mac.equals(NO_MAC)) && androidId != null && androidId.length() > 0) {
				id = androidId;
			} else {
				id = mac;
			}
		}
		return id;
	}

	/**
	 * The Wi-Fi MAC address, or null without Wi-Fi information.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}

	/**
	 * Screen size in px: {width, height}.
	 */
	public static int[] getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Blocking probe (call it off the main thread): GET Config.BAIDU_URL. A page holding
	 * Config.NETSTR means free internet (isNetVerification false); any other answer, also a
	 * redirect to another host, means a network that wants a web login first (true,
	 * isNetVerification true); no answer means no internet (false).
	 */
	public static boolean isConnect(Context context) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(Config.BAIDU_URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setUseCaches(false);
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				body = out.toString("UTF-8");
			}
			// A redirect is followed only within the same protocol; the final host tells where
			// the answer came from.
			boolean sameHost = conn.getURL().getHost().equals(url.getHost());
			GloableParams.isNetVerification = !(sameHost && body.contains(Config.NETSTR));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * connected, and the active network is Wi-Fi.
	 */
	public static boolean isWifiConnect(Context context, boolean connected) {
		return connected && getNetConnectedType(context) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The type of the active connection: ConnectivityManager.TYPE_WIFI (1), TYPE_MOBILE (0), ...;
	 * -1 without a connection.
	 */
	public static int getNetConnectedType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}

	/**
	 * True while the active connection is mobile data.
	 */
	public static boolean isGprsWork(Context context) {
		return getNetConnectedType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * True while any connection is up.
	 */
	public static boolean checkNetwork(Context context) {
		return getNetConnectedType(context) != -1;
	}

	/**
	 * True when a connection is up and the internet answers (blocking, see isConnect).
	 */
	public static boolean isNetworkAvailable(Context context) {
		return checkNetwork(context) && isConnect(context);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Package names of the installed apps.
	 */
	public static List<String> getAppList(Context context) {
		List<String> list = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			list.add(info.packageName);
		}
		return list;
	}

	/**
	 * Shows message with a button that opens the mobile data settings.
	 */
	public static void openGPRS(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton(R.string.link_open_gprs_dialog_btn_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
					}
				}).setNegativeButton(R.string.en_cancel, null).show();
	}

	public static void hideSoftKeyBroad(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for editText after 300 ms, once its dialog is on screen.
	 */
	public static void showSoftKeyBoardDelay(final Context context, final EditText editText) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * Button look follows the input length; see FindPwdView.checkInputLength.
	 */
	public static void checkInputLength(Context context, EditText editText, Button button, int length) {
		FindPwdView.checkInputLength(context, editText, button, length);
	}

	/**
	 * Password dialogs: the button text is gray while fewer than length characters are typed and
	 * blue from then on.
	 */
	public static void checkInputLengthPass(final Context context, EditText editText, final Button button, final int length) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < length) {
					button.setTextColor(context.getResources().getColor(R.color.enjoy_color_gray));
				} else {
					button.setTextColor(context.getResources().getColor(R.color.tested_bt_color_blue));
				}
			}
		});
	}
}
