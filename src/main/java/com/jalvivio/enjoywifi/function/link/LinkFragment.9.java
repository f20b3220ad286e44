package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import java.lang.ref.WeakReference;
import java.util.List;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack {

	public static Activity mActivity;
	public static WifiListViewAdapter mAdapter = null;

	// 服务器返回链接结果
	private boolean isNetWork = true;

	/**
	 * These flags are static so the static handler can read and change them without a fragment
	 * instance.
	 */
	private static boolean isWifiOn = false;
	public static boolean isShare = false;// 是否选择分享
	public static boolean isConnecting = false;// 是否正在链接
	private static WiFiAsyncTask doCheckNetWork = null;

	// 链接
	public static WifiManager mWifiManager;
	private static WifiAdmin mWifiAdmin;

	// wifi title
	private static FrameLayout fl_title_layout;
	private static RelativeLayout rl_link_wifi_title;
	private static ImageView link_head_connect_anim;// 链接加载动画

	private static int linkStat;// 维护一个链接状态变量，显示标题状态
	private boolean isInputPassLink = false;// 是否手动输入密码链接的WIFI

	public static boolean isWifiSwitchOn = false;
	/*** 更多弹出框 */
	private static PopupWindow popMenu = null;

	public static boolean shareState = false;

	public static boolean is_password_wrong = false;
	public static boolean is_time_out = false;

	/**
	 * This value is stored into linkStat when the network check succeeds.
	 */
	private static int LINK_WIFI_OK = 1; // 链接wifi成功

	private AnimationDrawable mAnimator;

	private ToggleButton mTgbWifiSwitch;
	private Button mOpenWifi;
	private ImageView mWifiOpening;
	private boolean isUploadWifiInfo = false;

	private List<PushInfo> pushInfos;

	private Handler mHandler = new MyHandler(this);

	// 检测网络是否可用，结果以消息666返回
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The availability result is delivered back to mHandler as message 666.
			NetworkService.getNetworkService(mActivity).getNetwor(mHandler, 666);
		}
	};

	boolean iswrong_show = false;

	/***
	 * 连接成功验证网络处理器
	 */
	private static class MyHandler extends Handler {
		/**
		 * The reference is weak so delayed messages, some queued seconds ahead, do not keep the
		 * fragment alive after it is gone.
		 */
		private WeakReference<LinkFragment> reference;

		public MyHandler(LinkFragment activity) {
			reference = new WeakReference<LinkFragment>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final LinkFragment activity = reference.get();
			switch (msg.what) {
				case 100:
					PromptManager.closePopWindow();
					PromptManager.closeMyCustomDialog();
					activity.updateWifiInfoLocal();
					break;
				case 220:
					// Clearing isConnecting first makes this branch run once per attempt; a
					// repeated 220 for the same attempt is ignored.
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
				case 222:
					WifiStateUtil.initRateDialog(mActivity);
					break;
				case 223:
					activity.initPushInfo();
					break;
				case 230:
					if (link_head_connect_anim != null) {
						link_head_connect_anim.setVisibility(View.GONE);
						link_head_connect_anim.clearAnimation();
					}
					break;
				case 300:
					activity.mWifiOpening.setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.enjoy_wifi_animation_wifi_opening));
					activity.mAnimator = (AnimationDrawable) activity.mWifiOpening.getDrawable();
					activity.mAnimator.start();
					activity.mOpenWifi.setVisibility(View.INVISIBLE);
					// The opening animation runs for 6000 ms; message 400 then stops it and
					// restores the title and button.
					this.sendEmptyMessageDelayed(400, 6000);
					isWifiOn = true;
					break;
				case 350:
					if (null != activity.mAnimator && !activity.mAnimator.isRunning())
						activity.mAnimator.start();
					break;
				case 400:
					if (activity.mAnimator.isRunning()) {
						activity.mAnimator.stop();
						if (null != rl_link_wifi_title) {
							fl_title_layout.setVisibility(View.VISIBLE);
							rl_link_wifi_title.setVisibility(View.VISIBLE);
						}
					}
					if (!isWifiSwitchOn) {
						activity.mTgbWifiSwitch.setChecked(true);
					}
					activity.mOpenWifi.setVisibility(View.VISIBLE);
					activity.updateView();
					// Ending with 100 closes the prompts and refreshes the local Wi-Fi info after
					// the view update.
					activity.mHandler.sendEmptyMessage(100);
					break;
				case 410:
					Intent intent = new Intent(mActivity, CheckWifiActivity.class);
					mActivity.startActivity(intent);
					break;
				case 600:
					if (isConnecting) {
						PromptManager.closeAutoHideDialog();
						activity.isUploadWifiInfo = true;
						if (WifiInfoMgr.connectWifi != null) {
							WifiInfoMgr.connectWifi.isConnecting = true;
							initWifiInfo(WifiInfoMgr.connectWifi);
						}
						isConnecting = false;
						PromptManager.closeTransParentDialog();
						// After 3 seconds, 800 starts the network check, but only if no new
						// connection has begun by then.
						this.sendEmptyMessageDelayed(800, 3 * 1000);
					}
					break;
				case 610:
					activity.doGetVerifyWifiInfos();
					break;
				case 665:
					this.postDelayed(activity.runnables, 3 * 1000);
					break;
				case 666:
					// Message 666 comes from the runnable above and carries a Boolean in obj; a
					// non-Boolean obj would fail this cast.
					boolean b = (Boolean) msg.obj;
					if (b) {
						b = PhoneStateUtil.isWifiConnect(mActivity, b);
					}
					if (b) {
						activity.isNetWork = b;
						this.sendEmptyMessage(905);
						// On success, 905 runs at once and 800 follows one second later.
						this.sendEmptyMessageDelayed(800, 1 * 1000);
						// Once the network answers, the pending retry is dropped so the check loop
						// stops.
						removeCallbacks(activity.runnable);
					} else {
						Logger.i("----->", "不能上网继续扫描！");
						boolean isGprs = PhoneStateUtil.isGprsWork(mActivity);
						if (isGprs) {
							removeCallbacks(activity.runnable);
						} else {
							// Without internet and without mobile data, the check repeats every 5
							// seconds until one of the two becomes available.
							this.postDelayed(activity.runnable, 5 * 1000);
						}
					}

					break;
				case 700:// 链接失败
					link_head_connect_anim.setVisibility(View.GONE);
					link_head_connect_anim.clearAnimation();
					if (isConnecting) {
						isConnecting = false;
						if (WifiInfoMgr.connectWifi != null) {
							mWifiAdmin.disConnectionWifi(WifiInfoMgr.connectWifi);
							int level = mAdapter.getPecent(WifiInfoMgr.connectWifi.level);
							// The network named "@wifi.id" gets its own failure dialog and
							// statistic instead of the signal and timeout toasts.
							if (WifiInfoMgr.connectWifi.ssid.equals("@wifi.id")) {
								WifiStateUtil.showConnectWifiIdFailed(mActivity);
								StatiesUtil.connectWifiIdTimeOut(mActivity);
							} else if (activity.wifiNoScan(WifiInfoMgr.connectWifi.bssid)) {
								// The level is the adapter's percentage. At 30 or below, the
								// weak-signal toast takes precedence over the timeout toast.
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
					WifiInfoMgr.connectWifi = null;
					this.sendEmptyMessage(100);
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
				case 800:
					if (!isConnecting) {
						doCheckNetWork.execute();
					}
					break;
				case 810:
					doJoinWifiItem();
					doGetWifiDetail();
					break;
				case 905:
					if (WifiInfoMgr.connectWifi != null) {
						WifiInfoMgr.connectWifi.isConnecting = false;
					}
					mAdapter.notifyDataSetChanged();
					activity.mHandler.sendEmptyMessageDelayed(910, 2 * 1000);
					// Marks the link as established before the title is redrawn, and 910 finishes
					// the UI after 2 seconds.
					linkStat = LINK_WIFI_OK;
					activity.setLinkTitleState(activity.isNetWork, GloableParams.isNetVerification);
					StatiesUtil.userLinkPublicWifiVerficationSuccess(mActivity);
					break;
				case 910:
					if (!shareState) {
						PromptManager.closeTransParentDialog();
					} else {
						shareState = false;
					}
					if (popMenu != null) {
						popMenu.dismiss();
					}
					mWifiHandler.sendEmptyMessage(415);
					mAdapter.notifyDataSetChanged();
					GloableParams.isConnection = true;
					// The verify upload is only scheduled when 220 or 600 set isUploadWifiInfo
					// during this connection.
					if (activity.isUploadWifiInfo) {
						activity.mHandler.sendEmptyMessageDelayed(610, 3 * 1000);
					}
					break;
				case 1000:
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
			// Images are only loaded once the image cache holds views, and each view is looked up
			// by the push info id.
			if ((CacheManager.imageCache != null) && (CacheManager.imageCache.size() > 0)) {
				if ((pushInfos != null) && (pushInfos.size() > 0)) {

					// position indexes pushInfos directly, so the list must have at least position
					// + 1 entries.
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

	public static enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	public class WifiSupplicantStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is matched by its ending rather than by equality.
			if (intent.getAction().endsWith(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				WifiInfo info = null;
				if (mWifiManager != null) {
					info = mWifiManager.getConnectionInfo();
				}
				if (info != null) {
					SupplicantState state = info.getSupplicantState();
					String str = "";
					if (state == SupplicantState.ASSOCIATED) {
						str = "正在连接...";
					} else if (state.toString().equals("AUTHENTICATING")) {
						str = "正在验证";
					} else if (state == SupplicantState.ASSOCIATING) {
						str = "正在连接1...";
					} else if (state == SupplicantState.COMPLETED) {
						str = info != null ? "正在获取ip地址" + info.getSSID() : "";
					} else if (state == SupplicantState.DISCONNECTED) {
						str = info != null ? "已断开1" + info.getSSID() : "";
					} else if (state == SupplicantState.DORMANT) {
						str = "暂停活动";
					} else if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
						WifiInfo infoDel = mWifiManager.getConnectionInfo();
						str = infoDel != null ? "正在连接2..." + infoDel.getSSID() : "";
					} else if (state == SupplicantState.GROUP_HANDSHAKE) {
						str = "正在连接3...";
					} else if (state == SupplicantState.INACTIVE) {
						str = "已断开2";
					} else if (state == SupplicantState.INVALID) {
						str = "无效";
					} else if (state == SupplicantState.SCANNING) {
						str = "正在扫描...";
					} else if (state == SupplicantState.UNINITIALIZED) {
						str = "未初始化";
					} else {
						str = "unkown";
					}
					Logger.i("TAG=====", str);
					// A missing error extra reads as 0, and only ERROR_AUTHENTICATING is logged.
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
