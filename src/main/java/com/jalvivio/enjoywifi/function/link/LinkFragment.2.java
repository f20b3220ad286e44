package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.function.map.GoogleMapActivity;
import com.jalvivio.enjoywifi.function.mine.FeedbackActivity;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckNetRefreshTimer;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.TimeUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.jalvivio.enjoywifi.view.widget.DisclaimersActivity;
import com.facebook.internal.Utility;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack{
	
	private static TextView tv_signal;
	private Location li = null;
	private Location last = null;
	/**
	 * -1 means no distance has been measured yet.
	 */
	private double dis = -1;
	private static LinkFragment mInstance;
	public static WifiListViewAdapter mAdapter = null;
	private static boolean isWifiOn= false;
	public static  boolean  isShare = false;
	public  static boolean isConnecting = false;
	public static boolean isDisconnecting = false;
	private int NetConnectedType;
	public static int freeWifi = 0;
	public static int passwordWifi = 0;
	public static int freeWifiNotEss=0;
	/**网络是否可以访问
	 * true：正常  false：弱网或者网络不可访问
	 * */
	private boolean isNetWork=true;

	private static WiFiAsyncTask  doCheckNetWork=null;
	protected static WiFiAsyncTask  doGetLocation=null;
	
	WiFiAsyncTask task;
	/**网络验证监听*/
	private BroadcastReceiver suppReceivere=new WifiSupplicantStatReceiver();
	
	public  boolean is_disconnect=true;
	private ToggleButton mTgbWifiSwitch;
	private TextView tv_head_time_remaining;
	private static TextView tv_connect_sata;
	private static ImageView iv_link_head_bg;
	private static ImageView link_head_connect_anim;
	
	private  static ImageView iv_check_state;
	private static ImageView list_item_img_wifitype;
	public static Activity mActivity; //本Activity所依附的MainActivity的实例
	public static WifiManager mWifiManager;
	public static RelativeLayout rlHead = null;
	private static boolean isClickAuto;
	/**验证结果*/
	private static String linkResult;
	private static int linkStat;
	public static LinearLayout mLinkMenu;
	private static int LINK_WIFI_OK = 1;
	private static int LINK_WIFI_NO_NET = 2;
	private static int LINK_WIFI_AUTH_NEEDED = 3;	
	private static PopupWindow popMenu = null;
	private boolean isInputPassLink;

	private static List<WifiInfoMgr.EnjoyWifiInfo> verificationList=new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
	public static boolean shareState=false;

	/**
	 * 初始化广播接收器
	 */
	private void initData(){
		isConnecting = false;
		isDisconnecting = false;
		isNetWork=true;
		// -2 is the starting value, before any connection type is known.
		NetConnectedType =-2;
	    freeWifi=0;
	    passwordWifi=0;
	    freeWifiNotEss=0;

		// The receivers are registered first. After that, the location lookup starts, and any
		// leftover connecting flag from an earlier session is cleared.
		this.registerSupp();
		initNetTastAndGetLocation();

		if(WifiInfoMgr.connectWifi != null ){
			WifiInfoMgr.connectWifi.isConnecting = false;
			WifiInfoMgr.connectWifi = null;
		}
		updateWifiInfoLocal();
	}
	private void initPushInfo(){
		HContext hContext = new HContext(mActivity, ReqEnum.GET_PUSH_INFO, "LinkFragment");
		WifiInfoMgr.getPushInfoList(hContext);
	}

	private void initNetTastAndGetLocation(){
		doCheckNetWork = new WiFiAsyncTask(){
			@Override
			protected void doInbackgroud() {
				isNetWork=PhoneStateUtil.isConnect(mActivity);
			}

			@Override
			protected void onPostExecute() {
				// All of the result handling is skipped while a connection attempt is still
				// running. This keeps the header and statistics from reflecting a half-finished
				// connect.
				if(!isConnecting){
					link_head_connect_anim.setVisibility(View.GONE);
					link_head_connect_anim.clearAnimation();
					if(WifiInfoMgr.connectWifi!=null){
						WifiInfoMgr.connectWifi.isConnecting = false;
					}
					// The first-install upload only happens when the network is reachable without
					// login verification.
					if(isNetWork&&!GloableParams.isNetVerification){
						GloableParams.HAS_NET_WORK  =true;
						if(SpUtil.getSp()!=null){
							if(!SpUtil.getSp().getBoolean("IS_FIRST_UPLOAD", false))//如果还没有上传第一次装机
							{
								Util.getFirstUserStatis(mActivity);
							}
						}

						if(SpUtil.getSp() != null){
							if(SpUtil.getSp().getBoolean("first_success", false)){//如果是第一次连上wifi
								SpUtil.putBoolean("first_success", true);
								StatiesUtil.getSumOfInstall(mActivity);
							}
						}
					}

					if(isNetWork){
						// Reachability is checked again here with the wifi-specific test, so a
						// true from the background check can still turn false before the branches
						// below.
						isNetWork = PhoneStateUtil.isWifiConnect(mActivity, isNetWork);
						// Operation info is fetched only while no messages are cached.
						if(GloableParams.messageMap == null || GloableParams.messageMap.size() == 0){
							doGetOperationInfo();
						}

					}
					if(!isNetWork){ //没有连接上网络，统计是不是有和本地免费的匹配

						// Type 9 is left out of the no-network statistics. Types 1 and 0 go to one
						// counter; every other type is counted only if it was saved locally and
						// not joined by typed password.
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


					// Reachable, but login verification is required. The entry is marked wifiType
					// 1 and queued in verificationList, which does no duplicate check. The network
					// is polled again after 15 s (15 * 1000 = 15000 ms).
					if(isNetWork && WifiInfoMgr.connectWifi != null && GloableParams.isNetVerification && !isConnecting ){//需要登录验证才能上网
						Logger.i("------>", "需要登录验证才能上网");
						GloableParams.isConnection  = false;
						WifiInfoMgr.connectWifi.wifiType = 1;
						verificationList.add(WifiInfoMgr.connectWifi);
						mHandler.postDelayed(runnable, 15*1000);
						setLinkTitleState(isNetWork,GloableParams.isNetVerification);
					}else if(isNetWork && !GloableParams.isNetVerification){

						setLinkTitleState(isNetWork, GloableParams.isNetVerification);
						if(isShare){
							// Only the first matching reason code (102, 103 or 104) is reported. A
							// candidate that passes all three checks reports nothing here.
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

						if(WifiInfoMgr.connectWifi != null && (WifiInfoMgr.connectWifi.type == 1 || WifiInfoMgr.connectWifi.type == 0) && WifiInfoMgr.connectWifi.getFlag() != 1){
							//统计分享的wifi成功连接
							doJoinWifiItem();
							doJoinSucessShared(WifiInfoMgr.connectWifi);

						}
						mHandler.sendEmptyMessage(810);

						if(WifiInfoMgr.connectWifi != null){
							WifiInfoMgr.connectWifi.isConnecting = false;
						}
						// Messages 223 and 910 are staggered at 1 s and 2 s after message 810.
						mHandler.sendEmptyMessageDelayed(223, 1000);
						mHandler.sendEmptyMessageDelayed(910, 2000);

						WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 102);
						doUploadUserAction();
					}else if(WifiInfoMgr.connectWifi != null && !isNetWork && !isConnecting){
						GloableParams.isConnection  = false;
						setLinkTitleState(isNetWork, GloableParams.isNetVerification);
						// With no network, the re-poll comes sooner than in the verification case:
						// 5 s instead of 15 s.
						mHandler.postDelayed(runnable, 5*1000);
						WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 103);

					}
					// The refresh timer is stopped once the network is reachable.
					if(isNetWork){
						CheckNetRefreshTimer.shutdown();
					}
					mHandler.sendEmptyMessage(100);
					if(isNetWork && !GloableParams.isNetVerification ){
                        iv_check_state.setVisibility(View.VISIBLE);
						initTestInfo();

						// A push token is requested only if none is stored and no request is
						// already in progress.
						if(Utility.isNullOrEmpty(GloableParams.gcmToken) && MainActivity.getmInstance() != null&& !GloableParams.isGetToken){
							MainActivity.getmInstance();
							MainActivity.getPushId();
						}
					}

				}

			}
		};

		doGetLocation = new WiFiAsyncTask() {
			@Override
			protected void doInbackgroud() {
				try {
					li = Util.getLocation(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				if(li != null){
					// The first fix becomes last and is never replaced here. dis is therefore the
					// distance from that first fix, in the unit Util.gps2m returns. -1 means there
					// is no second fix yet.
					if(last == null){
						last = li;
						dis = -1;
					}else{
						dis = Util.gps2m(li.getLatitude(), li.getLongitude(),
								last.getLatitude(), last.getLongitude());
					}
				}

			}
		};
		// Only the location task is started here. doCheckNetWork is just built.
		doGetLocation.execute();
	}

	private CountDownTimer countTimer;
	private static RelativeLayout rl_link_wifi_title;

	/**
	 * Besides the yellow colours, this hides the check-state icon. The OK path shows it again.
	 */
	private static void setColorYellow(){
		rl_link_wifi_title.setBackgroundResource(R.color.title_color_yellow);
        rlHead.setBackgroundResource(R.color.title_color_yellow);
        iv_link_head_bg.setBackgroundResource(R.color.title_color_yellow);
        list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
		iv_check_state.setVisibility(View.INVISIBLE);
	}

	/**
	 * Every result clears isConnecting. linkStat becomes OK (1) when reachable without
	 * verification, AUTH_NEEDED (3) when verification is needed, and NO_NET (2) otherwise.
	 */
	private void setLinkTitleState(boolean flag,boolean flag_auth){
		isConnecting = false;
		checkResult(WifiInfoMgr.connectWifi);
		getWifiLevel();
		tv_connect_sata.setVisibility(View.VISIBLE);
		if(flag && !flag_auth){
			iv_check_state.setVisibility(View.VISIBLE);
			linkStat = LINK_WIFI_OK;
			linkResult = mActivity.getResources().getString(R.string.connected_did_not_test);

			setColorBlue();
		}else if(flag && flag_auth){
			linkStat = LINK_WIFI_AUTH_NEEDED;
			linkResult =mActivity.getResources().getString(R.string.wifi_link_authed);
			setColorYellow();
			try{
				// A browser is opened on a plain http page so the user can pass the network's
				// login step. If no browser exists, only a toast is shown.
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
	 * Does nothing when connectWifi is null. Otherwise mAdapter must already be set, because it
	 * turns the level into an icon and a percentage.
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
		// Message 100 is sent once per disconnect, until is_disconnect is set true again. Timer
		// cancel and message 1000 run on every call.
		if (is_disconnect) {
			is_disconnect = false;
			mHandler.sendEmptyMessage(100);
		}

		if(countTimer != null){
			countTimer.cancel();
		}
		if(tv_head_time_remaining != null){
			tv_head_time_remaining.setVisibility(View.GONE);
		}
		mHandler.sendEmptyMessage(1000);
		Logger.i("------>", "已经断开连接");
	}

	@Override
	public void failed() {

		// Only an attempt that is in progress is abandoned. connectWifi is dropped so later
		// results are not tied to it.
		if (isConnecting) {
			isConnecting = false;
			WifiInfoMgr.connectWifi = null;
			mHandler.sendEmptyMessage(100);
		}

		Logger.i("------>", "正在连接");
	}

	@Override
	public void wifiEnabled() {
		// 打开了wifi
		if (!isWifiOn) {
			mHandler.sendEmptyMessage(300);
		}

	}

	@Override
	public void wifiDisAbled() {
		// 关闭了wifi
		if (isWifiOn) {// 当wifi是打开状态的时候
			mTgbWifiSwitch.setChecked(false);

		}
	}

	@Override
	public void authError() {
		// On an authentication error, the network the manager reports as current is handed to
		// doDeleteWifi.
		if (mWifiManager != null) {
			WifiInfo infoDel = mWifiManager.getConnectionInfo();
			doDeleteWifi(infoDel);
		}
	}

	private Handler mHandler = new MyHandler(this);
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The result comes back to mHandler as message 666.
			NetworkService.getNetworkService(mActivity).getNetwor(mHandler,666);
		}
	};

	// Pop 菜单
	
	private void showMenuPopWindow(){
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.enjoy_wifi_menu_pop,
				null);
		LinearLayout ll_menu_feedback = (LinearLayout) popView
				.findViewById(R.id.ll_menu_feedback);
		ImageView iv_feed_back = (ImageView)popView.findViewById(R.id.iv_menu_feedback);
		// Alpha 160 out of 255 dims each menu icon background.
		iv_feed_back.getBackground().setAlpha(160);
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
		iv_wifi_map.getBackground().setAlpha(160);
		iv_menu_rate_us.getBackground().setAlpha(160);
		iv_menu_help.getBackground().setAlpha(160);
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int popWidth = (int) getResources().getDimension(R.dimen.link_menu_width);
		int popHeight = (int) getResources().getDimension(R.dimen.link_menu_height);
		popMenu = new PopupWindow(popView, popWidth,
				popHeight, false);
		popMenu.setContentView(popView);
		// PopupWindow needs a background drawable for outside touches to dismiss it. A fully
		// transparent colour keeps the look unchanged.
		popMenu.setBackgroundDrawable(new ColorDrawable(0));
		popMenu.setOutsideTouchable(true);
		popMenu.setFocusable(true);
		// Placed at the top right, 16 px below the status bar height.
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
		map.put("level", "" + info.getLevel());
		map.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		// The event is sent with the value 1, together with the level and the time.
		MobclickAgent.onEventValue(mActivity,"1123581323", map, 1);
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("level", ""+info.getLevel());
		articleParams.put("time", TimeUtil.getTime(System.currentTimeMillis()));
		FlurryAgent.logEvent("LINK_SHARED_SUCCESS", articleParams);
		
	}

	/**
	 * The state receiver is registered at once. The supplicant receiver follows about 3 s later,
	 * on the task's post step.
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
					// If the sleep is interrupted, the post step still runs and registers the
					// receiver early.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onPostExecute() {
				IntentFilter filtersupp = new IntentFilter(); 
				filtersupp.addAction("android.net.wifi.supplicant.STATE_CHANGE");
				mActivity.registerReceiver(suppReceivere, filtersupp);
				// Records in preferences that the supplicant receiver is registered.
				SpUtil.putBoolean("supp_is_register", true);
			}
		};
	}
}
