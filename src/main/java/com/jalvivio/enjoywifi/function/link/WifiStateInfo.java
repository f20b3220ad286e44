/*
 * Shows the details of one Wi-Fi network passed in the launching intent: its name, signal
 * percentage and icon, and, when connected, its security type. For networks of type 0 or 1 it also
 * shows a connection count and an average speed fetched from a server. For a connected @wifi.id
 * network with a known card, it runs an elapsed-time counter and a remaining-time countdown. A
 * disconnect button and a delete-configuration dialog act through WifiAdmin and the shared
 * LinkFragment adapter and static fields, then close the screen. The detail reply arrives over the
 * event bus, which the activity joins in onResume and leaves in onDestroy, where both timers are
 * also stopped.
 */
package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.TimeUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.facebook.appevents.AppEventsLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WifiStateInfo extends Activity {
    private static final String TAG = "WifiStateInfo";
    private LinearLayout mDelete = null;
    private LinearLayout mBackBtn = null;
    private TextView tvLinkNum;
    private TextView tvAvgSpeed;
    protected RelativeLayout _llLinknum = null;
    protected RelativeLayout _llLinkAvgSpeed = null;
    private RelativeLayout wifi_detail_head = null;
    /**
     * The network this screen shows, read from the ItemWifiInfo extra. When it is null, only the
     * back button is wired and a failure toast is shown.
     */
    private WifiInfoMgr.EnjoyWifiInfo itemWifiInfo = null;
    protected boolean isConnected = false;
    private WifiAdmin mWifiAdmin = null;
    /**
     * Card taken from the link fragment instance at creation time; together with the ssid it
     * decides whether the two time rows are shown.
     */
    private WiFiCardInfo cardInfo;
    private Button mDisconnect;
    private RelativeLayout rl_connected_time;
    private RelativeLayout rl_remaining_time;
    private TextView tv_connected_time;  //已连接时长
    private TextView tv_remaining_time;  //剩余时间
    private CountDownTimer countTimer; //计时
    private ImageView low_version_circle_bg;
    private ImageView high_version_circle_bg;
    /**
     * The what code that the per-second timer posts to mHandler to refresh the connected-time
     * text.
     */
    private static final int CONNECTED_TIME = 10;
    Timer timer;
    private TextView tv_head_level_percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy_wifi_state_detail);
        Intent intent = this.getIntent();
        // Defaults to false when the extra is absent; in that case the security label, row
        // visibility and both timers are left untouched.
        this.isConnected = intent.getBooleanExtra("isConnected", false);
        this.itemWifiInfo = (WifiInfoMgr.EnjoyWifiInfo) intent.getSerializableExtra("ItemWifiInfo");
        if (LinkFragment.getmInstance() != null) {
            cardInfo = LinkFragment.getmInstance().wifiCardInfo;
        }
        TextView mWifiName = (TextView) findViewById(R.id.tv_wifi_name);
        ImageView ivWifiLevel = (ImageView) findViewById(R.id.iv_wifi_strongth);
        TextView mWifiLockType = (TextView) findViewById(R.id.tv_lock_style);
        tvLinkNum = (TextView) findViewById(R.id.tv_linked_num);
        tvAvgSpeed = (TextView) findViewById(R.id.tv_avg_speed);
        mWifiAdmin = new WifiAdmin(this);
        mDelete = (LinearLayout) findViewById(R.id.ib_state_del);
        mBackBtn = (LinearLayout) findViewById(R.id.ib_action_back);
        _llLinknum = (RelativeLayout) findViewById(R.id.ll_link_num);
        _llLinkAvgSpeed = (RelativeLayout) findViewById(R.id.ll_link_avg_speed);
        rl_connected_time = (RelativeLayout) findViewById(R.id.rl_connected_time);
        rl_remaining_time = (RelativeLayout) findViewById(R.id.rl_remaining_time);
        tv_connected_time = (TextView) findViewById(R.id.tv_connected_time);
        tv_remaining_time = (TextView) findViewById(R.id.tv_remaining_time);
        mDisconnect = (Button) findViewById(R.id.btn_dis_conn);
        tv_head_level_percent = (TextView) findViewById(R.id.tv_head_level_percent);
        if (itemWifiInfo != null) {
            // Percentage from getWifiPecent: a level of -60 gives (90-60)*100/55 = 54, shown as
            // "54%".
            tv_head_level_percent.setText(getWifiPecent(itemWifiInfo.level) + "%");
        }
        wifi_detail_head = (RelativeLayout) findViewById(R.id.wifi_detail_head);
        low_version_circle_bg = (ImageView) findViewById(R.id.low_version_circle_bg);
        high_version_circle_bg = (ImageView) findViewById(R.id.high_version_circle_bg);
        View view_title_deep = findViewById(R.id.view_title_deep);
        // From KITKAT on, the deep title view and the high-version circle are shown; older
        // releases get the low-version circle instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view_title_deep.setVisibility(View.VISIBLE);
            high_version_circle_bg.setVisibility(View.VISIBLE);
            low_version_circle_bg.setVisibility(View.GONE);
            high_version_circle_bg.setImageResource(R.drawable.new_circle_bg);
        } else {
            view_title_deep.setVisibility(View.GONE);
            high_version_circle_bg.setVisibility(View.GONE);
            low_version_circle_bg.setVisibility(View.VISIBLE);
            low_version_circle_bg.setImageResource(R.drawable.low_version_circle_bg);
        }
        Util.setStatusBarColor(WifiStateInfo.this, wifi_detail_head, 1, (int) getResources().getDimension(R.dimen.status_bar_height));
        if (this.itemWifiInfo != null) {
            mWifiName.setText(itemWifiInfo.ssid);
            int imgWifiId;
            // Uses the same mapping as the header: -60 gives 54, which is above 50 but not above
            // 80, so the level3 icon is chosen; 0 or -35 give 100 and the level4 icon.
            final int percent = getPecent(itemWifiInfo.getLevel());
            if (percent > 80) {
                imgWifiId = R.drawable.enjoy_wifi_headview_level4;
            } else if (percent > 50) {
                imgWifiId = R.drawable.enjoy_wifi_headview_level3;
            } else if (percent > 20) {
                imgWifiId = R.drawable.enjoy_wifi_headview_level2;
            } else {
                imgWifiId = R.drawable.enjoy_wifi_headview_level1;
            }
            ivWifiLevel.setBackgroundResource(imgWifiId);
            if (isConnected) {
                Log.i("------>", "local_saved000值为：" + itemWifiInfo.localsaved);
                StatiesUtil.titleDetailPage(MainActivity.getmInstance());
                // Types 0 and 1 are the only ones whose server statistics are fetched below, so
                // only they show the count and speed rows.
                if (itemWifiInfo.getType() == 0 || itemWifiInfo.getType() == 1) {
                    _llLinknum.setVisibility(View.VISIBLE);//显示“连接次数”控件
                    _llLinkAvgSpeed.setVisibility(View.VISIBLE);
                } else {
                    _llLinknum.setVisibility(View.GONE);//隐藏“连接次数”控件
                    _llLinkAvgSpeed.setVisibility(View.GONE);
                }
                if (itemWifiInfo.getType() == 3) {
                    mWifiLockType.setText("No password");
                }
                // Types map to labels as 3 open, 5 and 1 WEP, 6 and 0 WPA/WPA2, 8 EAP; any other
                // type keeps the label text from the layout.
                if (itemWifiInfo.getType() == 5 || itemWifiInfo.getType() == 1) {
                    mWifiLockType.setText("WEP");
                }
                if (itemWifiInfo.getType() == 6 || itemWifiInfo.getType() == 0) {
                    mWifiLockType.setText("WPA/WPA2");
                }
                if (itemWifiInfo.getType() == 8) {
                    mWifiLockType.setText("EAP");
                }
                // Both counters start only for this ssid when a card is known. connectedTime
                // refreshes the elapsed text every second, while the countdown runs down to the
                // card's end time.
                if (itemWifiInfo.ssid.equals("@wifi.id") && cardInfo != null) {
                    rl_connected_time.setVisibility(View.VISIBLE);
                    rl_remaining_time.setVisibility(View.VISIBLE);
                    int remainingColor = getResources().getColor(R.color.red_auth_text);
                    tv_remaining_time.setTextColor(remainingColor);
                    tv_connected_time.setTextColor(remainingColor);
                    connectedTime();
                    // Negative once the card's end time has passed; then no countdown starts and
                    // the remaining-time text keeps its layout value. Any earlier countdown is
                    // cancelled first so two timers never write the same text.
                    long remainingTime = cardInfo.getEndTime() - System.currentTimeMillis();
                    if (remainingTime >= 0) {
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        countTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // 25 hours shows 25:00:00.
                                String hms = TimeUtil.getHms(millisUntilFinished);
                                tv_remaining_time.setText(hms);
                            }

                            @Override
                            public void onFinish() {
                                // Ticks stop before reaching zero, so onFinish forces the zero
                                // text itself and greys both time labels.
                                tv_remaining_time.setText("00:00:00");
                                int endColor = getResources().getColor(R.color.enjoy_color_gray);
                                tv_remaining_time.setTextColor(endColor);
                                tv_connected_time.setTextColor(endColor);
                            }
                        };
                        countTimer.start();
                    }
                }
            }
            // Runs whether or not the network is connected; the reply fills tvLinkNum and
            // tvAvgSpeed through onEventMainThread.
            if (itemWifiInfo.getType() == 0 || itemWifiInfo.getType() == 1) {
                doGetWifiDetail();
            }
            setListener();
        } else {
            // The toast uses the MainActivity instance as its context, not this activity.
            PromptManager.showMyToast(getResources().getString(R.string.get_wifi_detail_failed_toast), MainActivity.getmInstance());
        }


        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListener() {
        mDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toogle_state preference defaults to true, including when SpUtil has no
                // preferences. With a free Wi-Fi count above zero and the toggle on, the adapter
                // performs the disconnect. Otherwise WifiAdmin drops the network directly and the
                // shared state is reset: adapter back state off, isDisconnecting set, and
                // connectWifi cleared.
                boolean state = SpUtil.getSp() != null ? SpUtil.getSp().getBoolean("toogle_state", true) : true;
                if (LinkFragment.freeWifi > 0 && state) {
                    LinkFragment.mAdapter.doDisconnection();
                } else {
                    mWifiAdmin.disConnectionWifi(WifiInfoMgr.connectWifi);
                    LinkFragment.mAdapter.isBackState(false);
                    LinkFragment.isDisconnecting = true;
                    WifiInfoMgr.connectWifi = null;
                }
                finish();
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelconnPop();
            }
        });
    }

    private void connectedTime() {
        if (timer != null) {
            timer.cancel();
        }
        // The Timer runs on its own thread at a fixed rate from delay 0, so the first text appears
        // at once. It only posts a message, leaving view updates to mHandler.
        timer = new Timer("Connected Time");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(CONNECTED_TIME);
            }
        }, 0, 1000);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECTED_TIME:
                    if (itemWifiInfo != null && itemWifiInfo.getStartTime() != 0) {
                        // The elapsed milliseconds are formatted as an instant in GMT, so no zone
                        // offset is added; a start 3,725,000 ms ago shows 01:02:05. A start time
                        // of 0 skips the update.
                        long connectedTime = System.currentTimeMillis() - itemWifiInfo.getStartTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        String hms = formatter.format(connectedTime);
                        tv_connected_time.setText(hms);
                    }
                    break;
            }
        }
    };

    /**
     * Same formula as getPecent: -36 gives 54*100/55 = 98, -89 gives 1, and anything weaker than
     * -90 gives 0.
     */
    private int getWifiPecent(int level) {
        int pec = 100;
        int abs = Math.abs(level);
        if (abs > 35 && abs < 90) {
            pec = (90 - abs) * 100 / 55;
        } else if (abs >= 90) {
            pec = 0;
        }
        return pec;
    }

    private void showDelconnPop() {
        View popView = LayoutInflater.from(WifiStateInfo.this).inflate(R.layout.enjoy_wifi_del_pop, null);
        // Shows the dialog before the buttons are wired; each button closes it through
        // PromptManager.closeAutoHideDialog.
        PromptManager.showDisMissDialog(WifiStateInfo.this, popView, null);
        Button mConfirm = (Button) popView.findViewById(R.id.tv_del_confirm);
        Button mCancel = (Button) popView.findViewById(R.id.tv_del_cancel);
        RelativeLayout mExit = (RelativeLayout) popView.findViewById(R.id.rl_exit_del_config);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = true;
                if (itemWifiInfo != null) {
                    // Removes the saved configuration, and localsaved = -2 marks the in-memory
                    // info object as no longer saved.
                    mWifiAdmin.delWifiConfiguration(itemWifiInfo);
                    itemWifiInfo.localsaved = -2;
                }
                PromptManager.closeAutoHideDialog();
                state = SpUtil.getSp() != null ? SpUtil.getSp().getBoolean("toogle_state", true) : true;
                if (LinkFragment.freeWifi > 0 && state) {
                    // If the deleted network is the current connection, the adapter disconnects;
                    // otherwise the list is only redrawn.
                    if (WifiInfoMgr.connectWifi != null && itemWifiInfo.bssid.equals(WifiInfoMgr.connectWifi.bssid)) {
                        LinkFragment.mAdapter.doDisconnection();
                    } else {
                        LinkFragment.mAdapter.notifyDataSetChanged();
                    }
                } else {
                    LinkFragment.mAdapter.isBackState(false);
                    WifiInfoMgr.connectWifi = null;
                }
                WifiStateInfo.this.finish();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
            }
        });
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
            }
        });
    }

    private void doGetWifiDetail() {
        HContext hContext = new HContext(WifiStateInfo.this, ReqEnum.GET_WIFI_DETAIL, TAG);
        // The request is keyed by bssid and tagged with TAG, so the reply can be told apart from
        // other screens' replies.
        hContext.params.put("bssid", itemWifiInfo.bssid);
        WifiInfoMgr.getWifiDetail(hContext);
    }

    public void onEventMainThread(HContext event) {
        // Events for other tags are ignored, since every registered subscriber receives each
        // HContext.
        if (event.tag.equals(TAG)) {
            switch (event.rquest_tag) {
                case GET_WIFI_DETAIL:
                    JSONObject object = (JSONObject) event.result;
                    if (object != null) {
                        String speed = object.getString("average_speed");
                        String connecNum = object.getString("connection_count");
                        tvLinkNum.setText(connecNum);
                        // speed is parsed as an int and shown through getSpeedShow, so "2500"
                        // displays "2.5MB/s".
                        tvAvgSpeed.setText(getSpeedShow(Integer.parseInt(speed)));
                    }
                    break;
            }
        }
    }

    public String getSpeedShow(double number) {
        // Negative values show 0KB/s, and values below 1000 show whole KB/s, so 999 gives
        // "999KB/s". From 1000 up to but not including 5120 the value is divided by 1000 with one
        // decimal, so 1000 gives "1.0MB/s". From 5120 up the text is fixed at "5MB/s".
        String showSp;
        if (number < 0) {
            showSp = "0KB/s";
        } else if (number >= 0 && number < 1000) {
            showSp = (int) number + "KB/s";
        } else if (number >= 1000 && number < 5 * 1024) {
            DecimalFormat df = new DecimalFormat("#.0");
            showSp = df.format(number / 1000) + "MB/s";
        } else {
            showSp = "5MB/s";
        }
        return showSp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Guarded because onResume runs on each return to the screen. Unregistering happens only
        // in onDestroy, so replies that arrive while the screen is paused still update it.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume so the analytics session ends when the screen leaves
        // the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
        // Stops the timer thread and the countdown so they no longer post updates for views of a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    /**
     * 将wifi 原有的强度值 -- 90 -- 90之间转换成0 --100 之间
     *
     * @param level
     * @return int (0-100 )
     */
    private int getPecent(int level) {
        // Readings stronger than -36 stay at 100 and readings of -90 or weaker become 0. The band
        // between uses integer division, so -60 gives 3000/55 = 54.
        int pec = 100;
        int abs = Math.abs(level);
        if (abs > 35 && abs < 90) {
            pec = (90 - abs) * 100 / 55;
        } else if (abs >= 90) {
            pec = 0;
        }
        return pec;

    }
}
