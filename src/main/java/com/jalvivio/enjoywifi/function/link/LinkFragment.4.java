package com.jalvivio.enjoywifi.function.link;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.DesPlus;
import com.jalvivio.enjoywifi.util.MyLocationManager;
import com.jalvivio.enjoywifi.util.NotifyTask;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack{


    private static ConnectivityManager cm;

    public  static  Activity mActivity;
    private static View    mRootView;
    private static WifiAdmin  mWifiAdmin;

    public static PullToRefreshListView          mListView;
    private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<>();
    private static List<UpdateWifiInfo> uploadList = new ArrayList<>();
    private static  List<WifiInfoMgr.EnjoyWifiInfo> serverList = new ArrayList<>();
    private static  List<WifiInfoMgr.EnjoyWifiInfo> serverTestList = new ArrayList<>();
    private static  List<WifiInfoMgr.EnjoyWifiInfo> verificationList = new ArrayList<>();

    public static WifiListViewAdapter mAdapter = null;

    private static boolean isWifiOn = false;
    private static FrameLayout fl_title_layout;
    public  static int freeWifi = 0;
    public  static int passwordWifi = 0;
    public  static int freeWifiNotEss = 0;
    public static int upload_num;


    public static LinearLayout mLinkMenu;

    private Button mOpenWifi;
    private ToggleButton mTgbWifiSwitch;

    private static RelativeLayout mWifiOff;
    private static  RelativeLayout    rl_link_wifi_title;


    public static RelativeLayout rlHead = null;


    private static Animation linkAnimation;

    private ImageView  mWifiOpening;
    private ImageView  mToPoinsMall;
    private ImageView  iv_gift_static;
    private ImageView  iv_poins_tip;
    private ImageView iv_mine_message_tip;

    private RelativeLayout rl_mine_message_tip;
    private AnimationDrawable    mAnimator;
    private AnimationDrawable    mToPoinsAnimator;
    private ImageView  high_version_circle_bg;
    private ImageView  low_version_circle_bg;

    public static WifiManager    mWifiManager;
    List<UserAction> userActions;

    private Handler mHandler = new MyHandler(this);

    static  DesPlus desPlus = new DesPlus();




    private void executeShareResult(HContext event) {

        String result = (String) event.t;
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
        mHandler.sendEmptyMessage(100);


    }

    private void jsonWifiDetail(HContext event) {
        JSONObject object = (JSONObject) event.t;
        if (object != null) {
            String result = object.getString("bssid");
            if (result.equals(WifiInfoMgr.connectWifi.bssid)) {
                WifiInfoMgr.connectWifi.speed = object.getIntValue("average_speed");
                WifiInfoMgr.connectWifi.connect_numbers = object.getIntValue("connection_count");
                ((WifiInfoMgr.EnjoyWifiInfo) WifiInfoMgr.connectWifi).imei = object.getString("imei");
                ((WifiInfoMgr.EnjoyWifiInfo) WifiInfoMgr.connectWifi).score = object.getIntValue("score");
                ((WifiInfoMgr.EnjoyWifiInfo) WifiInfoMgr.connectWifi).userId = object.getLongValue("userId");
                WifiInfoMgr.connectWifi.flag = object.getIntValue("flag");
                WifiInfoMgr.connectWifi.capabilities = object.getString("capabilities");
            }
            if (WifiInfoMgr.connectWifi.flag == 1) {
                WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
            }

        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private void gloableOptionInfo(HContext event) {
        GloableParams.messageMap = (Map<String, WifiOperationInfo>) event.t;
        mAdapter.notifyDataSetChanged();
    }


    private void removeVerificatioWifi() {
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
        userActions = StatiesUtil.getAllUserAction();
        if (userActions != null && userActions.size() > 0) {
            HContext hContext = new HContext(mActivity, ReqEnum.UPDATE_LOAD_USRE_STATIS, "LinkFragment");
            hContext.params.put("data", JSON.toJSONString(userActions));
            UserInfoManager.doUpdateLoadUserAction(hContext);
        }

    }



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
        for (int i = 0; i < localList.size(); i++) {
            for (int j = 0; j < localList.size(); j++) {
                if (localList.get(i).ssid.equals(localList.get(j).ssid)
                        && !localList.get(i).bssid.equals(localList.get(j).bssid)) {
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

    private static void compareWithLocal() {
        if (mWifiAdmin != null) {
            List<WifiConfiguration> existingConfigs = mWifiAdmin.getConfiguration();
            if (localList != null && localList.size() > 0 && existingConfigs != null && existingConfigs.size() > 0) {
                for (int i = 0; i < localList.size(); i++) {

                    String ssid = localList.get(i).ssid.replace("\"", "");
                    for (int j = 0; j < existingConfigs.size(); j++) {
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
        mAdapter = new WifiListViewAdapter(mActivity, localList);
        mLinkMenu = (LinearLayout) mRootView.findViewById(R.id.ib_link_menu);
        mListView.setAdapter(mAdapter);

        final LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View pinnedHeaderView = inflater.inflate(R.layout.wifi_scroll_divide, mListView, false);

        mListView.setPinnedHeaderView(pinnedHeaderView);

        mListView.setOnScrollListener(mAdapter);

        mWifiOff = (RelativeLayout) mRootView.findViewById(R.id.wifi_link_off);
        mOpenWifi = (Button) mRootView.findViewById(R.id.wifi_no_btn);
        mWifiOpening = (ImageView) mRootView.findViewById(R.id.wifi_no_img);
        mAnimator = (AnimationDrawable) mWifiOpening.getDrawable();

        int state = mWifiAdmin.checkState();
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
        if (SpUtil.getSp()!=null&&!SpUtil.getSp().getBoolean("to_poins_click", false)){
            mToPoinsAnimator = (AnimationDrawable) mToPoinsMall.getDrawable();
            mToPoinsAnimator.start();
        }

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

    private TextView   tv_head_time_remaining;

}
