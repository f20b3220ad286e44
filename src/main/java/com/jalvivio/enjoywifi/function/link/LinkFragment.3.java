package com.jalvivio.enjoywifi.function.link;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.bean.Data;
import com.jalvivio.enjoywifi.bean.Profile;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.db.bean.PushInfo;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.facebook.internal.Utility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LinkFragment extends BaseFragment implements WiFiConnCallBack {

    /**
     * These static fields are shared by every instance and are read by the static request helpers.
     */
    public static Activity mActivity = null;
    public static WifiManager mWifiManager;
    private static WifiAdmin mWifiAdmin;
    private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<>();
    private static List<UpdateWifiInfo> uploadList = new ArrayList<>();
    private static List<WifiInfoMgr.EnjoyWifiInfo> serverList = new ArrayList<>();
    private Location li = null;
    private double dis = -1;
    public static boolean isShare = false;
    public static boolean isConnecting = false;
    public static boolean is_show_banner = true;
    public static List<com.jalvivio.enjoywifi.db.bean.Message> listMessage = new ArrayList<>();
    private int NetConnectedType;
    private boolean isPullRefresh;
    private int vpsize = 5;
    private boolean isUploadWifiInfo = false;
    private TextView tv_head_time_remaining;
    private CountDownTimer countTimer;
    public WiFiCardInfo wifiCardInfo;
    public CardInfoDao cardInfoDao;
    ViewPager findvp;
    private ImageView iv_mine_message_tip;
    private MessageDao messageDao;
    private List<PushInfo> pushInfos;
    List<UserAction> userActions;
    HashSet<String> hashSet = new HashSet<>();

    /**
     * Handler messages such as 100, 700 and 800 are sent from the event callbacks.
     */
    private Handler mHandler = new MyHandler(this);

    private static void doDelWifiItem(String bssid, String ssid) {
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
        // The same fixed set of operation ids is always requested.
        hContext.params.put("id", "[1,2,3,4,5,6,7,8,11,12,13,14,15,16,17,18,19,20]");
        WifiInfoMgr.getWifiOperation(hContext);
    }
    public void rateUs() {
        // An explicit Play Store activity is used only when the store package exists. Otherwise
        // the URL goes to any app that handles it.
        if (PhoneStateUtil.checkApkExist(mActivity, "com.android.vending")) { //有谷歌商店
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"));
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            } catch (ActivityNotFoundException anfe) {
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
        Logger.i("----->", "上传本地Wifi信息");
        // uploadList is rebuilt from scratch on every call.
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
                // Maps the local type to the upload wifiType: 0, 1, 5 and 6 become 0; 8 stays 8; 9
                // becomes 1; every other type becomes 3.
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
        // An empty list is passed on too. The request method skips it.
        doGetVerifyWifiFromServer(uploadList);
    }

    /**
     * 请求服务器验证Wifi列表
     * @param tmpList
     */
    private void doGetVerifyWifiFromServer(List<UpdateWifiInfo> tmpList) {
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
        // Removes only the first server entry with the same BSSID. The break avoids index shifts
        // after the removal.
        for (int i = 0; i < serverList.size(); i++) {
            if (serverList.get(i).bssid.equals(itemWifiInfo.bssid)) {
                serverList.remove(i);
                break;
            }
        }
        // The server delete is requested even when no entry matched locally.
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
        // Uploads only when the connection type is 1. The flag is reset whether or not anything
        // was sent.
        if (PhoneStateUtil.getNetConnectedType(mActivity) == 1 && uploadList != null && uploadList.size() > 0) {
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
        if (WifiInfoMgr.connectWifi != null) {
            HContext hContext = new HContext(mActivity, ReqEnum.GET_WIFI_DETAIL, "LinkFragment");
            hContext.params.put("bssid", WifiInfoMgr.connectWifi.bssid);
            // connectWifi is cast to EnjoyWifiInfo to read its imei.
            hContext.params.put("imei", ((WifiInfoMgr.EnjoyWifiInfo) WifiInfoMgr.connectWifi).imei);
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
        // Scanning needs both the admin helper and an attached activity.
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
        if (NetConnectedType >= 0) {
            // A dis of -1 means no distance has been recorded. The server is asked for nearby
            // hotspots only then, or when dis is above 50.
            if (dis == -1 || dis > 50) {
                // No server fetch is made while a connection attempt is in progress.
                if (!isConnecting) {
                    doGetWifiFromServer(tmpList);
                }
            }
        }
        String ssid = null;
        if (NetConnectedType == 1 && mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getSSID() != null) {
            // Android wraps UTF-8 SSIDs in double quotes, so the quotes are stripped before
            // comparing with scan results.
            ssid = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
        }
        if (localList != null) {
            localList.clear();
        }
        for (int i = 0; i < tmpList.size(); i++) {
            ScanResult sRes = tmpList.get(i);
            // Scan results with an empty SSID are skipped entirely.
            if (!tmpList.get(i).SSID.equals("")) {
                String stmp = sRes.SSID.replace("\"", "");
                // The access point already held in connectWifi is skipped, so it never appears in
                // localList.
                if (WifiInfoMgr.connectWifi != null && WifiInfoMgr.connectWifi.bssid != null
                        && sRes.BSSID != null && WifiInfoMgr.connectWifi.bssid.equals(sRes.BSSID)) {
                    continue;
                }
                // Any scanned SSID that ends with the connected SSID is treated as the current
                // network, not only an exact match.
                if (ssid != null && stmp != null && stmp.endsWith(ssid)) {
                    {
                        //当前连接的Wifi
                        WifiInfoMgr.EnjoyWifiInfo item = new WifiInfoMgr.EnjoyWifiInfo();
                        item.setScanData(sRes);
                        if (li != null) {
                            item.setLatitude(li.getLatitude());
                            item.setLongitude(li.getLongitude());
                        }
                        item.type = WifiStateUtil.getWifiType(sRes.capabilities);
                        item.localsaved = mWifiAdmin.getNetWordId();

                        // While connecting or sharing, connectWifi is left as it is. This keeps an
                        // in-flight request from seeing its target change.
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
                    if (li != null) {
                        item.setLatitude(li.getLatitude());
                        item.setLongitude(li.getLongitude());
                    }
                    localList.add(item);
                }
            }
        }
        // Once a server list exists, the local scan is merged with it. Otherwise the list is
        // redrawn from local data alone.
        if (serverList != null && serverList.size() > 0) {
            compareWifi();
        } else {
            updateListView();
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(HContext event) {
        // Events posted for other tags are ignored here.
        if (!(event.tag.equals("LinkFragment"))) {
            return;
        }
        switch (event.rquest_tag) {
            case GET_WIFI_LIST: {
                JSONObject object = (JSONObject) event.t;
                if (object != null) {
                    JSONArray tmp = object.getJSONObject("result")
                            .getJSONArray("wifis");
                    updatefromServer(tmp);
                    if (isPullRefresh) {
                        StatiesUtil.homeRefreshWifiHas(mActivity);
                    }
                }
                // The pull-refresh flag is reset even when the response is null, so the refresh
                // statistic fires at most once per pull.
                isPullRefresh = false;
                break;
            }
            case SHARE_WIFI_ITEM:
                // isShare is cleared first, so the next local scan may update connectWifi again.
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
                JSONObject object = (JSONObject) event.t;
                if (object != null) {
                    JSONArray tmp = object.getJSONObject("result")
                            .getJSONArray("wifis");
                    updateVerifyWifiFromServer(tmp);
                }
                break;
            }
            case GET_PUSH_INFO: {   //Banner的广告获取
                if (event.error == 0) {  //0:请求成功
                    if (pushInfos != null) {
                        pushInfos.clear();
                    }
                    pushInfos = (List<PushInfo>) event.t;
                    if (pushInfos != null && pushInfos.size() > 0 && is_show_banner) {
                        // vpsize follows the number of banner entries.
                        vpsize = pushInfos.size();
                        findvp.setVisibility(View.VISIBLE);
                        FindPagerAdapter findPagerAdapter = new FindPagerAdapter(pushInfos);
                        findvp.setAdapter(findPagerAdapter);
                        findPagerAdapter.notifyDataSetChanged();
                    } else {
                        findvp.setVisibility(View.GONE);
                        // With no banners, or banners turned off, the pager is hidden and posted
                        // runnables are removed.
                        mHandler.removeCallbacks(runnables);
                    }
                }
                break;
            }
            case REFRESH_WIFI_LIST:
                mHandler.sendEmptyMessage(100);
                break;
            case UPDATE_LOAD_USRE_STATIS: {
                if (event.businesserror == 0 && userActions != null && userActions.size() > 0) {
                    StatiesUtil.deleteUserActionUpdateSuccess(userActions);
                }
                break;
            }
            case GET_MESSAGE_LIST_TAG:
                List<com.jalvivio.enjoywifi.db.bean.Message> listLast = (List<com.jalvivio.enjoywifi.db.bean.Message>) event.t;
                if (listLast != null && listLast.size() > 0) { //有新消息时，title导航图片显示小红点
                    if (iv_mine_message_tip != null) {
                        iv_mine_message_tip.setVisibility(View.VISIBLE);
                        iv_mine_message_tip.setBackgroundResource(R.drawable.new_message_icon);
                    }
                    // "isShowed" records that the new-message dot was shown.
                    SpUtil.putBoolean("isShowed", true);
                } else {
                    setState();
                }

                break;
            case GET_MESSAGE_LIST:
                PromptManager.closeTransParentDialog();
                if (messageDao == null) {
                    messageDao = new MessageDaoImpl();
                }
                if (listMessage != null) {
                    for (com.jalvivio.enjoywifi.db.bean.Message message : listMessage) {
                        // Messages already in the local table keep their clicked state. Unknown
                        // ids are inserted once.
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
                // "message_add" is a one-shot flag. "isFirstAdd" defaults to true, so the default
                // messages are added at most once per install.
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
            case GET_WIFI_ID_DATA:
                if (event.error == 0) {
                    Data data = (Data) event.t;
                    if (data != null) {
                        String releam = "";
                        String prefix = "";
                        Profile[] profile = data.getValidProfiles();
                        if (profile != null) {
                            for (int i = 0; i < profile.length; i++) {
                                // Only the profile with id "4" supplies realm and prefix. If
                                // several match, the last one wins. If none match, both stay empty
                                // strings.
                                if (profile[i].getId().equals("4")) {
                                    releam = profile[i].getRealm();
                                    prefix = profile[i].getPrefix();
                                }
                            }

                        }
                        if (wifiCardInfo != null) {
                            doWIfiIdLogin(data, wifiCardInfo, releam, prefix);
                        } else { //当前没有卡连接
                            // With no card selected, or no usable data, the same message 700 is
                            // sent at once instead of logging in.
                            isConnecting = true;
                            mHandler.sendEmptyMessage(700);
                        }
                    } else {
                        isConnecting = true;
                        mHandler.sendEmptyMessage(700);
                    }
                } else {
                    isConnecting = true;
                    mHandler.sendEmptyMessage(700);
                }
                break;
            case WIFI_ID_LOGIN:
                if (event.error == 0 && wifiCardInfo != null) {
                    // Status 18 is the only one that gets an end time and moves to 15. Cards with
                    // any other status keep their stored end time, and the remaining time below is
                    // taken from it.
                    if (wifiCardInfo.getStatus() == 18) {
                        long surplusSecond = wifiCardInfo.getDuration() * 60 * 60; //剩余时长的秒
                        // Duration is in hours and is turned into an absolute end time once, at
                        // the first successful login. For example, a duration of 2 gives
                        // surplusSecond 7200 and an end time 7,200,000 ms from now.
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
                    long remaining = wifiCardInfo.getEndTime() - System.currentTimeMillis();
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    // The formatter runs in GMT+0, so a millisecond count prints as elapsed time:
                    // 5,400,000 ms shows as "01:30:00". HH is an hour of the day, so anything of
                    // 24 hours or more wraps: 90,000,000 ms shows as "01:00:00".
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String hms = formatter.format(remaining);
                    PromptManager.showMyToast("Connect successfully." + "Total remaining: " + hms, mActivity);//登录成功
                    // A card whose end time has already passed shows no counter. The toast above
                    // still reports the formatted remaining value.
                    if (remaining <= 0) {
                        tv_head_time_remaining.setVisibility(View.GONE);
                    } else {
                        tv_head_time_remaining.setVisibility(View.VISIBLE);
                        // Cancel any earlier countdown first, so only one timer writes to the
                        // header text.
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        countTimer = new CountDownTimer(remaining, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                String hms = formatter.format(millisUntilFinished);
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
                    mHandler.sendEmptyMessage(800);
                    StatiesUtil.connectWifiIdByCardSuccess(mActivity);    //统计卡连接成功的次数
                } else if (event.error == 2 && wifiCardInfo != null) {     //后台错误
                    if (wifiCardInfo.getStatus() == 18) {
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
                    // Every failed login path sets isConnecting and posts message 700 after 1000
                    // ms, so connecting retries on its own.
                    mHandler.sendEmptyMessageDelayed(700, 1000); //1秒后重新连接卡
                } else {//登录失败
                    PromptManager.showMyToast("Connect fail,please try again", mActivity);
                    isConnecting = true;
                    mHandler.sendEmptyMessageDelayed(700, 1000); //1秒后重新连接卡
                }
                break;
            case UPLOAD_CARD_STATUS:
                if (event.error == 0) {
                    // The pending error card is dropped only after a successful upload. Card data
                    // is then fetched again with arguments 1 and 50.
                    GloableParams.errorCardInfo = null;
                    doGetWifiCard(1, 50); //上传成功后，重新拉一遍卡数据
                }
                break;
            case GET_WIFI_CARD:
                if (event.error == 0) {
                    List<WiFiCardInfo> tempList = (List<WiFiCardInfo>) event.t;
                    // The card table is replaced only when the server returns a non-empty list. An
                    // empty or null list leaves the local cards untouched.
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
        String result = (String) event.t;
        // A delete succeeds only when error is 0 and the body is exactly "success".
        if (result != null && "success".equals(result) && event.error == 0) {
            SpUtil.putString("to_delete", null);
            // The saved network is found by SSID, removed and saved. The cached configuration list
            // is then reloaded so it matches the system list.
            WifiConfiguration tempConfig = mWifiAdmin.isExsits(event.params.get("ssid"));
            if (tempConfig != null) {
                mWifiManager.removeNetwork(tempConfig.networkId);
                mWifiManager.saveConfiguration();
                mWifiAdmin.mWifiConfigurations = mWifiManager.getConfiguredNetworks();
            }
        } else {
            // The BSSID of a failed delete is kept in hashSet.
            hashSet.add(event.params.get("bssid"));
        }
    }
}
