/*
 * Drives the main Wi-Fi screen. It scans nearby access points, merges them with a server list and
 * with the saved network configurations, sorts them into WifiListViewAdapter, and starts
 * connections from list or header taps. WiFiConnCallBack events post to mWifiHandler, which sets
 * the header stage text, and to MyHandler, which runs REQ_WIFI_CONNECTED_SUCCESS,
 * REQ_CHECK_NETWORK, doCheckNetWork and LINK_WIFI_SUCCESS in turn. Server replies arrive in
 * onEventMainThread, filtered by the "LinkFragment" tag. initView must run before initData,
 * because the first scan already writes to the views and adapter that initView creates.
 * WifiInfoMgr.connectWifi holds the network being joined or in use, and most paths read or replace
 * it.
 */
package com.jalvivio.enjoywifi.function.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.internal.Utility;
import com.flurry.android.FlurryAgent;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.bean.Data;
import com.jalvivio.enjoywifi.bean.Profile;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.map.GoogleMapActivity;
import com.jalvivio.enjoywifi.function.mine.FeedbackActivity;
import com.jalvivio.enjoywifi.function.mine.MessageInfoManager;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.CheckNetRefreshTimer;
import com.jalvivio.enjoywifi.util.CheckRegister;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.DensityUtil;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.MyLocationManager;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.NotifyTask;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.ShadowProperty;
import com.jalvivio.enjoywifi.util.ShadowViewHelper;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.TimeUtil;
import com.jalvivio.enjoywifi.util.UrlUtils;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.jalvivio.enjoywifi.view.widget.CustomEditText;
import com.jalvivio.enjoywifi.view.widget.DisclaimersActivity;
import com.jalvivio.enjoywifi.view.widget.MyDrawerLayout;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import pulltorefreshlistview.widget.RefreshableListView;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

/**
 * Main Wi-Fi screen. It receives connection progress through WiFiConnCallBack and shows each stage
 * in the header through mWifiHandler.
 *
 * View and list state lives in static fields so the static helpers, such as initWifiInfo and
 * checkResult, can update the header. These fields are shared by every instance.
 */
public class LinkFragment extends BaseFragment implements WiFiConnCallBack{
	public final static String TAG = "LinkFragment";
	/**
	 * Set in onCreateView to the newest instance. Static code, such as the header click listener,
	 * reaches instance methods like doStartCheckWifi through getmInstance().
	 */
	private static LinkFragment mInstance;
	/**
	 * Root of the inflated drawer layout. Every findViewById in initView and initHeadView searches
	 * this view, so it must be assigned before either runs.
	 */
	private static View mRootView;

	//本Activity所依附的MainActivity的实例
	public static Activity mActivity;
	private static ConnectivityManager cm;



	/**
	 * Message codes for mWifiHandler only. getWifiIp posts WIFI_GET_IP, connected posts
	 * WIFI_VERIFY_NETWORK, and LINK_WIFI_SUCCESS in MyHandler posts WIFI_INTERNET_CONNETED.
	 */
	private static final int WIFI_GET_IP = 412;
	private static final int WIFI_SUCCESSFUL_CONNECTION = 413;
	private static final int WIFI_VERIFY_NETWORK = 414;
	private static final int WIFI_INTERNET_CONNETED = 415;

	/**
	 * REQ_OPEN_WIFI starts the opening animation and schedules REQ_WIFI_OPENING 6 s later. That
	 * message stops the animation and shows the list or the off panel.
	 */
	private static final int REQ_OPEN_WIFI = 300;
	private static final int REQ_WIFI_OPENING = 400;
	/**
	 * Has the same value, 410, as WIFI_CONNECTING. Posted to mWifiHandler by doStartCheckWifi, it
	 * selects the connecting branch of the header. MyHandler reads 410 as TO_CHECK_WIFI and opens
	 * CheckWifiActivity.
	 */
	private static final int TO_CHECK_WIFI = 410;


	/**
	 * Codes for MyHandler. After a join, REQ_WIFI_CONNECTED_SUCCESS leads to REQ_CHECK_NETWORK,
	 * which runs doCheckNetWork. Its result can schedule REQ_ENJOY_WIFI_GET_INFO and
	 * LINK_WIFI_SUCCESS. REQ_WIFI_CONNECT_FAILED is the common exit for timeouts, login failures
	 * and lost connectivity.
	 */
	private static final int REQ_CHECK_NETWORK = 800;
	private static final int REQ_ENJOY_WIFI_GET_INFO = 810;
	private static final int REQ_WIFI_CONNECTED_SUCCESS = 600;
	private static final int REQ_WIFI_CONNECT_FAILED = 700;
	private static final int VERIFY_WIFI_ID = 220;
	private static final int WIFI_CONNECTING = 410;
	private static final int CLEAR_CONNECT_ANIM = 230;
	private static final int REQ_SHARE_WIFI_ITEMS = 610;

	/**
	 * Alpha value on the 0–255 scale that Drawable.setAlpha uses. 160 makes the popup menu icon
	 * backgrounds about 63% opaque.
	 */
	public static final int BACKGROUND_DEGREE = 160;

	private static final int LINK_WIFI_SUCCESS = 910;
	private static final int ENJOY_RATE_US = 222;
	private static final int GET_BANNER_OPERATION_INFO = 223;
	private static final int REFRESH_CONN = 100;
	private static final int OPEN_WIFI_ACTION = 350;

	private static final int VERIFICATION_IS_NET = 905;//判断是否有网
	/**
	 * Posted by disConnected. disConnectToUpdate then resets the list and checks whether any
	 * connectivity is left.
	 */
	private static final int DISCONNECTED_TO_UPDATE = 1000;
	/**
	 * Set to 1 when a list item starts a connection. This class does not read it back.
	 */
	public static  int isClick = 0;
	/**
	 * updateListView uploads the scan only while this is 0 and then increments it. Because the
	 * field is static, the upload runs once per process, not once per refresh.
	 */
	public static  int upload_num = 0;

	private ToggleButton mTgbWifiSwitch;
	/**
	 * Panel shown instead of the list while Wi-Fi is off. updateView swaps the two according to
	 * isWifiOn.
	 */
	private static RelativeLayout mWifiOff;
	private ImageView mWifiOpening;
	private Button mOpenWifi;

	private static LinearLayout ll_test_info;
	private static TextView tv_speed , tv_signal,tv_safe;
	public static TextView tv_signal_gps;
	public static ImageView iv_signal_gps;
	private static ImageView list_item_img_gps_levle;
	static View gpsView;
	public static boolean isGPRSOpen;
	/**
	 * Rotation loaded in initView and started on link_head_connect_anim for each connection
	 * attempt. CLEAR_CONNECT_ANIM, connected and the failure handler clear it.
	 */
	private static Animation linkAnimation;
	/**
	 * Frame animation on iv_check_state. It starts in initHeadView, and initTestInfo replaces it
	 * with the not-checked animation when no test result exists for the current network.
	 */
	private static AnimationDrawable mAnimDrawable;
	public static LinearLayout mLinkMenu; 
	// 链接页面的wifi列表
	public static PullToRefreshListView mListView;
	public static MyDrawerLayout id_drawerlayout;

	/**本地连接的wifi*/
	private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	/**
	 * Upload payload rebuilt from localList by doGetVerifyWifiInfos. removeVerificatioWifi filters
	 * it and stamps the location, addVerificationWifi patches it, and doUploadWifiInfos sends it
	 * over Wi-Fi.
	 */
	private static List<UpdateWifiInfo> uploadList = new ArrayList<UpdateWifiInfo>();
	/**
	 * Separate payload for the one-time scan upload in updateLoadWifiScan. An entry is added only
	 * when a location is available.
	 */
	private static List<UpdateWifiInfo> doUploadList = new ArrayList<UpdateWifiInfo>();
	/**服务器搜索到的wifi*/
	private static List<WifiInfoMgr.EnjoyWifiInfo> serverList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	/**
	 * Entries from the GET_VERIFY_WIFI_LIST reply whose wifiType is 1. removeVerificatioWifi drops
	 * their BSSIDs from uploadList.
	 */
	private static List<WifiInfoMgr.EnjoyWifiInfo> serverTestList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	/**
	 * Networks that reached the internet but needed a login, added by doCheckNetWork with wifiType
	 * 1. addVerificationWifi merges them into uploadList and then clears this list.
	 */
	private static List<WifiInfoMgr.EnjoyWifiInfo> verificationList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	// 链接
	public static WifiManager mWifiManager;
	// 列表适配器
	public static WifiListViewAdapter mAdapter = null;
	// wifi管理类的实例化
	/**wifi管理类**/
	private static WifiAdmin mWifiAdmin;
	/**
	 * True once REQ_OPEN_WIFI has run, or when initView finds the radio not disabled. updateView
	 * shows the list when it is true and the off panel when it is false.
	 */
	private static boolean isWifiOn = false;
	/**是否勾选分享按钮**/
	// 是否选择分享
	public static boolean isShare = false;
	// 是否正在链接
	public static boolean isConnecting = false;
	/**
	 * Cleared by disConnectToUpdate and read by onClickHeadView, which shows details only when it
	 * is false.
	 */
	public static boolean isDisconnecting = false;
	/**
	 * Counters rebuilt on each updateListView by compareWithLocal and passed to the adapter. The
	 * item click handler maps rows through the free-network count.
	 */
	public static int freeWifi = 0;
	public static int passwordWifi = 0;
	public static int freeWifiNotEss = 0;
	/**
	 * what value of the reply that NetworkService posts back to mHandler. msg.obj holds a Boolean
	 * telling whether the network answered.
	 */
	private static final int networking = 666;
	/**
	 * Created once in initNetTastAndGetLocation. It runs from connected, onResume while the header
	 * shows the verifying text, and REQ_CHECK_NETWORK when no attempt is in progress.
	 */
	private static WiFiAsyncTask doCheckNetWork = null;
	protected static WiFiAsyncTask doGetLocation = null;
	/**
	 * Set when a header tap picks the first list entry. On a successful check it is counted once
	 * and cleared, and doConnectWifi also clears it.
	 */
	private static boolean isClickAuto;
	/**记录上次连接wifi的bssid*/
	public static String[] bssidContainer = new String[1];
	/*** 更多弹出框 */
	private static PopupWindow popMenu = null;
	/**
	 * Mirrors the toggle. REQ_WIFI_OPENING checks the toggle only while this is false, which keeps
	 * it from firing openWifi again.
	 */
	public static boolean isWifiSwitchOn = false;

	public static RelativeLayout rlHead = null;
	/**
	 * Set after doShareWifiItem starts a share, so the next LINK_WIFI_SUCCESS leaves the share
	 * dialog open and resets the flag. Without it the success handler would close the dialog
	 * before the share reply arrives.
	 */
	public static boolean shareState = false;
	/**
	 * Limits showWrongInput to one toast and one prompt per attempt. doStartCheckWifi and
	 * doConnectWifi reset it when a new attempt starts.
	 */
	public static  boolean is_password_wrong = false;
	/**
	 * Cleared by the banner close button. After that, a GET_PUSH_INFO reply hides the pager even
	 * when it brings items.
	 */
	public static boolean is_show_banner = true;
	/**
	 * Marks that the current GET_WIFI_LIST request came from pull-to-refresh, so the reply can
	 * count it. The flag is cleared on any reply, with or without data.
	 */
	private boolean isPullRefresh;
	public static List<com.jalvivio.enjoywifi.db.bean.Message> listMessage = new ArrayList<com.jalvivio.enjoywifi.db.bean.Message>();
	/**
	 * Set by the 20-second timeout in doStartCheckWifi. The failure handler uses it to choose the
	 * too-many-connections toast and then resets it.
	 */
	public static boolean is_time_out = false;

	/**
	 * This value is stored into linkStat when the network check succeeds.
	 */
	// 链接wifi成功
	private static int LINK_WIFI_OK = 1;
	/**
	 * The other linkStat values. The header icon's click listener branches on them:
	 * LINK_WIFI_NO_NET tries the top list entry, LINK_WIFI_AUTH_NEEDED opens a browser, and
	 * LINK_WIFI_NONE does nothing.
	 */
	private static int LINK_WIFI_NO_NET = 2;
	private static int LINK_WIFI_AUTH_NEEDED = 3;
	private static int LINK_WIFI_NONE = 4;
	/**验证结果*/
	private static String linkResult;

	/**
	 * Decrypts server-supplied passwords in compareWifi and stored card passwords in
	 * doWIfiIdLogin.
	 */
	static DesPlus desPlus = new DesPlus();

