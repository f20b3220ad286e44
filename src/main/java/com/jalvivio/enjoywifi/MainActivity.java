/*
 * Hosts the app's main screen. onCreate puts a LinkFragment in ll_main, starts the background
 * service when the status_bar preference is set, checks for a newer version, starts auto login and
 * schedules GCM registration three seconds later through mHandler. Request results come back as
 * HContext events, handled in onEventMainThread while this activity is registered on
 * Controller.eventBus between onResume and onDestroy. Static fields hold the live instance and the
 * update dialog views, so the static helpers need onCreate to have set mInstance first.
 * onNewIntent stores a code that the next onResume turns into a page to open.
 */
package com.jalvivio.enjoywifi;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvivio.enjoywifi.cache.ImageLoaclCache;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.UserInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.base.dao.impl.UserInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.UserInfo;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.link.LinkFragment;
import com.jalvivio.enjoywifi.function.link.ShareToFriends;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.BitmapUtil;
import com.jalvivio.enjoywifi.util.DownLoadNotify;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.internal.Utility;
import com.google.android.gcm.GCMRegistrar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FragmentActivity {

	public static final String TAG = "MainActivity";
	/**
	 * Handler message that clears is_intent 500 ms after a resume that follows a new intent.
	 */
	public static final int DELAY_INTENT = 130;
	private static final int ADJUST_CURRENT_ITEM = 110;
	/**
	 * Handler message sent 3000 ms after onCreate; it runs getPushId.
	 */
	private static final int GET_GCM_TOKEN = 120;
	private static final int MAIN_CLOSE_DRAWER = 100;
	/**
	 * Set by downLoadApk and read by NOTIFY_DOWN_APK_PROGRESS events; while null, progress events
	 * are ignored.
	 */
	private static ProgressBar down_progress;
	private static TextView tv_progress;
	public static Dialog down_load_dialog;
	public static String apk_url;
	/**
	 * Set to true by a version result that demands an update; nothing in this class sets it back
	 * to false.
	 */
	private static boolean is_force_update = false;
	/**
	 * Assigned in onCreate; the static dialog, GCM and upload helpers build their views and
	 * requests from it.
	 */
	private static MainActivity mInstance;
	private LinearLayout ll_main;
	public LinkFragment link;
	public static ImageView iv_mine_new_message;
	public static List<com.jalvivio.enjoywifi.db.bean.Message> listMessage = new ArrayList<com.jalvivio.enjoywifi.db.bean.Message>();
	private File photoFile;
	private MessageDao messageDao;
	private static ImageButton ib_dismiss_dialog;
	private NumberFormat mProgressPercentFormat;
	private Fragment mLastFrag;
	/**
	 * True when the latest intent carried isgcm; read in onResume for click statistics.
	 */
	private boolean isFromGCM;

	public static MainActivity getmInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enjoy_wifi);
		GloableParams.disply = PhoneStateUtil.getDisplay(this);
		GloableParams.context = getApplicationContext();
		// Listens for the system "close dialogs" broadcast to detect the home key; unregistered in
		// onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Set before initDate, checkVersion and updateFirstStaties, which reach this activity
		// through getmInstance.
		mInstance = this;
		initView();
		initDate();
		// A missing preference store or an unset flag leaves the service stopped.
		if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("status_bar", false)) {
			startEnjoyService();
		}
		// No version check while GloableParams.isDownloadApk is set.
		if (!GloableParams.isDownloadApk) {
			checkVersion();
		}
		altoLogin();
		// GCM registration is deferred by three seconds; the handler calls getPushId.
		mHandler.sendEmptyMessageDelayed(GET_GCM_TOKEN, 3000);
		updateFirstStaties();
	}

	/**
	 * 替换fragment
	 */
	protected void replaceFragment(int container, Fragment fragment) {
		// replace removes whatever fragment the container holds; commit is scheduled, not run
		// immediately.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.book_detail_collect_in, R.anim.book_detail_collect_out);
		ft.replace(container, fragment).commit();
	}

	/*
	 * 第一次打开app时更新静态信息
	 */
	private void updateFirstStaties() {

		// The first-run statistics are sent on every launch until IS_FIRST_UPLOAD reads true in
		// the preferences.
		if (SpUtil.getSp() != null && !SpUtil.getSp().getBoolean("IS_FIRST_UPLOAD", false)) {
			Util.getFirstUserStatis(MainActivity.getmInstance());
		}

	}

	private void initView() {
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
	}

	private void initDate() {
		link = new LinkFragment();
		replaceFragment(R.id.ll_main, link);

	}

	/**
	 * 启动Service
	 */
	private void startEnjoyService() {
		Intent intent = new Intent(this, EnjoyWifiService.class);
		startService(intent);
	}

	public void onEventMainThread(HContext event) {
		// Only events tagged with this activity's TAG are handled; events for other screens pass
		// through untouched.
		if (event.tag.equals(TAG)) {
			switch (event.rquest_tag) {

			// A non-null map means a newer version exists. It must hold force_update, because
			// equals is called on that value directly.
			case CHECK_ENJOY_WIFI_VERSION:
				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) event.result;
				if (map != null) {
					SpUtil.putBoolean("new_version", true);
					apk_url = map.get("url");
					GloableParams.TAG = TAG;
					if (map.get("force_update").equals("true")) {
						is_force_update = true;
					}
					SpUtil.putString("down_app", apk_url);
					alterVersionDialog();

				} else {
				
					// A null result means no newer version, so the new_version flag is cleared.
					SpUtil.putBoolean("new_version", false);
				}
				break;
			// The progress bar gets total_len as its maximum and total as its value; both must
			// parse as integers or Integer.valueOf throws.
			case NOTIFY_DOWN_APK_PROGRESS:
				String total = event.params.get("total");
				if (down_progress != null) {
					down_progress.setMax(Integer.valueOf(event.params.get("total_len")));
					down_progress.setProgress(Integer.valueOf(total));
					if (mProgressPercentFormat != null) {
						// The fraction done, e.g. total 512 of total_len 2048 gives 0.25.
						double progress = (double) (Integer.valueOf(total)) / (double) (Integer.valueOf(event.params.get("total_len")));
						SpannableString percentText = new SpannableString(mProgressPercentFormat.format(progress));
						percentText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_progress.setText(percentText);
					}
				}
				break;
			// Error 0 clears the no-connection flag and 302 sets it; any other error leaves it as
			// it was. The transparent dialog closes in every case.
			case LOGIN:
				if (event.error == 0) {
					GloableParams.isLoginNoConnection = false;
				} else if (event.error == 302) {
					GloableParams.isLoginNoConnection = true;
				}

				PromptManager.closeTransParentDialog();

				break;
			case GET_USER_INFO:
				if (event.result != null) {
					// When present, event.result must be an Integer, and GloableParams.userInfo must
					// already exist.
					int score = (Integer) event.result;
					GloableParams.userInfo.setScore(score);
				}
				break;
			case THIRD_LOGIN:
				if (event.error == 0) {

					GloableParams.isLoginNoConnection = false;
				} else if (event.error == 302) {
					GloableParams.isLoginNoConnection = true;
				}
				PromptManager.closeTransParentDialog();

				break;
			// After a first third-party login succeeds, the chain goes GET_GENDER, then
			// downLoginBitmap, then uploadUserInfo, which uploads the merged profile.
			case THIRD_LOGIN_FIRST:
				if (event.error == 0) {
					SpUtil.putBoolean("is_third_login", true);
					doGetGender();
					FacebookLoginActivity.mInstance.finish();
				} else {
					PromptManager.showMyToast(getResources().getString(R.string.login_notice_title), this);
					PromptManager.closeTransParentDialog();
				}
				break;
			case GET_GENDER:
				// Runs whatever the error, so the avatar download and profile upload always follow
				// a gender reply.
				downLoginBitmap(GloableParams.ThirdUid);
				break;
			case MODIFY_USER_INFO:
				if (event.error == 0) {
				}
				break;
			// The local cards are replaced only by a non-empty list: deleteAll then insertList. An
			// empty or null list keeps the cached cards.
			case GET_WIFI_CARD:
				if (event.error == 0) {
					@SuppressWarnings("unchecked")
					List<WiFiCardInfo> tempList = (List<WiFiCardInfo>) event.result;
					if (!Utility.isNullOrEmpty(tempList)) {
						CardInfoDao cardInfoDao = new CardInfoDaoImpl();
						cardInfoDao.deleteAll();
						cardInfoDao.insertList(tempList);
						PromptManager.showMyToast("Update wifi card success!Try connect again", this);
					}
				}
				break;
			}
		}
	}

	/**
	 * 检测app版本
	 */
	private void checkVersion() {
		// Sends the installed versionCode as a string; the reply returns as
		// CHECK_ENJOY_WIFI_VERSION.
		HContext hContext = new HContext(mInstance, ReqEnum.CHECK_ENJOY_WIFI_VERSION, TAG);
		int version = VersonUtil.getVersionCode(mInstance);
		hContext.params.put("version", "" + version);
		UserInfoManager.checkVersion(hContext);
	}

	/**
	 * 弹出版本更新dialog
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void alterVersionDialog() {
		// Builds the update prompt on mInstance. bt_sure gets the cancel label and bt_cancle the
		// confirm label, so bt_cancle starts the download.
		View check_view = View.inflate(mInstance, R.layout.check_version_dialog, null);
		final Dialog myDialog = new Dialog(mInstance, R.style.MyDialogStyle);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
		myDialog.getWindow().setContentView(check_view);
		myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		/* 取消 */
		Button bt_sure = (Button) check_view.findViewById(R.id.bt_sure);
		bt_sure.setText(R.string.pop_del_config_cancel);
		LinearLayout ll_cancel = (LinearLayout) check_view.findViewById(R.id.ll_cancel);
		// A forced update hides the cancel row and makes the dialog non-cancelable, so back and
		// outside touches leave it open.
		if (is_force_update) {
			ll_cancel.setVisibility(View.GONE);
			myDialog.setCancelable(false);
			myDialog.setCanceledOnTouchOutside(false);
			TextView title_show_message = (TextView) check_view.findViewById(R.id.title_show_message);
			title_show_message.setText(R.string.to_update);
			myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returns true for the search key, which swallows it. Other keys return false
					// and get the default handling, which cannot close a non-cancelable dialog.
					boolean consumed = true;
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						consumed = true;
						break;
					default:
						consumed = false;
						break;
					}
					return consumed;
				}
			});
		} else {
			ll_cancel.setVisibility(View.VISIBLE);
			// For an optional update, the cancel button only dismisses the prompt.
			bt_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					myDialog.dismiss();
				}
			});
		}

		/* 确定 */
		Button bt_cancle = (Button) check_view.findViewById(R.id.bt_cancle);
		bt_cancle.setText(R.string.pop_del_config_confirm);
		bt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirm opens the progress dialog, starts the DownLoadNotify service and then
				// closes the prompt.
				downLoadApk();
				Intent intent = new Intent(MainActivity.getmInstance(), DownLoadNotify.class);
				MainActivity.getmInstance().startService(intent);
				myDialog.dismiss();
			}
		});
	}

	/**
	 * down load new apk
	 */
	public static void downLoadApk() {
		// The status bar notification is shown only on API levels above ICE_CREAM_SANDWICH.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			DownLoadNotify.showStatusBar(GloableParams.context, 1, 0, 0);
		}
		View view = View.inflate(mInstance, R.layout.dialog_update, null);
		// Kept in static fields so progress events handled by onEventMainThread can update this
		// dialog.
		down_progress = (ProgressBar) view.findViewById(R.id.pb_container_load);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		ib_dismiss_dialog = (ImageButton) view.findViewById(R.id.ib_dismiss_dialog);
		down_load_dialog = new Dialog(mInstance, R.style.MyDialogStyle);
		down_load_dialog.setCanceledOnTouchOutside(false);
		down_load_dialog.show();
		down_load_dialog.getWindow().setContentView(view);
		down_load_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Any key press dismisses the progress dialog. The search key is reported as handled, and
		// all other keys go on to default handling.
		down_load_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					down_load_dialog.dismiss();
					return true;
				default:
					down_load_dialog.dismiss();
					return false;
				}
			}
		});
		ib_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down_load_dialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("----->", "MainActivity is onResume");
		// Runs on every resume, so a language changed elsewhere applies when this screen returns.
		initLanguage();

		// is_intent is set by onNewIntent; the DELAY_INTENT message clears it 500 ms later.
		if (is_intent) {
			mHandler.sendEmptyMessageDelayed(DELAY_INTENT, 500);
		}
		// onResume repeats, so this guard keeps the activity from being registered twice.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
		AppEventsLogger.activateApp(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(MainActivity.this);
		// code and isFromGCM change only on a new intent, so this statistic is recorded again on
		// every resume until then.
		if (code == 9) {
			StatiesUtil.pendIntentNearWifiClick(this);
		} else if (isFromGCM) {
			StatiesUtil.pendIntentGCMClick(this);
		}
		// Code 0 opens the push URL once. Clearing code and pushUrl keeps the next resume from
		// reopening it.
		if (code == 0) {
			if (GloableParams.pushUrl != null) {
				Intent intent = new Intent(this, WebViewContainer.class);
				intent.putExtra("notify_url", GloableParams.pushUrl);
				startActivity(intent);
				// Code 0 is reset only after a URL is opened; with no pushUrl it stays 0 for later
				// resumes.
				code = -1;
				GloableParams.pushUrl = null;
			}
		} else if (code == 1) {
		} else if (code == 2) {
		} else if (code == 3) {
		} else if (code == 4) {
		} else if (code == 5) {// 直接去特惠商城
			// Code 5 opens the mall page once, then resets code.
			Intent mIntent = new Intent(this, WebViewContainer.class);
			mIntent.putExtra("notify_url", "http://wifipage.example/index.php/pointmall/index");
			startActivity(mIntent);
			code = -1;
		} else if (code == 6) {
		} else if (code == 7) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		MobclickAgent.onPause(MainActivity.this);
		if (SpUtil.getSp() != null) {
			SpUtil.getSp().getBoolean("main_is_showing", false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mHomeKeyEventReceiver);
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		// Frees the GCM library's resources; the device stays registered for push.
		GCMRegistrar.onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		// When the drawer layout exists, back only closes the start drawer. Otherwise it opens the
		// home screen, so back never finishes this activity.
		if (LinkFragment.id_drawerlayout != null) {
			LinkFragment.id_drawerlayout.closeDrawer(Gravity.START);
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_INTENT:
				is_intent = false;
				break;
			case GET_GCM_TOKEN:
				getPushId();
			}

		}
	};
	/**
	 * Values from the latest intent. code is -1 when no code applies.
	 */
	int code = -1;
	boolean is_intent = false;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Every sender puts "code" as an int. When it is absent, the previous code is kept.
		if (intent.hasExtra("code")) {
			code = intent.getIntExtra("code", code);
		}
		// Reset to false whenever the new intent lacks isgcm, unlike code, which keeps its last
		// value.
		isFromGCM = intent.getBooleanExtra("isgcm", false);
		is_intent = true;
	}

	/**
	 * A "homekey" reason sends the task to the background; a "recentapps" reason is ignored.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					moveTaskToBack(true);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sharing callback manager sees every result first, when it exists.
		if (ShareToFriends.callbackManager != null) {
			ShareToFriends.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		// Request code 10 refetches the first page of 50 wifi cards; the reply replaces the stored
		// cards in GET_WIFI_CARD.
		if (requestCode == 10) {
			doGetWifiCard(1, 50);
		}
	}

	/**
	 * checkDevice and checkManifest throw when GCM is unavailable or misconfigured; the catch logs
	 * the exception and skips registration.
	 */
	public static void getPushId() {
		try {
			GCMRegistrar.checkDevice(MainActivity.getmInstance());
			GCMRegistrar.checkManifest(MainActivity.getmInstance());

			String regId = "" + GCMRegistrar.getRegistrationId(MainActivity.getmInstance());
			GloableParams.gcmToken = regId;

			Logger.i("------>", "regId:" + regId);
			// An empty id starts asynchronous registration. An existing id is uploaded to the
			// server straight away.
			if (regId.equals("")) {
				GCMRegistrar.register(MainActivity.getmInstance(), "YOUR_GCM_SENDER_ID");

			} else {
				// The device is already registered on GCM
				doUploadGcmToken();
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Marks the language change, finishes this instance and starts a fresh one, whose onResume
	 * applies the stored language through initLanguage.
	 */
	public void changeLanguahe() {
		SpUtil.putString("set_language", "change");
		finish();
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);
	}

	public static void doUploadGcmToken() {
		HContext hContext = new HContext(MainActivity.getmInstance(), ReqEnum.UPLOAD_GCM_TOKEN, MainActivity.TAG);
		WifiInfoMgr.uploadGcmToken(hContext);
	}

	class MyFragListener implements FragClickListener {
		@Override
		public void onClick(String fromId, String extra) {
		}
	}

	public interface FragClickListener {
		void onClick(String fromId, String extra);
	}

	/**
	 * Picks the locale. With no stored language, a default locale of in_ID gives Indonesia and any
	 * other gives English. A stored "Indonesia" gives in_ID, and any other stored value gives
	 * en_US while keeping that value. The result is stored back, so later resumes skip detection.
	 */
	private void initLanguage() {
		String language = "";
		Locale currentLocale;
		if (SpUtil.getSp() != null) {
			language = SpUtil.getSp().getString("language", "");
		}
		if (language == null || language.equals("")) {
			currentLocale = Locale.getDefault(); // 通过系统控制
			if (currentLocale.toString().equals("in_ID")) {
				GloableParams.language = "Indonesia";
			} else {
				GloableParams.language = "English";
			}
		} else if (language.equals("Indonesia")) {
			currentLocale = new Locale("in", "ID");
			GloableParams.language = language;
		} else {
			currentLocale = new Locale("en", "US");
			GloableParams.language = language;
		}
		SpUtil.putString("language", "" + GloableParams.language);
		Util.initLanguage(MainActivity.this, currentLocale);

	}

	/*
	 * 自动登录
	 */
	private void altoLogin() {
		UserInfoManager.autoLogin(this, TAG);
	}

	/**
	 * 根据用户id获取第三方登录头像
	 * 
	 * @param profile_id
	 */
	private void downLoginBitmap(String profile_id) {
		// Requests the third-party profile picture at 100 by 100 through the Facebook image
		// loader, allowing cached redirects. The callback continues with uploadUserInfo.
		ImageRequest request = new ImageRequest.Builder(this, ImageRequest.getProfilePictureUri(profile_id, 100, 100)).setAllowCachedRedirects(true).setCallerTag(this).setCallback(new ImageRequest.Callback() {
			@Override
			public void onCompleted(ImageResponse response) {

				Bitmap b = response.getBitmap();
				// No bitmap when the download failed: the other fields are uploaded all the same.
				GloableParams.thirdLoginHead = b == null ? null : BitmapUtil.toRoundCorner(b);
				uploadUserInfo();
			}

		}).build();
		ImageDownloader.downloadAsync(request);
	}

	/**
	 * The image is saved on a background thread. The database photo update and the upload follow
	 * on the main thread, so photoFile is set before modifyUserInfo reads it.
	 */
	private void saveImage(final Bitmap photo) {
		new WiFiAsyncTask() {
			@Override
			protected void doInbackgroud() {
				// Runs off the main thread; photoFile is read later by modifyUserInfo.
				photoFile = ImageLoaclCache.getImageLoaclCache().saveBookImageInMain(photo, "" + GloableParams.userInfo.getId());

			}

			@Override
			protected void onPostExecute() {
				UserInfoDao userInfoDao = new UserInfoDaoImpl();
				UserInfo user_info = userInfoDao.getUserInfoById("" + GloableParams.userInfo.getId());
				// The local photo is updated only when a row exists for this user; the upload
				// happens either way.
				if (user_info != null) {
					byte[] byteArray = BitmapUtil.bitmapToByte(photo);
					user_info.setBm(byteArray);
					userInfoDao.updatePhoto(user_info.getPhone_number(), byteArray);
				}
				modifyUserInfo();
			}

		}.execute();

	}

	/*
	 * 修改用户信息
	 */
	private void modifyUserInfo() {
		// Copies the global profile into a new request object with the access token.
		// GloableParams.userInfo must be non-null.
		UserInfoManager.UserInfo u_Info = GloableParams.userInfo;
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo(u_Info.getCreated_at(), u_Info.getId(), u_Info.getPhone_number(), u_Info.getUser_name(), u_Info.getScore(), u_Info.getTime(), u_Info.getPassword(),
				u_Info.getEmail(), u_Info.getAvatar(), u_Info.getAge(), u_Info.getGender());
		info.setAccess_token(GloableParams.userInfo.getAccess_token());
		HContext hContext = new HContext(this, ReqEnum.MODIFY_USER_INFO, TAG);
		// A non-empty saved photo is sent with the fields and then cleared, so a later call does
		// not resend it.
		if (photoFile != null && photoFile.length() > 0) {
			hContext.params.put("file", photoFile.toString());
			UserInfoManager.modifyUserInfo(hContext, info, photoFile);
			photoFile = null;
		} else {
			UserInfoManager.modifyUserInfo(hContext, info);
		}
	}

	/**
	 * 判断userinfo信息是否完整，若有缺失则补上，并上传。
	 */
	private void uploadUserInfo() {
		// Fills the blank name, gender and zero age from the third-party login values; fields that
		// are already set keep their values.
		if (Utility.isNullOrEmpty(GloableParams.userInfo.getUser_name())) {// 如果用户名为空
			GloableParams.userInfo.setUser_name(GloableParams.thirdUserName);
		}
		if (Utility.isNullOrEmpty(GloableParams.userInfo.getGender())) {// 如果性别为空
			GloableParams.userInfo.setGender(GloableParams.gender);
		}
		if (GloableParams.userInfo.getAge() == 0) {// 如果年龄为0
			GloableParams.userInfo.setAge(GloableParams.user_age);
		}
		// With no avatar, the third-party head (if downloaded) is saved and uploaded as the file.
		// Otherwise the fields are uploaded without a file.
		if (Utility.isNullOrEmpty(GloableParams.userInfo.getAvatar()) && GloableParams.thirdLoginHead != null) {// 如果头像为空
			GloableParams.userHead = GloableParams.thirdLoginHead;
			saveImage(GloableParams.userHead);
		} else {
			photoFile = null;
			modifyUserInfo();
		}
	}

	private void doGetGender() {
		HContext hContext = new HContext(this, ReqEnum.GET_GENDER, TAG);
		UserInfoManager.getThirdLoginGender(hContext);
	}

	private void doGetWifiCard(int page_num, int page_size) {
		// No request is made without a logged-in user.
		if (GloableParams.userInfo != null) {
			HContext hcontext = new HContext(this, ReqEnum.GET_WIFI_CARD, TAG);
			hcontext.params.put("page_num", "" + page_num);
			hcontext.params.put("page_size", "" + page_size);
			UserInfoManager.getWifiCard(hcontext);
		}
	}

}
