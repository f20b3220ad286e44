/*
 * Downloads one APK as a background Service and shows its progress in status-bar notification 102.
 * onCreate registers the service with Controller.eventBus, reads the URL and package name from
 * shared preferences, builds the percent formatter and starts a WiFiAsyncTask. Inside that task,
 * getFileFromServer streams the file to external storage and posts throttled
 * NOTIFY_DOWN_APK_PROGRESS events. onEventMainThread turns those events into notification updates
 * when their tag is "MainActivity". When the task ends, onPostExecute resets the global download
 * flags, cancels the notification, posts a finish event or shows an error toast, and stops the
 * service. The notification objects, the formatter and the throttle state are static fields, so
 * they outlast a single service instance.
 */
package com.jalvivio.enjoywifi.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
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

public class DownLoadApk extends Service {

	/**
	 * Set by showStatusBar and reused by onEventMainThread and onPostExecute; it stays null until
	 * a notification has been built in this process, and onPostExecute then skips the cancel.
	 */
	public static NotificationManager notificationManager;
	private static Notification notification;
	/**
	 * Non-null once showStatusBar has run; onEventMainThread checks it to choose between building
	 * a new notification and updating this one in place.
	 */
	private static RemoteViews contentView;
	/**
	 * Read from the "down_app" preference in onCreate; because it is static, it keeps the last
	 * value across service instances.
	 */
	private static String down_load_url;
	public static File file;
	/**
	 * Lets the first chunk read post a progress event without waiting. It is never set back to
	 * true, so a later download in the same process posts its first event only after the 2000 ms
	 * gap measured from lastTime.
	 */
	private static boolean isFirst = true;
	static Thread thread;
	/**
	 * Time of the last progress post, first set when the class loads; getFileFromServer compares
	 * against it to keep posts more than 2000 ms apart.
	 */
	static long lastTime = System.currentTimeMillis();
	private String down_package_name;
	private static ProgressBar mProgBar;
	static WiFiAsyncTask task;
	/**
	 * Absolute path of the last file written by getFileFromServer: the external storage directory,
	 * a "/", then the title.
	 */
	static String filePath;
	private String url;
	private String mProgressNumberFormat;
	/**
	 * Set by initFormats; while it is null, the notification shows the bar without the percent
	 * text.
	 */
	private static NumberFormat mProgressPercentFormat;

