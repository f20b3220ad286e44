package com.jalvivio.enjoywifi.function.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.jalvivio.enjoywifi.view.widget.MyDrawerLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

/**
 * Main Wi-Fi screen. It receives connection progress through WiFiConnCallBack and shows each stage
 * in the header through mWifiHandler.
 */
public class LinkFragment extends BaseFragment implements WiFiConnCallBack{
	public final static String TAG = "LinkFragment";
	private static LinkFragment mInstance;
	private static View mRootView;

	public static Activity mActivity;
	private static ConnectivityManager cm;



	private static final int WIFI_GET_IP = 412;
	private static final int WIFI_SUCCESSFUL_CONNECTION = 413;
	private static final int WIFI_VERIFY_NETWORK = 414;
	private static final int WIFI_INTERNET_CONNETED = 415;

	private static final int REQ_OPEN_WIFI = 300;
	private static final int REQ_WIFI_OPENING = 400;
	private static final int TO_CHECK_WIFI = 410;


	private static final int REQ_CHECK_NETWORK = 800;
	private static final int REQ_ENJOY_WIFI_GET_INFO = 810;
	private static final int REQ_WIFI_CONNECTED_SUCCESS = 600;
	private static final int REQ_WIFI_CONNECTED_TIMEOUT = 700;
	private static final int VERIFY_WIFI_ID = 220;
	/**
	 * This shares the value 410 with TO_CHECK_WIFI. A TO_CHECK_WIFI message sent to mWifiHandler
	 * is therefore handled by the WIFI_CONNECTING case, and changing either value separates the
	 * two.
	 */
	private static final int WIFI_CONNECTING = 410;
	private static final int CLEAR_CONNECT_ANIM = 230;
	private static final int REQ_SHARE_WIFI_ITEMS = 610;

	public static final int BACKGROUND_DEGREE = 160;

	private static final int LINK_WIFI_SUCCESS = 910;
	private static final int ENJOY_RATE_US = 222;
	private static final int GET_BANNER_OPERATION_INFO = 223;
	private static final int REFRESH_CONN = 100;
	private static final int OPEN_WIFI_ACTION = 350;

	private static final int VERIFICATION_IS_NET = 905;//判断是否有网
	private static final int DISCONNECTED_TO_UPDATE = 1000;
	public static  int isClick = 0;
	public static  int upload_num = 0;

	private ToggleButton mTgbWifiSwitch;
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
	private static Animation linkAnimation;
	private static AnimationDrawable mAnimDrawable;
	public static LinearLayout mLinkMenu; 
	public static PullToRefreshListView mListView;
	public static MyDrawerLayout id_drawerlayout;

	private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	private static List<UpdateWifiInfo> uploadList = new ArrayList<UpdateWifiInfo>();
	private static List<UpdateWifiInfo> doUploadList = new ArrayList<UpdateWifiInfo>();
	private static List<WifiInfoMgr.EnjoyWifiInfo> serverList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	private static List<WifiInfoMgr.EnjoyWifiInfo> serverTestList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	private static List<WifiInfoMgr.EnjoyWifiInfo> verificationList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	public static WifiManager mWifiManager;
	public static WifiListViewAdapter mAdapter = null;
	private static WifiAdmin mWifiAdmin;
	private static boolean isWifiOn = false;
	public static boolean isShare = false;
	public static boolean isConnecting = false;
	public static boolean isDisconnecting = false;
	public static int freeWifi = 0;
	public static int passwordWifi = 0;
	public static int freeWifiNotEss = 0;
	private static final int networking = 666;
	private static WiFiAsyncTask doCheckNetWork = null;
	protected static WiFiAsyncTask doGetLocation = null;
	private static boolean isClickAuto;
	public static String[] bssidContainer = new String[1];
	private static PopupWindow popMenu = null;
	public static boolean isWifiSwitchOn = false;

	public static RelativeLayout rlHead = null;
	public static boolean shareState = false;
	public static  boolean is_password_wrong = false;
	public static boolean is_show_banner = true;
	private boolean isPullRefresh;
	public static List<com.jalvivio.enjoywifi.db.bean.Message> listMessage = new ArrayList<com.jalvivio.enjoywifi.db.bean.Message>();
	public static boolean is_time_out = false;

	private static int LINK_WIFI_OK = 1;
	private static int LINK_WIFI_NO_NET = 2;
	private static int LINK_WIFI_AUTH_NEEDED = 3;
	private static int LINK_WIFI_NONE = 4;
	private static String linkResult;

	static DesPlus desPlus = new DesPlus();