	/**
	 * 刷新顶部连接状态
	 */
	public static Handler mWifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for every stage. It first refreshes the network name from
			// the live connection but keeps the old text when the SSID contains "unknown" or "0x",
			// so placeholder names from the platform never replace a real name.
			if (mWifiManager != null && tv_connect_wifi_name != null) {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().contains("unknown")
						&& !wifiInfo.getSSID().contains("0x")) {
					tv_connect_wifi_name.setText(wifiInfo.getSSID().replace("\"", ""));
				}
			}
			switch (msg.what) {
			// Reached through TO_CHECK_WIFI from doStartCheckWifi, because both codes are 410. The
			// adapter also gets the connecting text so the list row can show it.
			case WIFI_CONNECTING:
				bt_connnect_satte.setVisibility(View.GONE);
				tv_connect_sata.setVisibility(View.VISIBLE);
				tv_connect_wifi_name.setVisibility(View.VISIBLE);
				tv_no_conn_show.setVisibility(View.GONE);
				list_item_img_wifitype.setVisibility(View.VISIBLE);
				bt_connnect_satte_link_no_net.setVisibility(View.GONE);
				bt_connnect_satte_link_auth.setVisibility(View.GONE);
				tv_connect_sata.setText(mActivity.getResources().getString(R.string.wifi_state_connecting));
				mAdapter.setWifiState(mActivity.getResources().getString(R.string.wifi_state_connecting));
				// Picks the signal icon from the level stored when the attempt started. The live
				// connection is not queried here.
				if (WifiInfoMgr.connectWifi != null && list_item_img_wifitype != null) {
					int imageId = WifiStateUtil.getHeadWifiLevel(mAdapter, WifiInfoMgr.connectWifi.level);
					list_item_img_wifitype.setImageResource(imageId);
				}
				break;
			case WIFI_GET_IP:
				bt_connnect_satte.setVisibility(View.GONE);
				tv_connect_sata.setVisibility(View.VISIBLE);
				tv_connect_wifi_name.setVisibility(View.VISIBLE);
				tv_no_conn_show.setVisibility(View.GONE);
				list_item_img_wifitype.setVisibility(View.VISIBLE);
				bt_connnect_satte_link_no_net.setVisibility(View.GONE);
				bt_connnect_satte_link_auth.setVisibility(View.GONE);
				tv_connect_sata.setText(mActivity.getResources().getString(R.string.wifi_state_get_ip));
				break;
			case WIFI_SUCCESSFUL_CONNECTION:
				bt_connnect_satte.setVisibility(View.GONE);
				tv_connect_sata.setVisibility(View.VISIBLE);
				tv_connect_wifi_name.setVisibility(View.VISIBLE);
				list_item_img_wifitype.setVisibility(View.VISIBLE);
				tv_no_conn_show.setVisibility(View.GONE);
				bt_connnect_satte_link_no_net.setVisibility(View.GONE);
				bt_connnect_satte_link_auth.setVisibility(View.GONE);
				tv_connect_sata.setText(mActivity.getResources().getString(R.string.wifi_state_successful_connection));
				break;
			case WIFI_VERIFY_NETWORK:
				bt_connnect_satte.setVisibility(View.GONE);
				tv_connect_sata.setVisibility(View.VISIBLE);
				tv_connect_wifi_name.setVisibility(View.VISIBLE);
				tv_no_conn_show.setVisibility(View.GONE);
				list_item_img_wifitype.setVisibility(View.VISIBLE);
				bt_connnect_satte_link_no_net.setVisibility(View.GONE);
				bt_connnect_satte_link_auth.setVisibility(View.GONE);
				tv_connect_sata.setText(mActivity.getResources().getString(R.string.wifi_state_verify_network));
				break;
			// Marks the link as working without changing the text. setLinkTitleState has already
			// written the result text that should stay.
			case WIFI_INTERNET_CONNETED:
				tv_connect_sata.setVisibility(View.VISIBLE);
				tv_connect_wifi_name.setVisibility(View.VISIBLE);
				tv_no_conn_show.setVisibility(View.GONE);
				linkStat = LINK_WIFI_OK;
				list_item_img_wifitype.setVisibility(View.VISIBLE);
				bt_connnect_satte_link_no_net.setVisibility(View.GONE);
				bt_connnect_satte_link_auth.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds the ConnectivityManager type from the last scan, or -2 after initData until a scan
	 * reads it. updateWifiInfoLocal treats negative values as no network, and onClickHeadView
	 * requires TYPE_WIFI.
	 */
	private int NetConnectedType;
	public CardInfoDao cardInfoDao;
	private String change;
	/**
	 * Counts down the remaining card time in the header. disConnected, onDestroy and each new
	 * login cancel it, so only one countdown runs.
	 */
	private CountDownTimer countTimer;
	ViewPager findvp;
	private ImageView high_version_circle_bg;
	// 是否手动输入密码链接的WIFI
	private boolean isInputPassLink;
	/**
	 * Tracks whether the password text is visible. Both dialogs open with a visible-password input
	 * type, so it starts true and the eye icon flips it.
	 */
	private boolean isSeePw;
	private ImageView iv_gift_static;
	private ImageView iv_mine_message_tip;
	private ImageView iv_poins_tip;
	private LinearLayout ll_input_pass_dialog;
	private ImageView low_version_circle_bg;
	private AnimationDrawable mAnimator;
	private AnimationDrawable mToPoinsAnimator;
	private ImageView mToPoinsMall;
	private MessageDao messageDao;
	/**
	 * Current banner page. bannerFlipper moves it back and forth between 0 and vpsize - 1.
	 */
	private int pageindex;
	private List<PushInfo> pushInfos;
	private String redirectUrl;
	private RelativeLayout rl_mine_message_tip;
	public SettingFragment settFrag;
	WiFiAsyncTask task;
	Timer timer;
	private TextView tv_head_time_remaining;
	List<UserAction> userActions;
	public WiFiCardInfo wifiCardInfo;
	/**
	 * Distance between the first location fix and the latest one, as returned by Util.gps2m, or -1
	 * until a second fix exists. updateWifiInfoLocal asks the server for nearby networks only when
	 * it is -1 or above 50.
	 */
	private double dis = -1.0;
	/**网络验证监听*/
	private BroadcastReceiver suppReceivere = new WifiSupplicantStatReceiver();
	/**网络是否可以访问
	 * true：正常  false：弱网或者网络不可访问
	 * */
	// 服务器返回链接结果
	private boolean isNetWork = true;
	private boolean isorder = true;
	/**
	 * Number of banner pages, taken from the push-info reply. bannerFlipper turns around at this
	 * bound.
	 */
	private int vpsize = 5;
	/**
	 * Re-armed by connecting. disConnected posts REFRESH_CONN only for the first disconnect after
	 * a connect, so repeated disconnect events do not rescan each time.
	 */
	public boolean is_disconnect = true;

	/**
	 * 轮播页来回翻动
	 */
	Runnable bannerFlipper = new Runnable() {
		@Override
		public void run() {
			// Walks the pages forward, then back, without wrapping. With vpsize 3 the index goes
			// 0, 1, 2; the next step gives 3, which flips direction and sets it to 1; then 0; then
			// -1 flips again to 1. Message 665 re-posts this runnable 3 s later, so the pager
			// keeps moving until close removes the callbacks.
			if (isorder) {
				pageindex++;
				if (pageindex >= vpsize) {
					isorder = false;
					pageindex = pageindex - 2;
				}
			} else {
				pageindex--;
				if (pageindex < 0) {
					isorder = true;
					pageindex = pageindex + 2;
				}
			}
			findvp.setCurrentItem(pageindex);
			mHandler.sendEmptyMessage(665);
		}
	};
	/**
	 * Set when a connection completes. LINK_WIFI_SUCCESS then schedules REQ_SHARE_WIFI_ITEMS, and
	 * doUploadWifiInfos clears it whether or not anything was sent.
	 */
	private boolean isUploadWifiInfo = false;
	/**
	 * saveConnTimeAndDeleteWifi sends these BSSIDs again on the next connection and then empties
	 * the set.
	 */
	HashSet<String> failedDeleteBssids = new HashSet<String>();
	/**
	 * Runs for about 4 s after the toggle turns Wi-Fi on and keeps restarting the opening
	 * animation. updateView cancels it once Wi-Fi counts as on.
	 */
	Timer checkWifiTimer = null;



	public static LinkFragment getmInstance() {
		return mInstance;
	}


	/**
	 * Switches between the list and the Wi-Fi-off panel. When Wi-Fi is off it also stops the
	 * opening animation, unchecks the toggle and shows the closed image, so the open button starts
	 * from a clean state.
	 */
	private void updateView(){
		if (isWifiOn){
			mWifiOff.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mOpenWifi.setVisibility(View.INVISIBLE);
			if (checkWifiTimer != null){
				checkWifiTimer.cancel();
			}
			isWifiSwitchOn = true;
		} else {
			if(mAnimator != null && mAnimator.isRunning()) {
				mAnimator.stop();
			}
			mTgbWifiSwitch.setChecked(false);
			mWifiOff.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mWifiOpening.setImageResource(R.drawable.enjoy_wifi_open_closed);
			mOpenWifi.setVisibility(View.VISIBLE);
		}
	}


	private static Button bt_connnect_satte , bt_connnect_satte_link_no_net,bt_connnect_satte_link_auth;
	private static TextView tv_no_conn_show;
	private static ImageView list_item_img_wifitype,iv_check_state;


	//存wifi连接的名字
	private static String wifiName; 

	// 维护一个链接状态变量，显示标题状态
	private static int linkStat;


	private static RelativeLayout rl_link_wifi_title;
	private static TextView tv_connect_sata,tv_connect_wifi_name;
	// wifi title
	private static FrameLayout fl_title_layout;

	// 链接加载动画
	private static ImageView iv_link_head_bg,link_head_connect_anim;

	/**
	 * Starts a connection watch for one SSID. It turns the header blue, shows the connecting state
	 * and rotation, and polls once a second on a Timer thread. Results go through mHandler because
	 * only the main thread may touch the views. A connect reported by mWifiAdmin.isConnect clears
	 * the animation, and 20 s without it sets is_time_out and posts REQ_WIFI_CONNECT_FAILED.
	 */
	public void doStartCheckWifi(final  String ssid) {
		setColorBlue();
		// TO_CHECK_WIFI equals WIFI_CONNECTING, so mWifiHandler shows the connecting text and
		// icon.
		mWifiHandler.sendEmptyMessage(TO_CHECK_WIFI);
		tv_head_time_remaining.setVisibility(View.GONE);
		iv_check_state.setVisibility(View.GONE);
		link_head_connect_anim.setVisibility(View.VISIBLE);
		link_head_connect_anim.startAnimation(linkAnimation);
		is_password_wrong = false;

		final long startTime = System.currentTimeMillis();
		// Cancelling the previous timer keeps only one watch running. Without it, an old watch
		// could report a timeout for a network the user has already left.
		if (timer != null){
			timer.cancel();
		}
		timer = new Timer("check wifi connect state");
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				boolean connected = false;
				// Checked only while the active network is Wi-Fi. This keeps a mobile-data
				// connection from counting as joined.
				if (ConnectivityManager.TYPE_WIFI == PhoneStateUtil.getNetConnectedType(mActivity)) {
					connected = mWifiAdmin.isConnect(ssid);
				}
				if (connected) {
					mHandler.sendEmptyMessage(CLEAR_CONNECT_ANIM);
					timer.cancel();
				} else if (System.currentTimeMillis() - startTime > 20000) {
					is_time_out = true;
					mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
					timer.cancel();
				}
			}
		}, 0, 1000);
	}
	/**
	 * Builds the screen in a fixed order. WifiAdmin comes first because initView and initHeadView
	 * call it. initView creates the adapter and header views before initData scans into them. The
	 * banner and rate dialog are scheduled last.
	 */
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.drawer_layout, null);
		// Also stored in the static mActivity, which static helpers and the handlers use as their
		// Context.
		mActivity=getActivity();
		mInstance = this;

		mWifiAdmin = new WifiAdmin(mActivity);
		// Device identifier stored globally before any server request is built.
		GloableParams.imei = PhoneStateUtil.getIMEI_OR_MAC(mActivity);

		initView();
		initSlidlayout();
		findvp=(ViewPager) mRootView.findViewById(R.id.find_vp);
		findvp.setOnPageChangeListener(new LoadAppInfoPager());
		GloableParams.mAcitvity=mActivity;
		 // Reads the stored language choice and clears it once. The value is read only here.
		 change = SpUtil.getSp().getString("set_language", "");
		if(change!=null&&!change.equals("")){
			 SpUtil.putString("set_language",  "");
		}
		Util.getSbarHeight(mActivity);  
		doGetOperationInfo();
		// Resets connection flags, registers the receivers, starts the location fix and runs the
		// first scan into localList.
		initData();
		initPushInfo();
		setListener();
		// The first banner move comes 5 s after creation. Later moves are 3 s apart through
		// message 665.
		mHandler.postDelayed(bannerFlipper, 5000);
		// initData clears connectWifi, but its scan sets it again when the device is already
		// joined to a scanned network. In that case the network check runs at once for the
		// existing connection.
		if (WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.bssid != null) { // 两种情况:1.连接上了 2.正在连接
			WifiInfoMgr.connectWifi.connect_way = 203;
			WifiInfoMgr.connectWifi.isConnecting = true;
			mHandler.sendEmptyMessage(REQ_CHECK_NETWORK);
		}
		// The rate dialog is prompted 1 s after the screen is built.
		mHandler.sendEmptyMessageDelayed(ENJOY_RATE_US,1000);
		return mRootView;
	}




	private Location currentLocation = null;
	private Location last = null;
	/**
	 * Weakly bound handler, so pending delayed messages do not keep a destroyed fragment alive.
	 */
	private Handler mHandler = new MyHandler(this);
	/**
	 * Asks NetworkService to test the network and post the result as the networking message. The
	 * handler reposts this runnable every 5 s while neither Wi-Fi nor mobile data works, and
	 * doCheckNetWork first schedules it 15 s after a login is found to be needed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetworkService.getNetworkService(mActivity).getNetwork(mHandler, networking);
		}
	};
	/**
	 * Set when a wrong password reopens the prompt. The failure handler then skips its weak-signal
	 * and timeout toasts for that attempt and resets the flag.
	 */
	boolean iswrong_show = false;

	/**
	 * The settings drawer's SettingFragment is driven by hand. Opening the drawer calls onResume
	 * and a version check, and closing it calls onPause. It is only constructed and pointed at the
	 * root view, not attached.
	 */
	private void initSlidlayout() {
		id_drawerlayout = (MyDrawerLayout) mRootView
				.findViewById(R.id.id_drawerlayout);
		settFrag = new SettingFragment();
		settFrag.setViewStat(mRootView);
		id_drawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				settFrag.onResume();
				settFrag.checkNewVersion("true");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				settFrag.onPause();
			}
		});
	}



	/**
	 * 当wifi正在连接
	 */
	@Override
	public void connecting() {
		// Re-arms is_disconnect so the next disconnect triggers one list refresh, and shows the
		// title bar for the connecting state.
		is_disconnect = true;
		if(fl_title_layout != null)
			fl_title_layout.setVisibility(View.VISIBLE);
		Logger.i("------>","正在连接");
	}

	/**
	 * 正在获取ip
	 */
	@Override
	public  void getWifiIp() {
		mWifiHandler.sendEmptyMessage(WIFI_GET_IP);
	}

	/**
	 * 1.验证网络  
	 * 2.验证成功   
	 * 3.上报wifi
	 */
	@Override
	public void connected() {
		// Handles a completed join in two ways. If the joined SSID equals connectWifi, the attempt
		// began here: its watch stops, isConnecting is set so the next handler message accepts the
		// result, and the card-login SSID goes to VERIFY_WIFI_ID instead of the normal check.
		// Otherwise the join came from outside the app: a new record is built from the matching
		// scan entry, and the network check runs at once.
		mWifiHandler.sendEmptyMessage(WIFI_VERIFY_NETWORK); // 验证网络
		if(fl_title_layout != null)
			fl_title_layout.setVisibility(View.VISIBLE);
		if(link_head_connect_anim != null) {
			link_head_connect_anim.setVisibility(View.GONE);
			link_head_connect_anim.clearAnimation();
		}
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String name = wifiInfo.getSSID();
		// Removes the surrounding quotes the platform adds, so "\"Cafe\"" becomes "Cafe" and can
		// be compared with the stored ssid.
		if(name.contains("\"")){
			name = name.substring(1, name.length() - 1);
		}

		if(WifiInfoMgr.connectWifi != null && name.equals(WifiInfoMgr.connectWifi.ssid)) {
			timerCancel();
			// Set back to true so REQ_WIFI_CONNECTED_SUCCESS and VERIFY_WIFI_ID, which act only
			// while connecting, handle this join.
			isConnecting = true;
			// The card-login network needs a portal login before any check. The short 200 ms delay
			// lets this callback finish first.
			if (WifiInfoMgr.connectWifi.ssid.equals("@wifi.id")){ // Wifi.id认证
				mHandler.sendEmptyMessageDelayed(VERIFY_WIFI_ID, 200);
				StatiesUtil.connectWifiIdSuccess(mActivity);
 			} else {                                               // 普通Wifi认证
 				mHandler.sendEmptyMessage(REQ_WIFI_CONNECTED_SUCCESS);
			}
			if (mWifiAdmin != null && WifiInfoMgr.connectWifi != null) {
				// Records the configured network id so later logic sees the network as saved.
				WifiInfoMgr.connectWifi.localsaved = mWifiAdmin.getNetWordId();
			}
		} else {
			// Without an activity, connection info or admin, an outside join cannot be described,
			// so it is ignored.
			if (mActivity == null || wifiInfo == null || mWifiAdmin == null) {
				return;
			}
			timerCancel();
			setColorBlue();
			WifiInfoMgr.EnjoyWifiInfo enjoyWifiInfo = new WifiInfoMgr.EnjoyWifiInfo();
			enjoyWifiInfo.bssid = wifiInfo.getBSSID();
			enjoyWifiInfo.ssid = name;
			mWifiAdmin.startScan(mActivity);
			List<ScanResult> tmpList =  mWifiAdmin.getWifiList();
			if (tmpList == null || tmpList.size() == 0) {
				return;
			}
			// Copies security type, level, capabilities and frequency from the scan entry with the
			// same BSSID. If none matches, the record keeps only BSSID and SSID.
			for (int i = 0; i < tmpList.size(); i++) {
				if (enjoyWifiInfo.bssid.equals(tmpList.get(i).BSSID)){
					enjoyWifiInfo.type = WifiStateUtil.getWifiType(tmpList.get(i).capabilities);
					enjoyWifiInfo.localsaved = wifiInfo.getNetworkId();
					enjoyWifiInfo.level = tmpList.get(i).level;
					enjoyWifiInfo.capabilities = tmpList.get(i).capabilities;
					enjoyWifiInfo.frequency = tmpList.get(i).frequency;
				}
			}
			WifiInfoMgr.connectWifi = enjoyWifiInfo;
			WifiInfoMgr.connectWifi.localsaved = mWifiAdmin.getNetWordId();
			mHandler.sendEmptyMessage(REQ_WIFI_CONNECTED_SUCCESS);
			PromptManager.closeAutoHideDialog();
			PromptManager.closeTransParentDialog();
			// Queues the upload chain after LINK_WIFI_SUCCESS, the same as for a join started
			// here.
			isUploadWifiInfo = true;

			if(WifiInfoMgr.connectWifi != null) {
				WifiInfoMgr.connectWifi.isConnecting = true;
				initWifiInfo(WifiInfoMgr.connectWifi);
			}
			doCheckNetWork.execute(); // 验证网络
		}

		// Runs for both paths. It records the connection and retries server deletes that failed
		// earlier.
		saveConnTimeAndDeleteWifi();
		mHandler.sendEmptyMessage(REFRESH_CONN);
		Logger.i("------>","连上Wifi");
	}


	@Override
	public void disConnecting() {
		Logger.i("------>","正在断开连接");
	}

	/**
	 * 初始化广播接收器
	 */
	private void initData(){
		// Clears the connection flags and counters left by an earlier instance. They are static
		// and survive recreation. NetConnectedType stays -2 until the first scan.
		isConnecting = false;
		isDisconnecting = false;
		isNetWork=true;
		NetConnectedType =-2;
	    freeWifi=0;
	    passwordWifi=0;
	    freeWifiNotEss=0;

		// Registers the Wi-Fi state receiver now and the supplicant receiver 3 s later.
		this.registerSupp();
		initNetTastAndGetLocation();

		// Drops a record from an earlier instance. updateWifiInfoLocal rebuilds it from the live
		// connection, so no stale attempt is shown as current.
		if(WifiInfoMgr.connectWifi != null ){
			WifiInfoMgr.connectWifi.isConnecting = false;
			WifiInfoMgr.connectWifi = null;
		}
		updateWifiInfoLocal();
	}
	/**
	 * The reply arrives as GET_PUSH_INFO and fills the banner pager.
	 */
	private void initPushInfo(){
		HContext hContext = new HContext(mActivity, ReqEnum.GET_PUSH_INFO, "LinkFragment");
		WifiInfoMgr.getPushInfoList(hContext);
	}

	private void initNetTastAndGetLocation(){
		// The background step tests reachability. onPostExecute then sorts the result into three
		// outcomes, and setLinkTitleState shows each one. With internet and no login needed:
		// statistics, sharing, server join, detail fetch and LINK_WIFI_SUCCESS 2 s later. With a
		// login needed: the network is added to verificationList and polled after 15 s. With no
		// internet: polled after 5 s.
		doCheckNetWork = new WiFiAsyncTask(){
			@Override
			protected void doInbackgroud() {
				isNetWork=PhoneStateUtil.isConnect(mActivity);
			}

			@Override
			protected void onPostExecute() {
				// Nothing is shown while an attempt is still active, because an earlier result
				// must not overwrite the header of a network being joined.
				if(!isConnecting){
					link_head_connect_anim.setVisibility(View.GONE);
					link_head_connect_anim.clearAnimation();
					if(WifiInfoMgr.connectWifi!=null){
						WifiInfoMgr.connectWifi.isConnecting = false;
					}
					// Statistics that run once per install, each guarded by its own preference
					// flag that stays set after the first success.
					if(isNetWork&&!GloableParams.isNetVerification){
						GloableParams.HAS_NET_WORK  =true;
						if(SpUtil.getSp()!=null){
							if(!SpUtil.getSp().getBoolean("IS_FIRST_UPLOAD", false))//如果还没有上传第一次装机
							{
								Util.getFirstUserStatis(mActivity);
							}
						}

						if(SpUtil.getSp() != null){
							if(!SpUtil.getSp().getBoolean("first_success", false)){//如果是第一次连上wifi
								SpUtil.putBoolean("first_success", true);
								StatiesUtil.getSumOfInstall(mActivity);
							}
						}
					}

					if(isNetWork){
						// A positive result is narrowed by a second check from PhoneStateUtil, and
						// the stored value is overwritten.
						isNetWork = PhoneStateUtil.isWifiConnect(mActivity, isNetWork);
						// Operation info is fetched again only if the first request left the map
						// empty.
						if(GloableParams.messageMap == null || GloableParams.messageMap.size() == 0){
							doGetOperationInfo();
						}

					}
					if(!isNetWork){ //没有连接上网络，统计是不是有和本地免费的匹配

						// Records a no-internet result by kind of network. Type 9 entries are
						// skipped, and saved networks count only when they were not joined with a
						// typed password.
						if(WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.type != 9){
							if(WifiInfoMgr.connectWifi.type == 1 || WifiInfoMgr.connectWifi.type == 0){//有兴趣的wifi想体验，但是没网络

								StatiesUtil.linkNoNetPassHasKey(mActivity);
							}else{//本地有好的wifi，但是没网络
								if((WifiInfoMgr.connectWifi.localsaved > 0) && !isInputPassLink){
									StatiesUtil.localSaveLinkNoNet(mActivity);
								}

							}
						}

					}


					// Internet is reachable but a login page blocks it. Marking wifiType 1 lets
					// addVerificationWifi report the network as needing verification.
					if(isNetWork && WifiInfoMgr.connectWifi != null && GloableParams.isNetVerification && !isConnecting ){//需要登录验证才能上网
						Logger.i("------>", "需要登录验证才能上网");
						GloableParams.isConnection  = false;
						WifiInfoMgr.connectWifi.wifiType = 1;
						verificationList.add(WifiInfoMgr.connectWifi);
						mHandler.postDelayed(runnable, 15*1000);
						setLinkTitleState(isNetWork,GloableParams.isNetVerification);
					}else if(isNetWork && !GloableParams.isNetVerification){

						setLinkTitleState(isNetWork, GloableParams.isNetVerification);
						// With sharing chosen, records why the share did not go ahead: no record,
						// no password, or a type other than 5 or 6.
						if(isShare){
							if(WifiInfoMgr.connectWifi == null){//没选到应该分享的wifi
								StatiesUtil.linkSuccessShareFailed(mActivity,"102");
							}else if(WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.password == null){//选到应该分享的wifi, 但是没有密码
								StatiesUtil.linkSuccessShareFailed(mActivity,"103");
							}else if(WifiInfoMgr.connectWifi.type != 6 && WifiInfoMgr.connectWifi.type != 5){//没到wifi,连接类型不匹配
								StatiesUtil.linkSuccessShareFailed(mActivity,"104");
							}
						}
						if(isInputPassLink){//输入密码连接成功
							
							if(!isShare){
								StatiesUtil.linkOkNoShare(mActivity);//不分享连接成功
							}else{
								StatiesUtil.linkOkShare(mActivity);//分享连接成功
							}
							StatiesUtil.passInputSuccess(mActivity);
						}else if(WifiInfoMgr.connectWifi != null){
							if(WifiInfoMgr.connectWifi.type == 1 || WifiInfoMgr.connectWifi.type == 0){//有兴趣的wifi想体验，并且成功
								StatiesUtil.linkSuccessPassHasKey(mActivity);
							}else{//本地有好的wifi,并且成功
								if((WifiInfoMgr.connectWifi.localsaved > 0) && !isInputPassLink){
									StatiesUtil.linkSuccessLocalSaved(mActivity);
								}

							}
						}
						if(isClickAuto){
							isClickAuto = false;
							StatiesUtil.autoSuccess(mActivity);
						}
						//如果是被分享进入的wifi，并且这个wifi上含有密码，分享该wifi
						if(isShare && WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.password != null && (WifiInfoMgr.connectWifi.type == 6 || WifiInfoMgr.connectWifi.type == 5)){
							isShare = false;
							doShareWifiItem(mActivity);
							shareState = true;
						}

						// Types 0 and 1 with a flag other than 1 are joined on the server and
						// logged as a successful use of a shared network.
						if(WifiInfoMgr.connectWifi != null && (WifiInfoMgr.connectWifi.type == 1 || WifiInfoMgr.connectWifi.type == 0) && WifiInfoMgr.connectWifi.getFlag() != 1){
							//统计分享的wifi成功连接
							doJoinWifiItem();
							doJoinSucessShared(WifiInfoMgr.connectWifi);

						}
						mHandler.sendEmptyMessage(REQ_ENJOY_WIFI_GET_INFO);

						if(WifiInfoMgr.connectWifi != null){
							WifiInfoMgr.connectWifi.isConnecting = false;
						}
						// The banner is refreshed after 1 s and success is announced after 2 s, so
						// the header update comes after the detail requests have started.
						mHandler.sendEmptyMessageDelayed(GET_BANNER_OPERATION_INFO, 1000);
						mHandler.sendEmptyMessageDelayed(LINK_WIFI_SUCCESS, 2000);

						// Queues user action code 102 and uploads all pending actions.
						WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 102);
						doUploadUserAction();
					}else if(WifiInfoMgr.connectWifi != null && !isNetWork && !isConnecting){
						GloableParams.isConnection  = false;
						setLinkTitleState(isNetWork, GloableParams.isNetVerification);
						mHandler.postDelayed(runnable, 5*1000);
						WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 103);

					}
					// Stops the periodic refresh timer once internet is confirmed.
					if(isNetWork){
						CheckNetRefreshTimer.shutdown();
					}
					mHandler.sendEmptyMessage(REFRESH_CONN);
					// Shows stored test results and requests a push token if none has been
					// obtained and no request is running.
					if(isNetWork && !GloableParams.isNetVerification ){
                        iv_check_state.setVisibility(View.VISIBLE);
						initTestInfo();

						if(Utility.isNullOrEmpty(GloableParams.gcmToken) && MainActivity.getmInstance() != null&& !GloableParams.isGetToken){
							MainActivity.getmInstance();
							MainActivity.getPushId();
						}
					}

				}

			}
		};

		// Computes the distance that gates server fetches. The first fix becomes the reference
		// with dis -1, and later fixes measure from it. Util.getLocation failures are logged and
		// leave currentLocation unchanged.
		doGetLocation = new WiFiAsyncTask() {
			@Override
			protected void doInbackgroud() {
				try {
					currentLocation = Util.getLocation(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				if(currentLocation != null){
					if(last == null){
						last = currentLocation;
						dis = -1;
					}else{
						dis = Util.gps2m(currentLocation.getLatitude(), currentLocation.getLongitude(),
								last.getLatitude(), last.getLongitude());
					}
				}

			}
		};
		doGetLocation.execute();
	}

	/**
	 * Header style for no connection, no internet or a needed login. It replaces the signal icon
	 * with the no-Wi-Fi image, so the yellow branches of setLinkTitleState hide the level icon
	 * that getWifiLevel had just set.
	 */
	private static void setColorYellow(){
		rl_link_wifi_title.setBackgroundResource(R.color.title_color_yellow);
        rlHead.setBackgroundResource(R.color.title_color_yellow);
        iv_link_head_bg.setBackgroundResource(R.color.title_color_yellow);
        list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
		iv_check_state.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the result of a check. It clears isConnecting, refreshes name and level, then sets
	 * linkStat, the result text and the colour. Callers must pass the same needsAuth value that
	 * doCheckNetWork used to pick the branch.
	 */
	private void setLinkTitleState(boolean hasNet,boolean needsAuth){
		isConnecting = false;
		checkResult(WifiInfoMgr.connectWifi);
		getWifiLevel();
		tv_connect_sata.setVisibility(View.VISIBLE);
		if(hasNet && !needsAuth){
			iv_check_state.setVisibility(View.VISIBLE);
			linkStat = LINK_WIFI_OK;
			linkResult = mActivity.getResources().getString(R.string.connected_did_not_test);

			setColorBlue();
		}else if(hasNet && needsAuth){
			linkStat = LINK_WIFI_AUTH_NEEDED;
			linkResult =mActivity.getResources().getString(R.string.wifi_link_authed);
			setColorYellow();
			try{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.baidu.com"));
				mActivity.startActivity(i);
			}catch(ActivityNotFoundException e){
				PromptManager.showMyToast("Can't find any browser to verify the wifi.", mActivity);
			}
		}else{
			linkStat = LINK_WIFI_NO_NET;
			linkResult = mActivity.getResources().getString(R.string.wifi_link_no_net);
			setColorYellow();
		}
		tv_connect_sata.setText(linkResult);
	}
	
	/**
	 * The percentage text comes from the adapter's getPecent and the icon from the same level, so
	 * header and list agree.
	 */
	private void getWifiLevel() {
		if (WifiInfoMgr.connectWifi != null) {
			int imageId = WifiStateUtil.getHeadWifiLevel(mAdapter, WifiInfoMgr.connectWifi.level);
			list_item_img_wifitype.setImageResource(imageId);
			tv_signal.setText(mAdapter.getPecent(WifiInfoMgr.connectWifi.level)+"%");
		}

	}

	@Override
	public void disConnected() {
		// Cancels the card countdown because the remaining time applies only while connected.
		// DISCONNECTED_TO_UPDATE is always posted, and the rescan only on the first disconnect
		// after connecting.
		if (is_disconnect) {
			is_disconnect = false;
			mHandler.sendEmptyMessage(REFRESH_CONN);
		}

		if(countTimer != null){
			countTimer.cancel();
		}
		if(tv_head_time_remaining != null){
			tv_head_time_remaining.setVisibility(View.GONE);
		}
		mHandler.sendEmptyMessage(DISCONNECTED_TO_UPDATE);
		Logger.i("------>", "已经断开连接");
	}

	@Override
	public void failed() {

		// Acts only while an attempt is active. A failure event from the system with no attempt
		// leaves the current record in place.
		if (isConnecting) {
			isConnecting = false;
			WifiInfoMgr.connectWifi = null;
			mHandler.sendEmptyMessage(REFRESH_CONN);
		}

		Logger.i("------>", "正在连接");
	}

	@Override
	public void wifiEnabled() {
		// 打开了wifi
		if (!isWifiOn) {
			mHandler.sendEmptyMessage(REQ_OPEN_WIFI);
		}

	}

	@Override
	public void wifiDisAbled() {
		// 关闭了wifi
		if (isWifiOn) {// 当wifi是打开状态的时候
			// Unchecking the toggle runs its listener, which closes Wi-Fi, clears connectWifi and
			// shows the off panel.
			mTgbWifiSwitch.setChecked(false);

		}
	}

	@Override
	public void authError() {
		// Passes the current connection to doDeleteWifi. After 3 s that method removes the stored
		// credentials and reopens the password prompt.
		if (mWifiManager != null) {
			WifiInfo infoDel = mWifiManager.getConnectionInfo();
			doDeleteWifi(infoDel);
		}
	}

	// Pop 菜单
	
	private void showMenuPopWindow(){
		// Builds a new popup on each tap. Every item dismisses it before starting its screen or
		// action. It is anchored top-right, 16 px below the status bar height measured by
		// Util.getSbarHeight.
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.enjoy_wifi_menu_pop,
				null);
		LinearLayout ll_menu_feedback = (LinearLayout) popView
				.findViewById(R.id.ll_menu_feedback);
		ImageView iv_feed_back = (ImageView)popView.findViewById(R.id.iv_menu_feedback);
		iv_feed_back.getBackground().setAlpha(BACKGROUND_DEGREE);
		LinearLayout ll_menu_wifi_map = (LinearLayout) popView
				.findViewById(R.id.ll_menu_wifi_map);
		ImageView iv_wifi_map = (ImageView)popView.findViewById(R.id.iv_wifi_map);
		
		LinearLayout ll_menu_rate_us = (LinearLayout) popView
				.findViewById(R.id.ll_menu_rate_us);
		LinearLayout ll_menu_help = (LinearLayout) popView
				.findViewById(R.id.ll_menu_help);
		ImageView iv_menu_rate_us = (ImageView)popView.findViewById(R.id.iv_menu_rate_us);
		
		ImageView iv_menu_help = (ImageView)popView.findViewById(R.id.iv_menu_help);
		LinearLayout ll_point_mall = (LinearLayout) popView.findViewById(R.id.ll_point_mall);
		iv_wifi_map.getBackground().setAlpha(BACKGROUND_DEGREE);
		iv_menu_rate_us.getBackground().setAlpha(BACKGROUND_DEGREE);
		iv_menu_help.getBackground().setAlpha(BACKGROUND_DEGREE);
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int popWidth = (int) getResources().getDimension(R.dimen.link_menu_width);
		int popHeight = (int) getResources().getDimension(R.dimen.link_menu_height);
		popMenu = new PopupWindow(popView, popWidth,
				popHeight, false);
		popMenu.setContentView(popView);
		// A background drawable is set so outside touches and the back key can dismiss the popup
		// on older platform versions.
		popMenu.setBackgroundDrawable(new ColorDrawable(0));
		popMenu.setOutsideTouchable(true);
		popMenu.setFocusable(true);
		popMenu.showAtLocation(mLinkMenu, Gravity.TOP| Gravity.RIGHT, 0, GloableParams.sbar_height+16);
		ll_menu_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(mIntent);
				popMenu.dismiss();
				StatiesUtil.headMallFeedBack(mActivity);
			}
		});
		ll_menu_wifi_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				Intent mIntent = new Intent(getActivity(), GoogleMapActivity.class);
				startActivity(mIntent);
				StatiesUtil.mapClick(mActivity);
			}
		});

		ll_menu_rate_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				rateUs();		
				StatiesUtil.settingRateUs(mActivity);
			}
		});
		ll_menu_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				Intent intent = new Intent();
				intent.setClass(mActivity,
						DisclaimersActivity.class);
				intent.putExtra("type", 1);
				mActivity.startActivity(intent);
				StatiesUtil.settingFAQ(mActivity);
			}
		});

		ll_point_mall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				Intent intent = new Intent(mActivity,BridetiaAppWall.class);
				mInstance.startActivity(intent);
				StatiesUtil.comeInAppWallFromLinkMenu(mActivity);
			}
		});
	}

	private  void doJoinSucessShared(WifiInfoMgr.EnjoyWifiInfo info) {
		/**友盟上传数据代码*/
		Map<String, String> map = new HashMap<String, String>();
		// The same level and time pair goes to both analytics libraries. The event id is used
		// unchanged.
		map.put("level", "" + info.getLevel());
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		MobclickAgent.onEventValue(mActivity,"1123581323", map, 1);
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("level", ""+info.getLevel());
		articleParams.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_SHARED_SUCCESS", articleParams);
		
	}

	/**
	 * Synchronized so overlapping calls do not interleave the two registrations. The state
	 * receiver reports connection events to this fragment right away, and the supplicant receiver
	 * follows 3 s later.
	 */
	private synchronized void registerSupp(){
		WiFiStateReceiver.register(mActivity, this);	
		startTask();
		task.execute();
	}

	private void startTask() {
		// 延迟3秒后注册supplicant状态广播
		task = new WiFiAsyncTask(){
			@Override
			protected void doInbackgroud() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onPostExecute() {
				IntentFilter filtersupp = new IntentFilter(); 
				filtersupp.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				mActivity.registerReceiver(suppReceivere, filtersupp);
				SpUtil.putBoolean("supp_is_register", true);
			}
		};
	}

    private static void doDelWifiItem(String bssid, String ssid) {
        // Sends the request only while a connection record exists, even though the BSSID and SSID
        // come from the arguments. The reply goes to deleteWifiItem.
        if (WifiInfoMgr.connectWifi != null) {
            HContext hContext = new HContext(mActivity, ReqEnum.DEL_WIFI_ITEM, "LinkFragment");
            hContext.params.put("bssid", bssid);
            hContext.params.put("ssid", ssid);
            WifiInfoMgr.delEnjoyWifi(hContext);
        }
    }
    /**
     * 上传Wifi分享信息
     *
     * @param activity Activity
     */
    public static void doShareWifiItem(Activity activity) {
        // Shows the share dialog before the request. The SHARE_WIFI_ITEM reply closes it and
        // resets isShare.
        if (WifiInfoMgr.connectWifi != null) {
            PromptManager.showLoadSharetDialog(activity);
            HContext hContext = new HContext(activity, ReqEnum.SHARE_WIFI_ITEM, "LinkFragment");
            hContext.setObj(WifiInfoMgr.connectWifi);
            WifiInfoMgr.shareEnjoyWifiItem(hContext);
        }
    }
    /**
     * 获取运营配置信息
     */
    private void doGetOperationInfo() {
        HContext hContext = new HContext(mActivity, ReqEnum.GET_OPERATION_INFO, "LinkFragment");
        // Asks for a fixed set of operation ids. The reply is stored in GloableParams.messageMap.
        hContext.params.put("id", "[1,2,3,4,5,6,7,8,11,12,13,14,15,16,17,18,19,20]");
        WifiInfoMgr.getWifiOperation(hContext);
    }
    public void rateUs() {
        // When the store app is installed, the page opens straight in it. The new-task flag lets
        // it start outside this screen's task. Without the store app, any handler of the page link
        // is used.
        if (PhoneStateUtil.checkApkExist(mActivity, "com.android.vending")) { //有谷歌商店
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"));
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            } catch (ActivityNotFoundException anfe) {
                // The store has no such screen: the page goes to any app that handles it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi")));
            }
        } else {
            //查看我们的Google Play内容
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"));
            startActivity(intent);
        }
    }
    /**
     * 将本地Wifi列表上传到服务器进行验证
     */
    private void doGetVerifyWifiInfos() {
        // Rebuilds uploadList from localList and maps local types to upload codes. Types 0, 1, 5
        // and 6 become 0, type 8 stays 8, type 9 becomes 1, and any other type, such as 3 or 7,
        // becomes 3. The reply runs updateVerifyWifiFromServer, which filters, patches and then
        // sends the list.
        Logger.i("----->", "上传本地Wifi信息");
        if (uploadList != null) {
            uploadList.clear();
        }
        if (localList != null && localList.size() > 0) {
            for (int i = 0; i < localList.size(); i++) {
                UpdateWifiInfo wifiInfo = new UpdateWifiInfo();
                wifiInfo.bssid = localList.get(i).bssid;
                wifiInfo.capabilities = localList.get(i).capabilities;
                wifiInfo.frequency = localList.get(i).frequency;
                wifiInfo.latitude = localList.get(i).latitude;
                wifiInfo.longitude = localList.get(i).longitude;
                wifiInfo.level = localList.get(i).level;
                wifiInfo.ssid = localList.get(i).ssid;
                wifiInfo.weight = localList.get(i).weight;
                if (localList.get(i).type == 5
                        || localList.get(i).type == 6
                        || localList.get(i).type == 1
                        || localList.get(i).type == 0) {
                    wifiInfo.wifiType = 0;
                } else if (localList.get(i).type == 8) {
                    wifiInfo.wifiType = 8;
                } else if(localList.get(i).type == 9) {
                    wifiInfo.wifiType = 1;
                } else{
                    wifiInfo.wifiType = 3;
                }
                uploadList.add(wifiInfo);
            }
        }
        doGetVerifyWifiFromServer(uploadList);
    }

    /**
     * 请求服务器验证Wifi列表
     * @param tmpList
     */
    private void doGetVerifyWifiFromServer(List<UpdateWifiInfo> tmpList) {
        // An empty list sends no request, so the chain ends here and doUploadWifiInfos is not
        // reached.
        if (tmpList != null && tmpList.size() > 0) {
            HContext hContext = new HContext(mActivity, ReqEnum.GET_VERIFY_WIFI_LIST, "LinkFragment");
            hContext.setObj(tmpList);
            WifiInfoMgr.getVerifyWifi(hContext);
        }
    }

    /**
     * 从服务器列表中移除该Wifi，并请求服务器删除
     *
     * @param itemWifiInfo 要删除的Wifi
     */
    private void doDelServerWifiItem(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        // Removes only the first serverList entry with the same BSSID, so the next merge stops
        // applying its password, then asks the server to delete it.
        for (int i = 0; i < serverList.size(); i++) {
            if (serverList.get(i).bssid.equals(itemWifiInfo.bssid)) {
                serverList.remove(i);
                break;
            }
        }
        doDelWifiItem(itemWifiInfo.bssid, itemWifiInfo.ssid);
    }
    /**
     * 从后台服务器获取周边的Wifi热点列表
     *
     * @param tmpList list
     */
    private void doGetWifiFromServer(List<ScanResult> tmpList) {
        if (tmpList != null && tmpList.size() > 0) {
            HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_LIST, "LinkFragment");
            hContext.setObj(tmpList);
            WifiInfoMgr.getEnjoyWifi(hContext);
        }
    }

    /**
     * 在Wifi网络下上传本地Wifi列表
     */
    private void doUploadWifiInfos() {
        // Uploads only over Wi-Fi. The flag is cleared in either case, so a skipped upload waits
        // for the next successful connection to set it again.
        if (PhoneStateUtil.getNetConnectedType(mActivity) == ConnectivityManager.TYPE_WIFI && uploadList != null && uploadList.size() > 0) {
            HContext hContext = new HContext(mActivity, ReqEnum.UPLOAD_WIFI_ITEMS, "LinkFragment");
            hContext.setObj(uploadList);
            WifiInfoMgr.shareWifiItems(hContext);
        }
        isUploadWifiInfo = false;
    }

    /**
     * 获取当前连接Wifi的详情
     */
    public static void doGetWifiDetail() {
        // Sends the current BSSID and its stored imei. jsonWifiDetail applies the reply only if
        // the BSSID still matches.
        if (WifiInfoMgr.connectWifi != null) {
            HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_DETAIL, "LinkFragment");
            hContext.params.put("bssid", WifiInfoMgr.connectWifi.bssid);
            hContext.params.put("imei", WifiInfoMgr.connectWifi.imei);
            WifiInfoMgr.getWifiDetail(hContext);
        }
    }

    private static void doJoinWifiItem() {
        if (WifiInfoMgr.connectWifi != null) {
            HContext hContext = new HContext(mActivity, ReqEnum.JOIN_WIFI_ITEM, "LinkFragment");
            hContext.params.put("bssid", WifiInfoMgr.connectWifi.bssid);
            WifiInfoMgr.joinEnjoyWifi(hContext);
        }
    }

    /**
     * 扫描本地Wifi列表：
     * 1、有网络且未在连接中时，从服务器获取周边热点
     * 2、当前连接的Wifi更新到 connectWifi，其余热点加入 localList
     * 3、有服务器列表时进行比对，否则直接刷新列表
     */
    public void updateWifiInfoLocal() {
        // Returns early without an admin or activity, or when the scan is empty. In that case the
        // list and header keep their previous contents.
        if (mWifiAdmin == null || mActivity == null) {
            return;
        }
        mWifiAdmin.startScan(mActivity);
        List<ScanResult> tmpList = mWifiAdmin.getWifiList();
        //获取scan 热点
        if (tmpList == null || tmpList.size() == 0) {
            return;
        }
        NetConnectedType = PhoneStateUtil.getNetConnectedType(mActivity);
        // Asks the server for nearby networks only with some network present, no attempt running,
        // and the device still near its first fix or with no second fix yet. For example, dis 30
        // skips the request and dis 80 sends it.
        if (NetConnectedType >= 0) {
            if (dis == -1 || dis > 50) {
                if (!isConnecting) {
                    doGetWifiFromServer(tmpList);
                }
            }
        }
        String ssid = null;
        // Only a Wi-Fi connection gives a current SSID. Over mobile data every scanned network
        // goes to localList.
        if (NetConnectedType == ConnectivityManager.TYPE_WIFI && mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getSSID() != null) {
            ssid = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
        }
        if (localList != null) {
            localList.clear();
        }
        for (int i = 0; i < tmpList.size(); i++) {
            ScanResult sRes = tmpList.get(i);
            // Skips networks with an empty SSID.
            if (!tmpList.get(i).SSID.equals("")) {
                String scanSsid = sRes.SSID.replace("\"", "");
                // The recorded connection is kept out of localList, so it appears only in the
                // header.
                if (WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.bssid != null
                        && sRes.BSSID != null && WifiInfoMgr.connectWifi.bssid.equals(sRes.BSSID)) {
                    continue;
                }
                // A scanned name that ends with the connected name counts as the current network.
                // With "Home" connected, both "Home" and "MyHome" are treated as current and left
                // out of the list.
                if (ssid != null && scanSsid != null && scanSsid.endsWith(ssid)) {
                    {
                        //当前连接的Wifi
                        WifiInfoMgr.EnjoyWifiInfo item = new WifiInfoMgr.EnjoyWifiInfo();
                        item.setScanData(sRes);
                        if (currentLocation != null) {
                            item.setLatitude(currentLocation.getLatitude());
                            item.setLongitude(currentLocation.getLongitude());
                        }
                        item.type = WifiStateUtil.getWifiType(sRes.capabilities);
                        item.localsaved = mWifiAdmin.getNetWordId();

                        // Updates connectWifi only when no attempt or share is in progress, so the
                        // entry the user chose is not replaced by a scan result.
                        if (!isConnecting && !isShare) {
                            if (WifiInfoMgr.connectWifi == null) {
                                WifiInfoMgr.connectWifi = item;
                            } else {
                                WifiInfoMgr.connectWifi.type = item.type;
                                WifiInfoMgr.connectWifi.localsaved = item.localsaved;
                                WifiInfoMgr.connectWifi.setLatitude(item.getLatitude());
                                WifiInfoMgr.connectWifi.setLongitude(item.longitude);
                            }
                        }
                    }
                } else {
                    //添加普通的可用Wifi热点
                    WifiInfoMgr.EnjoyWifiInfo item = new WifiInfoMgr.EnjoyWifiInfo();
                    item.setScanData(sRes);
                    item.type = WifiStateUtil.getWifiType(sRes.capabilities);
                    if (currentLocation != null) {
                        item.setLatitude(currentLocation.getLatitude());
                        item.setLongitude(currentLocation.getLongitude());
                    }
                    localList.add(item);
                }
            }
        }
        // compareWifi ends by calling updateListView, so both paths refresh the adapter exactly
        // once.
        if (serverList != null && serverList.size() > 0) {
            compareWifi();
        } else {
            updateListView();
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(HContext event) {
        // Replies meant for other screens' tags are ignored.
        if (!(event.tag.equals("LinkFragment"))) {
            return;
        }
        switch (event.rquest_tag) {
            case GET_WIFI_LIST: {
                JSONObject object = (JSONObject) event.result;
                if (object != null) {
                    // The reply must be {"result":{"wifis":[...]}}. updatefromServer rebuilds
                    // serverList from it and merges.
                    JSONArray tmp = object.getJSONObject("result")
                            .getJSONArray("wifis");
                    updatefromServer(tmp);
                    if (isPullRefresh) {
                        StatiesUtil.homeRefreshWifiHas(mActivity);
                    }
                }
                isPullRefresh = false;
                break;
            }
            case SHARE_WIFI_ITEM:
                isShare = false;
                PromptManager.closeLoadSharetDialog();
                executeShareResult(event);
                break;
            case DEL_WIFI_ITEM: {
                deleteWifiItem(event);
                break;
            }
            case GET_WIFI_DETAIL: {
                jsonWifiDetail(event);
                break;
            }
            case GET_OPERATION_INFO: {
                gloableOptionInfo(event);
                break;
            }
            case GET_VERIFY_WIFI_LIST: {
                JSONObject object = (JSONObject) event.result;
                if (object != null) {
                    JSONArray tmp = object.getJSONObject("result")
                            .getJSONArray("wifis");
                    updateVerifyWifiFromServer(tmp);
                }
                break;
            }
            // A successful reply replaces the banner pages, and vpsize bounds bannerFlipper to the
            // new count. No items, or a closed banner, hides the pager and stops the flipping.
            case GET_PUSH_INFO: {   //Banner的广告获取
                if (event.error == 0) {  //0:请求成功
                    if (pushInfos != null) {
                        pushInfos.clear();
                    }
                    pushInfos = (List<PushInfo>) event.result;
                    if (pushInfos != null && pushInfos.size() > 0 && is_show_banner) {
                        vpsize = pushInfos.size();
                        findvp.setVisibility(View.VISIBLE);
                        FindPagerAdapter findPagerAdapter = new FindPagerAdapter(pushInfos);
                        findvp.setAdapter(findPagerAdapter);
                        findPagerAdapter.notifyDataSetChanged();
                    } else {
                        findvp.setVisibility(View.GONE);
                        mHandler.removeCallbacks(bannerFlipper);
                    }
                }
                break;
            }
            case REFRESH_WIFI_LIST:
                mHandler.sendEmptyMessage(REFRESH_CONN);
                break;
            case UPDATE_LOAD_USRE_STATIS: {
                // Deletes exactly the actions read by doUploadUserAction, and only when the server
                // reports no business error, so failed uploads are sent again later.
                if (event.businesserror == 0 && userActions != null && userActions.size() > 0) {
                    StatiesUtil.deleteUserActionUpdateSuccess(userActions);
                }
                break;
            }
            // New messages show the red dot and set "isShowed". An empty reply defers to setState.
            case GET_MESSAGE_LIST_TAG:
                List<com.jalvivio.enjoywifi.db.bean.Message> listLast = (List<com.jalvivio.enjoywifi.db.bean.Message>) event.result;
                if (listLast != null && listLast.size() > 0) { //有新消息时，title导航图片显示小红点
                    if (iv_mine_message_tip != null) {
                        iv_mine_message_tip.setVisibility(View.VISIBLE);
                        iv_mine_message_tip.setBackgroundResource(R.drawable.new_message_icon);
                    }
                    SpUtil.putBoolean("isShowed", true);
                } else {
                    setState();
                }

                break;
            // Walks listMessage. Ids already stored copy the stored click flag, so read messages
            // stay read. Unknown ids are inserted. The default welcome message is added only the
            // first time "message_add" is set, as "isFirstAdd" is then stored false.
            case GET_MESSAGE_LIST:
                PromptManager.closeTransParentDialog();
                if (messageDao == null) {
                    messageDao = new MessageDaoImpl();
                }
                if (listMessage != null) {
                    for (com.jalvivio.enjoywifi.db.bean.Message message : listMessage) {
                        Map<String, Long> messageMap = messageDao.findById("" + message.getId());
                        if (messageMap != null) {
                            if (messageMap.get("is_click") == 1) {
                                message.setIs_click(1);
                            }
                        } else {
                            messageDao.insertOne(message);
                        }
                    }

                }
                if (SpUtil.getSp().getBoolean("message_add", false)) {
                    SpUtil.putBoolean("message_add", false);
                    if (SpUtil.getSp().getBoolean("isFirstAdd", true)) {//如果默认的message 没有添加过才进行添加
                        SpUtil.putBoolean("isFirstAdd", false);
                        initDetaultmessage();
                    }
                }
                GloableParams.listMessage = listMessage;
                setState();
                break;
            // Takes realm and prefix from the profile with id "4", and a later match overwrites an
            // earlier one. With no such profile both stay empty, so the username is the bare
            // account. Without a stored card or data, isConnecting is set so the failure handler
            // disconnects and reports.
            case GET_WIFI_ID_DATA:
                if (event.error == 0) {
                    Data data = (Data) event.result;
                    if (data != null) {
                        String releam = "";
                        String prefix = "";
                        Profile[] profile = data.getValidProfiles();
                        if (profile != null) {
                            for (int i = 0; i < profile.length; i++) {
                                if (profile[i].getId().equals("4")) {
                                    releam = profile[i].getRealm();
                                    prefix = profile[i].getPrefix();
                                }
                            }

                        }
                        if (wifiCardInfo != null) {
                            doWIfiIdLogin(data, wifiCardInfo, releam, prefix);
                        } else { //当前没有卡连接
                            isConnecting = true;
                            mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
                        }
                    } else {
                        isConnecting = true;
                        mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
                    }
                } else {
                    isConnecting = true;
                    mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
                }
                break;
            // On success, a card in the ALLOATED status starts its time. The duration in hours
            // becomes seconds and an end timestamp: duration 2 gives 7200 s and an end 7,200,000
            // ms from now. The new status is then uploaded. The card is saved locally in every
            // success case.
            case WIFI_ID_LOGIN:
                if (event.error == 0 && wifiCardInfo != null) {
                    if (wifiCardInfo.getStatus() == Config.ALLOATED) {
                        long surplusSecond = wifiCardInfo.getDuration() * 60 * 60; //剩余时长的秒
                        long endTime = System.currentTimeMillis() + wifiCardInfo.getDuration() * 60 * 60 * 1000; //在登录成功的时候 计算结束时间点的时间戳
                        wifiCardInfo.setStatus(15);
                        wifiCardInfo.setSurplusSecond(surplusSecond);     //设置剩余时长
                        wifiCardInfo.setEndTime(endTime);  //设置结束时间
                        doUploadCardStatus(wifiCardInfo);
                    }
                    cardInfoDao.updateByID(wifiCardInfo.getId(), wifiCardInfo); //更新本地 WiFiCard
                    if (WifiInfoMgr.connectWifi != null) {
                        WifiInfoMgr.connectWifi.setStartTime(System.currentTimeMillis()); //记录连接开始时间
                    }
                    // Measured from the stored end time, so a card already in use shows what is
                    // left, not its full duration.
                    long remaining = wifiCardInfo.getEndTime() - System.currentTimeMillis();
                    // 5,400,000 ms shows as "01:30:00", and 90,000,000 ms as "25:00:00".
                    String hms = TimeUtil.getHms(remaining);
                    PromptManager.showMyToast("Connect successfully." + "Total remaining: " + hms, mActivity);//登录成功
                    if (remaining <= 0) {
                        tv_head_time_remaining.setVisibility(View.GONE);
                    } else {
                        tv_head_time_remaining.setVisibility(View.VISIBLE);
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        // Ticks every 1000 ms and hides the text at zero.
                        countTimer = new CountDownTimer(remaining, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String hms = TimeUtil.getHms(millisUntilFinished);
                                tv_head_time_remaining.setText(hms);
                            }

                            @Override
                            public void onFinish() {
                                tv_head_time_remaining.setVisibility(View.GONE);
                            }
                        };
                        countTimer.start();
                    }
                    isConnecting = false;
                    // Login done, so the normal network check follows. isConnecting is cleared
                    // first because REQ_CHECK_NETWORK runs only when it is false.
                    mHandler.sendEmptyMessage(REQ_CHECK_NETWORK);
                    StatiesUtil.connectWifiIdByCardSuccess(mActivity);    //统计卡连接成功的次数
                } else if (event.error == 2 && wifiCardInfo != null) {     //后台错误
                    if (wifiCardInfo.getStatus() == Config.ALLOATED) {
                        wifiCardInfo.setStatus(-1);
                        GloableParams.errorCardInfo = wifiCardInfo;
                        doUploadCardStatus(wifiCardInfo);
                        PhoneStateUtil.openGPRS(mActivity, mActivity.getResources().getString(R.string.card_error_tip));
                    } else {
                        wifiCardInfo.setStatus(20); //卡使用完
                        PromptManager.showMyToast("This card is used up,try to connect with a new card", mActivity);
                    }
                    cardInfoDao.updateByID(wifiCardInfo.getId(), wifiCardInfo); //更新本地 WiFiCard
                    isConnecting = true;
                    mHandler.sendEmptyMessageDelayed(REQ_WIFI_CONNECT_FAILED, 1000); //1秒后重新连接卡
                } else {//登录失败
                    PromptManager.showMyToast("Connect fail,please try again", mActivity);
                    isConnecting = true;
                    mHandler.sendEmptyMessageDelayed(REQ_WIFI_CONNECT_FAILED, 1000); //1秒后重新连接卡
                }
                break;
            case UPLOAD_CARD_STATUS:
                // After a status upload succeeds, the pending error card is cleared and page 1
                // with 50 cards is fetched to refresh the local table.
                if (event.error == 0) {
                    GloableParams.errorCardInfo = null;
                    doGetWifiCard(1, 50); //上传成功后，重新拉一遍卡数据
                }
                break;
            case GET_WIFI_CARD:
                if (event.error == 0) {
                    List<WiFiCardInfo> tempList = (List<WiFiCardInfo>) event.result;
                    // The table is replaced only by a non-empty list, so an empty reply keeps the
                    // cards already stored.
                    if (!Utility.isNullOrEmpty(tempList)) {   //清空数据表，重新插入数据
                        cardInfoDao.deleteAll();
                        cardInfoDao.insertList(tempList);
                    }
                }
                break;
        }

    }

    /**
     * 服务器删除成功后，同时移除本地保存的Wifi配置；失败时记录该bssid
     */
    private void deleteWifiItem(HContext event) {
        // A delete is successful only with the literal result "success" and error 0. The saved
        // configuration with the request's SSID is then removed and saved, and the admin's cached
        // list is reloaded so later lookups do not find it.
        String result = (String) event.result;
        if (result != null && "success".equals(result) && event.error == 0) {
            SpUtil.putString("to_delete", null);
            WifiConfiguration tempConfig = mWifiAdmin.isExsits(event.params.get("ssid"));
            if (tempConfig != null) {
                mWifiManager.removeNetwork(tempConfig.networkId);
                mWifiManager.saveConfiguration();
                mWifiAdmin.mWifiConfigurations = mWifiManager.getConfiguredNetworks();
            }
        } else {
            // The BSSID of a failed delete is kept in failedDeleteBssids.
            failedDeleteBssids.add(event.params.get("bssid"));
        }
    }




    private void executeShareResult(HContext event) {

        // A reply equal to the current BSSID means the share was accepted and points are shown.
        // "shared" means a failed share, and any other result means someone else shared it first.
        // The list is rescanned in all three cases.
        String result = (String) event.result;
        if (result != null && result.equals(WifiInfoMgr.connectWifi.bssid)) {
            PromptManager.closeTransParentDialog();
            PromptManager.showMyToast(R.string.share_wifi_success, mActivity);
            StatiesUtil.passOkShareSucess(mActivity);
            PromptManager.showGetPointsDialog(event.context, 17, getResources().getString(R.string.share_wifi_success), event.params.get("point"));
        } else if (result != null && result.equals("shared")) {
            PromptManager.showMyToast(R.string.share_fail_toast, mActivity);
            PromptManager.closeTransParentDialog();
            StatiesUtil.passOkShareFailed(mActivity);
        } else {
            PromptManager.showMyToast(R.string.shared_by_others, mActivity);
            PromptManager.closeTransParentDialog();
            StatiesUtil.passOkShareFailedByOther(mActivity);
        }
        mHandler.sendEmptyMessage(REFRESH_CONN);


    }

    private void jsonWifiDetail(HContext event) {
        JSONObject object = (JSONObject) event.result;
        if (object != null) {
            String result = object.getString("bssid");
            // Copies the detail fields only when the reply's BSSID is still the current one.
            if (result.equals(WifiInfoMgr.connectWifi.bssid)) {
                WifiInfoMgr.connectWifi.speed = object.getIntValue("average_speed");
                WifiInfoMgr.connectWifi.connect_numbers = object.getIntValue("connection_count");
                WifiInfoMgr.connectWifi.imei = object.getString("imei");
                WifiInfoMgr.connectWifi.score = object.getIntValue("score");
                WifiInfoMgr.connectWifi.userId = object.getLongValue("userId");
                WifiInfoMgr.connectWifi.flag = object.getIntValue("flag");
                WifiInfoMgr.connectWifi.capabilities = object.getString("capabilities");
            }
            // With flag 1 the type is computed again from the capabilities string, replacing the
            // value compareWifi set.
            if (WifiInfoMgr.connectWifi.flag == 1) {
                WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
            }

        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private void gloableOptionInfo(HContext event) {
        // Stores operation entries by key for global use, then redraws the list.
        GloableParams.messageMap = (Map<String, WifiOperationInfo>) event.result;
        mAdapter.notifyDataSetChanged();
    }


    private void removeVerificatioWifi() {
        // Matches are collected first and removed afterwards, because removing while the inner
        // loop walks uploadList would shift its indices. The global location takes precedence over
        // MyLocationManager, and with neither the entries keep the coordinates copied from the
        // scan.
        List<UpdateWifiInfo> arraywifi = new ArrayList<UpdateWifiInfo>();
        if (null != serverTestList && null != uploadList) { // 当服务器返回验证wifi去除自动上传的wifi信息
            if (serverTestList.size() > 0 && uploadList.size() > 0) {
                for (int i = 0; i < serverTestList.size(); i++) {
                    WifiInfoMgr.EnjoyWifiInfo serVerfiyWifi = serverTestList.get(i);
                    for (int j = 0; j < uploadList.size(); j++) {
                        UpdateWifiInfo upWi = uploadList.get(j);
                        if (serVerfiyWifi.bssid.equals(upWi.bssid)) {
                            arraywifi.add(upWi);
                        }
                    }
                }
                for (int i = 0; i < arraywifi.size(); i++) {
                    uploadList.remove(arraywifi.get(i));
                }
                arraywifi.clear();
            }
        }

        Location loaction = MyLocationManager.getUserlocation(mActivity);

        if (GloableParams.location != null) {
            setLocation(GloableParams.location);
        } else if (loaction != null) {
            setLocation(loaction);
        }
    }

    private void setLocation(Location location) {
        if (null != uploadList && uploadList.size() > 0) {
            for (int i = 0; i < uploadList.size(); i++) {
                UpdateWifiInfo updata = uploadList.get(i);
                updata.setLatitude(location.getLatitude());
                updata.setLongitude(location.getLongitude());
            }
        }
    }

    /**
     * Replaces each upload entry with the same BSSID and SSID by a copy of the verification entry,
     * carrying wifiType 1 from doCheckNetWork. The verification list is cleared only when both
     * lists had entries, so pending items wait for a later upload otherwise.
     */
    private void addVerificationWifi() {
        if (null != verificationList && null != uploadList) {
            if (verificationList.size() > 0 && uploadList.size() > 0) {
                for (int i = 0; i < verificationList.size(); i++) { // 替换
                    for (int j = 0; j < uploadList.size(); j++) {
                        if (verificationList.get(i).bssid.equals(uploadList.get(j).bssid)
                                && verificationList.get(i).ssid.equals(uploadList.get(j).ssid)) {
                            UpdateWifiInfo wifiInfo = new UpdateWifiInfo();
                            wifiInfo.bssid = verificationList.get(i).bssid;
                            wifiInfo.capabilities = verificationList.get(i).capabilities;
                            wifiInfo.frequency = verificationList.get(i).frequency;
                            wifiInfo.latitude = verificationList.get(i).latitude;
                            wifiInfo.longitude = verificationList.get(i).longitude;
                            wifiInfo.level = verificationList.get(i).level;
                            wifiInfo.ssid = verificationList.get(i).ssid;
                            wifiInfo.weight = verificationList.get(i).weight;
                            wifiInfo.wifiType = verificationList.get(i).wifiType;
                            uploadList.set(j, wifiInfo);
                        }

                    }
                }
                verificationList.clear();
            }
        }
    }

    /**
     * Parses the verification reply. The filter keeps entries with a flag other than 1 or with
     * wifiType 1, and only wifiType 1 entries are stored. So {flag 0, wifiType 0} is parsed but
     * dropped, and {flag 1, wifiType 1} is kept. A malformed entry is skipped. Filtering, patching
     * and uploading then follow in that order.
     */
    private void updateVerifyWifiFromServer(JSONArray slist) {
        if (serverTestList != null)
            serverTestList.clear();
        for (int i = 0; i < slist.size(); i++) {
            WifiInfoMgr.EnjoyWifiInfo item;
            try {
                JSONObject jsonObject = slist.getJSONObject(i);
                if (jsonObject.getIntValue("flag") != 1 || jsonObject.getIntValue("wifiType") == 1) {
                    item = new WifiInfoMgr.EnjoyWifiInfo();
                    item.bssid = jsonObject.getString("bssid");
                    item.password = jsonObject.getString("password");
                    item.weight = jsonObject.getIntValue("weight");
                    item.level = jsonObject.getIntValue("level");
                    item.ssid = jsonObject.getString("ssid");
                    item.flag = jsonObject.getIntValue("flag");
                    item.longitude = jsonObject.getDouble("longitude");
                    item.latitude = jsonObject.getDouble("latitude");
                    item.frequency = jsonObject.getIntValue("frequency");
                    item.capabilities = jsonObject.getString("capabilities");
                    item.imei = jsonObject.getString("imei");
                    item.wifiType = jsonObject.getIntValue("wifiType");
                    if (item.wifiType == 1) {
                        serverTestList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        removeVerificatioWifi();

        addVerificationWifi();


        doUploadWifiInfos();

    }

    /**
     * Applies the same flag and wifiType filter but keeps every entry that passes. An empty result
     * skips the merge, so the list on screen stays as it was.
     */
    private void updatefromServer(JSONArray slist) {
        if (serverList != null)
            serverList.clear();
        for (int i = 0; i < slist.size(); i++) {
            WifiInfoMgr.EnjoyWifiInfo item;
            try {
                JSONObject jsonObject = slist.getJSONObject(i);
                if (jsonObject.getIntValue("flag") != 1 || jsonObject.getIntValue("wifiType") == 1) {
                    item = new WifiInfoMgr.EnjoyWifiInfo();
                    item.bssid = jsonObject.getString("bssid");
                    item.password = jsonObject.getString("password");
                    item.weight = jsonObject.getIntValue("weight");
                    item.level = jsonObject.getIntValue("level");
                    item.ssid = jsonObject.getString("ssid");
                    item.flag = jsonObject.getIntValue("flag");
                    item.longitude = jsonObject.getDouble("longitude");
                    item.latitude = jsonObject.getDouble("latitude");
                    item.frequency = jsonObject.getIntValue("frequency");
                    item.capabilities = jsonObject.getString("capabilities");
                    item.imei = jsonObject.getString("imei");
                    item.wifiType = jsonObject.getIntValue("wifiType");
                    serverList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (serverList.size() > 0) {
            compareWifi();
        }

    }

    /**
     * Merges server data into the scan. If the current network is listed with type 6 or 5, its
     * type becomes 0 or 1 and its detail is fetched, and the local merge for that entry is
     * skipped. For local entries with the same BSSID, wifiType is copied. When it is not 1, the
     * password is decrypted and 6 or 5 become 0 or 1. When it is 1, type 3 becomes 9.
     */
    private static void compareWifi() {
        if (localList != null && serverList != null) {
            for (int i = 0; i < serverList.size(); i++) {
                WifiInfoMgr.EnjoyWifiInfo severWifi = serverList.get(i);
                if (WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.bssid.equals(severWifi.bssid)) {
                    if (WifiInfoMgr.connectWifi.type == 6) {
                        WifiInfoMgr.connectWifi.type = 0;
                        doGetWifiDetail();
                        continue;
                    } else if (WifiInfoMgr.connectWifi.type == 5) {
                        WifiInfoMgr.connectWifi.type = 1;
                        doGetWifiDetail();
                        continue;
                    }
                }
                for (int j = 0; j < localList.size(); j++) {
                    WifiInfoMgr.EnjoyWifiInfo locWifi = localList.get(j);
                    if (severWifi.bssid.equals(locWifi.bssid)) {
                        locWifi.wifiType = severWifi.wifiType;
                        if (locWifi.wifiType != 1) { // 非验证
                            locWifi.password = severWifi.password;
                            if (locWifi.password != null && locWifi.password.length() != 0) {
                                // Server passwords arrive encrypted. Empty values are not
                                // decrypted.
                                locWifi.password = desPlus.decrypt(locWifi.password);
                            }
                            if (locWifi.type == 6) {
                                locWifi.type = 0;
                            } else if (locWifi.type == 5) {
                                locWifi.type = 1;
                            }
                        } else {// 验证
                            if (locWifi.type == 3 && locWifi.wifiType == 1) {
                                locWifi.type = 9;
                            }
                        }

                    }

                }
            }
            updateListView();

        }

    }

    public void doUploadUserAction() {
        // Keeps the exact list that was sent, so the UPDATE_LOAD_USRE_STATIS reply deletes only
        // those actions.
        userActions = StatiesUtil.getAllUserAction();
        if (userActions != null && userActions.size() > 0) {
            HContext hContext = new HContext(mActivity, ReqEnum.UPDATE_LOAD_USRE_STATIS, "LinkFragment");
            hContext.params.put("data", JSON.toJSONString(userActions));
            UserInfoManager.doUpdateLoadUserAction(hContext);
        }

    }



    /**
     * Order matters. Counters are zeroed because compareWithLocal only adds to them. Duplicates
     * are removed before counting. Sorting needs the localsaved values that compareWithLocal sets.
     * The header is redrawn last from connectWifi.
     */
    public static  void updateListView() {

        freeWifi = 0;
        passwordWifi = 0;
        freeWifiNotEss = 0;

        removeRepeat();

        compareWithLocal();

        dosort();

        mAdapter.setDatas(localList);
        mAdapter.setNumFreeWifi(freeWifi, passwordWifi, freeWifiNotEss);
        mAdapter.notifyDataSetChanged();
        if ( upload_num == 0) {
            updateLoadWifiScan();
            upload_num++;
        }
        initWifiInfo(WifiInfoMgr.connectWifi);
    }

    private static void removeRepeat() {
        List<WifiInfoMgr.EnjoyWifiInfo> arraywifi = new ArrayList<>();
        // Each pair once: of two access points with one name the weaker goes, the later on a tie.
        for (int i = 0; i < localList.size(); i++) {
            for (int j = i + 1; j < localList.size(); j++) {
                if (localList.get(i).ssid.equals(localList.get(j).ssid)
                        && !localList.get(i).bssid.equals(localList.get(j).bssid)) {
                    // For example, two entries named "Cafe" at -50 and -70 dBm keep the -50 one.
                    // At equal levels the later entry is removed.
                    if (localList.get(i).level >= localList.get(j).level) {
                        arraywifi.add(localList.get(j));
                    } else {
                        arraywifi.add(localList.get(i));
                    }
                }

            }
        }
        for (int i = 0; i < arraywifi.size(); i++) {
            localList.remove(arraywifi.get(i));
        }
        arraywifi.clear();
    }

    /**
     * Counts for the section headers. An entry with a saved configuration of the same unquoted
     * SSID takes its networkId and counts as free. Otherwise types 0 and 1 count as free and
     * not-ESS, type 3 or 9 only as free, and types 5–8 as password networks. An unsaved type 6
     * adds one to passwordWifi, and a saved one of any type adds one to freeWifi and
     * freeWifiNotEss.
     */
    private static void compareWithLocal() {
        if (mWifiAdmin != null) {
            List<WifiConfiguration> existingConfigs = mWifiAdmin.getConfiguration();
            if (localList != null && localList.size() > 0) {
                for (int i = 0; i < localList.size(); i++) {

                    String ssid = localList.get(i).ssid.replace("\"", "");
                    // With no saved networks the entries are still counted.
                    for (int j = 0; existingConfigs != null && j < existingConfigs.size(); j++) {
                        String configSsid = existingConfigs.get(j).SSID.replace("\"", "");
                        if (ssid.equals(configSsid)) {
                            localList.get(i).localsaved = existingConfigs.get(j).networkId;
                            freeWifi++;
                            freeWifiNotEss++;
                            break;
                        }
                    }
                    if ((localList.get(i).type == 1
                            || localList.get(i).type == 0
                            || localList.get(i).type == 3
                            || localList.get(i).type == 9)
                            && localList.get(i).localsaved < 0) {
                        freeWifi++;
                        if (localList.get(i).type == 1
                                || localList.get(i).type == 0) {
                            freeWifiNotEss++;
                        }
                    }
                    if ((localList.get(i).type == 6
                            || localList.get(i).type == 5
                            || localList.get(i).type == 8
                            || localList.get(i).type == 7)
                            && localList.get(i).localsaved < 0) {
                        passwordWifi++;
                    }
                }
            }
        }
    }

    /**
     * Gives each entry a weight from its type and saved id, then bubble-sorts by ascending weight.
     * Equal weights put the stronger signal first. Weights [3, 1] become [1, 3], and equal weights
     * with levels [-70, -50] become [-50, -70]. Lists of 0 or 1 entries are left as they are.
     */
    private static void dosort() {
        if (localList != null && localList.size() > 0) {
            for (int i = 0; i < localList.size(); i++) {
                localList.get(i).weight = WifiStateUtil.getWifiWeight(localList.get(i).type,
                        localList.get(i).localsaved);
            }
            int n = localList.size();
            for (int i = 0; i < n - 1; i++) {
                for (int j = 0; j < n - i - 1; j++) {
                    if (localList.get(j).weight == localList.get(j + 1).weight) {
                        if (localList.get(j).level <= localList.get(j + 1).level) {
                            Collections.swap(localList, j, j + 1);
                        }
                    } else if (localList.get(j).weight >= localList.get(j + 1).weight) {
                        Collections.swap(localList, j, j + 1);
                    }
                }
            }
        }
    }



    /**
     * Caches the views, creates the adapter over localList, and sets the starting Wi-Fi state from
     * mWifiAdmin.checkState. Any state other than unknown, disabling or disabled counts as on, so
     * an enabling radio already shows the list. Finally it starts the gift animation, the red-dot
     * rule and the message fetch.
     */
    private void initView() {
        linkAnimation = AnimationUtils.loadAnimation(mActivity,R.anim.wifi_rotate);
        initHeadView();
        rl_link_wifi_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickHeadView();
            }
        });
        tv_head_time_remaining = (TextView) mRootView.findViewById(R.id.tv_head_time_remaining);
        mTgbWifiSwitch = (ToggleButton) mRootView.findViewById(R.id.enjoy_wifi_switch);
        mToPoinsMall= (ImageView) mRootView.findViewById(R.id.iv_gift_to_poins_mall);
        iv_gift_static= (ImageView) mRootView.findViewById(R.id.iv_gift_static);
        iv_poins_tip = (ImageView) mRootView.findViewById(R.id.iv_poins_tip);
        iv_mine_message_tip = (ImageView) mRootView.findViewById(R.id.iv_mine_message_tip);
        rl_mine_message_tip = (RelativeLayout) mRootView.findViewById(R.id.rl_mine_message_tip);




        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.enjoy_wifi_link_listview);
        high_version_circle_bg  = (ImageView) mRootView.findViewById(R.id.high_version_circle_bg);
        low_version_circle_bg  = (ImageView) mRootView.findViewById(R.id.low_version_circle_bg);

        // KITKAT is API 19. From that level on the circle background uses the newer image.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            high_version_circle_bg.setVisibility(View.VISIBLE);
            low_version_circle_bg.setVisibility(View.GONE);
            high_version_circle_bg.setImageResource(R.drawable.new_circle_bg);
        }else{
            high_version_circle_bg.setVisibility(View.GONE);
            low_version_circle_bg.setVisibility(View.VISIBLE);
            low_version_circle_bg.setImageResource(R.drawable.low_version_circle_bg);
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

        cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The adapter keeps a reference to localList, which updateListView later hands back
        // through setDatas.
        mAdapter = new WifiListViewAdapter(mActivity, localList);
        mLinkMenu = (LinearLayout) mRootView.findViewById(R.id.ib_link_menu);
        mListView.setAdapter(mAdapter);

        final LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View pinnedHeaderView = inflater.inflate(R.layout.wifi_scroll_divide, mListView, false);

        mListView.setPinnedHeaderView(pinnedHeaderView);

        // The adapter also listens to scrolling, which lets the pinned section header follow the
        // list.
        mListView.setOnScrollListener(mAdapter);

        mWifiOff = (RelativeLayout) mRootView.findViewById(R.id.wifi_link_off);
        mOpenWifi = (Button) mRootView.findViewById(R.id.wifi_no_btn);
        mWifiOpening = (ImageView) mRootView.findViewById(R.id.wifi_no_img);
        // The opening image's drawable must be an AnimationDrawable. REQ_OPEN_WIFI later replaces
        // it with a new one.
        mAnimator = (AnimationDrawable) mWifiOpening.getDrawable();

        int state = mWifiAdmin.checkState();
        // Setting the toggle here runs before setListener attaches its listener, so opening the
        // screen does not switch the radio.
        if (state != WifiManager.WIFI_STATE_UNKNOWN && state != WifiManager.WIFI_STATE_DISABLING && state != WifiManager.WIFI_STATE_DISABLED) {
            mTgbWifiSwitch.setChecked(true);
            isWifiOn = true;
            updateView();
            fl_title_layout.setVisibility(View.VISIBLE);
            rl_link_wifi_title.setVisibility(View.VISIBLE);
        } else {
            mTgbWifiSwitch.setChecked(false);
            isWifiOn = false;
            fl_title_layout.setVisibility(View.GONE);
            rl_link_wifi_title.setVisibility(View.GONE);
            updateView();
        }


        Util.setStatusBarColor(mActivity,rlHead,1,(int)mActivity.getResources().getDimension(R.dimen.status_bar_height));
        // The gift animation plays until the points mall is opened once and "to_poins_click" is
        // stored.
        if (SpUtil.getSp()!=null&&!SpUtil.getSp().getBoolean("to_poins_click", false)){
            mToPoinsAnimator = (AnimationDrawable) mToPoinsMall.getDrawable();
            mToPoinsAnimator.start();
        }

        // 8 × 60 × 60 × 1000 = 28,800,000 ms. A never-stored value of 0 makes the difference
        // larger than that, so the dot also shows on first use.
        if (System.currentTimeMillis() - SpUtil.getSp().getLong("red_point_first_open", 0) >= 8*60*60*1000) {
            iv_poins_tip.setVisibility(View.VISIBLE);
        }else if (SpUtil.getSp().getLong("red_point_first_open",0) == 0){
            iv_poins_tip.setVisibility(View.VISIBLE);
        }else {
            iv_poins_tip.setVisibility(View.GONE);
        }

        NotifyTask.getInstance(mActivity,LinkFragment.class.getSimpleName()).execute();

        getScrolData();
    }

    /**
     * Static, because the static header helpers use these fields. It must run before initWifiInfo,
     * checkResult or any mWifiHandler message, and it starts the check-state animation.
     */
    private static void initHeadView() {
        rlHead = (RelativeLayout) mRootView.findViewById(R.id.wifi_link_head);
        iv_link_head_bg = (ImageView) mRootView.findViewById(R.id.iv_link_head_bg);
        tv_connect_wifi_name = (TextView) mRootView.findViewById(R.id.tv_connect_wifi_name);// 已经连接上的WIFI的名称
        bt_connnect_satte = (Button) mRootView.findViewById(R.id.bt_connnect_satte);// 主button
        bt_connnect_satte_link_no_net = (Button) mRootView.findViewById(R.id.bt_connnect_satte_link_no_net);// 主button
        bt_connnect_satte_link_auth = (Button) mRootView.findViewById(R.id.bt_connnect_satte_link_auth);// 主button
        rl_link_wifi_title = (RelativeLayout) mRootView.findViewById(R.id.rl_link_wifi_title);// wifi链接上面的头部title
        list_item_img_wifitype = (ImageView) mRootView.findViewById(R.id.list_item_img_wifitype);// WiFi图标
        tv_no_conn_show = (TextView) mRootView.findViewById(R.id.tv_no_conn_show);// title未连接上的wifi上显示的文字
        tv_connect_sata = (TextView) mRootView.findViewById(R.id.tv_connect_sata);// title已经连接的文字
        tv_signal = (TextView) mRootView.findViewById(R.id.tv_signal);// 状态栏信号
        tv_speed = (TextView) mRootView.findViewById(R.id.tv_speed);// 状态栏速度
        tv_safe = (TextView) mRootView.findViewById(R.id.tv_safe);// 状态栏安全
        ll_test_info = (LinearLayout) mRootView.findViewById(R.id.ll_test_info);// 包着状态栏速度的ll
        link_head_connect_anim = (ImageView) mRootView.findViewById(R.id.link_head_connect_anim);// 头部的连接动画
        fl_title_layout = (FrameLayout) mRootView.findViewById(R.id.fl_title_layout);
        gpsView = mRootView.findViewById(R.id.rl_link_gps_title_gps);
        list_item_img_gps_levle = (ImageView) mRootView.findViewById(R.id.list_item_img_gps_levle);
        iv_signal_gps = (ImageView) mRootView.findViewById(R.id.iv_signal_gps);// gps的信号
        tv_signal_gps = (TextView) mRootView.findViewById(R.id.tv_signal_gps);// gps文字

        iv_check_state = (ImageView) mRootView.findViewById(R.id.iv_check_state);
        mAnimDrawable = (AnimationDrawable) iv_check_state.getBackground();
        mAnimDrawable.start();
        setHeadClickListerer();

        // Shows the GPS level in the header's no-connection area through these two views.
        mWifiAdmin.listerGPSLevel(mActivity, tv_no_conn_show, list_item_img_gps_levle);
    }

    private static void setHeadClickListerer() {
        list_item_img_wifitype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only with a settled connection, not during an attempt. A working link opens
                // the check screen. With no internet, the first sorted list entry is joined if the
                // adapter counts free networks: by saved configuration when one exists, otherwise
                // by connect. A needed login opens the browser.
                if ((WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting) {
                    if (linkStat == LINK_WIFI_OK){
                        Intent intent = new Intent(mActivity, CheckWifiActivity.class);
                        mActivity.startActivity(intent);
                        StatiesUtil.linkClickCheckWifi(mActivity);
                    }else {
                        if (linkStat == LINK_WIFI_NO_NET) {
                            // localList is sorted by dosort, so index 0 is the entry with the
                            // lowest weight.
                            if ((mAdapter.numFreeWifi > 0) && (localList!=null)
                                    && (localList.get(0)!=null)) {
                                isClickAuto = true;
                                StatiesUtil.switWifiAuthConnectCanConn(mActivity);
                                localList.get(0).connect_way = 203;
                                if (localList.get(0).localsaved < 0)
                                    mWifiAdmin.connect(localList.get(0));
                                else
                                    mWifiAdmin.connetionConfiguration(localList.get(0).ssid);
                                isConnecting = true;
                                WifiInfoMgr.connectWifi = localList.get(0);
                                WifiInfoMgr.connectWifi.isConnecting = true;
                                WifiInfoMgr.connectWifi.isConnectShare = false;// 连接的wifi非共享wifi类型
                                if (getmInstance() != null) {
                                    getmInstance().doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                                }
                            } else {
                                StatiesUtil.switWifiAuthConnectNoConn(mActivity);
                            }
                        } else if (linkStat == LINK_WIFI_AUTH_NEEDED) {
                            try {
                                StatiesUtil.userClickVerfication(mActivity);
                                Intent intent;
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://www.baidu.com"));
                                mActivity.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                PromptManager.showMyToast("Can't find any browser to verify the wifi.", mActivity);
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        // Registers on the event bus here, and only onDestroy unregisters, so replies still arrive
        // while the screen is paused.
        super.onResume();
        if (mAnimator != null)
            mAnimator.stop();
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }

        MobclickAgent.onPageStart("LinkFragment"); //统计页面
        FlurryAgent.onStartSession(mActivity, "YOUR_FLURRY_API_KEY");//flurry
        if (mHandler != null)
            mHandler.sendEmptyMessage(REFRESH_CONN);
        // Unchecking the toggle runs its listener, which closes Wi-Fi. An active hotspot therefore
        // leaves the screen in the Wi-Fi-off state.
        if (isWifiApEnabled()) {
            mTgbWifiSwitch.setChecked(false);
        }
        // 网络验证中时重新检测网络
        if (mActivity != null && tv_connect_sata != null &&
                mActivity.getResources().getString(R.string.wifi_state_verify_network).equals(tv_connect_sata.getText().toString())) {
            // If the header still shows the verifying text, the check runs again, so an
            // interrupted verification does not stay stuck.
            doCheckNetWork.execute();
        }
        // A return from the check-finish screen skips one refresh of the test info and then clears
        // the flag.
        if (!CheckWifiFinishActivity.isFromCheckFinish) {
            initTestInfo();
        }
        CheckWifiFinishActivity.isFromCheckFinish = false;

        initToPoinsMall();
        if (settFrag != null) {
            settFrag.onResume();
        }
        redPointTip();
    }

    private void initTestInfo() {
        // The test map holds the last test's values under fixed keys, plus an entry keyed by the
        // tested BSSID. Values are shown only when that key matches the current network. An
        // average that parses to 0 shows the no-speed text.
        if (WifiInfoMgr.connectWifi != null && CheckWifiFragment.testMap.containsKey(WifiInfoMgr.connectWifi.getBssid())) {
            tv_speed.setText(CheckWifiFragment.testMap.get("speed"));
            tv_safe.setText(CheckWifiFragment.testMap.get("safe"));
            iv_check_state.setVisibility(View.VISIBLE);
            iv_check_state.setBackgroundResource(R.drawable.check_finish1);
            if (Integer.valueOf(CheckWifiFragment.testMap.get("average")) != 0) {
                tv_connect_sata.setText(mActivity.getResources().getString(R.string.tested_safe_wifi));
            } else {
                tv_connect_sata.setText(mActivity.getResources().getString(R.string.text_check_speed_none));
            }
        } else {
            // Without a result for this network, the not-checked animation is restarted on the
            // state icon.
            if (mAnimDrawable != null) {
                iv_check_state.setBackgroundResource(R.drawable.iv_not_check_bg);
                mAnimDrawable = (AnimationDrawable) iv_check_state.getBackground();
                mAnimDrawable.start();
            }

        }
    }

    private void initToPoinsMall() {
        // 已点击过积分商城入口时，隐藏入口动画，显示静态礼物图标
        if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("to_poins_click", false) &&
                mToPoinsMall != null && iv_gift_static != null) {
            mToPoinsMall.setVisibility(View.INVISIBLE);
            iv_gift_static.setVisibility(View.VISIBLE);
        }
        //当上次点击停留时间大于8小时时再显示软件内红点提示
        if ((System.currentTimeMillis() - SpUtil.getSp().getLong("red_point_first_open", 0)) >= 28800000 && iv_poins_tip != null) {
            iv_poins_tip.setVisibility(View.VISIBLE);
        } else if (SpUtil.getSp().getLong("red_point_first_open", 0) == 0 && iv_poins_tip != null) {
            iv_poins_tip.setVisibility(View.VISIBLE);
        } else if (iv_poins_tip != null) {
            iv_poins_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Ends the analytics page and session opened in onResume.
        super.onPause();
        MobclickAgent.onPageEnd("LinkFragment");
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so it cannot update the header after the screen is gone.
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Unregistering a receiver that was never registered throws. This happens if the screen is
        // destroyed within 3 s, before the supplicant receiver is added, so the exception is
        // caught.
        try {
            mActivity.unregisterReceiver(suppReceivere);
            WiFiStateReceiver.unregister(mActivity);
            SpUtil.putBoolean("supp_is_register", false);
        } catch (Exception er) {
            er.printStackTrace();
        }
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    /**
     * Return whether Wi-Fi AP is enabled or disabled.
     *
     * @return true if Wi-Fi AP is enabled
     * @see #getWifiApState()
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hotspot state through the hidden getWifiApState method by reflection. Values above
     * 10 are moved down by 10, so 13 becomes 3 (ENABLED) and 11 becomes 1 (DISABLED). Any failure,
     * including a missing method or a value that is still above 4, gives WIFI_AP_STATE_FAILED.
     */
    private WIFI_AP_STATE getWifiApState() {
        WIFI_AP_STATE state;
        try {
            WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getMethod("getWifiApState");
            int rawState = ((Integer) method.invoke(wifi)).intValue();
            // 状态值大于10时减去10的偏移
            if (rawState > 10) {
                rawState = rawState - 10;
            }
            state = WIFI_AP_STATE.class.getEnumConstants()[rawState];
        } catch (Exception e) {
            e.printStackTrace();
            state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
        return state;
    }

    /**
     * A record that has finished connecting clears a leftover isConnecting. Details open only for
     * a settled Wi-Fi connection with internet and no disconnect in progress.
     */
    public void onClickHeadView() {
        //点击头部连接上的wifi picture到wifidetailinfo
        if ((WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting)
            isConnecting = false;

        if (!isConnecting && !isDisconnecting && (NetConnectedType == ConnectivityManager.TYPE_WIFI)
                && isNetWork && (WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting) {
            doShowWifiStateInfo(WifiInfoMgr.connectWifi);
        }
    }

    private void doShowWifiStateInfo(WifiInfoMgr.EnjoyWifiInfo wifiInfo) {
        // The entry is passed as a Serializable under "ItemWifiInfo", with isConnected true for
        // the details screen.
        Intent intent = new Intent(mActivity, WifiStateInfo.class);
        intent.putExtra("isConnected", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemWifiInfo", wifiInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * The declaration order is the index used by getWifiApState, so reordering these constants
     * changes how raw states map.
     */
    public static enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    /**
     * Starts a connection chosen from the list, in this order: the card-login SSID, types 0 and 1,
     * type 3, any saved network, type 9, types 5 and 6 with a password dialog, and type 8 with the
     * enterprise dialog. A saved type 6 network therefore reconnects from its configuration
     * without asking for a password.
     */
    public void doConnectWifi(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        timerCancel();

        is_password_wrong = false;//开始连接的时候设置成false
        isInputPassLink = false;
        isClickAuto = false;

        if (WifiInfoMgr.connectWifi != null) {
            // Remembers the previous BSSID. saveConnTimeAndDeleteWifi updates the connection
            // record only when the new BSSID differs.
            bssidContainer[0] = WifiInfoMgr.connectWifi.bssid;
        }

        if (itemWifiInfo != null && itemWifiInfo.ssid != null) {
            wifiName = itemWifiInfo.ssid;
        }

        if (itemWifiInfo.ssid.equals("@wifi.id")) {
            wifiCardInfo = null;
            if (cardInfoDao == null) {
                cardInfoDao = new CardInfoDaoImpl();
            }
            List<WiFiCardInfo> cardList = cardInfoDao.findAllCard();//查下我的卡
            //优先使用认证成功的卡
            if (!Utility.isNullOrEmpty(cardList)) {
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).getStatus() == Config.USING || cardList.get(i).getStatus() == Config.ALLOATED) {
                        wifiCardInfo = cardList.get(i);
                        break;
                    }
                }
            }
            // True only when cards exist and a usable one was found. Otherwise the user is asked
            // to get a card first.
            if (!Utility.isNullOrEmpty(cardList) && ((Utility.isNullOrEmpty(cardList)) || (wifiCardInfo != null))) {
                // The first time, the explanation dialog is shown and "no_tip" is set. The
                // dialog's own checkbox can set it back.
                if (SpUtil.getSp() != null && !SpUtil.getSp().getBoolean("no_tip", false)) {
                    //wifi.id的提示
                    SpUtil.putBoolean("no_tip", true);
                    showConnectWifiId(itemWifiInfo);
                } else {
                    mListView.smoothScrollToPosition(0, 0);
                    tv_speed.setText("N/A");
                    tv_safe.setText("N/A");
                    StatiesUtil.userConnectSavedWifi(mActivity);
                    setColorBlue();
                    isConnecting = true;
                    WifiInfoMgr.connectWifi = itemWifiInfo;
                    WifiInfoMgr.connectWifi.isConnecting = true;
                    WifiInfoMgr.connectWifi.isConnectShare = false;
                    WifiInfoMgr.connectWifi.connect_way = 204;
                    tv_connect_wifi_name.setText(wifiName);
                    mWifiAdmin.connectSpecificAP(WifiInfoMgr.connectWifi);
                    doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                }
            } else {
                //请先认证wifi帐号
                WifiStateUtil.showExchangeTip(mActivity);
            }
            StatiesUtil.clickWifiId(mActivity);
        } else if (itemWifiInfo.type == 1 || itemWifiInfo.type == 0) {
            mListView.smoothScrollToPosition(0, 0);
            tv_speed.setText("N/A");
            tv_safe.setText("N/A");
            StatiesUtil.userConnectFreeWifi(mActivity);
            setColorBlue();
            isConnecting = true;
            WifiInfoMgr.connectWifi = itemWifiInfo;
            WifiInfoMgr.connectWifi.isConnecting = true;
            WifiInfoMgr.connectWifi.connect_way = 201;
            tv_connect_wifi_name.setText(wifiName);
            mWifiAdmin.connect(WifiInfoMgr.connectWifi);
            doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
            StatiesUtil.linkWifiSharedCount(mActivity, WifiInfoMgr.connectWifi);
        } else if (itemWifiInfo.type == 3) {
            mListView.smoothScrollToPosition(0, 0);
            tv_speed.setText("N/A");
            tv_safe.setText("N/A");
            StatiesUtil.userConnectFreeWifi(mActivity);
            setColorBlue();
            isConnecting = true;
            WifiInfoMgr.connectWifi = itemWifiInfo;
            WifiInfoMgr.connectWifi.isConnecting = true;
            WifiInfoMgr.connectWifi.isConnectShare = false;
            WifiInfoMgr.connectWifi.connect_way = 204;
            mWifiAdmin.connectSpecificAP(WifiInfoMgr.connectWifi);
            tv_connect_wifi_name.setText(wifiName);
            doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
        } else if (itemWifiInfo.localsaved >= 0) { //曾经连接过
            mListView.smoothScrollToPosition(0, 0);
            tv_speed.setText("N/A");
            tv_safe.setText("N/A");
            StatiesUtil.userConnectSavedWifi(mActivity);
            setColorBlue();
            isConnecting = true;
            WifiInfoMgr.connectWifi = itemWifiInfo;
            WifiInfoMgr.connectWifi.isConnecting = true;
            WifiInfoMgr.connectWifi.isConnectShare = false;
            WifiInfoMgr.connectWifi.connect_way = 204;
            tv_connect_wifi_name.setText(wifiName);
            mWifiAdmin.connetionConfiguration(WifiInfoMgr.connectWifi.ssid);
            doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
        } else if (itemWifiInfo.type == 9) {
            mListView.smoothScrollToPosition(0, 0);
            tv_speed.setText("N/A");
            tv_safe.setText("N/A");
            StatiesUtil.userLinkVerficaWifi(mActivity);
            setColorBlue();
            isConnecting = true;
            WifiInfoMgr.connectWifi = itemWifiInfo;
            WifiInfoMgr.connectWifi.isConnecting = true;
            WifiInfoMgr.connectWifi.isConnectShare = false;
            WifiInfoMgr.connectWifi.connect_way = 204;
            tv_connect_wifi_name.setText(wifiName);
            mWifiAdmin.connectSpecificAP(WifiInfoMgr.connectWifi);
            doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
        } else if (itemWifiInfo.type == 5 || itemWifiInfo.type == 6) {//点后需要输入密码的wifi

            if (isAdded()) {
                StatiesUtil.showPassInputCount(mActivity);
                showPasswordInput(itemWifiInfo, mActivity);
            }
        } else if (itemWifiInfo.type == 8) {//企业wifi需要输入密码

            if (isAdded()) {
                showCompanyPasswordInput(itemWifiInfo);
            }

        }
    }

    private static void setColorBlue() {
        rl_link_wifi_title.setBackgroundResource(R.color.title_color_bg_blue_this);
        rlHead.setBackgroundResource(R.color.title_color_bg_blue_this);
        iv_link_head_bg.setBackgroundResource(R.color.title_color_bg_blue_this);
    }

    private void setListener() {
        mOpenWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotspot is turned off first. This button does not call openWifi itself.
                // REQ_OPEN_WIFI starts the animation, and 6 s later REQ_WIFI_OPENING checks the
                // toggle if isWifiSwitchOn is false. That change runs the toggle listener, which
                // opens Wi-Fi.
                if (isWifiApEnabled()) {
                    mWifiAdmin.setWifiApEnabled(false);
                }
                mHandler.sendEmptyMessage(REQ_OPEN_WIFI);
            }
        });

        rl_mine_message_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id_drawerlayout.openDrawer(Gravity.START);

                StatiesUtil.headMallSettings(mActivity);
            }
        });

        // WIFI开关
        mTgbWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { // 打开开关
                    if (isWifiApEnabled()) {
                        mWifiAdmin.setWifiApEnabled(false);
                        Logger.i("----->", "关闭WiFi热点");
                    }

                    // Turns off the hotspot, opens Wi-Fi and shows the opening animation at once.
                    mWifiAdmin.openWifi();
                    mHandler.sendEmptyMessage(REQ_OPEN_WIFI);
                    isWifiSwitchOn = true;

                    final long startTime = System.currentTimeMillis();
                    if (checkWifiTimer != null) {
                        checkWifiTimer.cancel();
                    }
                    StatiesUtil.wifiToogleOpen(mActivity);

                    checkWifiTimer = new Timer("Check wifi open");
                    checkWifiTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // Ticks come at about 0, 1, 2, 3 and 4 s, and each restarts a stopped
                            // animation. The tick near 5 s sees more than 4000 ms and cancels.
                            if ((System.currentTimeMillis() - startTime) > 4000) {
                                checkWifiTimer.cancel();
                            } else {
                                mHandler.sendEmptyMessage(OPEN_WIFI_ACTION);
                            }
                        }
                    }, 0, 1000);
                } else { // 关闭开关

                    // Turning off hides the header, closes the radio and clears connectWifi, so no
                    // stale connection is shown once Wi-Fi is on again.
                    fl_title_layout.setVisibility(View.GONE);
                    rl_link_wifi_title.setVisibility(View.GONE);

                    isWifiSwitchOn = false;
                    mWifiAdmin.closeWifi();
                    WifiInfoMgr.connectWifi = null;
                    if (mAnimator != null && mAnimator.isRunning()) {
                        mAnimator.stop();
                    }
                    mWifiOpening.setImageResource(R.drawable.enjoy_wifi_open_closed);
                    isWifiOn = false;
                    updateView();
                }

                StatiesUtil.wifiToogle(mActivity);
            }
        });

        mLinkMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuPopWindow();
            }
        });

        mToPoinsMall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap stops the gift animation for good. A visible red dot stores the
                // tap time, which starts a new 8-hour wait before the dot shows again.
                SpUtil.putBoolean("to_poins_click", true);
                if (mToPoinsAnimator != null && mToPoinsAnimator.isRunning()) {
                    mToPoinsAnimator.stop();
                    mToPoinsMall.clearAnimation();
                    mToPoinsMall.setVisibility(View.INVISIBLE);
                    iv_gift_static.setVisibility(View.VISIBLE);
                }

                if (iv_poins_tip.getVisibility() == View.VISIBLE) {
                    SpUtil.putLong("red_point_first_open", System.currentTimeMillis());
                    iv_poins_tip.setVisibility(View.GONE);
                }

                Intent mIntent = new Intent(mActivity, WebViewContainer.class);
                mIntent.putExtra("notify_url", "http://pointmall.example/index.php/pointmall/index");
                startActivity(mIntent);

                StatiesUtil.goToPointMall(mActivity);
            }
        });

        iv_gift_static.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_poins_tip.getVisibility() == View.VISIBLE) {
                    SpUtil.putLong("red_point_first_open", System.currentTimeMillis());
                    iv_poins_tip.setVisibility(View.GONE);
                }

                Intent mIntent = new Intent(getActivity(), WebViewContainer.class);
                mIntent.putExtra("notify_url", "http://pointmall.example/index.php/pointmall/index");
                startActivity(mIntent);

                StatiesUtil.goToPointMall(mActivity);
            }
        });

        // 下拉刷新, 可用做界面渲染
        mListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void updateUI() {
                /**
                 * 下拉刷新的
                 * 断开状态下连接
                 * 判断连接的wifi
                 */
                if (mWifiManager != null) {
                    // If the live SSID differs from the recorded one, the record is renamed and a
                    // new watch starts. The refresh then reloads operation info, rescans, loads
                    // the banner if none is loaded yet, and marks the request as a pull refresh.
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

                    int ipAddress = wifiInfo == null ? 0
                            : wifiInfo.getIpAddress();

                    if (!mWifiManager.isWifiEnabled() || ipAddress == 0) {
                        System.out.println("**** WIFI is off");
                    }

                    if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                        if (WifiInfoMgr.connectWifi != null) {
                            String name = wifiInfo.getSSID();
                            if (name.contains("\"")) {
                                name = name.substring(1, name.length() - 1);//去掉首尾双引号
                            }
                            if ((LinkFragment.getmInstance() != null) && (!WifiInfoMgr.connectWifi.ssid.equals(name))) {
                                WifiInfoMgr.connectWifi.ssid = name;
                                WifiInfoMgr.connectWifi.bssid = wifiInfo.getBSSID();
                                LinkFragment.getmInstance().doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                            }
                        }
                    }

                    doGetOperationInfo();

                    mHandler.sendEmptyMessage(REFRESH_CONN);

                    // 有网络需要加载推荐推送信息
                    if (GloableParams.HAS_NET_WORK && pushInfos == null) {
                        initPushInfo();
                    }

                    StatiesUtil.homeRefreshWifi(mActivity);
                    //标记是通过下拉刷新更新列表
                    isPullRefresh = true;
                }
            }

            @Override
            public void onUpdateStart() {
            }

            @Override
            public void updateBackground() {
            }
        });

        /**
         * 列表条目点击监听，点击WIFI发起连接
         */
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {
                        // 主动连接Wifi时
                        mHandler.removeCallbacks(runnable);
                        // Row 0 is the list header. Rows whose view type is not TYPE_ITEM, such as
                        // section headers, are ignored by the switch.
                        pos = pos - 1;//减去列表头
                        int type = mAdapter.getItemViewType(pos);

                        int index = 0;
                        switch (type) {
                            case WifiListViewAdapter.TYPE_ITEM:
                                isClick = 1;
                                isConnecting = true;

                                // Maps rows to localList indexes around the section rows. With 3
                                // free networks, rows 1–3 give indexes 0–2 and rows 5 and 6 give 3
                                // and 4. With no free networks every item row is reduced by 2.
                                // Out-of-range indexes are skipped.
                                if (mAdapter.getNumFreeWifi() == 0) {
                                    index = pos - 2;//没有免费wifi的情况
                                } else {
                                    if (pos < mAdapter.getNumFreeWifi() + 1) {//要包括推荐wifi这个条目
                                        index = pos - 1;
                                    } else {
                                        index = pos - 2;
                                    }
                                }

                                if ((localList != null) && (index < localList.size()) && (index >= 0)) {
                                    doConnectWifi(localList.get(index));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

	private static void uploadWifiScan() {
		// Sends only when the first entry has a non-zero latitude, so an upload without location
		// is never made.
		if (doUploadList != null && doUploadList.size() > 0
				&& doUploadList.get(0).latitude!=0) {
			HContext hContext = new HContext(mActivity,
					ReqEnum.UPLOAD_WIFI_ITEMS, "LinkFragment");
			hContext.setObj(doUploadList);
			WifiInfoMgr.shareWifiItems(hContext);
		}
	}

    public static void updateLoadWifiScan() {
        // Entries are added only when a location is known, with the global one taken first.
        // Without any location the list stays empty and uploadWifiScan sends nothing. Types use
        // the same upload codes as doGetVerifyWifiInfos.
        if (doUploadList != null) {
            doUploadList.clear();
        }

        if (localList != null) {

            if (localList.size() > 0) {
                for (int i = 0; i < localList.size(); i++) {
                    UpdateWifiInfo wifiInfo = new UpdateWifiInfo();
                    wifiInfo.bssid = localList.get(i).bssid;
                    wifiInfo.capabilities = localList.get(i).capabilities;
                    wifiInfo.frequency = localList.get(i).frequency;
                    wifiInfo.latitude = localList.get(i).latitude;
                    wifiInfo.longitude = localList.get(i).longitude;
                    wifiInfo.level = localList.get(i).level;
                    wifiInfo.ssid = localList.get(i).ssid;
                    wifiInfo.weight = localList.get(i).weight;
                    if (localList.get(i).type == 5 || localList.get(i).type == 6 || localList.get(i).type == 1 || localList.get(i).type == 0) {
                        wifiInfo.wifiType = 0;
                    } else if (localList.get(i).type == 8) {
                        wifiInfo.wifiType = 8;
                    } else if (localList.get(i).type == 9) {
                        wifiInfo.wifiType = 1;
                    } else {
                        wifiInfo.wifiType = 3;
                    }
                    Location location = MyLocationManager.getUserlocation(mActivity);
                    if (GloableParams.location != null) {
                        wifiInfo.setLatitude(GloableParams.location.getLatitude());
                        wifiInfo.setLongitude(GloableParams.location.getLongitude());
                        doUploadList.add(wifiInfo);
                    } else if (location != null) {
                        wifiInfo.setLatitude(location.getLatitude());
                        wifiInfo.setLongitude(location.getLongitude());

                        doUploadList.add(wifiInfo);
                    }
                }
            }
            uploadWifiScan();
        }
    }

    /**
     * Waits 3 s off the main thread, then handles the wrong password on the main thread.
     * Connections with no SSID are ignored. Synchronized so overlapping auth errors queue their
     * tasks in turn.
     */
    private synchronized void doDeleteWifi(final WifiInfo infoDel) {
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                if (infoDel == null) {
                    return;
                }
                String ssid = infoDel.getSSID();
                if (ssid == null) {
                    return;
                }

                Logger.i("TAG=====", "执行删除密码" + infoDel.getSSID());

                wrongPass(infoDel);

                if (WifiInfoMgr.connectWifi != null) {
                    // Queues action code 104 for the current network before the statistics call.
                    WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 104);
                }
                StatiesUtil.linkWrongPass(mActivity);
            }
        }.execute();
    }

    private void wrongPass(WifiInfo infoDel) {
        // Handles at most one entry. An entry matches when its ssid equals the unquoted SSID. It
        // also matches when the current connection's ssid equals the unquoted SSID, ignoring case.
        // In that case the current connection is used in place of the list entry.
        for (WifiInfoMgr.EnjoyWifiInfo enjoyWifiInfo: localList){
            String ssid = infoDel.getSSID().replace("\"", "");
            if (enjoyWifiInfo.ssid.equals(ssid) ||
                    (WifiInfoMgr.connectWifi != null && (WifiInfoMgr.connectWifi.ssid.equalsIgnoreCase(ssid)))) {
                if (WifiInfoMgr.connectWifi != null && (WifiInfoMgr.connectWifi.ssid.equalsIgnoreCase(ssid))) {
                    enjoyWifiInfo = WifiInfoMgr.connectWifi;
                }
                wrongPassExecute(enjoyWifiInfo);
                showWrongInput(enjoyWifiInfo);
                break;
            }
        }
    }

    /**
     * 密码错误时，删除服务器上的wifi节点或本地的wifi配置.
     * @param itemWifiInfo
     */
	private void wrongPassExecute(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
		// Nothing is deleted while the adapter is in back state. Types 0 and 1 are removed from
		// serverList and the server, and any type other than 0, 1 or 3 loses its saved
		// configuration. Type 6 loses its configuration, type 1 its server entry, and type 3 keeps
		// both.
		if(!mAdapter.getIsBackState()) {
			if(itemWifiInfo.type == 1 || itemWifiInfo.type == 0) {
				doDelServerWifiItem(itemWifiInfo);
			}
			if(itemWifiInfo.getType() != 1 && itemWifiInfo.getType() != 0 && itemWifiInfo.getType() != 3) {
				mWifiAdmin.delWifiConfiguration(itemWifiInfo);
			}
		}
    	
	}


	private static void initWifiInfo(final WifiInfoMgr.EnjoyWifiInfo wifiinfo) {
		// With no record or BSSID the header shows the no-connection state and linkStat becomes
		// LINK_WIFI_NONE.
		if (wifiinfo == null || wifiinfo.getBssid() ==null) {
			tv_connect_wifi_name.setVisibility(View.GONE);
			bt_connnect_satte.setVisibility(View.GONE);
			bt_connnect_satte_link_no_net.setVisibility(View.GONE);
			bt_connnect_satte_link_auth.setVisibility(View.GONE);
			tv_no_conn_show.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
			iv_check_state.setVisibility(View.INVISIBLE);
			tv_connect_sata.setVisibility(View.GONE);
			ll_test_info.setVisibility(View.GONE);

			linkStat = LINK_WIFI_NONE;
			setColorYellow();
			return;
		}

		if (tv_connect_wifi_name != null) {
			ll_test_info.setVisibility(View.VISIBLE);
			// While a login is needed, the header turns yellow only after the attempt ends, so
			// blue stays during connecting.
			if(GloableParams.isNetVerification) {
				if(!isConnecting) {
					setColorYellow();
				}
			} else {
				setColorBlue();
			}
			tv_connect_wifi_name.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setVisibility(View.VISIBLE);
			tv_no_conn_show.setVisibility(View.GONE);

			tv_connect_wifi_name.setText(wifiinfo.ssid);
			int imageId = WifiStateUtil
					.getHeadWifiLevel(mAdapter, wifiinfo.level);

			list_item_img_wifitype.setImageResource(imageId);
		}
	}

    private static void checkResult(WifiInfoMgr.EnjoyWifiInfo wifiInfo) {
	
		// The same empty handling as initWifiInfo, but without the colour or test-info row
		// changes. setLinkTitleState sets those afterwards.
		if (wifiInfo == null || wifiInfo.getBssid() ==null) {
			tv_connect_wifi_name.setVisibility(View.GONE);
			bt_connnect_satte.setVisibility(View.GONE);
			bt_connnect_satte_link_no_net.setVisibility(View.GONE);
			bt_connnect_satte_link_auth.setVisibility(View.GONE);
			tv_no_conn_show.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
			iv_check_state.setVisibility(View.INVISIBLE);
			tv_connect_sata.setVisibility(View.GONE);
			ll_test_info.setVisibility(View.GONE);
	
			linkStat = LINK_WIFI_NONE;
			setColorYellow();
			return;
		}
	
	
		if (tv_connect_wifi_name != null) {
			tv_connect_wifi_name.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setVisibility(View.VISIBLE);
			tv_no_conn_show.setVisibility(View.GONE);
			// 未知或十六进制的ssid不显示
			if (!wifiInfo.ssid.contains("unknown") && !wifiInfo.ssid.contains("0x")) {
				tv_connect_wifi_name.setText(wifiInfo.ssid);
			}
			int imageId = WifiStateUtil.getHeadWifiLevel(mAdapter, wifiInfo.level);
			list_item_img_wifitype.setImageResource(imageId);
		}
    }


    private void saveConnTimeAndDeleteWifi() {
		// Does nothing without a current record. Otherwise it refreshes the stored connection only
		// when the BSSID changed, sends each failed delete again with its BSSID, uploads the
		// connection history and inserts the current connection.
		if(WifiInfoMgr.connectWifi != null) {
			if(bssidContainer[0] != null && !bssidContainer[0].equals(WifiInfoMgr.connectWifi.bssid)) {
				UserInfoManager.updateCurrentConn(WifiInfoMgr.connectWifi);
			}
			if(failedDeleteBssids != null && failedDeleteBssids.size() > 0) {
				Iterator<String> iterator = failedDeleteBssids.iterator();
				while(iterator.hasNext()) {
					String bssid = iterator.next();
					HContext hContext = new HContext(getActivity(), ReqEnum.DEL_WIFI_ITEM, "LinkFragment");
					hContext.params.put("bssid", bssid);
					WifiInfoMgr.delEnjoyWifi(hContext);
				}
				failedDeleteBssids.clear();
			}
			UserInfoManager.uploadConnInfos(mActivity);
			UserInfoManager.insertCurrentConn(WifiInfoMgr.connectWifi);
		}
	}

	private void disConnectToUpdate() {
		// Scrolls to the top and shows localList again, so the header and list match after a drop.
		if(mListView != null) {
	        mListView.smoothScrollToPosition(0, 0);
		}
		
		if(mAdapter != null) {
			mAdapter.setDatas(localList);
			mAdapter.notifyDataSetChanged();
		}
		
 
        if (isDisconnecting) {
            isDisconnecting = false;
        }

        // The check is skipped while an attempt runs or the adapter is in back state. Otherwise,
        // if no network remains, the failure handler runs, clearing connectWifi and rescanning.
        if(isConnecting || mAdapter.getIsBackState()) {
        	return;
        }
        new WiFiAsyncTask() {
        	
        	boolean is_link;
			@Override
			protected void doInbackgroud() {
				is_link = PhoneStateUtil.isConnect(mActivity);
			}
			
			@Override
			protected void onPostExecute() {
				if(!is_link) {
					mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
				}
			}
		}.execute();

    	
    }

    /**
     * 
     * 连接wifi 密码验证 企业版
     * 
     * @param itemWifiInfo
     */
    private void showCompanyPasswordInput(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
    	// Enterprise networks take a username and password. The connect button colour and state
    	// follow PhoneStateUtil.checkInputLengthPass, called with 8. The watch starts before
    	// connect, so the 20-second limit covers the whole join.
    	isSeePw = true;
    	
        View viewDia = LayoutInflater.from(mActivity).inflate(
                R.layout.enjoy_wifi_company_wifi_input, null);
        final CustomEditText editWifiUserName = (CustomEditText) viewDia
                .findViewById(R.id.company_wifi_input_username);

        final CustomEditText editWifiPassword = (CustomEditText) viewDia.findViewById(R.id.company_wifi_input_password);
        TextView txtWifiName = (TextView) viewDia.findViewById(R.id.company_wifi_input_wifiname);
        editWifiUserName.setFocusable(true);
        editWifiPassword.setFocusable(true);
        txtWifiName.setText(itemWifiInfo.ssid);
        PromptManager.showDisMissDialog(mActivity, viewDia, editWifiPassword);
    	editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        PhoneStateUtil.showSoftKeyBoardDelay(mActivity.getApplicationContext(), editWifiUserName);

        Button btnConnect = (Button) viewDia
                .findViewById(R.id.company_wifi_input_connect);
        btnConnect.setTextColor(mActivity.getResources().getColor(R.color.enjoy_color_gray));
        PhoneStateUtil.checkInputLengthPass(mActivity, editWifiPassword, btnConnect, 8);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = editWifiUserName.getText().toString();
                String password = editWifiPassword.getText().toString();
                    // CheckRegister.checkPassWifi must accept the password. Otherwise only the
                    // empty-password toast is shown and nothing is connected.
                    if (username != null && password != null && CheckRegister.checkPassWifi(password)) {
                    PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
                            editWifiPassword);
                    mListView.smoothScrollToPosition(0, 0);
                    
                    setColorBlue();
                    tv_speed.setText("N/A");
                    tv_safe.setText("N/A");
                    
                    itemWifiInfo.password = password;
                    itemWifiInfo.username = username;
                    WifiInfoMgr.connectWifi = itemWifiInfo;
                    WifiInfoMgr.connectWifi.isConnecting = true;
                    WifiInfoMgr.connectWifi.connect_way = 202;
                    mAdapter.notifyDataSetChanged();
                    doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                    mWifiAdmin.connect(WifiInfoMgr.connectWifi);
                    isConnecting = true;
                    // The rescan is delayed 500 ms so it runs after connect has returned.
                    mHandler.sendEmptyMessageDelayed(REFRESH_CONN, 500);
                    PromptManager.closeAutoHideDialog();
                } else {
                    PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
                }
            }
        });
        
        
        RelativeLayout dissPop = (RelativeLayout)viewDia.findViewById(R.id.company_wifi_pop_dismiss);
        dissPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
						editWifiUserName);
				PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
						editWifiPassword);
				PromptManager.closeAutoHideDialog();
			}
		});
        editWifiPassword.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// The input type is changed without losing the cursor: the selection is moved back
				// to the end of the text.
				if(!isSeePw) {
					setDrawableRight(editWifiPassword, R.drawable.see_pw_yes);
					editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = true;
				} else {
					setDrawableRight(editWifiPassword, R.drawable.see_pw);
					editWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = false;
				}
			}
		});
    }

	/**
	 * 连接wifi 密码验证
	 * 
	 * @param itemWifiInfo
	 */
	public void showPasswordInput(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo,
			final Activity activity) {
		// isShare starts true, so sharing is on until the checkbox is tapped. The keyboard action
		// connects as well but, unlike the button, it does not set isInputPassLink, count the
		// share choice or finish the check screens, so its success is counted with the other
		// networks.
		isShare = true;
		isSeePw = true;
		View viewDia = LayoutInflater.from(activity).inflate(
				R.layout.enjoy_wifi_password_input, null);
		TextView txtWifiName = (TextView) viewDia
				.findViewById(R.id.password_input_wifiname);
		txtWifiName.setText(itemWifiInfo.ssid);
		final CustomEditText editWifiPassword = (CustomEditText) viewDia
				.findViewById(R.id.password_input_password);
		
		ll_input_pass_dialog = (LinearLayout) viewDia.findViewById(R.id.ll_input_pass_dialog);
		LinearLayout operation_share = (LinearLayout) viewDia.findViewById(R.id.operation_share);
		// An opaque black shadow is drawn around the card. The negative top margin equal to the
		// shadow offset pulls the card up by the shadow's size.
		ShadowProperty shadowProperty = new ShadowProperty()
										.setShadowColor(0xFF000000)
										.setShadowDy(DensityUtil.dip2px(activity, 1.0F))
										.setShadowRadius(DensityUtil.dip2px(activity, 8.0F));
		ShadowViewHelper.bindShadowHelper(shadowProperty,ll_input_pass_dialog);	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_input_pass_dialog.getLayoutParams();
		lp.topMargin = -shadowProperty.getShadowOffset();
		ll_input_pass_dialog.setLayoutParams(lp);
        editWifiPassword.setFocusable(true);
        editWifiPassword.setTypeface(Typeface.SANS_SERIF);
        PromptManager.showDisMissDialog(activity, viewDia, editWifiPassword);
		editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editWifiPassword.setTypeface(Typeface.SANS_SERIF);
		PhoneStateUtil.showSoftKeyBoardDelay(activity.getApplicationContext(),
				editWifiPassword);
		final ImageView checkBoxView = (ImageView) viewDia.findViewById(R.id.iv_share_check_box);
		checkBoxView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShare) {
					checkBoxView.setBackgroundResource(R.drawable.dialog_checkbox);
					isShare = false;
					//统计点击统计
					StatiesUtil.shareWifiIsNotSelectClick(activity);
				} else {
					checkBoxView.setBackgroundResource(R.drawable.dialog_checkbox_true);
					isShare = true;
					//统计点击统计
					StatiesUtil.shareWifiIsSelectClick(activity);
				}
			}
		});
		editWifiPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String password = editWifiPassword.getText().toString();
				if (password != null
						&& CheckRegister.checkPassWifi(password)) {
					PhoneStateUtil.hideSoftKeyBroad(activity
							.getApplicationContext(), editWifiPassword);
					mListView.smoothScrollToPosition(0, 0);
					
					itemWifiInfo.password = password;
					WifiInfoMgr.connectWifi = itemWifiInfo;
					WifiInfoMgr.connectWifi.isConnecting = true;
					WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
					// Removes the server entry with the same SSID and BSSID, so the typed password
					// is used instead of the stored one, and rescans.
					if(serverList != null && serverList.size() > 0) {
						for (int i = 0; i < serverList.size(); i++) {
							WifiInfoMgr.EnjoyWifiInfo serverWifi = serverList.get(i);
							if(serverWifi.ssid.equals(WifiInfoMgr.connectWifi.ssid)) {
								if(serverWifi.bssid.equals(WifiInfoMgr.connectWifi.bssid)) {
									serverList.remove(serverWifi);
									updateWifiInfoLocal();
								}
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
					WifiInfoMgr.connectWifi.connect_way = 202;
					mWifiAdmin.connect(WifiInfoMgr.connectWifi);
					isConnecting = true;
					PromptManager.closeAutoHideDialog();
				} else {
					PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
				}
				
				return false;
			}

		});
		// 输入完 密码 点击连接
		Button btnConnect = (Button) viewDia
				.findViewById(R.id.password_input_connect);
		// When opened from the check-finish screen, the share option is hidden and the button uses
		// the share label.
		if(CheckWifiFinishActivity.isFromCheckFinish) {
			operation_share.setVisibility(View.GONE);
			btnConnect.setText(R.string.check_finish_page_dia_share);
		}
		btnConnect.setTextColor(activity.getResources().getColor(R.color.enjoy_color_gray));
		PhoneStateUtil.checkInputLengthPass(activity, editWifiPassword, btnConnect, 8);
		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatiesUtil.itemInputPassToLinkClick(activity);
				String password = editWifiPassword.getText().toString();
				if (password != null
						&& CheckRegister.checkPassWifi(password)) {
					PhoneStateUtil.hideSoftKeyBroad(activity
							.getApplicationContext(), editWifiPassword);
					mListView.smoothScrollToPosition(0, 0);
					
					setColorBlue();
					
					tv_speed.setText("N/A");
					tv_safe.setText("N/A");
					
					
					itemWifiInfo.password = password;
					WifiInfoMgr.connectWifi = itemWifiInfo;
					WifiInfoMgr.connectWifi.isConnecting = true;
					WifiInfoMgr.connectWifi.connect_way = 202;
					WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
					isInputPassLink =true;
					if(isShare) {
						StatiesUtil.userShareCount(activity);
					} else {
						StatiesUtil.noShareCount(activity);
					}
					StatiesUtil.inputPassConnectClick(activity);
					
					if(serverList != null && serverList.size() > 0) {
						for (int i = 0; i < serverList.size(); i++) {
							WifiInfoMgr.EnjoyWifiInfo serverWifi = serverList.get(i);
							if(serverWifi.ssid.equals(WifiInfoMgr.connectWifi.ssid)) {
								if(serverWifi.bssid.equals(WifiInfoMgr.connectWifi.bssid)) {
									serverList.remove(serverList.get(i));
									updateWifiInfoLocal();
								}
							}
						}
					}
					mAdapter.notifyDataSetChanged();

					mWifiAdmin.connect(WifiInfoMgr.connectWifi);
					// If both check screens are open they are closed, so the user returns here to
					// follow the new connection.
					if(CheckWifiActivity.getmInstance()!=null&&CheckWifiFinishActivity.getmInstance()!=null) {
						CheckWifiActivity.getmInstance().finish();
						CheckWifiFinishActivity.getmInstance().finish();
						iv_check_state.setVisibility(View.INVISIBLE);
						StatiesUtil.showPassShareClickShare(mActivity);
					}
					isConnecting = true;
					doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);	
					PromptManager.closeAutoHideDialog();
				} else {
					PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
				}
			}
		});
		
		editWifiPassword.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				if(!isSeePw) {
					setDrawableRight(editWifiPassword, R.drawable.see_pw_yes);
					editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editWifiPassword.setTypeface(Typeface.SANS_SERIF);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = true;
				} else {
					setDrawableRight(editWifiPassword, R.drawable.see_pw);
					editWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editWifiPassword.setTypeface(Typeface.SANS_SERIF);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = false;
				}
			}
		});
		
		Button pass_input_cancle = (Button) viewDia.findViewById(R.id.pass_input_cancle);
		pass_input_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(activity, editWifiPassword);
				// Cancelling clears isShare so a later connection is not shared by mistake.
				isShare = false;
				PromptManager.closeAutoHideDialog();
			}
		});
	}

	private void setDrawableRight(final CustomEditText editWifiPassword, int image_drawable) {
		// Runs only while attached because it reads resources. Bounds must be set before
		// setCompoundDrawables, or the drawable is not drawn.
		if(isAdded()) {
		Drawable drawable = getResources().getDrawable(image_drawable);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editWifiPassword.setCompoundDrawables(null, null, drawable,
				null);
		}
	}
	private void timerCancel() {
		// 关闭定时器
		if (timer != null) {
			timer.cancel();
		}
	}

    private void cancleConnect() {
        // The back state is cleared before the failure message, so the failure path's cleanup and
        // rescan are not blocked.
        timerCancel();
        mAdapter.isBackState(false);
        mHandler.sendEmptyMessage(REQ_WIFI_CONNECT_FAILED);
    }
    private void showWrongInput(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        // Runs once per attempt. It shows a toast, reopens the password dialog for types 0, 1, 5
        // and 6, and removes the stored password keys. It sets iswrong_show so the failure toast
        // is skipped. The attempt is always cancelled and the list rescanned afterwards.
        if (itemWifiInfo != null) {
            if (!is_password_wrong) {
                PromptManager.showMyToast(R.string.pass_is_wrong, mActivity);
                if (itemWifiInfo.type == 1 || itemWifiInfo.type == 0) {
                    showPasswordInput(itemWifiInfo, mActivity);
                    delWifiPassword(itemWifiInfo);
                    iswrong_show = true;
                } else if (itemWifiInfo.type == 5 || itemWifiInfo.type == 6) {
                    iswrong_show = true;
                    showPasswordInput(itemWifiInfo, mActivity);
                    delWifiPassword(itemWifiInfo);
                }
                is_password_wrong = true;
            }
        }
        cancleConnect();
        updateWifiInfoLocal();
    }

    private void showConnectWifiId(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        // Confirming connects the card-login network in the same way as doConnectWifi does when a
        // card is available.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.connet_wifi_id_dialog, null);
        LinearLayout ll_connect_id_dialog = (LinearLayout) view.findViewById(R.id.ll_connect_id_dialog);
        Button btnCancel = (Button) view.findViewById(R.id.btn_connect_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_connect_confirm);
        final ImageView iv_no_tip_me = (ImageView) view.findViewById(R.id.iv_no_tip_me);
        ShadowProperty shadowProperty = new ShadowProperty()
                .setShadowColor(0xFF000000)
                .setShadowDy(DensityUtil.dip2px(mActivity, 1.0F))
                .setShadowRadius(DensityUtil.dip2px(mActivity, 8.0F));
        ShadowViewHelper.bindShadowHelper(shadowProperty, ll_connect_id_dialog);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_connect_id_dialog.getLayoutParams();
        lp.topMargin = -shadowProperty.getShadowOffset();
        ll_connect_id_dialog.setLayoutParams(lp);
        PromptManager.showDisMissDialog(mActivity, view, null);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptManager.closeAutoHideDialog();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.smoothScrollToPosition(0,0);
                tv_speed.setText("N/A");
                tv_safe.setText("N/A");
                StatiesUtil.userConnectSavedWifi(mActivity);
                LinkFragment.setColorBlue();
                isConnecting = true;
                WifiInfoMgr.connectWifi = itemWifiInfo;
                WifiInfoMgr.connectWifi.isConnecting = true;
                WifiInfoMgr.connectWifi.isConnectShare = false;
                WifiInfoMgr.connectWifi.connect_way = 204;
                tv_connect_wifi_name.setText(wifiName);
                mWifiAdmin.connectSpecificAP(WifiInfoMgr.connectWifi);
                doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                PromptManager.closeAutoHideDialog();
            }
        });
        iv_no_tip_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles "no_tip", which decides whether doConnectWifi shows this dialog again.
                if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("no_tip", false)) {
                    iv_no_tip_me.setBackgroundResource(R.drawable.dialog_checkbox);
                    SpUtil.putBoolean("no_tip", false);
                } else {
                    iv_no_tip_me.setBackgroundResource(R.drawable.dialog_checkbox_true);
                    SpUtil.putBoolean("no_tip", true);
                }
            }
        });
    }

    private boolean wifiNoScan(String bssid) {
        // Returns true when the BSSID is in the latest scan. The failure handler shows signal or
        // timeout hints only for networks still in range.
        mWifiAdmin.startScan(mActivity);
        List<ScanResult> tmpList = mWifiAdmin.getWifiList();
        if (tmpList != null && tmpList.size() != 0) {
            for (int i = 0; i < tmpList.size(); i++) {
                ScanResult sRes = tmpList.get(i);
                if (bssid != null && bssid.equals(sRes.BSSID)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public static void delWifiPassword(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        // When a value is stored under the BSSID key, that key and its ":time" and ":type"
        // companions are removed together.
        if (!SpUtil.getSp().getString(itemWifiInfo.bssid, "").equals("")) {
            SpUtil.remove(itemWifiInfo.bssid);
            SpUtil.remove(itemWifiInfo.bssid + ":time");
            SpUtil.remove(itemWifiInfo.bssid + ":type");
        }
    }

    private void setState() {
        // Any unclicked message sets "isShowed". The dot shows if a new version is flagged or
        // "isShowed" is true, and "isShowed" defaults to true when never stored.
        if (GloableParams.listMessage != null && GloableParams.listMessage.size() > 0) {
            for (com.jalvivio.enjoywifi.db.bean.Message message : GloableParams.listMessage) {
                if (message.getIs_click() == 0) {
                    SpUtil.putBoolean("isShowed", true);
                    break;
                }
            }
        }
        if (SpUtil.getSp() != null) {
            if (SpUtil.getSp().getBoolean("new_version", false)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
            } else if (SpUtil.getSp().getBoolean("isShowed", true)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
            } else {
                iv_mine_message_tip.setVisibility(View.GONE);
            }

        }
    }

    private void redPointTip() {
        if (GloableParams.listMessage != null && GloableParams.listMessage.size() > 0) {
            for (com.jalvivio.enjoywifi.db.bean.Message message : GloableParams.listMessage) {
                if (message.getIs_click() == 0) {
                    SpUtil.putBoolean("isShowed", true);
                    break;
                }
            }
        }
        // Returns before touching the view when the header is not built yet. The "isShowed" update
        // above still runs.
        if (iv_mine_message_tip == null) {
            return;
        }
        if (SpUtil.getSp() != null) {
            if (SpUtil.getSp().getBoolean("isShowed", true) || SpUtil.getSp().getBoolean("new_version", false)) {
                iv_mine_message_tip.setVisibility(View.VISIBLE);
                iv_mine_message_tip.setBackgroundResource(R.drawable.new_message_icon);
            } else {
                iv_mine_message_tip.setVisibility(View.GONE);
            }

        }
    }

    private void getScrolData() {
        // Requests the first 20 messages. The reply arrives as GET_MESSAGE_LIST.
        HContext hContext = new HContext(mActivity, ReqEnum.GET_MESSAGE_LIST, "LinkFragment");
        hContext.params.put("tag", "notPullRefresh");
        hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(mActivity));
        hContext.params.put("maxId", "1");
        hContext.params.put("count", "20");
        MessageInfoManager.getMessageList(hContext);
    }

    private void initDetaultmessage() {
        String str_mess_first_title = getResources().getString(R.string.message_first_use_title);
        String str_mess_first = getResources().getString(R.string.message_first_use);
        // Builds the welcome message with a fixed id and type and stores it in the list, the
        // detail cache and the database.
        com.jalvivio.enjoywifi.db.bean.Message message1 = new com.jalvivio.enjoywifi.db.bean.Message(101L, str_mess_first_title, System.currentTimeMillis(), PhoneStateUtil.getIMEI_OR_MAC(mActivity), 102);
        listMessage.add(message1);
        MessageDetail messageDetail1 = new MessageDetail(message1.getId(), message1.getTitle(), message1.getCreated_at(), message1.getImei(), message1.getType(), str_mess_first);
        CacheManager.dynamicCache.put(message1.getId() + "", messageDetail1);
        MessageInfoManager.insertMessage(messageDetail1);
    }

    private void doUploadCardStatus(WiFiCardInfo wiFiCardInfo) {
        HContext hContext = new HContext(mActivity, ReqEnum.UPLOAD_CARD_STATUS, "LinkFragment");
        hContext.params.put("card_id", wiFiCardInfo.getId() + "");
        hContext.params.put("status", wiFiCardInfo.getStatus() + "");
        UserInfoManager.uploadCardStatus(hContext);
    }

    /**
     * Fetches a fixed web page in the background. If the final URL equals the request, no portal
     * redirect happened and the card is already logged in. The remaining time is then restored,
     * from surplusSecond × 1000 (5400 gives 5,400,000 ms) or from the end time, and the network
     * check follows. A redirect starts the portal login instead.
     */
    private void doGetWifiIdData() {
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                redirectUrl = WiFiIdConnect.getRedirectUrl("http://www.baidu.com");
            }

            @Override
            protected void onPostExecute() {
                if (redirectUrl != null && redirectUrl.equals("http://www.baidu.com")) {
                    //当前已经是wifi id的账号登陆状态,计时开始
                    if (cardInfoDao == null)
                        cardInfoDao = new CardInfoDaoImpl();

                    List<WiFiCardInfo> cardList = cardInfoDao.findAllCard();
                    if (!Utility.isNullOrEmpty(cardList)) {
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).getStatus() == Config.USING || cardList.get(i).getStatus() == Config.ALLOATED) {
                                wifiCardInfo = cardList.get(i);
                                break;
                            }
                        }
                    }
                    long remaining = 0;
                    if (wifiCardInfo != null) {
                        if (wifiCardInfo.getSurplusSecond() != 0) {
                            remaining = wifiCardInfo.getSurplusSecond() * 1000L;
                        } else {
                            remaining = wifiCardInfo.getEndTime() - System.currentTimeMillis();
                        }

                        if (remaining > 0) {
                            tv_head_time_remaining.setVisibility(View.VISIBLE);
                            if (countTimer != null) {
                                countTimer.cancel();
                            }

                            countTimer = new CountDownTimer(remaining, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    String hms = TimeUtil.getHms(millisUntilFinished);
                                    tv_head_time_remaining.setText(hms);
                                }
                                @Override
                                public void onFinish() {

                                }
                            };
                            countTimer.start();

                            if (WifiInfoMgr.connectWifi != null) {
                                WifiInfoMgr.connectWifi.setStartTime(System.currentTimeMillis());
                            }
                        } else {
                            tv_head_time_remaining.setVisibility(View.GONE);
                        }
                    }
                    mHandler.sendEmptyMessage(REQ_CHECK_NETWORK);
                } else {
                    String referer = redirectUrl;
                    try {
                        // Extracts the portal URL and replaces spaces with '+'. One portal host
                        // name is rewritten to another. The login data request sends both the URL
                        // and the original referer.
                        redirectUrl = UrlUtils.getConnectionManagerUrl(redirectUrl);

                        if (redirectUrl.contains(" ")) {
                            redirectUrl = redirectUrl.replace(' ', '+');
                        }

                        if (redirectUrl.contains("welcome2.wifi.id"))
                            redirectUrl = redirectUrl.replace("welcome2.wifi.id", "welcome9.wifi.id");

                        HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_ID_DATA, "LinkFragment");
                        hContext.params.put("redirectUrl", redirectUrl);
                        hContext.params.put("referer", referer);
                        WiFiIdConnect.getWifiIdData(hContext);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the portal URL cannot be read, the normal network check runs instead.
                        mHandler.sendEmptyMessage(REQ_CHECK_NETWORK);
                    }
                }
            }
        }.execute();

    }

    private void doWIfiIdLogin(Data data, WiFiCardInfo wifiCardInfo, String releam, String prefix) {
        HContext hContext = new HContext(mActivity, ReqEnum.WIFI_ID_LOGIN, "LinkFragment");
        hContext.params.put("loginUrl", data.getSwitchUrl() + "");
        hContext.params.put("usernameKey", data.getUsername());
        hContext.params.put("passwordKey", data.getPassword());

        // The login name is prefix + account + realm, so prefix "p-", account "123" and realm
        // "@realm" give "p-123@realm". The stored card password is decrypted before it is sent.
        hContext.params.put("username", prefix + wifiCardInfo.getAccount() + releam);
        hContext.params.put("password", desPlus.decrypt(wifiCardInfo.getPassword()));

        WiFiIdConnect.wifiIdLogin(hContext);
        StatiesUtil.userCardToVerifyWifiId(mActivity);
    }

    private void doGetWifiCard(int page_num, int page_size) {
        HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_CARD, "LinkFragment");
        hContext.params.put("page_num", "" + page_num);
        hContext.params.put("page_size", "" + page_size);
        UserInfoManager.getWifiCard(hContext);
    }


    /**
     * Banner pager. Views removed in destroyItem are kept in mViewCache and reused by
     * instantiateItem, so only a few item views are ever inflated. Images are loaded later by
     * LoadAppInfoPager from the ImageView stored in CacheManager.imageCache.
     */
    class FindPagerAdapter extends PagerAdapter {

        List<PushInfo> list;
        private LinkedList<View> mViewCache = null;

        public FindPagerAdapter(List<PushInfo> list) {
            this.list = list;
            mViewCache = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            View contentView = (View) object;
            view.removeView(contentView);
            mViewCache.add(contentView);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ViewHolder holder;
            View item_view = null;
            final PushInfo pushInfo = list.get(position);
            // Inflates only when no removed view is waiting, otherwise reuses the oldest one with
            // its holder.
            if (mViewCache.size() == 0) {
                holder = new ViewHolder();
                item_view = View.inflate(mActivity, R.layout.push_app_item, null);
                holder.text_head = (TextView) item_view.findViewById(R.id.text_head);
                holder.text_head_to = (TextView) item_view.findViewById(R.id.text_head_to);
                holder.iv_image_bg = (ImageView) item_view.findViewById(R.id.iv_image_bg);
                holder.push_close = (LinearLayout) item_view.findViewById(R.id.push_close);
                holder.ll_push_bg = (LinearLayout) item_view.findViewById(R.id.ll_push_bg);
                item_view.setTag(holder);
            } else {
                item_view = mViewCache.removeFirst();
                holder = (ViewHolder) item_view.getTag();
            }

            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A banner whose URL equals a fixed marker value opens the points mall page.
                    // Other banners open their own URL in WebViewContainer.
                    if (pushInfo.getUrl().equals("http://pointsmall.com")) {
                        Intent mIntent = new Intent(getActivity(), WebViewContainer.class);
                        mIntent.putExtra("notify_url", "http://wifipage.vendor.example/index.php/pointmall/index");
                        startActivity(mIntent);
                        StatiesUtil.goToPointMall(mActivity);
                    } else {
                        Intent mIntent = new Intent(getActivity(), WebViewContainer.class);
                        mIntent.putExtra("notify_url", pushInfo.getUrl());
                        startActivity(mIntent);
                    }

                    StatiesUtil.bannerClickCount(MainActivity.getmInstance());
                }
            });
            holder.push_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing hides the pager, stops the flipping and sets is_show_banner false,
                    // so later push replies keep it hidden.
                    findvp.setVisibility(View.GONE);
                    is_show_banner = false;
                    mHandler.removeCallbacks(bannerFlipper);
                }
            });

            if (findvp.getVisibility() == View.VISIBLE) {
                holder.push_close.setVisibility(View.VISIBLE);
            } else {
                holder.push_close.setVisibility(View.GONE);
            }
            // Registers this page's ImageView under the push id so onPageScrolled can load the
            // picture into it.
            CacheManager.imageCache.put(pushInfo.getId(), holder.iv_image_bg);
            holder.text_head.setText(pushInfo.getTitle());
            holder.text_head_to.setText(pushInfo.getSubtitle());

            // A page with a picture URL gets no background, so the loaded image is visible. A page
            // without one gets the transparent item colour.
            if (pushInfo.getPicUrl() != null) {
                holder.ll_push_bg.setBackgroundDrawable(null);
            } else {
                if (isAdded())
                    holder.ll_push_bg.setBackgroundColor(mActivity.getResources().getColor(R.color.item_color_trans));
            }


            // -1 is MATCH_PARENT, so the page fills the pager.
            view.addView(item_view, -1, -1);
            return item_view;
        }
    }

    private class ViewHolder {

        public TextView text_head, text_head_to;
        public ImageView iv_image_bg;
        public LinearLayout push_close, ll_push_bg;
    }

	/***
	 * 连接成功验证网络处理器
	 */
	private static class MyHandler extends Handler {
		/**
		 * Holds the fragment weakly. Every message is dropped once the fragment has been
		 * collected.
		 */
		private WeakReference<LinkFragment> reference;

		public MyHandler(LinkFragment activity) {
			reference = new WeakReference<LinkFragment>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final LinkFragment activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// Closes any open popup or dialog before rescanning, so nothing stays over a
				// changed list.
				case REFRESH_CONN:
					PromptManager.closePopWindow();
					PromptManager.closeMyCustomDialog();
					activity.updateWifiInfoLocal();
					break;
				case VERIFY_WIFI_ID:
					// Acts only for an attempt that connected approved. Clearing isConnecting
					// makes a repeated message harmless.
					if (isConnecting) {
						isConnecting = false;
						is_password_wrong = false;
						activity.isUploadWifiInfo = true;
						if (WifiInfoMgr.connectWifi != null) {
							WifiInfoMgr.connectWifi.isConnecting = true;
							initWifiInfo(WifiInfoMgr.connectWifi);
						}
						activity.doGetWifiIdData();
					}
					break;
				case ENJOY_RATE_US:
					WifiStateUtil.initRateDialog(mActivity);
					break;
				case GET_BANNER_OPERATION_INFO:
					activity.initPushInfo();
					break;
				case CLEAR_CONNECT_ANIM:
					if (link_head_connect_anim != null) {
						link_head_connect_anim.setVisibility(View.GONE);
						link_head_connect_anim.clearAnimation();
					}
					break;
				case REQ_OPEN_WIFI:
					// Swaps in the opening animation and sets isWifiOn true at once. The
					// REQ_WIFI_OPENING message 6 s later settles the view.
					activity.mWifiOpening.setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.enjoy_wifi_animation_wifi_opening));
					activity.mAnimator = (AnimationDrawable) activity.mWifiOpening.getDrawable();
					activity.mAnimator.start();
					activity.mOpenWifi.setVisibility(View.INVISIBLE);
					this.sendEmptyMessageDelayed(REQ_WIFI_OPENING, 6000);
					isWifiOn = true;
					break;
				case OPEN_WIFI_ACTION:
					if (null != activity.mAnimator && !activity.mAnimator.isRunning())
						activity.mAnimator.start();
					break;
				case REQ_WIFI_OPENING:
					if (activity.mAnimator.isRunning()) {
						activity.mAnimator.stop();
						if (null != rl_link_wifi_title) {
							fl_title_layout.setVisibility(View.VISIBLE);
							rl_link_wifi_title.setVisibility(View.VISIBLE);
						}
					}
					// Checking the toggle while isWifiSwitchOn is false runs its listener, which
					// opens Wi-Fi.
					if (!isWifiSwitchOn) {
						activity.mTgbWifiSwitch.setChecked(true);
					}
					activity.mOpenWifi.setVisibility(View.VISIBLE);
					activity.updateView();
					activity.mHandler.sendEmptyMessage(REFRESH_CONN);
					break;
				case TO_CHECK_WIFI:
					Intent intent = new Intent(mActivity, CheckWifiActivity.class);
					mActivity.startActivity(intent);
					break;
				case REQ_WIFI_CONNECTED_SUCCESS:
					// Only a connection approved by connected is accepted. isConnecting is cleared
					// before the 3-second wait, because REQ_CHECK_NETWORK runs only while it is
					// false.
					if (isConnecting) {
						PromptManager.closeAutoHideDialog();
						activity.isUploadWifiInfo = true;
						if (WifiInfoMgr.connectWifi != null) {
							WifiInfoMgr.connectWifi.isConnecting = true;
							initWifiInfo(WifiInfoMgr.connectWifi);
						}
						isConnecting = false;
						PromptManager.closeTransParentDialog();
						this.sendEmptyMessageDelayed(REQ_CHECK_NETWORK, 3 * 1000);
					}
					break;
				case REQ_SHARE_WIFI_ITEMS:
					activity.doGetVerifyWifiInfos();
					break;
				case 665:
					this.postDelayed(activity.bannerFlipper, 3 * 1000);
					break;
				case networking:
					// msg.obj is the Boolean from NetworkService. Internet stops the polling and
					// runs VERIFICATION_IS_NET now and REQ_CHECK_NETWORK after 1 s. No internet
					// stops polling if mobile data works, or polls again in 5 s.
					boolean hasNet = (Boolean) msg.obj;
					if (hasNet) {
						hasNet = PhoneStateUtil.isWifiConnect(mActivity, hasNet);
					}
					if (hasNet) {
						activity.isNetWork = hasNet;
						this.sendEmptyMessage(VERIFICATION_IS_NET);
						this.sendEmptyMessageDelayed(REQ_CHECK_NETWORK, 1 * 1000);
						removeCallbacks(activity.runnable);
					} else {
						Logger.i("----->", "不能上网继续扫描！");
						boolean isGprs = PhoneStateUtil.isGprsWork(mActivity);
						if (isGprs) {
							removeCallbacks(activity.runnable);
						} else {
							this.postDelayed(activity.runnable, 5 * 1000);
						}
					}

					break;
				case REQ_WIFI_CONNECT_FAILED:// 链接失败
					// The animation stops for every failure. Disconnecting, toasts and action code
					// 101 happen only when an attempt was active.
					link_head_connect_anim.setVisibility(View.GONE);
					link_head_connect_anim.clearAnimation();
					if (isConnecting) {
						isConnecting = false;
						if (WifiInfoMgr.connectWifi != null) {
							mWifiAdmin.disConnectionWifi(WifiInfoMgr.connectWifi);
							int level = mAdapter.getPecent(WifiInfoMgr.connectWifi.level);
							if (WifiInfoMgr.connectWifi.ssid.equals("@wifi.id")) {
								WifiStateUtil.showConnectWifiIdFailed(mActivity);
								StatiesUtil.connectWifiIdTimeOut(mActivity);
							} else if (activity.wifiNoScan(WifiInfoMgr.connectWifi.bssid)) {
								// The level is a percentage from the adapter. At 25%, a network
								// still in range shows the weak-signal toast. Above 30%, a timeout
								// shows the too-many-connections toast. Neither shows after a
								// wrong-password prompt.
								if ((level <= 30) && !activity.iswrong_show) {
									PromptManager.showMyToast(mActivity.getResources().getString(R.string.level_too_weak),
											mActivity);
								} else if (is_time_out && !activity.iswrong_show) {
									PromptManager.showMyToast(mActivity.getResources().getString(R.string.connection_too_much),
											mActivity);
								}
							}
							is_time_out = false;
							activity.iswrong_show = false;
							WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 101);
						}
						WifiInfoMgr.connectWifi = null;
						PromptManager.closeTransParentDialog();
					}
					// connectWifi is cleared even without an active attempt, so a drop detected by
					// disConnectToUpdate also clears the record before the rescan.
					WifiInfoMgr.connectWifi = null;
					this.sendEmptyMessage(REFRESH_CONN);
					if (isShare) {
						StatiesUtil.inputConnectFailedShare(mActivity);
					} else {
						if (activity.isInputPassLink) {
							activity.isInputPassLink = false;
							StatiesUtil.inputConnectFailedNoShare(mActivity);
						} else {
							if (WifiInfoMgr.connectWifi != null) {
								if (WifiInfoMgr.connectWifi.type == 1 || WifiInfoMgr.connectWifi.type == 0) {
									// 保存密码链接失败
									StatiesUtil.linkFailedPassHasKey(mActivity);
								} else {
									if (WifiInfoMgr.connectWifi.localsaved > 0) {
										StatiesUtil.linkFailedLocalSaved(mActivity);
									}
								}
							}
						}
					}

					break;
				case REQ_CHECK_NETWORK:
					if (!isConnecting) {
						doCheckNetWork.execute();
					}
					break;
				case REQ_ENJOY_WIFI_GET_INFO:
					doJoinWifiItem();
					doGetWifiDetail();
					break;
				case VERIFICATION_IS_NET:
					// Reached once the portal login lets traffic through. The link counts as
					// working, the title is redrawn, and success is announced after 2 s.
					if (WifiInfoMgr.connectWifi != null) {
						WifiInfoMgr.connectWifi.isConnecting = false;
					}
					mAdapter.notifyDataSetChanged();
					activity.mHandler.sendEmptyMessageDelayed(LINK_WIFI_SUCCESS, 2 * 1000);
					linkStat = LINK_WIFI_OK;
					activity.setLinkTitleState(activity.isNetWork, GloableParams.isNetVerification);
					StatiesUtil.userLinkPublicWifiVerficationSuccess(mActivity);
					break;
				case LINK_WIFI_SUCCESS:
					// Normally closes the progress dialog. Right after a share is started it
					// leaves the dialog for the share reply and resets shareState.
					if (!shareState) {
						PromptManager.closeTransParentDialog();
					} else {
						shareState = false;
					}
					if (popMenu != null) {
						popMenu.dismiss();
					}
					mWifiHandler.sendEmptyMessage(WIFI_INTERNET_CONNETED);
					mAdapter.notifyDataSetChanged();
					GloableParams.isConnection = true;
					// Uploading waits 3 s after the header shows the connection.
					if (activity.isUploadWifiInfo) {
						activity.mHandler.sendEmptyMessageDelayed(REQ_SHARE_WIFI_ITEMS, 3 * 1000);
					}
					break;
				case DISCONNECTED_TO_UPDATE:
					activity.disConnectToUpdate();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	private class LoadAppInfoPager implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if ((CacheManager.imageCache != null) && (CacheManager.imageCache.size() > 0)) {
				if ((pushInfos != null) && (pushInfos.size() > 0)) {

					PushInfo pushInfo = pushInfos.get(position);
					ImageView imageView = CacheManager.imageCache.get(pushInfo.getId());
					String picUrl = pushInfo.getPicUrl();
					if (!picUrl.contains("http://")) {
						if (!picUrl.equals("")) {
							picUrl = "http://" + picUrl;
						}
					}
					GloableParams.imageloader.displayImage(picUrl, imageView, GloableParams.cacheoption,
							new AnimateFirstDisplayListener());
				}
			}
		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	public class WifiSupplicantStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs a readable form of the supplicant state and any authentication error.
			// Screen state is not changed here. The state comes from the live WifiManager
			// connection, not from the intent.
			if (intent.getAction().endsWith(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				WifiInfo info = null;
				if (mWifiManager != null) {
					info = mWifiManager.getConnectionInfo();
				}
				if (info != null) {
					SupplicantState state = info.getSupplicantState();
					String stateText = "";
					if (state == SupplicantState.ASSOCIATED) {
						stateText = "正在连接...";
					} else if (state.toString().equals("AUTHENTICATING")) {
						stateText = "正在验证";
					} else if (state == SupplicantState.ASSOCIATING) {
						stateText = "正在连接1...";
					} else if (state == SupplicantState.COMPLETED) {
						stateText = info != null ? "正在获取ip地址" + info.getSSID() : "";
					} else if (state == SupplicantState.DISCONNECTED) {
						stateText = info != null ? "已断开1" + info.getSSID() : "";
					} else if (state == SupplicantState.DORMANT) {
						stateText = "暂停活动";
					} else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
						WifiInfo infoDel = mWifiManager.getConnectionInfo();
						stateText = infoDel != null ? "正在连接2..." + infoDel.getSSID() : "";
					} else if (state == SupplicantState.GROUP_HANDSHAKE) {
						stateText = "正在连接3...";
					} else if (state == SupplicantState.INACTIVE) {
						stateText = "已断开2";
					} else if (state == SupplicantState.INVALID) {
						stateText = "无效";
					} else if (state == SupplicantState.SCANNING) {
						stateText = "正在扫描...";
					} else if (state == SupplicantState.UNINITIALIZED) {
						stateText = "未初始化";
					} else {
						stateText = "unkown";
					}
					Logger.i("TAG=====", stateText);
					// ERROR_AUTHENTICATING is only logged here. authError, from the state
					// receiver, handles wrong passwords.
					int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
					if (error == WifiManager.ERROR_AUTHENTICATING) {
						if (info != null) {
							Logger.i("TAG=====", "错误密码" + info.getSSID());
						}
					}
				}
			}
		}

	}

}
