/*
 * Runs an animated Wi-Fi check screen in three stages (safety, signal and download speed) and
 * keeps the latest result per access point in a static map. A tap starts the sequence. So does a
 * delayed message on entry when no result is stored for the current network. Every later step is a
 * message to MyHandler posted with a delay, so view changes run on the handler's thread in a fixed
 * order. The safety and signal stages each advance four rows after random delays from testTime,
 * while a separate 500 ms tick drives the percentage. The speed stage starts a download thread and
 * a polling thread that feed NetWorkSpeedInfo samples back through UPDATE_SPEED and UPDATE_DONE,
 * after which TEST_FINISH restores the idle screen and may open the finish screen.
 */
package com.jalvivio.enjoywifi.function.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpanUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CheckWifiFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "CheckWifiFragment";
    /**
     * Static, so it outlives this fragment. After a speed run it holds the connected BSSID mapped
     * to itself, plus "speed", "safe" and "average" entries. initText looks up the BSSID key to
     * show the finished state instead of running again. The map is cleared before each write, so
     * only the most recent network's result is kept.
     */
    public static Map<String, String> testMap = new HashMap<String, String>();
    // 检测步骤消息
    private static final int CHECK_SAFE1 = 1;
    private static final int CHECK_SAFE2 = 2;
    private static final int CHECK_SAFE3 = 3;
    private static final int CHECK_SAFE4 = 4;

    /**
     * Signal steps mirror the safety steps: CHECK_SIGNAL1 switches the image and redraws the
     * delays, 2 to 4 each tick one row, and 5 shows the stage result and posts CHECK_SPEED1.
     */
    private static final int CHECK_SIGNAL1 = 5;
    private static final int CHECK_SIGNAL2 = 6;
    private static final int CHECK_SIGNAL3 = 7;
    private static final int CHECK_SIGNAL4 = 8;
    private static final int CHECK_SIGNAL5 = 9;

    private static final int CHECK_SPEED1 = 10;
    /**
     * notifyCount is the number of 500 ms progress ticks planned for the current stage, and
     * currentCount is the number already shown. Both are static and reset by initCheckTime.
     */
    private static int notifyCount = 0;
    private static int currentCount = 0;
    private static final int NOTIFY_PROGRESS = 100;
    private static final int INIT_SPEED_ANIM = 101;
    private static final int FINISH_INIT_ANIM = 102;
    private static final int FIRST_IN_CHECK = 103;


    private View view;
    private LinearLayout iv_back_view;
    private TextView tv_title_text;
    private RelativeLayout rl_setting_title;
    private ImageView iv_bt_start_test, iv_bt_start_out, iv_bt_start_out_type, iv_wifi_icon_test, iv_test_finish_out;
    private Animation anim, anim2, anim_type, anim_type_first, anim_type_signal;
    private TextView tv_link_wifi_name, tv_des_test, tv_des_test1, tv_des_test2, tv_des_test3, tv_des_test4, tv_progress_safe, tv_progress_signal, tv_progress_speed, tv_check_progress;
    private ImageView iv_safe_icon, iv_signal_icon, iv_speed_icon, iv_test_refresh, iv_test_refresh2, iv_test_refresh3, iv_test_refresh4;
    private boolean outIvISChecking;
    private LinearLayout ll_tv_checkd;
    private boolean isFrist = true;
    /**
     * mInstance and context are static and set in onCreateView, so getInstnace and the toast calls
     * see the most recently created fragment.
     */
    private static CheckWifiFragment mInstance;
    public Handler mHandler = new MyHandler();
    private static Activity context;
    /**
     * Starts at -1 and is reset to 0 before each speed run. UPDATE_DONE writes the integer KB/s
     * mean, and that value is compared with 0 to choose between the no-speed and finished results.
     */
    private long average = -1; // 平均网速
    private String[] speedNum = null; // 网速数值数组
    private List<Long> speedSamples = new ArrayList<Long>();
    /**
     * Gates both the download in MyThread and the polling in FINISH_INIT_ANIM; nothing in this
     * class changes it from 0.
     */
    private int isOK = 0; // 为0时执行测速
    /**
     * Counts polling passes in updateSpeed; the loop stops once it passes 6, so a run reads at
     * most seven samples.
     */
    private int total_num; // 网速刷新上限计数
    Thread myThread;
    /**
     * UPDATE_SPEED and UPDATE_DONE are posted from the polling thread; the handler then applies
     * them on its own thread, where the views are changed.
     */
    private final int UPDATE_SPEED = 105;//更新网速
    private final int UPDATE_DONE = 0;//刷新网速完成
    private final int TEST_FINISH = 106;

    /**
     * Replaced by a fresh object in FINISH_INIT_ANIM before both threads start. The download fills
     * its bytes, percent and speed, and the polling thread reads them.
     */
    NetWorkSpeedInfo netWorkSpeedInfo = null;
    /**
     * Running sum of sampled speeds, added in UPDATE_SPEED; UPDATE_DONE divides it by the sample
     * count and zeroes it.
     */
    private long numberTotal;

    /**
     * Formatted speed written by the polling thread and read by UPDATE_SPEED to build the progress
     * text.
     */
    private String showSp = "";
    /**
     * Set false after the first polling pass and never reset, so only the fragment's first speed
     * run reads its first sample without the one-second wait.
     */
    private boolean isFirstTest = true; // 首次刷新不等待
    private int sumCount;// 已刷新的次数
    /**
     * These two serve as flags for startTestNext and, being 2 and 3, also as testTime keys for the
     * second and third step delays.
     */
    private final int TEST_SIGNAL = 2;
    private final int TEST_SPEED = 3;
    /**
     * Maps step numbers 1 to 4 to random delays in milliseconds and is rebuilt by initCheckTime at
     * the start of each timed stage; countTime is their sum.
     */
    Map<Integer, Integer> testTime = new HashMap<Integer, Integer>();
    int countTime;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wifi_test_layout, null);
        // context and mInstance must be set before initView, which uses context for the status bar
        // colour and the animations.
        context = getActivity();
        mInstance = this;
        initView();
        return view;
    }

    private void initView() {
        iv_back_view = (LinearLayout) view.findViewById(R.id.iv_back_view);
        rl_setting_title = (RelativeLayout) view.findViewById(R.id.rl_setting_title);
        tv_title_text = (TextView) view.findViewById(R.id.tv_title_text);
        tv_title_text.setText(R.string.wifi_test_title);

        Util.setStatusBarColor(context, rl_setting_title, 1, (int) context.getResources().getDimension(R.dimen.status_bar_height));

        iv_bt_start_test = (ImageView) view.findViewById(R.id.iv_bt_start_test);
        iv_bt_start_out = (ImageView) view.findViewById(R.id.iv_bt_start_out);
        iv_bt_start_out_type = (ImageView) view.findViewById(R.id.iv_bt_start_out_type);
        tv_link_wifi_name = (TextView) view.findViewById(R.id.tv_link_wifi_name);
        tv_des_test = (TextView) view.findViewById(R.id.tv_des_test);
        ll_tv_checkd = (LinearLayout) view.findViewById(R.id.ll_tv_checkd);
        iv_test_finish_out = (ImageView) view.findViewById(R.id.iv_test_finish_out);
        iv_wifi_icon_test = (ImageView) view.findViewById(R.id.iv_wifi_icon_test);
        iv_test_refresh = (ImageView) view.findViewById(R.id.iv_test_refresh);
        tv_des_test1 = (TextView) view.findViewById(R.id.tv_des_test1);

        iv_test_refresh2 = (ImageView) view.findViewById(R.id.iv_test_refresh2);
        tv_des_test2 = (TextView) view.findViewById(R.id.tv_des_test2);

        iv_test_refresh3 = (ImageView) view.findViewById(R.id.iv_test_refresh3);
        tv_des_test3 = (TextView) view.findViewById(R.id.tv_des_test3);

        iv_test_refresh4 = (ImageView) view.findViewById(R.id.iv_test_refresh4);
        tv_des_test4 = (TextView) view.findViewById(R.id.tv_des_test4);

        tv_check_progress = (TextView) view.findViewById(R.id.tv_check_progress);
        tv_progress_safe = (TextView) view.findViewById(R.id.tv_progress_safe);
        tv_progress_signal = (TextView) view.findViewById(R.id.tv_progress_signal);
        tv_progress_speed = (TextView) view.findViewById(R.id.tv_progress_speed);

        iv_safe_icon = (ImageView) view.findViewById(R.id.iv_safe_icon);
        iv_signal_icon = (ImageView) view.findViewById(R.id.iv_signal_icon);
        iv_speed_icon = (ImageView) view.findViewById(R.id.iv_speed_icon);

        // anim spins the outer ring for the whole check, while anim2 is restarted on each row icon
        // as the current step moves down the list.
        anim = AnimationUtils.loadAnimation(context, R.anim.wifi_rotate);
        anim2 = AnimationUtils.loadAnimation(context, R.anim.wifi_rotate);
        anim_type = AnimationUtils.loadAnimation(context, R.anim.wifi_rotate_out);
        anim_type_signal = AnimationUtils.loadAnimation(context, R.anim.wifi_rotate_out_signal);
        anim_type_first = AnimationUtils.loadAnimation(context, R.anim.wifi_rotate_out_first);
        // Without a connected network the name and Wi-Fi icon are hidden, but the check still
        // runs.
        if(WifiInfoMgr.connectWifi != null){
            tv_link_wifi_name.setText(WifiInfoMgr.connectWifi.getSsid());
        } else {
            tv_link_wifi_name.setVisibility(View.INVISIBLE);
            iv_wifi_icon_test.setVisibility(View.INVISIBLE);
        }

        setListerer();
        initText();
        // Clears the pause flag so the five-argument startCheckWifiStat will advance steps for
        // this view.
        GloableParams.isPauseHandler = false;
    }

    private void setListerer() {
        iv_back_view.setOnClickListener(this);
        iv_bt_start_test.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is checked first because onResume can run many times; onPause undoes it, so
        // events arrive only while the fragment is resumed.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        MobclickAgent.onPageStart(TAG); // 统计页面
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    /**
     * 初始化显示
     */
    private void initText() {
        // A stored result for the current BSSID shows the finished state at once. The "average"
        // entry was written as a decimal string by UPDATE_DONE, so it parses, and a 0 chooses the
        // no-speed text. Otherwise the check starts by itself 1.2 s later through FIRST_IN_CHECK.
        if (WifiInfoMgr.connectWifi != null && testMap.containsKey(WifiInfoMgr.connectWifi.getBssid())) {
            iv_test_finish_out.setVisibility(View.VISIBLE);
            iv_bt_start_out_type.setVisibility(View.INVISIBLE);
            if(Integer.valueOf(testMap.get("average")) != 0){
                tv_des_test.setText(R.string.text_speed_check_finish);
            }else{
                tv_des_test.setText(R.string.text_check_speed_none);
            }

        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(FIRST_IN_CHECK, 1200);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
        MobclickAgent.onPageEnd(TAG);
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back_view:
                CheckWifiActivity.getmInstance().finish();
                break;
            case R.id.iv_bt_start_test: // 测试按钮
                // The flag is set before the run begins and cleared only in UPDATE_DONE, so a
                // second tap during a run shows a toast instead of queuing a second chain of
                // messages.
                if (!outIvISChecking) {
                    outIvISChecking = true;
                    startAnimationToTest();
                } else {
                    PromptManager.showMyToast(R.string.check_now, context);
                }
                break;
        }
    }

    /**
     * Resets the stage icons and shows the ring and step list, then plays the intro rotation (the
     * first run uses anim_type_first, later runs use anim_type). It then waits three seconds on a
     * background task before starting the safety stage in onPostExecute.
     */
    private void startAnimationToTest() {
        initBottomIcon();
        tv_des_test.setVisibility(View.GONE); // 隐藏提示
        iv_bt_start_out.setVisibility(View.VISIBLE);
        iv_bt_start_out_type.setVisibility(View.VISIBLE);
        ll_tv_checkd.setVisibility(View.VISIBLE);
        iv_test_finish_out.setVisibility(View.INVISIBLE);
        if (isFrist) {
            iv_bt_start_out_type.startAnimation(anim_type_first);
        } else {
            iv_bt_start_out_type.startAnimation(anim_type);
        }
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                try {
                    // Both branches wait 3000 ms, giving the intro rotation time to play before
                    // the steps begin.
                    if (isFrist) {
                        Thread.sleep(3000);
                    } else {
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                // Draws four random step delays and starts the progress tick, then posts
                // CHECK_SAFE1 after testTime[1]; the handler chains CHECK_SAFE2 to CHECK_SAFE4
                // from there.
                initCheckTime(4);
                tv_check_progress.setVisibility(View.VISIBLE);
                iv_bt_start_out.startAnimation(anim);
                iv_test_refresh.startAnimation(anim2);
                iv_bt_start_test.setBackgroundResource(R.drawable.image_test_wifi_none);
                startCheckWifiStat(CHECK_SAFE1,CHECK_SAFE1);
                // From now on the intro uses anim_type instead of anim_type_first.
                isFrist = false;
            }
        }.execute();
    }

    /**
     * Hides the percent labels from a previous run and restores the three stage icons, so each run
     * starts with no results shown.
     */
    private void initBottomIcon() {
        tv_progress_safe.setVisibility(View.GONE);
        iv_safe_icon.setVisibility(View.VISIBLE);
        tv_progress_signal.setVisibility(View.GONE);
        iv_signal_icon.setVisibility(View.VISIBLE);
        tv_progress_speed.setVisibility(View.GONE);
        iv_speed_icon.setBackgroundResource(R.drawable.bt_test_speed);
        iv_speed_icon.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the last fragment set in onCreateView, or null before any has been created.
     */
    public static CheckWifiFragment getInstnace() {
        return mInstance;
    }

    private void startCheckFinishActivity() {
        // Guarded because TEST_FINISH can arrive after the fragment is detached, and startActivity
        // needs an attached host.
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), CheckWifiFinishActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 恢复到开始检测状态
     */
    private void initStatTostart() {
        // Undoes the speed stage's changes: rows 2 to 4 become visible again and the safety image
        // and texts return, ready for the next run.
        tv_des_test2.setVisibility(View.VISIBLE);
        tv_des_test3.setVisibility(View.VISIBLE);
        tv_des_test4.setVisibility(View.VISIBLE);
        iv_bt_start_out_type.setBackgroundResource(R.drawable.image_test_anquan);
        tv_des_test1.setText(GloableParams.context.getResources().getString(R.string.tv_check_safe));
        tv_des_test2.setText(GloableParams.context.getResources().getString(R.string.connect_to_internet));
        tv_des_test3.setText(GloableParams.context.getResources().getString(R.string.no_dns_jack));
        tv_des_test4.setText(GloableParams.context.getResources().getString(R.string.no_apr_cheat));
        iv_test_refresh.setBackgroundResource(R.drawable.ic_refresh_white);
    }


    /**
     * 更新网速
     */
    private void updateSpeed() {
        // total_num is reset here, before the polling thread starts, so each run gets up to seven
        // passes.
        total_num = 0;
        new Thread() {
            public void run() {
                Logger.i("开始","**********开始  netWorkSpeedInfo1*******");
                // Reads a sample about once a second until the download reports all bytes, reaches
                // 100 percent or hits the pass limit. For a download that never finishes, passes
                // run with total_num 0 to 6, after which it is 7 and the loop ends.
                while (netWorkSpeedInfo.hadFinishedBytes < netWorkSpeedInfo.totalBytes
                        && netWorkSpeedInfo.downloadPercent < 100 && total_num <= 6) {
                    Logger.i("----->","total_num is "+total_num);
                    try {
                        if (!isFirstTest) {
                            Thread.sleep(1000);
                        }
                        isFirstTest = false;
                        sumCount++;
                        total_num++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Formats the current speed for the handler. The raw value is read again from
                    // netWorkSpeedInfo when UPDATE_SPEED stores the sample, so the stored number
                    // can differ from the text.
                    showSp = getSpeedShow(netWorkSpeedInfo.speed);

                    // After ten counted passes with samples stored, a mean under 1 KB/s
                    // (numberTotal / 10 below 1) ends the run early with average 0, and this
                    // branch sends UPDATE_DONE itself.
                    if (sumCount == 10 && speedSamples != null && speedSamples.size() != 0) {
                        if ((numberTotal / 10) < 1) {
                            sumCount = 0;
                            average = 0;
                            mHandler.sendEmptyMessage(UPDATE_DONE);
                            break; // 退出循环
                        }
                    }
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(UPDATE_SPEED);
                    }
                }

                // A normal end (all bytes, 100 percent or the pass limit) sends UPDATE_DONE, then
                // zeroes hadFinishedBytes.
                if (netWorkSpeedInfo.hadFinishedBytes == netWorkSpeedInfo.totalBytes
                        || netWorkSpeedInfo.downloadPercent == 100
                        || total_num > 6) { // 完成
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(UPDATE_DONE);
                    }
                    Logger.i("------>","总大小" + netWorkSpeedInfo.totalBytes);
                    Logger.i("------>","已完成" + netWorkSpeedInfo.hadFinishedBytes);
                    netWorkSpeedInfo.hadFinishedBytes = 0;
                }
            }
        }.start();
    }

    // 获得当前网速
    public String getSpeedShow(double number) {
        // Treats number as KB/s. Negatives show "0KB/s" and values below 1000 show whole KB/s,
        // e.g. 812.7 gives "812KB/s". From 1000 up to 5119 the value is divided by 1000 and shown
        // with one decimal, e.g. 1500 gives "1.5MB/s". Anything from 5120 up is capped at "5MB/s".
        String showSp;
        if (number < 0) {
            showSp = "0KB/s";
        } else if (number >= 0 && number < 1000) {
            showSp = ((int) number) + "KB/s";
        } else if (number >= 1000 && number < 5*1024) {
            DecimalFormat df = new DecimalFormat("#.0");
            showSp = df.format(number / 1000) + "MB/s";
        } else {
            showSp = "5MB/s";
        }
        return showSp;
    }



    /**
     * 安全检测完毕 设置完毕信息
     */
    private void setLastCheckStat(){
        // Shows 100% and ticks the fourth row, then hides the list and resets rows 2 to 4 through
        // initViewStat so the next stage starts from row 1. The "100%" text also stops a late
        // NOTIFY_PROGRESS tick from overwriting the label.
        tv_check_progress.setText("");
        SpanUtil.setFontSpan(this.tv_check_progress, "100%", "100%".length()-1);
        iv_test_refresh4.clearAnimation();
        tv_des_test4.setTextColor(GloableParams.context.getResources().getColor(R.color.enjoy_color_white));
        iv_test_refresh4.setBackgroundResource(R.drawable.ic_check_white);
        ll_tv_checkd.setVisibility(View.INVISIBLE);
        initViewStat();
    }

    /**
     * 开始下一次检测
     * @param nextTest 下次测试标志
     */
    private void startTestNext(int nextTest){
        // Swaps the row texts only; the caller starts the timing and the animations.
        switch (nextTest){
            case TEST_SIGNAL:
                initSgnalText();
                break;
            case TEST_SPEED:
                initTestSpeedText();
                break;
        }
    }

    /**
     * 信号描述信息展示
     */
    private void initSgnalText(){
        tv_des_test1.setText(R.string.test_signal_1);
        tv_des_test2.setText(R.string.test_signal_2);
        tv_des_test3.setText(R.string.test_signal_3);
        tv_des_test4.setText(R.string.test_signal_4);
        ll_tv_checkd.setVisibility(View.VISIBLE);
    }

    /**
     * 测速描述信息展示
     */
    private void initTestSpeedText(){
        // The speed stage uses only the first row, so rows 2 to 4 stay hidden until
        // initStatTostart shows them again.
        tv_des_test1.setText(R.string.check_now);
        tv_des_test2.setVisibility(View.GONE);
        tv_des_test3.setVisibility(View.GONE);
        tv_des_test4.setVisibility(View.GONE);
        ll_tv_checkd.setVisibility(View.VISIBLE);
    }

    /**
     * 设置view的展示：用于安全与信号检测
     */
    private void initViewStat() {
        // Row 1 keeps its visibility, while rows 2 to 4 are hidden and dimmed until the
        // five-argument startCheckWifiStat reveals them one by one.
        iv_test_refresh.setBackgroundResource(R.drawable.ic_refresh_white);
        iv_test_refresh2.setBackgroundResource(R.drawable.ic_refresh_white);
        iv_test_refresh3.setBackgroundResource(R.drawable.ic_refresh_white);
        iv_test_refresh4.setBackgroundResource(R.drawable.ic_refresh_white);
        iv_test_refresh2.setVisibility(View.INVISIBLE);
        iv_test_refresh3.setVisibility(View.INVISIBLE);
        iv_test_refresh4.setVisibility(View.INVISIBLE);
        tv_des_test2.setTextColor(GloableParams.context.getResources().getColor(R.color.enjoy_color_white_half));
        tv_des_test3.setTextColor(GloableParams.context.getResources().getColor(R.color.enjoy_color_white_half));
        tv_des_test4.setTextColor(GloableParams.context.getResources().getColor(R.color.enjoy_color_white_half));
    }


    /**
     * 间隔testTime中对应的时长后发送handler消息
     *
     * @param stat 消息类型
     * @param item testTime中的序号
     */
    private void startCheckWifiStat(int stat,int item) {
        // Starts a stage by posting stat after testTime[item]. Unlike the five-argument form it
        // ignores isPauseHandler and touches no views. The delay is auto-unboxed, so item must be
        // a key that initCheckTime has filled (1 to 4).
        Message message = new Message();
        message.what = stat;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(message, testTime.get(item));
        }
    }

    /**
     * 初始化检查时间
     */
    public void initCheckTime(int count) {
        // Draws count delays and sizes the progress tick to their sum, since the stage's steps
        // take about that long in total.
        testTime.clear();
        countTime = 0;
        for (int i = 0; i < count; i++) {
            // A new Random is made on each pass; nextInt(2000) gives 0 to 1999 ms.
            int time = new Random().nextInt(2000);
            countTime += time;
            testTime.put(i + 1, time);
        }
        notifyCount = 0;
        currentCount = 0;
        // Example: delays of 800, 1200, 400 and 1600 sum to 4000, so notifyCount is 8. Ticks then
        // show 12%, 24% and so on up to 96%; the ninth tick computes 108 and stops. A sum under
        // 500 gives notifyCount 0, and the label shows 0% once.
        notifyCount = countTime / 500;

        // Shows 1% at once; the first tick follows 500 ms later.
        tv_check_progress.setVisibility(View.VISIBLE);
        tv_check_progress.setText("1%");
        Message message = new Message();
        message.what = NOTIFY_PROGRESS;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * 间隔testTime中对应的时长后发送handler消息
     *
     * @param stat 消息类型
     * @param item testTime中的序号
     * @param currView 当前检测项图标
     * @param newxtView 下一检测项图标
     * @param tv 当前检测项描述
     */
    private void startCheckWifiStat(int stat, int item,ImageView currView,ImageView newxtView,TextView tv) {
        // Returns before touching any view when the pause flag is set or no handler exists, and
        // the remaining steps of the chain are then never posted. Otherwise it ticks the current
        // row, moves anim2 to the next row and brightens the finished row's text, then posts stat
        // after testTime[item].
        if (GloableParams.isPauseHandler || mHandler == null) {
            return;
        }
        currView.clearAnimation();
        currView.setBackgroundResource(R.drawable.ic_check_white);
        newxtView.setVisibility(View.VISIBLE);
        newxtView.startAnimation(anim2);
        tv.setTextColor(GloableParams.context.getResources().getColor(R.color.enjoy_color_white));

        Message message = new Message();
        message.what = stat;
        mHandler.sendMessageDelayed(message, testTime.get(item));

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HContext event) {
        // Events for other tags are ignored; the switch has only a default branch, so matching
        // events change nothing.
        if (!event.tag.equals(TAG)) {
            return;
        }

        switch (event.rquest_tag) {
            default:
                break;
        }
    }

    // 设置转动动画
    public void startRotateAnim(ImageView iv) {
        // Turns the view once about its centre each second after a 200 ms offset, repeating
        // without end at constant speed. A new Animation is built on each call rather than reusing
        // the loaded ones.
        RotateAnimation anim = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);// 设置动画持续时间
        anim.setStartOffset(200);
        anim.setRepeatCount(RotateAnimation.INFINITE);// 设置重复次数
        anim.setInterpolator(new LinearInterpolator());
        /** 开始动画 */
        iv.startAnimation(anim);
    }



    /**
     * Made with the default constructor, so it runs on the looper of the thread that created the
     * fragment. Each case posts the next code, so a message that is not delivered ends the run at
     * that step.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_SAFE1:
                    // Each safety case passes the row just finished and the next row. The item
                    // argument (2, 3, then 4) picks the delay for the following step, so the four
                    // testTime delays are used in order.
                    startCheckWifiStat(CHECK_SAFE2, TEST_SIGNAL, iv_test_refresh, iv_test_refresh2, tv_des_test);
                    break;
                case CHECK_SAFE2:
                    startCheckWifiStat(CHECK_SAFE3, TEST_SPEED, iv_test_refresh2, iv_test_refresh3, tv_des_test2);

                    break;
                case CHECK_SAFE3:
                    startCheckWifiStat(CHECK_SAFE4,4, iv_test_refresh3, iv_test_refresh4, tv_des_test3);
                    break;
                case CHECK_SAFE4: // 百分百状态

                    // Closes the stage: 100% on the progress and the safety result, then
                    // CHECK_SIGNAL1 after a fixed second.
                    setLastCheckStat();
                    tv_progress_safe.setVisibility(View.VISIBLE);
                    iv_safe_icon.setVisibility(View.GONE);
                    tv_progress_safe.setText("");
                    SpanUtil.setFontSpan(tv_progress_safe, "100%");

                    Message message = new Message();
                    message.what = CHECK_SIGNAL1;
                    if (mHandler != null) {
                        mHandler.sendMessageDelayed(message, 1000);
                    }

                    StatiesUtil.checkSafeFinish(getActivity());
                    break;
////////////////////////////////信号开始///////////////////////
                case CHECK_SIGNAL1:
                    // Plays the transition and waits 1.5 s off the main thread. onPostExecute then
                    // clears the text, switches to the signal image, draws fresh delays and
                    // restarts the row chain with CHECK_SIGNAL2 after testTime[1].
                    iv_bt_start_out_type.startAnimation(anim_type_signal);

                    new WiFiAsyncTask() {
                        @Override
                        protected void doInbackgroud() {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onPostExecute() {
                            tv_check_progress.setText("");
                            iv_bt_start_out_type.setBackgroundResource(R.drawable.image_test_xinhao);
                            initCheckTime(4);
                            startTestNext(TEST_SIGNAL);
                            iv_test_refresh.startAnimation(anim2);
                            startCheckWifiStat(CHECK_SIGNAL2,CHECK_SAFE1);
                        }
                    }.execute();
                    break;
                case CHECK_SIGNAL2:
                    startCheckWifiStat(CHECK_SIGNAL3,TEST_SIGNAL, iv_test_refresh, iv_test_refresh2, tv_des_test);
                    break;
                case CHECK_SIGNAL3:
                    startCheckWifiStat(CHECK_SIGNAL4,TEST_SPEED, iv_test_refresh2, iv_test_refresh3, tv_des_test2);
                    break;
                case CHECK_SIGNAL4:
                    startCheckWifiStat(CHECK_SIGNAL5,4, iv_test_refresh3, iv_test_refresh4, tv_des_test3);
                    break;
                case CHECK_SIGNAL5: // 信号强度强制改为最高
                    // Mirrors CHECK_SAFE4 for the signal result and posts CHECK_SPEED1 after one
                    // second.
                    setLastCheckStat();
                    tv_progress_signal.setVisibility(View.VISIBLE);
                    iv_signal_icon.setVisibility(View.GONE);
                    tv_progress_signal.setText("");
                    SpanUtil.setFontSpan(tv_progress_signal, "100%");

                    Message message2 = new Message();
                    message2.what = CHECK_SPEED1;
                    if (mHandler != null) {
                        mHandler.sendMessageDelayed(message2, 1000);
                    }

                    StatiesUtil.checkSignalFinish(getActivity());
                    break;
//////////////////////网速/////////////////////////////////////
                case CHECK_SPEED1:
                    // Only the image swap waits the 1.5 s background task. The row text, row
                    // animation and INIT_SPEED_ANIM are set up at once, so the 0KB/s label appears
                    // about a second in, before the image changes.
                    iv_bt_start_out_type.startAnimation(anim_type_signal);
                    new WiFiAsyncTask() {
                        @Override
                        protected void doInbackgroud() {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        protected void onPostExecute() {
                            iv_bt_start_out_type.setBackgroundResource(R.drawable.image_test_cesu);
                        }
                    }.execute();

                    startTestNext(TEST_SPEED); // 初始化测速描述
                    iv_test_refresh.startAnimation(anim2);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(INIT_SPEED_ANIM, 1000);
                    }
                    break;
                case UPDATE_SPEED: // 显示网速并累计
                    // Splits the unit off showSp, e.g. "1.5MB/s" gives "1.5", then rebuilds the
                    // text and passes the index four characters from the end, where the unit
                    // starts. The raw speed is what gets stored as a sample and added to
                    // numberTotal.
                    tv_check_progress.setText("");
                    if (showSp.contains("KB/s")) {
                        speedNum = showSp.split("KB/s");
                        SpanUtil.setFontSpan(tv_check_progress,
                                speedNum[0]+"KB/s",
                                (speedNum[0]+"KB/s").length() - 4);
                    } else {
                        speedNum = showSp.split("MB/s");
                        SpanUtil.setFontSpan(tv_check_progress,
                                speedNum[0]+"MB/s",
                                (speedNum[0]+"MB/s").length() - 4);
                    }
                    speedSamples.add(netWorkSpeedInfo.speed);
                    numberTotal += netWorkSpeedInfo.speed;
                    break;
                case UPDATE_DONE: // 刷新网速完成 检测完毕
                    if (speedSamples.size() != 0) {
                        // Integer mean of the samples, e.g. 300, 450 and 520 KB/s give 1270 / 3 =
                        // 423. With no samples the previous average is kept, which
                        // FINISH_INIT_ANIM set to 0.
                        average = numberTotal / speedSamples.size();
                        numberTotal = 0;
                    }
                    tv_check_progress.setText("");
                    SpanUtil.setFontSpan(tv_check_progress,
                            average+"KB/s",
                            (average+"KB/s").length() - 4);
                    iv_test_refresh.clearAnimation();
                    iv_test_finish_out.setVisibility(View.VISIBLE);
                    iv_bt_start_out.clearAnimation();
                    // Clearing the flag here lets a new tap start a run, even though TEST_FINISH
                    // is still queued.
                    outIvISChecking = false;
                    iv_bt_start_out_type.setVisibility(View.INVISIBLE);

                    // Both branches clear testMap and write the same four entries. Only the zero
                    // branch leaves the speed label hidden and swaps the icon to speed_none.
                    if (average == 0) { // 测速为0
                        iv_speed_icon.setBackgroundResource(R.drawable.speed_none);
                        String aveSpeed = average+"KB/s";
                        testMap.clear();
                        if(WifiInfoMgr.connectWifi != null){
                            testMap.put(WifiInfoMgr.connectWifi.getBssid(), WifiInfoMgr.connectWifi.getBssid());
                        }
                        testMap.put("speed", aveSpeed);
                        testMap.put("safe", "100%");
                        testMap.put("average", average+"");

                        tv_progress_speed.setText("");
                        StatiesUtil.checkSpeedFinishSpeedNone(getActivity());
                    } else { // 测速不为0
                        tv_progress_speed.setVisibility(View.VISIBLE);
                        iv_speed_icon.setVisibility(View.GONE);
                        String aveSpeed = average+"KB/s";
                        testMap.clear();
                        if(WifiInfoMgr.connectWifi != null){
                            testMap.put(WifiInfoMgr.connectWifi.getBssid(), WifiInfoMgr.connectWifi.getBssid());
                        }
                        testMap.put("speed", aveSpeed);
                        testMap.put("safe", "100%");
                        testMap.put("average", average+"");

                        tv_progress_speed.setText("");
                        SpanUtil.setFontSpan(tv_progress_speed,
                                aveSpeed,
                                aveSpeed.length()-4);
                        StatiesUtil.checkSpeedFinish(getActivity());
                    }

                    // A zero delay still queues TEST_FINISH behind messages already due, so it
                    // runs after this case returns.
                    Message msg_finish = new Message();
                    msg_finish.what = TEST_FINISH;
                    if (mHandler != null) {
                        mHandler.sendMessageDelayed(msg_finish, 0);
                    }
                    break;
                case TEST_FINISH: // 所有测试都已完成
                    // Restores the idle screen. A non-zero average also opens
                    // CheckWifiFinishActivity, while zero stays here with the no-speed text.
                    tv_check_progress.setVisibility(View.GONE);
                    ll_tv_checkd.setVisibility(View.INVISIBLE);
                    tv_des_test.setVisibility(View.VISIBLE);
                    if(average == 0){
                        iv_bt_start_test.setBackgroundResource(R.drawable.check_no_speed_icon);
                        tv_des_test.setText(R.string.text_check_speed_none);
                    } else {
                        iv_bt_start_test.setBackgroundResource(R.drawable.image_test_finish);
                        tv_des_test.setText(R.string.text_speed_check_finish);
                        startCheckFinishActivity(); // 直接跳转到检测完成页面
                    }
                    initStatTostart();
                    break;
                case NOTIFY_PROGRESS:
                    // Uses integer division, so 100 / notifyCount is truncated (100 / 8 = 12) and
                    // the ticks stop below 100. The 100% comes from setLastCheckStat, and the text
                    // check keeps a late tick from overwriting it. The tick re-posts every 500 ms
                    // while currentCount is at most notifyCount and count is under 100.
                    currentCount++;
                    int count = 0;
                    if (notifyCount != 0) {
                        count = (100 / notifyCount) * currentCount;
                    }
                    if (count < 100 && !tv_check_progress.getText().toString().toLowerCase().equals("100%")) {
                        tv_check_progress.setText("");
                        SpanUtil.setFontSpan(tv_check_progress, count+"%", (count+"%").length()-1);
                    }
                    if (currentCount <= notifyCount && count < 100) {
                        Message message3 = new Message();
                        message3.what = NOTIFY_PROGRESS;
                        if (mHandler != null) {
                            mHandler.sendMessageDelayed(message3, 500);
                        }
                    }
                    break;
                case INIT_SPEED_ANIM: // 启动网速初始化动画
                    // Shows 0KB/s before the download starts, then posts FINISH_INIT_ANIM with no
                    // delay.
                    long InitSpeed = 0;
                    tv_check_progress.setText("");
                    SpanUtil.setFontSpan(tv_check_progress,
                            InitSpeed+"KB/s",
                            (InitSpeed+"KB/s").length() - 4);
                    sendEmptyMessageDelayed(FINISH_INIT_ANIM,0);
                    break;
                case FINISH_INIT_ANIM: // 网速初始化动画执行完毕
                    // The shared speed object is created first because both threads read it. The
                    // download thread always starts, but downloads only while isOK is 0. Sum,
                    // count, average and samples are reset before polling so the last run's values
                    // are not mixed in.
                    netWorkSpeedInfo = new NetWorkSpeedInfo();
                    myThread = new MyThread();
                    myThread.start(); // 下载测速线程启动
                    if (isOK == 0) {
                        sumCount = 0;
                        numberTotal = 0;
                        average = 0;
                        speedSamples.clear();
                        updateSpeed();
                    }
                    break;
                case FIRST_IN_CHECK:
                    // Same guard as the tap handler, so an automatic start and a tap cannot both
                    // start a run.
                    if (!outIvISChecking) {
                        outIvISChecking = true;
                        CheckWifiFragment.this.startAnimationToTest();
                    } else {
                        PromptManager.showMyToast(R.string.check_now, context);
                    }
                    break;
            }
        }
    }

    class MyThread extends Thread {
        /**
         * Handed to ReadFile.getFileFromUrl together with the speed object the download fills.
         */
        volatile boolean stop = false;

        public void run() {
            try {
                // Downloads a test file from a fixed address into netWorkSpeedInfo. Any exception
                // is printed and the thread ends, while polling still stops by its own conditions.
                if (isOK == 0) {
                    Logger.i("开始","**********开始  ReadFile*******");
                    // getFileFromUrl请求网络url，得到文件
                    ReadFile.getFileFromUrl("http://speedtest.example/testfile.apk", netWorkSpeedInfo, stop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
