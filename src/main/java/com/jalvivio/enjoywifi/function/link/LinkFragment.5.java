package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.SettingFragment;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack {
    private static Button bt_connnect_satte;
    private static Button bt_connnect_satte_link_auth;
    private static Button bt_connnect_satte_link_no_net;
    private static FrameLayout fl_title_layout;
    static View gpsView;
    private static boolean isClickAuto;
    private static ImageView iv_check_state;
    private static ImageView iv_link_head_bg;
    public static ImageView iv_signal_gps;
    private static int linkStat;
    private static ImageView link_head_connect_anim;
    private static ImageView list_item_img_gps_levle;
    private static ImageView list_item_img_wifitype;
    private static LinearLayout ll_test_info;
    public static Activity mActivity;
    private static AnimationDrawable mAnimDrawable;
    private static View mRootView;
    private static WifiAdmin mWifiAdmin; // wifi管理类的实例化
    private static RelativeLayout rl_link_wifi_title;
    private static TextView tv_connect_sata;
    private static TextView tv_connect_wifi_name;
    private static TextView tv_no_conn_show;
    private static TextView tv_safe;
    private static TextView tv_signal;
    public static TextView tv_signal_gps;
    private static TextView tv_speed;
    private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<>();
    public static WifiListViewAdapter mAdapter = null;
    public static boolean isConnecting = false;
    public static boolean isDisconnecting = false;
    private static WiFiAsyncTask doCheckNetWork = null;
    public static RelativeLayout rlHead = null;
    private static int LINK_WIFI_OK = 1;
    private static int LINK_WIFI_NO_NET = 2;
    private static int LINK_WIFI_AUTH_NEEDED = 3;
    private int NetConnectedType;
    private CountDownTimer countTimer;
    private ImageView iv_gift_static;
    private ImageView iv_poins_tip;
    private AnimationDrawable mAnimator;
    private ToggleButton mTgbWifiSwitch;
    private ImageView mToPoinsMall;
    public SettingFragment settFrag;
    private BroadcastReceiver suppReceivere = new WifiSupplicantStatReceiver();
    private boolean isNetWork = true;
    private Handler mHandler = new MyHandler(this);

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
        // The background of iv_check_state must be an AnimationDrawable, or this cast fails.
        mAnimDrawable = (AnimationDrawable) iv_check_state.getBackground();
        mAnimDrawable.start();
        setHeadClickListerer();

        mWifiAdmin.listerGPSLevel(mActivity, tv_no_conn_show, list_item_img_gps_levle);
    }

    private static void setHeadClickListerer() {
        list_item_img_wifitype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no network is selected or a connection is still in
                // progress.
                if ((WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting) {
                    if (linkStat == LINK_WIFI_OK){
                        Intent intent = new Intent(mActivity, CheckWifiActivity.class);
                        mActivity.startActivity(intent);
                        StatiesUtil.linkClickCheckWifi(mActivity);
                    }else {
                        if (linkStat == LINK_WIFI_NO_NET) {
                            // Connects to the first list entry only while the adapter reports at
                            // least one free network.
                            if ((mAdapter.numFreeWifi > 0) && (localList!=null)
                                    && (localList.get(0)!=null)) {
                                isClickAuto = true;
                                StatiesUtil.switWifiAuthConnectCanConn(mActivity);
                                localList.get(0).connect_way = 203;
                                // A negative localsaved means there is no saved configuration, so
                                // a new one is connected. Otherwise the saved configuration is
                                // reused by SSID.
                                if (localList.get(0).localsaved < 0)
                                    mWifiAdmin.connect(localList.get(0));
                                else
                                    mWifiAdmin.connetionConfiguration(localList.get(0).ssid);
                                // Marking the entry as connecting makes the guard at the top
                                // ignore further clicks until the attempt ends.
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
                            // A plain http page is opened in a browser so the user can complete
                            // the network's verification. Without a browser, a toast is shown
                            // instead.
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
        super.onResume();
        if (mAnimator != null)
            mAnimator.stop();
        // The guard keeps repeated resumes from registering this fragment twice.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }

        MobclickAgent.onPageStart("LinkFragment"); //统计页面
        FlurryAgent.onStartSession(mActivity, "YOUR_FLURRY_API_KEY");//flurry
        if (mHandler != null)
            mHandler.sendEmptyMessage(100);
        // With the hotspot on, the Wi-Fi switch is shown as off.
        if (isWifiApEnabled()) {
            mTgbWifiSwitch.setChecked(false);
        }
        // 网络验证中时重新检测网络
        if (mActivity != null && tv_connect_sata != null &&
                mActivity.getResources().getString(R.string.wifi_state_verify_network).equals(tv_connect_sata.getText().toString())) {
            doCheckNetWork.execute();
        }
        // The flag is read once and then cleared, so the test info is skipped only on the first
        // resume after returning from the check-finish screen.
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
        // Results are shown only if the test map holds the current BSSID. The values are then read
        // by the fixed keys "speed", "safe" and "average".
        if (WifiInfoMgr.connectWifi != null && CheckWifiFragment.testMap.containsKey(WifiInfoMgr.connectWifi.getBssid())) {
            tv_speed.setText(CheckWifiFragment.testMap.get("speed"));
            tv_safe.setText(CheckWifiFragment.testMap.get("safe"));
            iv_check_state.setVisibility(View.VISIBLE);
            iv_check_state.setBackgroundResource(R.drawable.check_finish1);
            // "average" must hold an integer string. A non-zero value shows the tested-safe text,
            // and zero shows the no-speed text.
            if (Integer.valueOf(CheckWifiFragment.testMap.get("average")) != 0) {
                tv_connect_sata.setText(mActivity.getResources().getString(R.string.tested_safe_wifi));
            } else {
                tv_connect_sata.setText(mActivity.getResources().getString(R.string.text_check_speed_none));
            }
        } else {
            // The not-checked animation restarts only once initHeadView has set mAnimDrawable.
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
        super.onPause();
        // Ends the analytics page and session started in onResume.
        MobclickAgent.onPageEnd("LinkFragment");
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped so the timer does not fire after the fragment is destroyed.
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Unregistering a receiver that was never registered throws, so this is caught. The stored
        // flag is cleared only when both unregister calls succeed.
        try {
            mActivity.unregisterReceiver(suppReceivere);
            WiFiStateReceiver.unregister(mActivity);
            SpUtil.putBoolean("supp_is_register", false);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Return whether Wi-Fi AP is enabled or disabled.
     *
     * @return true if Wi-Fi AP is enabled
     * @see #getWifiApState()
     */
    public boolean isWifiApEnabled() {
        // False both when the hotspot is off and when its state could not be read.
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hidden hotspot state by reflection. Any failure, including a missing method or a
     * value outside the enum range, yields WIFI_AP_STATE_FAILED rather than an exception.
     */
    private WIFI_AP_STATE getWifiApState() {
        WIFI_AP_STATE state;
        try {
            WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifi)).intValue();
            // 状态值大于10时减去10的偏移
            if (tmp > 10) {
                tmp = tmp - 10;
            }
            state = WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
        return state;
    }

    public void onClickHeadView() {
        //点击头部连接上的wifi picture到wifidetailinfo
        if ((WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting)
            isConnecting = false;

        // Details open only when no connect or disconnect is running, NetConnectedType is 1 and
        // isNetWork is true.
        if (!isConnecting && !isDisconnecting && (NetConnectedType == 1)
                && isNetWork && (WifiInfoMgr.connectWifi != null) && !WifiInfoMgr.connectWifi.isConnecting) {
            doShowWifiStateInfo(WifiInfoMgr.connectWifi);
        }
    }

    private void doShowWifiStateInfo(WifiInfoMgr.EnjoyWifiInfo wifiInfo) {
        Intent intent = new Intent(mActivity, WifiStateInfo.class);
        // The extra keys "isConnected" and "ItemWifiInfo" must match what WifiStateInfo reads.
        intent.putExtra("isConnected", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemWifiInfo", wifiInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Constant order is the index used by getWifiApState, so reordering or inserting constants
     * changes how raw states are mapped.
     */
    public static enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

}