	/**
	 * Builds a fresh Notification and RemoteViews on each call, replacing the static ones, and
	 * posts them under id 102, the id that onPostExecute cancels and that DownLoadNotify also
	 * uses. setProgressBar takes the maximum before the progress, so total_len sets the bar's
	 * maximum and len its position.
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
			// For example, len 512000 and total_len 1024000 give 0.5, which the zero-fraction
			// formatter shows as 50%. total_len comes from getContentLength, which returns -1 when
			// the server sends no length.
			double percent = (double) len / (double) total_len;
			SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setTextViewText(R.id.tv_sub_head_title, tmp);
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
			// Registering lets onEventMainThread receive the progress events the download posts;
			// the check stops this instance from being registered twice.
			if (!Controller.eventBus.isRegistered(this)) {
				Controller.eventBus.register(this);
			}
			// The URL and package name must be saved under these keys before the service starts. A
			// missing key leaves the value null, so the task fails, catches the error and reports
			// it through onPostExecute.
			SharedPreferences sp = getApplicationContext().getSharedPreferences(GloableParams.SP_NAME, Context.MODE_PRIVATE);
			if(sp != null) {
				down_load_url = sp.getString("down_app", null);
				down_package_name = sp.getString("down_package_name", null);
			}
			// Runs before the task starts, so the formatter exists when the first progress event
			// arrives.
			initFormats();
			startDownTask();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on NOTIFY_DOWN_APK_PROGRESS events tagged "MainActivity", and only on releases
	 * newer than ICE_CREAM_SANDWICH. The "total" and "total_len" parameters are decimal strings
	 * written by getFileFromServer.
	 */
	public void onEventMainThread(HContext event) {
		if (event.tag.equals("MainActivity")) {
			switch (event.rquest_tag) {

			case NOTIFY_DOWN_APK_PROGRESS:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String total = event.params.get("total");
					String total_len = event.params.get("total_len");
					// The first event after the class loads builds the notification. Later events
					// change the existing views and call notify again, because RemoteViews changes
					// reach the status bar only through a new notify call.
					if(contentView == null) {
						showStatusBar(getApplicationContext(), Integer.valueOf(total), Integer.valueOf(total_len), 0);
					}else {
						contentView.setProgressBar(R.id.pb_container_load, Integer.valueOf(total_len),	Integer.valueOf(total), false);

						if(mProgressPercentFormat != null) {
							// Same ratio as in showStatusBar; for example, total 300 of total_len
							// 1200 gives 25%.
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
	 * Each call replaces the static task and thread with a new download.
	 */
	public synchronized void startDownTask() {

		task = new WiFiAsyncTask() {
			// The task's own result, separate from the static DownLoadApk.file. doInbackgroud sets
			// it and onPostExecute reads it, so null means the download was skipped or threw.
			public File file;

			@Override
			protected void doInbackgroud() {
				try {
					// Raised before the transfer so other code can tell that a download is
					// running; onPostExecute clears it.
					GloableParams.isDownloadApk = true;
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// The file is fetched only when the global TAG is "MainActivity"; otherwise
					// file stays null and onPostExecute treats the run as a failure. The file is
					// named after the package, and the progress events are tagged with
					// BridetiaAppWall.TAG.
					if(GloableParams.TAG.equals("MainActivity")) {
						file = getFileFromServer(down_load_url, BridetiaAppWall.TAG, down_package_name + ".apk");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				GloableParams.isDownloadApk = false;
				GloableParams.downLoadPackage = null;

				if(notificationManager != null) {
					notificationManager.cancel(102);
				}

				// On success, analytics are sent only for the main and settings tags, then a
				// finish event carries the package name. On failure, the toast appears only while
				// GloableParams.mAcitvity is set.
				if(file != null) {
					if(GloableParams.TAG.equals("MainActivity") || GloableParams.TAG.equals(SettingFragment.TAG)) {
						versionUpdate(DownLoadApk.this.getApplicationContext());
					}
					notifytoHide(down_package_name);
				}else {
					if(GloableParams.mAcitvity != null) {
						PromptManager.showMyToast(DownLoadApk.this.getResources().getString(R.string.download_error_toast), DownLoadApk.this.getApplicationContext());
					}
				}
				// Refreshes the app wall list after either outcome, before the service is stopped.
				if(BridetiaAppWall.getmInstance() != null) {
					BridetiaAppWall.getmInstance().notifyAdapterChanged();
				}
				DownLoadApk.stopService(DownLoadApk.this.getApplicationContext());
			}
		};

		thread = task.executeThread();
	}

	@SuppressLint("NewApi")
	public void apkDownLoader(String pathUrl, Context context) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pathUrl));
		request.setAllowedNetworkTypes(3);
		request.setDestinationInExternalFilesDir(context,null, pathUrl);
		downloadManager.enqueue(request);
	}

	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if ((file == null) || (!file.exists()) || (!file.isFile()) || (file.length() <= 0)) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	private void notifytoHide(String down_package_name) {
		HContext hContext = new HContext(GloableParams.context,	ReqEnum.NOTIFY_DOWN_APK_FINISH, BridetiaAppWall.TAG);
		hContext.params.put("package", down_package_name);
		Controller.eventBus.post(hContext);
	}

	/**
	 * Sends a SHARE_ADD_SCORE request with action "16". Its "package" value is DesPlus-encrypted
	 * text made of the device identifier, an underscore and the package name, such as
	 * "<id>_com.example.app".
	 */
	private void addScore(String down_package_name) {
		DesPlus desPlus = new DesPlus();
		HContext hContext = new HContext(getApplicationContext(), ReqEnum.SHARE_ADD_SCORE, BridetiaAppWall.TAG);
		hContext.params.put("action","16");
		hContext.params.put("package", desPlus.encrypt(PhoneStateUtil.getIMEI_OR_MAC(hContext.context) + "_" + down_package_name));
		UserInfoManager.addScrol(hContext);
	}

	/**
	 * Streams path into a file named title in the external storage root and returns that file. It
	 * returns null without connecting when storage is not mounted, and it passes connection and
	 * I/O errors to the caller.
	 */
	public static File getFileFromServer(String path, String tag, String title) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			int total_len = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), title);
			filePath = Environment.getExternalStorageDirectory() + "/" + title;
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Posts on the first chunk this class ever reads, then only when more than 2000 ms
				// have passed since the last post. For example, chunks at 0 s, 1.5 s and 2.1 s
				// post at 0 s and 2.1 s. The final total is posted only if that gap has passed.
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
	 * Records a version-update event twice: with MobclickAgent, using the device id, version name
	 * and formatted time, and with FlurryAgent as "VERSION_UPDATE", using the version and time.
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
	 * The percent instance keeps no fraction digits, so 0.456 formats as 46%.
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
	/**
	 * Stops the service by its class through the given context.
	 */
	private static void stopService(Context context) {
		Intent intent = new Intent(context, DownLoadApk.class);
		context.stopService(intent);
	}
}
