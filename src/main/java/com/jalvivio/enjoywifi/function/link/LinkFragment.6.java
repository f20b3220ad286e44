package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.MyLocationManager;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.jalvivio.enjoywifi.view.widget.MyDrawerLayout;
import com.facebook.internal.Utility;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pulltorefreshlistview.widget.RefreshableListView;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack{

    private Button mOpenWifi;
    private ToggleButton mTgbWifiSwitch;
    public static WifiManager mWifiManager;
    public static MyDrawerLayout id_drawerlayout;
    public static LinearLayout mLinkMenu;
    private static ImageView iv_link_head_bg;
    private static FrameLayout fl_title_layout;
    private static RelativeLayout rl_link_wifi_title;
    private ImageView mToPoinsMall;
    private ImageView iv_poins_tip;
    private ImageView iv_gift_static;
    private RelativeLayout rl_mine_message_tip;
    private ImageView mWifiOpening;
    private static WifiAdmin mWifiAdmin;
    public static Activity mActivity;
    public static PullToRefreshListView mListView;
    private static TextView tv_speed;
    private static TextView tv_safe;
    private static TextView tv_connect_wifi_name;
    public static int isClick = 0;
    private AnimationDrawable mAnimator;
    private AnimationDrawable mToPoinsAnimator;
    private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList();
    private static List<UpdateWifiInfo> doUploadList = new ArrayList();
    public static WifiListViewAdapter mAdapter = null;
    private boolean isPullRefresh;
    private boolean isInputPassLink;
    private static boolean isClickAuto;
    private static boolean isWifiOn = false;
    public static boolean isConnecting = false;
    /**
     * A single slot that holds the bssid of the network in use before the latest connect request.
     */
    public static String[] bssidContainer = new String[1];
    public static boolean isWifiSwitchOn = false;
    public static RelativeLayout rlHead = null;
    public static boolean is_password_wrong = false;
    public CardInfoDao cardInfoDao;
    public WiFiCardInfo wifiCardInfo;
    private List<PushInfo> pushInfos;

    public void doConnectWifi(WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
        timerCancel();

        // Cleared at the start of every attempt so a wrong password from an earlier network does
        // not carry over.
        is_password_wrong = false;//开始连接的时候设置成false
        isInputPassLink = false;
        isClickAuto = false;

        // Keeps the previous network's bssid before connectWifi is replaced further down.
        if (WifiInfoMgr.connectWifi != null) {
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
                    if (cardList.get(i).getStatus() == 15 || cardList.get(i).getStatus() == 18) {
                        wifiCardInfo = cardList.get(i);
                        break;
                    }
                }
            }
            // Since the first test already needs a non-empty list, this is true only when a card
            // with status 15 or 18 was found. Any other list, including an empty one, shows the
            // exchange tip instead.
            if (!Utility.isNullOrEmpty(cardList) && ((Utility.isNullOrEmpty(cardList)) || (wifiCardInfo != null))) {
                // The first time, this shows the tip dialog and stores no_tip without connecting.
                // Later calls connect directly. A null SharedPreferences also connects directly.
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
            // Counted on every @wifi.id click, whether or not a connection starts.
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

            // The password dialogs are shown only while the fragment is attached to its activity.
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

    /**
     * Touches static views, so it needs them set up before any connect call.
     */
    private static void setColorBlue() {
        rl_link_wifi_title.setBackgroundResource(R.color.title_color_bg_blue_this);
        rlHead.setBackgroundResource(R.color.title_color_bg_blue_this);
        iv_link_head_bg.setBackgroundResource(R.color.title_color_bg_blue_this);
    }

    private void setListener() {
        mOpenWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running hotspot is turned off before message 300 is posted.
                if (isWifiApEnabled()) {
                    mWifiAdmin.setWifiApEnabled(false);
                }
                mHandler.sendEmptyMessage(300);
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

                    mWifiAdmin.openWifi();
                    mHandler.sendEmptyMessage(300);
                    isWifiSwitchOn = true;

                    final long startTime = System.currentTimeMillis();
                    // Cancels any earlier check timer so quick repeated toggles never leave two
                    // timers posting.
                    if (checkWifiTimer != null) {
                        checkWifiTimer.cancel();
                    }
                    StatiesUtil.wifiToogleOpen(mActivity);

                    checkWifiTimer = new Timer("Check wifi open");
                    // Fires at once and then every 1000 ms. It posts 350 until more than 4000 ms
                    // have passed, which is about five posts, and then cancels itself.
                    checkWifiTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if ((System.currentTimeMillis() - startTime) > 4000) {
                                checkWifiTimer.cancel();
                            } else {
                                mHandler.sendEmptyMessage(350);
                            }
                        }
                    }, 0, 1000);
                } else { // 关闭开关

                    // Clears connectWifi so code that runs after wifi is turned off sees no
                    // current network.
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
                // Records that the mall was opened so the stored flag survives restarts.
                SpUtil.putBoolean("to_poins_click", true);
                if (mToPoinsAnimator != null && mToPoinsAnimator.isRunning()) {
                    mToPoinsAnimator.stop();
                    mToPoinsMall.clearAnimation();
                    mToPoinsMall.setVisibility(View.INVISIBLE);
                    iv_gift_static.setVisibility(View.VISIBLE);
                }

                if (iv_poins_tip.getVisibility() == View.VISIBLE) {
                    // Stores when the red dot was dismissed.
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
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

                    // A missing connection info counts as ip 0, the same as not connected.
                    int ipAddress = wifiInfo == null ? 0
                            : wifiInfo.getIpAddress();

                    if (!mWifiManager.isWifiEnabled() || ipAddress == 0) {
                        System.out.println("**** WIFI is off");
                    }

                    if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                        if (WifiInfoMgr.connectWifi != null) {
                            String name = wifiInfo.getSSID();
                            if (name.contains("\"")) {
                                // Drops the first and last character, so "\"Home\"" becomes
                                // "Home". The check only looks for a quote anywhere in the name.
                                name = name.substring(1, name.length() - 1);//去掉首尾双引号
                            }
                            // When the network actually joined differs from the one recorded, the
                            // record is renamed to it and the check restarts for the new name.
                            if ((LinkFragment.getmInstance() != null) && (!WifiInfoMgr.connectWifi.ssid.equals(name))) {
                                WifiInfoMgr.connectWifi.ssid = name;
                                WifiInfoMgr.connectWifi.bssid = wifiInfo.getBSSID();
                                LinkFragment.getmInstance().doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                            }
                        }
                    }

                    doGetOperationInfo();

                    mHandler.sendEmptyMessage(100);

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
                        // Subtracts the list header row. The rest of the mapping then skips one or
                        // two more non-data rows to reach the localList index.
                        pos = pos - 1;//减去列表头
                        int type = mAdapter.getItemViewType(pos);

                        int index = 0;
                        switch (type) {
                            case 3:
                                isClick = 1;
                                isConnecting = true;

                                // With no free wifi, two rows come before the entries, so pos 2
                                // maps to index 0. With 3 free wifi, pos 1 to 3 map to index 0 to
                                // 2, and pos 5 maps to index 3 because the recommended row is
                                // skipped.
                                if (mAdapter.getNumFreeWifi() == 0) {
                                    index = pos - 2;//没有免费wifi的情况
                                } else {
                                    if (pos < mAdapter.getNumFreeWifi() + 1) {//要包括推荐wifi这个条目
                                        index = pos - 1;
                                    } else {
                                        index = pos - 2;
                                    }
                                }

                                // The mapping can give a negative index, or one past the end of
                                // localList, for rows that are not entries. Such clicks are
                                // ignored.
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
		// Uploads only when the list has entries and the first entry has a non-zero latitude. Only
		// the first entry is checked.
		if (doUploadList != null && doUploadList.size() > 0
				&& doUploadList.get(0).latitude!=0) {
			HContext hContext = new HContext(mActivity,
					ReqEnum.UPLOAD_WIFI_ITEMS, "LinkFragment");
			hContext.setObj(doUploadList);
			WifiInfoMgr.shareWifiItems(hContext);
		}
	}

    private static String wifiName;//存wifi连接的名字

    /**
     * Rebuilds the upload list from localList each time. An entry with no location from either
     * source is dropped. GloableParams.location wins over the location manager.
     */
    public static void updateLoadWifiScan() {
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
                    // Maps list types to upload types: 0, 1, 5 and 6 become 0; 8 stays 8; 9
                    // becomes 1; anything else becomes 3.
                    if (localList.get(i).type == 5 || localList.get(i).type == 6 || localList.get(i).type == 1 || localList.get(i).type == 0) {
                        wifiInfo.wifiType = 0;
                    } else if (localList.get(i).type == 8) {
                        wifiInfo.wifiType = 8;
                    } else if (localList.get(i).type == 9) {
                        wifiInfo.wifiType = 1;
                    } else {
                        wifiInfo.wifiType = 3;
                    }
                    // Looked up once per entry, even when GloableParams.location is the one used.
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

	private Handler mHandler = new MyHandler(this);

    Timer checkWifiTimer = null;

    /**
     * Asks NetworkService to report back to mHandler with message 666.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NetworkService.getNetworkService(mActivity).getNetwor(mHandler, 666);
        }
    };

    /**
     * Waits 3000 ms off the UI thread before handling the wrong password. A null info or null SSID
     * ends it with no action.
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
                    WifiStateUtil.addUserAction(WifiInfoMgr.connectWifi, 104);
                }
                StatiesUtil.linkWrongPass(mActivity);
            }
        }.execute();
    }

    private void wrongPass(WifiInfo infoDel) {
        // Handles at most one entry. An entry matches when its ssid equals the raw SSID, which may
        // still carry quotes. It also matches when the current connection's ssid equals the
        // unquoted SSID, ignoring case. In that case the current connection is used in place of
        // the list entry.
        for (WifiInfoMgr.EnjoyWifiInfo enjoyWifiInfo: localList){
            // A system SSID such as "\"Cafe\"" becomes "Cafe" here.
            String ssid = infoDel.getSSID().replace("\"", "");
            if (enjoyWifiInfo.ssid.equals(infoDel.getSSID()) ||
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
}
