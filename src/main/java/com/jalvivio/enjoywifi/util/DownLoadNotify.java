/*
 * Downloads an app file as a background Service and tracks its progress in status-bar notification
 * 102, the same id DownLoadApk uses. onCreate registers with Controller.eventBus, reads only the
 * URL from shared preferences, builds the percent formatter and starts a WiFiAsyncTask. The task
 * takes the file name and event tag from GloableParams.TAG: "EnjoyWifi.apk" for the main and
 * settings screens, or GloableParams.discover_down_title for "SecondaryWebAcitvity".
 * getFileFromServer posts throttled progress events, and onEventMainThread turns them into
 * notification updates. When the task ends, onPostExecute cancels the notification, closes both
 * download dialogs, passes a finished file to VersonUtil.installApk or shows an error toast, and
 * stops the service.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class DownLoadNotify extends Service {

	public static NotificationManager notificationManager;
	private static Notification notification;
	/**
	 * Null until showStatusBar runs in this process; onEventMainThread checks it to choose between
	 * building and updating.
	 */
	private static RemoteViews contentView;
	public static File file;
	private static String down_load_url;
	/**
	 * Lets the first chunk post at once. It is never reset, so later downloads in the same process
	 * wait for the 2000 ms gap from lastTime.
	 */
	private static boolean isFirst = true;
	static Thread thread;
	static long lastTime = System.currentTimeMillis();
	private static ProgressBar mProgBar;
	static WiFiAsyncTask task;
	private String url;
	private String mProgressNumberFormat;
	private static NumberFormat mProgressPercentFormat;

	/**
	 * Builds fresh notification objects under id 102 on each call. Because DownLoadApk posts under
	 * the same id, whichever class posts last is the one shown.
	 */
	public static void showStatusBar(Context context, int len, int total_len, int downspeed) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		String packageName = context.getPackageName();
		contentView = new RemoteViews(packageName, R.layout.notify_download_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}
		contentView.setProgressBar(R.id.pb_container_load, total_len, len, false);

		String text = context.getResources().getString(R.string.down_load_notify_text);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = text;
		notification.contentView = contentView;


		if (mProgressPercentFormat != null) {
			// For example, len 250 of total_len 1000 gives 0.25, shown as 25%.
			double percent = (double) len / (double) total_len;
			SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setTextViewText(R.id.tv_sub_head_title, tmp);
		}

		if(contentView != null) {
		}

		notificationManager.notify(102, notification);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			if (!Controller.eventBus.isRegistered(this)) {
				Controller.eventBus.register(this);
			}
			SharedPreferences sp = getApplicationContext().getSharedPreferences(GloableParams.SP_NAME, Context.MODE_PRIVATE);
			if(sp != null) {
				// Only the URL is stored; the file name is chosen later from GloableParams.TAG.
				down_load_url = sp.getString("down_app", null);
			}
			initFormats();
			startDownTask();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts progress events from the tags the task can use plus "FindFragment"; any other tag is
	 * ignored.
	 */
	public void onEventMainThread(HContext event) {
		if (event.tag.equals("MainActivity") || event.tag.equals("SettingFragment") 
				|| event.tag.equals("FindFragment") || event.tag.equals("SecondaryWebAcitvity")) {
			switch (event.rquest_tag) {

			case NOTIFY_DOWN_APK_PROGRESS:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String total = event.params.get("total");
					String total_len = event.params.get("total_len");

					// The first event builds the notification; later ones update the views and
					// re-post them with notify.
					if(contentView == null) {
						showStatusBar(getApplicationContext(), Integer.valueOf(total), Integer.valueOf(total_len), 0);
					}else {
						contentView.setProgressBar(R.id.pb_container_load, Integer.valueOf(total_len),	Integer.valueOf(total), false);

						if(mProgressPercentFormat != null) {
							double percent = (double)Integer.valueOf(total) / (double)Integer.valueOf(total_len);
							SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
							tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentView.setTextViewText(R.id.tv_sub_head_title, tmp);
						}
						notificationManager.notify(102, notification);
					}
				}
				break;
			}
		}
	}

	/**
	 * Each call replaces the static task and thread.
	 */
	public synchronized void startDownTask() {

		task = new WiFiAsyncTask() {
			public File file;

			@Override
			protected void doInbackgroud() {
				try {
					GloableParams.isDownloadApk = true;
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// Each branch passes the tag its progress events will carry so that
					// onEventMainThread accepts them. A TAG matching no branch leaves file null,
					// which is reported as a failure.
					if(GloableParams.TAG.equals("MainActivity")) {
						file = getFileFromServer(down_load_url, "MainActivity", "EnjoyWifi.apk");
					}else if(GloableParams.TAG.equals(SettingFragment.TAG)) {
						file = getFileFromServer(down_load_url, SettingFragment.TAG, "EnjoyWifi.apk");
					}else if(GloableParams.TAG.equals("SecondaryWebAcitvity")) {
						// Writes the title into the existing notification view before downloading.
						// It shows only after a later notify, and it is skipped when no
						// notification has been built yet in this process.
						if(contentView != null) {
							contentView.setTextViewText(R.id.tv_wifi_name, GloableParams.discover_down_title+ "");
						}
						// The discovered title doubles as the file name; concatenating "" turns a
						// null title into "null".
						file = getFileFromServer(down_load_url, "SecondaryWebAcitvity", GloableParams.discover_down_title + "");	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				GloableParams.isDownloadApk = false;

				if(notificationManager != null) {
					notificationManager.cancel(102);
				}

				// Both dialogs are dismissed whichever screen set TAG, each only if it exists.
				if(MainActivity.down_load_dialog != null) {
					MainActivity.down_load_dialog.dismiss();
				}

				if(SettingFragment.down_load_dialog != null) {
					SettingFragment.down_load_dialog.dismiss();
				}

				if(file != null) {
					if(GloableParams.TAG.equals("MainActivity") || GloableParams.TAG.equals(SettingFragment.TAG)) {
						versionUpdate(DownLoadNotify.this.getApplicationContext());
					}
					// A finished file goes straight to VersonUtil.installApk with the application
					// context.
					VersonUtil.installApk(file, DownLoadNotify.this.getApplicationContext());
				}else {
					if(GloableParams.mAcitvity != null) {
						PromptManager.showMyToast(DownLoadNotify.this.getResources().getString(R.string.download_error_toast), DownLoadNotify.this.getApplicationContext());
					}
				}
				DownLoadNotify.stopService(DownLoadNotify.this.getApplicationContext());
			}
		};

		thread = task.executeThread();
	}

	/**
	 * Works like DownLoadApk's getFileFromServer, but uses this class's own isFirst and lastTime
	 * and records no filePath. It returns null when external storage is not mounted.
	 */
	public static File getFileFromServer(String path, String tag, String title) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			int total_len = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), title);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Posts on the first chunk, then only after more than 2000 ms; reads at 0 s, 1 s
				// and 2.5 s post at 0 s and 2.5 s.
				if(isFirst || (lastTime != 0 && (System.currentTimeMillis() - lastTime) > 2000)) {
					isFirst = false;
					// 获取当前下载量
					HContext hContext = new HContext(GloableParams.context,
							ReqEnum.NOTIFY_DOWN_APK_PROGRESS, tag);
					hContext.params.put("total", total + "");
					hContext.params.put("total_len", total_len + "");
					Controller.eventBus.post(hContext);
					lastTime = System.currentTimeMillis();
				}
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}else {
			return null;
		}
	}

	/**
	 * Sends a version-update event to MobclickAgent with the device id, version and time, and one
	 * to FlurryAgent with the version and time.
	 */
	private static void versionUpdate(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", Util.getDeviceId(context));
		map.put("version", VersonUtil.getVersionName(context));
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(context, "1123581328", map, 1);
		Map<String, String> articleParams = new HashMap<String, String>();
		map.put("imei", Util.getDeviceId(context));
		articleParams.put("version", VersonUtil.getVersionName(context));
		articleParams.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("VERSION_UPDATE", articleParams);
	}

	/**
	 * Zero fraction digits, so 0.999 formats as 100%.
	 */
	private void initFormats() {
		mProgressNumberFormat = "%1d/%2d";
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		mProgressPercentFormat.setMaximumFractionDigits(0);
	}
	@Override
	public boolean stopService(Intent name) {
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		return super.stopService(name);
	}
	private static void stopService(Context context) {
		Intent intent = new Intent(context, DownLoadNotify.class);
		context.stopService(intent);
	}
}
