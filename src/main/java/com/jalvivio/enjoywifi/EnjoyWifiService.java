/*
 * Watches Wi-Fi and connectivity broadcasts, turns them into status-bar notifications, and probes
 * whether the joined network actually reaches the internet. The receiver registered in onCreate
 * sends Wi-Fi on/off changes to checkWifiState and connection-state changes to
 * checkNetworkConnect; a CONNECTED or DISCONNECTED state posts CHECK_NETWORK to mHanlder. That
 * message runs a background check and then, on the main thread, updates the GloableParams flags,
 * may show a floating banner, and may schedule runnable, which keeps posting SCAN_NET probes until
 * the network proves free or mobile data is in use. The fields name, isConnecton and
 * connectivityManager carry state between these steps. Event-bus results tagged with this
 * service's TAG raise a "free Wi-Fi nearby" notification, and onDestroy and stopService each undo
 * the registrations, guarded by isRegister.
 */
package com.jalvivio.enjoywifi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.function.mine.EnjoySettings;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WiFiNotifyTask;

import java.util.Timer;
import java.util.TimerTask;

public class EnjoyWifiService extends Service {
    /**
     * Set at the end of onCreate, so getmInstance returns null until a service instance has been
     * created.
     */
    private static EnjoyWifiService enjoyWifiService;
    /**
     * Besides logging, this tag is handed to WiFiNotifyTask in onCreate, and onEventMainThread
     * ignores every event whose tag differs from it.
     */
    private String TAG = "EnjoyWifiService";
    /**
     * Context of the most recent broadcast; runnable passes it to NetworkService, which works
     * because CHECK_NETWORK (and so runnable) is only ever scheduled from a broadcast.
     */
    private Context mConetxt;
    /**
     * Assigned in onCreate and read by the CHECK_NETWORK background step.
     */
    private WifiManager mWifiManager;
    private static final int CHECK_NETWORK = 100;
    private static final int SCAN_NET = 110;
    private float mTouchX;
    private float mTouchY;
    private int x;
    private int y;
    /**
     * Application context stored in onCreate; the static removeView needs it to reach the window
     * manager, so it depends on onCreate having run.
     */
    public static Context serviceContext;
    /**
     * The floating view that removeView detaches; removeView sets it back to null after removing
     * it.
     */
    public static View window_widget;
    private int xOffSet;
    private int yOffSet;
    /**
     * Tracks whether mReceiver is registered so that stopService and onDestroy unregister it only
     * once, since unregistering an unknown receiver throws IllegalArgumentException.
     */
    private static boolean isRegister;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopService may have unregistered the receiver already.
        if (isRegister) {
            isRegister = false;
            unregisterReceiver(mReceiver);
        }
        // Harmless after stopService, because unRegisterEvent checks isRegistered first.
        unRegisterEvent();
        // The pending network probes end with the service too.
        mHanlder.removeCallbacksAndMessages(null);
        // The 120 s scan ends with the service.
        WiFiNotifyTask.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter
                .addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Several of these actions are sticky, so the receiver also gets the current Wi-Fi and
        // network state shortly after registering, not just later changes.
        registerReceiver(mReceiver, intentFilter);
        serviceContext = getApplicationContext();
        mWifiManager = (WifiManager) serviceContext
                .getSystemService(Context.WIFI_SERVICE);
        isRegister = true;
        registerEvent();
        // Results of this task come back as events carrying TAG, which onEventMainThread matches.
        WiFiNotifyTask.getInstance(serviceContext, TAG).execute();
        enjoyWifiService = this;
    }

    public static EnjoyWifiService getmInstance() {
        return enjoyWifiService;
    }

    /**
     * The isRegistered check keeps repeated calls from subscribing the service twice.
     */
    private void registerEvent() {
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
    }

    private void unRegisterEvent() {
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    @Override
    public boolean stopService(Intent name) {
        if (isRegister) {
            isRegister = false;
            unregisterReceiver(mReceiver); // 此方法可注销已注册的广播接收者
        }
        unRegisterEvent();
        return super.stopService(name);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            mConetxt = context;
            String action = intent.getAction();
            // The three Wi-Fi branches are mutually exclusive, while the connectivity check below
            // is a separate if, so CONNECTIVITY_ACTION falls through them to that block.
            if (intent.getAction().endsWith(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra becomes WIFI_STATE_UNKNOWN, which checkWifiState ignores.
                int scanWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN); // 获取wifi的状态，这个状态分为失效，有效，正在有效
                checkWifiState(scanWifiState);
            } else if (intent.getAction().equals(
                    WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
                if (detailedState != null) {
                    checkNetworkConnect(detailedState);
                }
            } else if (intent.getAction().endsWith(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                if (detailedState != null) {
                    checkNetworkConnect(detailedState);
                }
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.d("WIFI", "网络状态已经改变");

                // Caching the manager in a field is what lets getNetConnectedType work; until the
                // first CONNECTIVITY_ACTION arrives that method returns -2.
                connectivityManager = (ConnectivityManager) EnjoyWifiService.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Logger.d("WIFI", "当前网络名称：" + name);
                } else {
                    Logger.d("WIFI", "没有可用网络");
                }
            }

        }
    };
    /**
     * Last active network seen by the connectivity branch.
     */
    NetworkInfo info;
    ConnectivityManager connectivityManager;
    /**
     * SSID of the current network, shared by wifiIsConnected, the DISCONNECTED case and both
     * mHanlder cases; the value "0x" is turned into null before it reaches a notification.
     */
    String name;
    /**
     * Written by the CHECK_NETWORK background step and read by the same task's onPostExecute; it
     * starts as true.
     */
    private boolean isConnecton = true;

    /**
     * Wi-Fi turned on notifies with netType 10 and turned off with netType 1, both with no name;
     * enabling, disabling and unknown states do nothing.
     */
    private void checkWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED://wifi开
                wifiToogleIsConnected(null, 10);
                break;
            case WifiManager.WIFI_STATE_ENABLING://正在打开wifi
                break;
            case WifiManager.WIFI_STATE_DISABLED://wifi关
                wifiIsDisConnected(null, 1);
                break;
            case WifiManager.WIFI_STATE_DISABLING://正在关闭wifi
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                break;
        }
    }

    /**
     * Acts only when the "status_bar" preference is true; "0x" is passed on as null, so a name of
     * "0x" shows as no name while "Home" passes through unchanged, always with notification code
     * 4.
     */
    private void wifiIsDisConnected(String name, int netType) {
        if (com.jalvivio.enjoywifi.util.SpUtil.getSp() != null && com.jalvivio.enjoywifi.util.SpUtil.getSp().getBoolean("status_bar", false)) {
            try {
                EnjoySettings.showNotification(netType, name != null && name.equals("0x") ? null : name, 4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same body as wifiIsDisConnected, used for the Wi-Fi-enabled path.
     */
    private void wifiToogleIsConnected(String name, int netType) {
        if (com.jalvivio.enjoywifi.util.SpUtil.getSp() != null && SpUtil.getSp().getBoolean("status_bar", false)) {
            try {
                EnjoySettings.showNotification(netType, name != null && name.equals("0x") ? null : name, 4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns Wi-Fi back on if it is off, stores the quote-stripped SSID (e.g. "\"Cafe\"" becomes
     * Cafe) and schedules CHECK_NETWORK 200 ms later; with no connection info or SSID nothing is
     * scheduled.
     */
    private void wifiIsConnected() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            name = wifiInfo.getSSID();
            if (name.contains("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            mHanlder.sendEmptyMessageDelayed(CHECK_NETWORK, 200);
        }
    }

    /**
     * Only CONNECTED, DISCONNECTED and FAILED have effects; every other detailed state is ignored.
     */
    private void checkNetworkConnect(NetworkInfo.DetailedState detailedState) {
        switch (detailedState) {
            case AUTHENTICATING:
                break;
            case BLOCKED:
                break;
            case CAPTIVE_PORTAL_CHECK:
                break;
            case CONNECTED:
                wifiIsConnected();
                break;
            case CONNECTING:
                break;
            case DISCONNECTED:
                if (isWifiEnabled()) {
                    // With Wi-Fi still on, the stored SSID is cleared so the next CONNECTED sets a
                    // fresh one; with Wi-Fi off the old name is kept, but both paths send the same
                    // netType 10 notification.
                    name = null;
                    wifiIsDisConnected(null, 10);
                } else {
                    wifiIsDisConnected(null, 10);
                }
                // The recheck 3 s later lets CHECK_NETWORK update the GloableParams flags for the
                // state after the disconnect.
                mHanlder.sendEmptyMessageDelayed(CHECK_NETWORK, 3000);
                break;
            case DISCONNECTING:
                break;
            case FAILED:
                Logger.i("----->", "Connect failed");
                break;
            case IDLE:
                break;
            case OBTAINING_IPADDR:
                break;
            case SCANNING:
                break;
            case SUSPENDED:
                break;
            case VERIFYING_POOR_LINK:
                break;
            default:
                break;
        }
    }

    /**
     * The banner appears only when the "top_link_view" preference is on, the app is not in the
     * foreground and the SSID is known (Android reports "<unknown ssid>" when it cannot read it,
     * hence the case-insensitive "unknown" test); it is removed again about 5 s later.
     */
    private void showConnectedView() {
        boolean isRunning = Util.isForeground(getApplicationContext());
        final String ssid = getConnectSSID();
        if (com.jalvivio.enjoywifi.util.SpUtil.getSp() != null && com.jalvivio.enjoywifi.util.SpUtil.getSp().getBoolean("top_link_view", false) && !isRunning && ssid != null && !ssid.toLowerCase().contains("unknown")) {
            //获取WindowManager
            final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            //设置LayoutParams相关参数
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // NOT_TOUCH_MODAL lets touches outside the banner reach the window below, and
            // NOT_FOCUSABLE keeps key focus away from it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;//设置窗口初始宽
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置窗口初始高
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.RGBA_8888;
            final View view = View.inflate(this, R.layout.link_success_view, null);
            TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
            Button bt_open_app = (Button) view.findViewById(R.id.bt_open_app);
            if (ssid != null) {
                String text = getResources().getString(R.string.has_linkd_wifi);
                tv_wifi_name.setText(text + ssid);
            }
            // The whole banner and its button both open MainActivity with code 0;
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service, not an
            // activity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dialogIntent = new Intent(EnjoyWifiService.this.getBaseContext(), MainActivity.class);
                    dialogIntent.putExtra("code", 0);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(dialogIntent);
                }
            });
            bt_open_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dialogIntent = new Intent(EnjoyWifiService.this.getBaseContext(), MainActivity.class);
                    dialogIntent.putExtra("code", 0);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(dialogIntent);
                }
            });
            //调用windowManager 的addView方法将组件通过已设置好的LayoutParams 在指定位置呈现
            try {
                wm.addView(view, params);
            } catch (RuntimeException e) {
                // Without the overlay permission (or where the window type is refused) no banner
                // shows; the removal below then finds nothing attached.
                e.printStackTrace();
            }
            // 5秒后移除提示窗口
            new WiFiAsyncTask() {
                @Override
                protected void doInbackgroud() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute() {
                    // isAttachedToWindow exists only from API 19 (above JELLY_BEAN_MR2), so older
                    // devices remove the view without that check.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        try {
                            if (view.isAttachedToWindow()) {
                                wm.removeView(view);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        wm.removeView(view);
                    }
                }
            }.execute();
        }
        // Runs whether or not the banner was shown.
        addWidgetView(ssid);
    }

    public void addWidgetView(final String ssid) {
    }

    /**
     * Uses the same API-level split as the banner removal, and clears window_widget only when
     * there was a view to remove.
     */
    public static void removeView() {
        //获取WindowManager
        final WindowManager wm = (WindowManager) serviceContext.getSystemService(Context.WINDOW_SERVICE);
        if (window_widget != null && wm != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    if (window_widget.isAttachedToWindow()) {
                        wm.removeView(window_widget);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                wm.removeView(window_widget);
            }
            window_widget = null;
        }
    }

    /**
     * Returns null when Wi-Fi is disabled or no BSSID is reported.
     */
    private String getConnectBSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String BSSID = null;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                BSSID = wifiInfo.getBSSID();
            }
        }
        return BSSID;
    }

    /**
     * Removes every double quote, so "\"Cafe\"" becomes Cafe; null when Wi-Fi is off or no SSID is
     * reported.
     */
    public String getConnectSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String SSID = null;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                SSID = wifiInfo.getSSID().replace("\"", "");
            }
        }
        return SSID;
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Unlike getConnectSSID, strips only the first and last characters, and only when a quote
     * appears, e.g. "\"Cafe\"" becomes Cafe.
     */
    private String getConnectName() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String SSID = null;
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                SSID = wifiInfo.getSSID();
                if (SSID.contains("\"")) {
                    SSID = SSID.substring(1, SSID.length() - 1);
                }
            }
        }
        return SSID;
    }

    /**
     * 开启wifi连接检测计时器
     */
    public void doStartCheckWifi(final String BSSID, final String name) {
        // Polls once a second on a Timer thread starting at once; success means the active network
        // is Wi-Fi with the given BSSID, otherwise the first tick after 15000 ms (about the 16th)
        // sends a disconnected notification with the given name, and either outcome cancels the
        // timer.
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer("check wifi connect state");
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                boolean connected = false;
                // Before the first CONNECTIVITY_ACTION has cached connectivityManager this check
                // cannot pass, and a null BSSID never matches, so such runs always end by timeout.
                if (ConnectivityManager.TYPE_WIFI == getNetConnectedType()) {
                    connected = isWifiConnected(BSSID);
                }
                if (connected) {
                    Logger.i("------>", "连上Wifi啦啦啦");
                    timer.cancel();
                } else if (System.currentTimeMillis() - startTime > 15 * 1000) {
                    wifiIsDisConnected(name, 10);
                    timer.cancel();
                }
            }
        }, 0, 1 * 1000);
    }

    /**
     * Succeeds only on an exact BSSID string match with the current connection.
     */
    private boolean isWifiConnected(String bssId) {
        boolean isConnected = false;
        if (null != bssId) {
            WifiInfo mWifiInfo;
            WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();//wifiInfo为了获取BSSID
            if (mWifiInfo != null && mWifiInfo.getBSSID() != null && mWifiInfo.getBSSID().equals(bssId)) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * 获取网络连接类型
     *
     * @return -1：无网络 1：WifiNetwork 0：MobileNetwork -2:未知
     */
    private int getNetConnectedType() {
        int netType = -1;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                netType = info.getType();
            }
        } else {
            netType = -2;
        }
        return netType;
    }

    /**
     * One network probe whose answer comes back to mHanlder as SCAN_NET; it keeps itself going
     * through the delayed re-posts in that case, and removeCallbacks there ends the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NetworkService.getNetworkService(mConetxt).getNetwork(mHanlder, SCAN_NET);
        }
    };

    /**
     * Created while the service is constructed on the main thread, so handleMessage and the
     * onPostExecute steps it starts run on the main thread.
     */
    public Handler mHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_NETWORK:
                    new WiFiAsyncTask() {
                        @Override
                        protected void doInbackgroud() {
                            WifiInfo wifiInfo = null;
                            if (mWifiManager != null
                                    && mWifiManager.getConnectionInfo() != null) {
                                wifiInfo = mWifiManager.getConnectionInfo();
                            }
                            isConnecton = PhoneStateUtil.isConnect(getApplicationContext());
                            // An address of 0 means none has been assigned yet, so the code-0
                            // notification is sent only once Wi-Fi is on and has an IP.
                            int ipAdress = 0;
                            if (wifiInfo != null) {
                                ipAdress = wifiInfo.getIpAddress();
                            }

                            if (mWifiManager.isWifiEnabled() && ipAdress != 0) {
                                try {
                                    if (name != null && name.equals("0x")) {
                                        name = null;
                                    }
                                    EnjoySettings.showNotification(1, name, 0);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        protected void onPostExecute() {
                            // Runs after the background step, using the isConnecton value it
                            // wrote.
                            try {
                                if (isConnecton) {
                                    GloableParams.HAS_NET_WORK = true;
                                } else {
                                    GloableParams.HAS_NET_WORK = false;
                                }
                                if (isConnecton) {
                                    // The second check can only turn a positive result negative; a
                                    // negative one is kept.
                                    isConnecton = PhoneStateUtil.isWifiConnect(getApplicationContext(), isConnecton);
                                }
                                if (isConnecton) {
                                    showConnectedView();
                                    // While verification is pending the connection is not yet
                                    // counted and a probe is scheduled in 10 s; otherwise the
                                    // network is marked connected immediately.
                                    if (GloableParams.isNetVerification) {
                                        GloableParams.isConnection = false;
                                        mHanlder.postDelayed(runnable, 10 * 1000);
                                    } else {
                                        GloableParams.isConnection = true;
                                    }
                                    if (GloableParams.isLoginNoConnection) {
                                        UserInfoManager.autoLogin(GloableParams.context, "MainActivity");
                                    }
                                    if (name != null && name.equals("0x")) {
                                        name = null;
                                    }
                                    // Code 1 marks the reachable outcome here and in SCAN_NET,
                                    // while the unreachable branch below uses code 2.
                                    EnjoySettings.showNotification(1, name, 1);
                                } else {
                                    GloableParams.isConnection = false;
                                    // An unreachable network gets its first probe after only 3 s.
                                    mHanlder.postDelayed(runnable, 3 * 1000);
                                    if (name != null && name.equals("0x")) {
                                        name = null;
                                    }
                                    EnjoySettings.showNotification(1, name, 2);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                    break;
                case SCAN_NET:
                    // msg.obj must be a non-null Boolean; null would fail when unboxed.
                    boolean netWorkFree = (Boolean) msg.obj;
                    // 判断是否是免费网络
                    if (netWorkFree) {
                        netWorkFree = PhoneStateUtil.isWifiConnect(
                                getApplicationContext(), netWorkFree);
                    }
                    // 当前处于免费网络时结束定时器
                    if (netWorkFree) {
                        GloableParams.isNetVerification = false;
                        GloableParams.isConnection = true;
                        try {
                            if (name != null && name.equals("0x")) {
                                name = null;
                            }
                            EnjoySettings.showNotification(1, name, 1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHanlder.removeCallbacks(runnable);
                    } else {
                        boolean isMobile = PhoneStateUtil
                                .isGprsWork(getApplicationContext());
                        // On mobile data probing stops; otherwise the next probe follows in 10 s,
                        // e.g. answers at 10 s and 20 s that are both negative lead to another
                        // probe at 30 s, with no upper limit.
                        if (isMobile) {
                            mHanlder.removeCallbacks(runnable);
                        } else {
                            mHanlder.postDelayed(runnable, 10 * 1000);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives HContext events from the bus joined in registerEvent; both handled cases raise a
     * notification only when the "top_link_view" preference is on.
     */
    public void onEventMainThread(HContext event) {
        if (event.tag.equals(TAG)) {
            switch (event.rquest_tag) {
                case GET_WIFI_LIST:
                    JSONObject json = (JSONObject) event.result;
                    if (json != null) {
                        // A GET_WIFI_LIST result must hold a "result" object with a "wifis" array;
                        // an empty or missing array raises nothing.
                        JSONObject result_json = json.getJSONObject("result");
                        JSONArray wifis = result_json.getJSONArray("wifis");

                        if (wifis != null && wifis.size() > 0) {
                            if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("top_link_view", false)) {
                                sendNotification(wifis.size());
                            }
                        }
                    }
                    break;
                case NO_NET_FREE_WIFI:
                    // For NO_NET_FREE_WIFI, event.result must be an Integer.
                    int count = (Integer) event.result;
                    if (SpUtil.getSp() != null && SpUtil.getSp().getBoolean("top_link_view", false)) {
                        sendNotification(count);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Always uses notification id 2, so a newer notice replaces an older one instead of stacking;
     * the one-shot PendingIntent opens MainActivity with code 9, and auto-cancel removes the
     * notice on tap.
     */
    private void sendNotification(int count) {
        BitmapDrawable b = (BitmapDrawable) getResources().getDrawable(R.drawable.stat_linked);
        Intent intent = new Intent(EnjoyWifiService.this, MainActivity.class);
        intent.putExtra("code", 9);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(EnjoyWifiService.this, 2, intent, PendingIntent.FLAG_ONE_SHOT);
        String title = "Find  Free WiFi nearby";
        // The title switches to Indonesian only when GloableParams.language is exactly
        // "Indonesia".
        if (GloableParams.language != null && GloableParams.language.equals("Indonesia")) {
            title = "Ditemukan  Free WiFi di lokasi terdekat ";
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                EnjoyWifiService.this)
                .setSmallIcon(R.drawable.push_icon)// 设置状态栏中的小图片
                .setContentTitle(title)
                .setContentText(
                        getResources().getString(
                                R.string.notify_click_to_link_wifi))
                .setAutoCancel(true).setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 发送该通知
        mNotificationManager.notify(2, mBuilder.build());
    }
}