	/**
	 * 刷新顶部连接状态
	 */
	public static Handler mWifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, before the switch. Names containing "unknown" or "0x" are
			// placeholder values with no readable SSID, so they are skipped. The double quotes
			// getSSID puts around UTF-8 names are dropped.
			if (mWifiManager != null && tv_connect_wifi_name != null) {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().contains("unknown")
						&& !wifiInfo.getSSID().contains("0x")) {
					tv_connect_wifi_name.setText(wifiInfo.getSSID().replace("\"", ""));
				}
			}
			switch (msg.what) {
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
			// Marks the link as working but leaves the status text and the connect button as the
			// earlier state left them.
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

	private int NetConnectedType;
	public CardInfoDao cardInfoDao;
	private String change;
	private CountDownTimer countTimer;
	ViewPager findvp;
	private ImageView high_version_circle_bg;
	private boolean isInputPassLink;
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
	private double dis = -1.0;
	private BroadcastReceiver suppReceivere = new WifiSupplicantStatReceiver();
	private boolean isNetWork = true;
	private boolean isorder = true;
	private int vpsize = 5;
	public boolean is_disconnect = true;

	/**
	 * 轮播页来回翻动
	 */
	Runnable runnables = new Runnable() {
		@Override
		public void run() {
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
	private boolean isUploadWifiInfo = false;
	HashSet<String> hashSet = new HashSet<String>();
	Timer checkWifiTimer = null;



	public static LinkFragment getmInstance() {
		return mInstance;
	}


	private void updateView(){
		// While Wi-Fi is on, the wait-for-Wi-Fi timer is cancelled. While it is off, the opening
		// animation is stopped and the switch is forced off to match.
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


	private static String wifiName; 

	private static int linkStat;


	private static RelativeLayout rl_link_wifi_title;
	private static TextView tv_connect_sata,tv_connect_wifi_name;
	private static FrameLayout fl_title_layout;

	private static ImageView iv_link_head_bg,link_head_connect_anim;

	/**
	 * Starts the header's checking animation and watches for up to 20 seconds for ssid to become
	 * the connected Wi-Fi network.
	 */
	public void doStartCheckWifi(final  String ssid) {
		setColorBlue();
		mWifiHandler.sendEmptyMessage(TO_CHECK_WIFI);
		tv_head_time_remaining.setVisibility(View.GONE);
		iv_check_state.setVisibility(View.GONE);
		link_head_connect_anim.setVisibility(View.VISIBLE);
		link_head_connect_anim.startAnimation(linkAnimation);
		is_password_wrong = false;

		final long startTime = System.currentTimeMillis();
		// Cancels any poll left from an earlier call, so two timers never report on the same
		// attempt.
		if (timer != null){
			timer.cancel();
		}
		timer = new Timer("check wifi connect state");
		// Polls at once and then every 1000 ms on a Timer thread, leaving view changes to
		// mHandler. After 20000 ms without a match, about 20 polls, the timeout message is sent
		// once and polling stops.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				boolean connected = false;
				// The SSID is compared only while the connected network type is 1. Any other type
				// counts as not yet connected.
				if (1 == PhoneStateUtil.getNetConnectedType(mActivity)) {
					connected = mWifiAdmin.isConnect(ssid);
				}
				if (connected) {
					mHandler.sendEmptyMessage(CLEAR_CONNECT_ANIM);
					timer.cancel();
				} else if (System.currentTimeMillis() - startTime > 20000) {
					is_time_out = true;
					mHandler.sendEmptyMessage(REQ_WIFI_CONNECTED_TIMEOUT);
					timer.cancel();
				}
			}
		}, 0, 1000);
	}
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the root of drawer_layout are not
		// applied; the lint warning is suppressed for this.
		mRootView = inflater.inflate(R.layout.drawer_layout, null);
		mActivity=getActivity();
		// The instance and most views live in static fields, so getmInstance and the static
		// handlers always act on the most recently created view.
		mInstance = this;

		mWifiAdmin = new WifiAdmin(mActivity);
		GloableParams.imei = PhoneStateUtil.getIMEI_OR_MAC(mActivity);

		initView();
		initSlidlayout();
		findvp=(ViewPager) mRootView.findViewById(R.id.find_vp);
		findvp.setOnPageChangeListener(new LoadAppInfoPager());
		GloableParams.mAcitvity=mActivity;
		 // A pending "set_language" value is cleared once it has been read here.
		 change = SpUtil.getSp().getString("set_language", "");
		if(change!=null&&!change.equals("")){
			 SpUtil.putString("set_language",  "");
		}
		Util.getSbarHeight(mActivity);  
		doGetOperationInfo();
		initData();
		initPushInfo();
		setListener();
		// The page carousel first moves 5 s after the view is created.
		mHandler.postDelayed(runnables, 5000);
		if (WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.bssid != null) { // 两种情况:1.连接上了 2.正在连接
			// Flags the existing or pending connection as being checked before the network check
			// runs.
			WifiInfoMgr.connectWifi.connect_way = 203;
			WifiInfoMgr.connectWifi.isConnecting = true;
			mHandler.sendEmptyMessage(REQ_CHECK_NETWORK);
		}
		// The rate prompt is scheduled 1 s after creation.
		mHandler.sendEmptyMessageDelayed(ENJOY_RATE_US,1000);
		return mRootView;
	}




	private Location li = null;
	private Location last = null;
	private Handler mHandler = new MyHandler(this);
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The result comes back to mHandler with the message code networking (666).
			NetworkService.getNetworkService(mActivity).getNetwor(mHandler, networking);
		}
	};
	boolean iswrong_show = false;

	private void initSlidlayout() {
		id_drawerlayout = (MyDrawerLayout) mRootView
				.findViewById(R.id.id_drawerlayout);
		settFrag = new SettingFragment();
		settFrag.setViewStat(mRootView);
		// SettingFragment is not shown as its own page here. Its onResume and onPause follow the
		// drawer opening and closing, and every opening also runs a version check.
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
		// Each new connection attempt sets this flag back to true.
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
		mWifiHandler.sendEmptyMessage(WIFI_VERIFY_NETWORK); // 验证网络
		if(fl_title_layout != null)
			fl_title_layout.setVisibility(View.VISIBLE);
		if(link_head_connect_anim != null) {
			link_head_connect_anim.setVisibility(View.GONE);
			link_head_connect_anim.clearAnimation();
		}
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String name = wifiInfo.getSSID();
		// getSSID quotes UTF-8 names, so "\"Home\"" becomes "Home". The first and last characters
		// are removed whenever any quote appears.
		if(name.contains("\"")){
			name = name.substring(1, name.length() - 1);
		}

		// The network just joined is the one this screen was tracking in connectWifi.
		if(WifiInfoMgr.connectWifi != null && name.equals(WifiInfoMgr.connectWifi.ssid)) {
			timerCancel();
			isConnecting = true;
			// "@wifi.id" goes through its own verification step, posted 200 ms later. Every other
			// SSID is reported connected at once.
			if (WifiInfoMgr.connectWifi.ssid.equals("@wifi.id")){ // Wifi.id认证
				mHandler.sendEmptyMessageDelayed(VERIFY_WIFI_ID, 200);
				StatiesUtil.connectWifiIdSuccess(mActivity);
 			} else {                                               // 普通Wifi认证
 				mHandler.sendEmptyMessage(REQ_WIFI_CONNECTED_SUCCESS);
			}
			if (mWifiAdmin != null && WifiInfoMgr.connectWifi != null) {
				WifiInfoMgr.connectWifi.localsaved = mWifiAdmin.getNetWordId();
			}
		} else {
			// The device joined a network other than the tracked one, so a new record is built
			// from its BSSID and the scan results.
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
			// With no scan results the method returns here. connectWifi then stays as it was, and
			// the save and REFRESH_CONN steps below are skipped.
			if (tmpList == null || tmpList.size() == 0) {
				return;
			}
			// There is no break, so the last scan entry with this BSSID wins. If none matches,
			// type, level, capabilities and frequency keep their defaults.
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
			// Replaces the network id taken in the scan loop with the one WifiAdmin reports.
			WifiInfoMgr.connectWifi.localsaved = mWifiAdmin.getNetWordId();
			mHandler.sendEmptyMessage(REQ_WIFI_CONNECTED_SUCCESS);
			PromptManager.closeAutoHideDialog();
			PromptManager.closeTransParentDialog();
			isUploadWifiInfo = true;

			if(WifiInfoMgr.connectWifi != null) {
				WifiInfoMgr.connectWifi.isConnecting = true;
				initWifiInfo(WifiInfoMgr.connectWifi);
			}
			doCheckNetWork.execute(); // 验证网络
		}

		// Reached from the matching branch, and from the other branch only once scan results
		// exist.
		saveConnTimeAndDeleteWifi();
		mHandler.sendEmptyMessage(REFRESH_CONN);
		Logger.i("------>","连上Wifi");
	}


	@Override
	public void disConnecting() {
		Logger.i("------>","正在断开连接");
	}

}
