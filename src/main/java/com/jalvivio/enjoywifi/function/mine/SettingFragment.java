/*
 * Drives the "mine" settings panel: it binds widgets inside a view it is given, sends clicks to
 * other screens, and runs the version check, the APK download dialogs, the score display and the
 * current-activity row. setViewStat must run first, because it stores the view, caches the
 * activity from LinkFragment.mActivity and looks up every widget that the static methods later
 * use. Requests carry an HContext tagged with TAG, and their replies come back through
 * onEventMainThread, which is only reached while onResume's bus registration holds. The
 * SharedPreferences flags "new_version" and "isShowed" pass state from event handling and clicks
 * to redPointTip.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.UserInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.UserInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.exception.NetWorkException;
import com.jalvivio.enjoywifi.function.link.LinkFragment;
import com.jalvivio.enjoywifi.function.link.ShareToFriends;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.BitmapUtil;
import com.jalvivio.enjoywifi.util.DownLoadNotify;
import com.jalvivio.enjoywifi.util.ImageUtil;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class SettingFragment implements View.OnClickListener {
    private static RemoteViews contentView;

    private View view;
    private RelativeLayout rl_free_wifi_card;
    private RelativeLayout rlAboutWifi;
    private RelativeLayout rl_check_version;
    private RelativeLayout rl_current_activity;
    private RelativeLayout rl_mine_myshared_wifi;
    private RelativeLayout rl_mine_share_friends;
    private RelativeLayout rl_mine_settings;
    private ImageButton btn_message;
    private LinearLayout ll_setting_frag;
    private TextView tv_new_version;
    private TextView tv_version;
    private ImageView iv_new_version;
    private ImageView iv_mine_settings;
    private ImageView iv_free_card;
    private ImageView iv_activity;
    private ImageView iv_share_friends;
    private ImageView iv_myshared_wifi;
    private ImageView iv_check_version_tip;


    /**
     * These views are static so the static initLoginResult can switch between the login and points
     * states. They stay null until initView runs.
     */
    public static TextView bt_login;
    public static TextView tv_point;
    public static ImageView iv_head;
    private ImageView iv_earn_points;
    private ImageView iv_message_red_point;
    private ImageView iv_about;
    private static ImageButton ib_dismiss_dialog;
    /**
     * Alpha out of 255 for the row icon backgrounds: 0xa0 is 160, so about 63% opaque.
     */
    public static final int BACKGROUND_DEGREE = 0xa0;
    private ImageView iv_language;
    /**
     * Taken from LinkFragment.mActivity in setViewStat. Every intent, dialog, resource lookup and
     * preference-free call in this class goes through it, including the static dialog methods.
     */
    static Activity activity;
    private RelativeLayout rl_check_language;
    public static TextView tv_check_language;
    /**
     * A new dialog is created on each downLoadApk call. The key and dismiss listeners close
     * whichever instance is stored here at that moment.
     */
    public static Dialog down_load_dialog;
    public static String TAG = "SettingFragment";
    /**
     * URL from the "url" entry of a version-check result. It is also saved under the "down_app"
     * preference.
     */
    public static String apk_url;
    /**
     * Only ever set to true, from the server's "force_update" entry. Once a forced update has been
     * seen, later update dialogs in the same process also hide their cancel row.
     */
    private static boolean is_force_update = false;
    /**
     * Null until downLoadApk inflates the progress dialog. The progress event handler checks for
     * null before touching it.
     */
    private static ProgressBar down_progress;
    /**
     * Built when GET_ACTIVITIES succeeds and read when the current-activity row is tapped.
     */
    private String notify_url;

    /**
     * getScoreString and getEveryThreeScore write their results here before returning them, so
     * these fields hold the last value formatted.
     */
    static String scoreStr = "0";
    static String threeSocre;
    private RelativeLayout rl_mine_earn_points;
    private RelativeLayout rl_mine_statu_margin;
    private static TextView tv_progress;

    /**
     * Both are set in initFormats. The percent format turns a download fraction into text for
     * tv_progress.
     */
    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;

    /**
     * Entry point. The activity must be cached before initView, which reads the version name and
     * dimensions through it. The check passes "true" so a found update only shows the "new" label
     * and no dialog.
     */
    public void setViewStat(View view) {
        this.view = view;
        activity = LinkFragment.mActivity;
        initView();
        checkNewVersion("true");
    }

    /**
     * The isRegistered guard stops a second resume from registering twice. The three requests that
     * follow reply asynchronously through onEventMainThread, while initLoginResult and redPointTip
     * update the UI straight away from cached globals and preferences.
     */
    public void onResume() {
        if (!Controller.eventBus.isRegistered(this))
            Controller.eventBus.register(this);
        getNewScore();
        initLoginResult();
        redPointTip();
        initRlAction();
    }

    /**
     * Unregistering means replies that arrive while paused are dropped and not applied to this
     * panel's views.
     */
    public void onPause() {
        if (Controller.eventBus.isRegistered(this))
            Controller.eventBus.unregister(this);
    }

    /**
     * Looks up every widget from the stored view, so view must be set first. It finishes by
     * setting the formats, the listeners and the header height.
     */
    private void initView() {
        ll_setting_frag = (LinearLayout) view.findViewById(R.id.ll_setting_frag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_setting_frag.setLayoutParams(params);
        rl_free_wifi_card = (RelativeLayout) view.findViewById(R.id.rl_free_wifi_card);
        rlAboutWifi = (RelativeLayout) view.findViewById(R.id.rl_mine_about_wifi);
        rl_check_version = (RelativeLayout) view.findViewById(R.id.rl_check_version);
        rl_current_activity = (RelativeLayout) view.findViewById(R.id.rl_current_activity);
        rl_mine_myshared_wifi = (RelativeLayout) view.findViewById(R.id.rl_mine_myshared_wifi);
        rl_mine_share_friends = (RelativeLayout) view.findViewById(R.id.rl_mine_share_friends);
        rl_mine_settings = (RelativeLayout) view.findViewById(R.id.rl_mine_settings);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_new_version = (TextView) view.findViewById(R.id.tv_new_version);
        rl_check_language = (RelativeLayout) view.findViewById(R.id.rl_check_language);

        tv_version.setText(VersonUtil.getVersionName(activity));

        tv_check_language = (TextView) view.findViewById(R.id.tv_check_language);
        tv_check_language.setText(GloableParams.language);

        iv_activity = (ImageView) view.findViewById(R.id.iv_activity);
        iv_free_card = (ImageView) view.findViewById(R.id.iv_wifi_card);
        iv_new_version = (ImageView) view.findViewById(R.id.iv_new_version);
        iv_earn_points = (ImageView) view.findViewById(R.id.iv_earn_points);
        iv_myshared_wifi = (ImageView) view.findViewById(R.id.iv_myshared_wifi);
        iv_language = (ImageView) view.findViewById(R.id.iv_language);
        iv_mine_settings = (ImageView) view.findViewById(R.id.iv_mine_settings);
        iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);
        iv_about = (ImageView) view.findViewById(R.id.iv_about);
        iv_head = (ImageView) view.findViewById(R.id.mycenter_tv_header);

        bt_login = (TextView) view.findViewById(R.id.bt_login);
        tv_point = (TextView) view.findViewById(R.id.tv_point);
        btn_message = (ImageButton) view.findViewById(R.id.btn_message);
        rl_mine_earn_points = (RelativeLayout) view.findViewById(R.id.rl_mine_earn_points);

        iv_message_red_point = (ImageView) view.findViewById(R.id.iv_message_red_point);
        iv_check_version_tip = (ImageView) view.findViewById(R.id.iv_check_version_tip);
        rl_mine_statu_margin = (RelativeLayout) view.findViewById(R.id.rl_mine_statu_margin);

        // The same translucency goes on every row icon's background drawable. A missing background
        // on any of these views would throw here.
        iv_language.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_new_version.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_about.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_earn_points.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_myshared_wifi.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_share_friends.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_mine_settings.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_free_card.getBackground().setAlpha(BACKGROUND_DEGREE);
        iv_activity.getBackground().setAlpha(BACKGROUND_DEGREE);

        initFormats();
        setListerer();

        // The header height comes from a different dimension depending on the API level:
        // size_title_setting on KitKat and above, size_title_setting_low below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.getResources()
                    .getDimensionPixelSize(R.dimen.size_title_setting));
            rl_mine_statu_margin.setLayoutParams(params1);
        } else {
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.getResources()
                    .getDimensionPixelSize(R.dimen.size_title_setting_low));
            rl_mine_statu_margin.setLayoutParams(params1);
        }

    }

    /**
     * Zero fraction digits make the percent format round to a whole number, so a fraction of 0.456
     * shows as "46%" in the default locale's style.
     */
    private void initFormats() {
        mProgressNumberFormat = "%1d/%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Every listener is this object, and onClick picks the action from the clicked view's id.
     */
    private void setListerer() {
        rl_check_version.setOnClickListener(this);
        rlAboutWifi.setOnClickListener(this);
        rl_check_language.setOnClickListener(this);
        rl_mine_earn_points.setOnClickListener(this);
        rl_mine_myshared_wifi.setOnClickListener(this);
        rl_current_activity.setOnClickListener(this);
        rl_mine_settings.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_point.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        rl_mine_share_friends.setOnClickListener(this);
        rl_free_wifi_card.setOnClickListener(this);
    }

    /**
     * Delegates the locale change to Util.initLanguage for the cached activity.
     */
    public void switchLanguage(Locale locale) {
        Util.initLanguage(activity, locale);
    }

    /**
     * Handles bus events on the main thread. Only events tagged with this class's TAG or with
     * "MainActivity" are processed, and the switch then picks the branch by request type.
     */
    public void onEventMainThread(HContext event) {
        if (event.tag.equals(TAG) || event.tag.equals("MainActivity")) {
            String total;
            switch (event.rquest_tag) {
                case CHECK_ENJOY_WIFI_VERSION:
                    // Dismisses the transparent progress dialog that covers the version request.
                    PromptManager.closeTransParentDialog();
                    Map<String, String> map = (Map<String, String>) event.result;
                    // A non-null result map means the server reported a newer version. The flag is
                    // persisted so redPointTip can show the version tip on a later resume.
                    if (map != null) {
                        SpUtil.putBoolean("new_version", true);
                    } else {
                        SpUtil.putBoolean("new_version", false);
                    }

                    // "isAutoCheck" is the string passed to checkNewVersion. On the automatic
                    // check ("true") only the "new" label is shown. On a manual check ("false")
                    // the user gets the update dialog, or a toast when there is no update.
                    // MainActivity's own check carries no "isAutoCheck" and changes only the flag.
                    if (map != null && "true".equals(event.params.get("isAutoCheck"))) {
                        tv_new_version.setVisibility(View.VISIBLE);
                    } else if (event.params != null && event.params.containsKey("isAutoCheck")
                            && event.params.get("isAutoCheck").equals("false")) {
                        if (map != null) {
                            // The URL is stored both in the static field and in preferences before
                            // the dialog is shown.
                            apk_url = map.get("url");
                            SpUtil.putString("down_app", apk_url);
                            GloableParams.TAG = TAG;
                            if (map.get("force_update").equals("true"))
                                is_force_update = true;
                            // is_force_update is set before this call because alterVersionDialog
                            // reads it to decide whether the dialog can be cancelled.
                            alterVersionDialog();
                        } else {
                            PromptManager.showMyToast(activity.getResources().getString(R.string.no_new_version_toast), activity);
                        }
                    }
                    break;

                case NOTIFY_DOWN_APK_PROGRESS:
                    // "total" is the bytes received so far and "total_len" is the full size. For
                    // example, 512 of 2048 sets the bar to 512/2048, and the quotient 0.25 is
                    // shown in bold as "25%".
                    total = event.params.get("total");
                    if (down_progress != null) {
                        down_progress.setMax(Integer.valueOf(event.params.get("total_len")));
                        down_progress.setProgress(Integer.valueOf(total));
                        if (mProgressPercentFormat != null) {
                            // The cast to double applies before the division, so the quotient is
                            // fractional rather than integer division rounding down to 0.
                            double percent = (double) Integer.valueOf(total) / Integer.valueOf(event.params.get("total_len"));
                            SpannableString percentText = new SpannableString(mProgressPercentFormat.format(percent));
                            percentText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                    0, percentText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_progress.setText(percentText);
                        }
                    }
                    break;
                // Error 0 clears the no-connection flag and error 302 sets it. Any other code
                // leaves the flag unchanged, but the login UI is still refreshed.
                case LOGIN:
                    if (event.error == 0) {
                        GloableParams.isLoginNoConnection = false;
                    } else if (event.error == 302) {
                        GloableParams.isLoginNoConnection = true;
                    }
                    initLoginResult();
                    PromptManager.closeTransParentDialog();
                    break;
                case GET_USER_INFO:
                    if (event.result != null) {
                        // event.result carries the new score as an Integer. The cached userInfo is
                        // updated so that initLoginResult shows the same value later.
                        int score = (Integer) event.result;
                        GloableParams.userInfo.setScore(score);
                        tv_point.setText("Points   " + getScoreString(GloableParams.userInfo.getScore()));
                    }
                    break;
                // A successful reply with a map shows the row and prepares its URL. A null map or
                // any error hides the row.
                case GET_ACTIVITIES:
                    if (event.error == 0) {
                        Map<String, String> currentActivity = (Map<String, String>) event.result;
                        String token;
                        if (currentActivity != null) {
                            rl_current_activity.setVisibility(View.VISIBLE);
                            notify_url = currentActivity.get("activity_url");
                            if (GloableParams.userInfo != null) {
                                // When the user object has no token, the access_token stored in
                                // preferences is used instead, defaulting to an empty string.
                                if (GloableParams.userInfo.access_token == null)
                                    token = SpUtil.getSp().getString("access_token", "");
                                else
                                    token = GloableParams.userInfo.access_token;
                                // A query string starting with "?" is appended, so the server's
                                // activity_url must not already contain a query. Logged-out users
                                // get the same URL without user_id and access_token.
                                notify_url = notify_url + "?language=" + Util.getLanguage() + "&user_id=" + GloableParams.userInfo.getId() + "&imei=" + GloableParams.imei + "&access_token=" + token + "&v=" + VersonUtil.getVersionCode(activity);
                            } else {
                                notify_url = notify_url + "?language=" + Util.getLanguage() + "&imei=" + GloableParams.imei + "&v=" + VersonUtil.getVersionCode(activity);
                            }
                        } else {
                            rl_current_activity.setVisibility(View.GONE);
                        }
                    } else {
                        rl_current_activity.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the update prompt. The labels are crossed: bt_sure shows the cancel string, while
     * bt_cancle shows the confirm string and starts the download. The dialog is shown before its
     * content view is set, and the static activity must already be cached.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void alterVersionDialog() {
        final View check_view = View.inflate(activity, R.layout.check_version_dialog, null);
        final Dialog myDialog = new Dialog(activity, R.style.MyDialogStyle);
        myDialog.setCanceledOnTouchOutside(false);

        myDialog.show();
        myDialog.getWindow().setContentView(check_view);
        // Clears the alternate IME-focus flag so the window's interaction with the input method
        // follows its normal focusability.
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button bt_cancle, bt_sure;
        bt_sure = (Button) check_view.findViewById(R.id.bt_sure);
        bt_sure.setText(R.string.pop_del_config_cancel);
        LinearLayout ll_cancel = (LinearLayout) check_view.findViewById(R.id.ll_cancel);
        // For a forced update the cancel row is hidden, back and outside touches cannot dismiss
        // the dialog, and the title switches to the to_update text.
        if (is_force_update) {
            ll_cancel.setVisibility(View.GONE);
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            TextView title_show_message = (TextView) check_view.findViewById(R.id.title_show_message);
            title_show_message.setText(R.string.to_update);
            myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallow the search key so a forced update cannot be bypassed
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            ll_cancel.setVisibility(View.VISIBLE);
            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
        // Tapping confirm opens the progress dialog before the DownLoadNotify service starts, so
        // down_progress and tv_progress already exist when progress events arrive. The prompt then
        // closes.
        bt_cancle = (Button) check_view.findViewById(R.id.bt_cancle);
        bt_cancle.setText(R.string.pop_del_config_confirm);
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk();
                Intent intent = new Intent();
                intent.setClass(activity, DownLoadNotify.class);
                activity.startService(intent);
                myDialog.dismiss();
            }
        });
    }

    /**
     * Opens the download progress dialog and stores its bar and label in static fields for the
     * progress event handler. The status-bar notification is only posted above ICE_CREAM_SANDWICH.
     */
    public static void downLoadApk() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            DownLoadNotify.showStatusBar(GloableParams.context, 1, 0, 0);
        View view = View.inflate(activity, R.layout.dialog_update, null);
        down_progress = (ProgressBar) view.findViewById(R.id.pb_container_load);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        ib_dismiss_dialog = (ImageButton) view.findViewById(R.id.ib_dismiss_dialog);
        down_load_dialog = new Dialog(activity, R.style.MyDialogStyle);
        down_load_dialog.setCanceledOnTouchOutside(false);

        down_load_dialog.show();
        down_load_dialog.getWindow().setContentView(view);
        down_load_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Any key press dismisses the progress dialog. Search is consumed by returning true, and
        // other keys return false so their normal handling still runs.
        down_load_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        down_load_dialog.dismiss();
                        return true;
                    default:
                        down_load_dialog.dismiss();
                        break;
                }
                return false;
            }
        });
        // The close button only dismisses the dialog. Nothing in this method cancels the download
        // service.
        ib_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                down_load_dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Most branches open another activity from the cached activity and log a statistics call.
        switch (v.getId()) {
            // The points label only opens the profile editor for a logged-in user with a loaded
            // userInfo. Otherwise the tap does nothing.
            case R.id.tv_point:
                if (GloableParams.isLogin && GloableParams.userInfo != null) {
                    Intent infoIntent = new Intent(activity, UserInfoEdit.class);
                    infoIntent.putExtra("user_id", 1);
                    activity.startActivity(infoIntent);
                }
                break;
            // The avatar opens the login screen when logged out and the profile editor when logged
            // in.
            case R.id.mycenter_tv_header:
                if (!GloableParams.isLogin) {
                    Intent loginIntent = new Intent(activity, FacebookLoginActivity.class);
                    activity.startActivity(loginIntent);
                } else {
                    Intent infoIntent = new Intent(activity, UserInfoEdit.class);
                    infoIntent.putExtra("user_id", 1);
                    activity.startActivity(infoIntent);
                }
                break;
            case R.id.bt_login:
                if (!GloableParams.isLogin) {
                    Intent loginIntent = new Intent(activity, FacebookLoginActivity.class);
                    activity.startActivity(loginIntent);
                    StatiesUtil.registerLoginClick(activity);
                }
                break;
            case R.id.btn_message:
                // Clearing "isShowed" hides the message red dot on the next redPointTip, unless an
                // unclicked message sets it again.
                SpUtil.putBoolean("isShowed", false);
                Intent messageIntent = new Intent(activity, MessageActivity.class);
                activity.startActivity(messageIntent);
                StatiesUtil.mineMessageClick(activity);
                Logger.i("----->", "Message");
                break;
            case R.id.rl_current_activity:
                Intent tempIntent = new Intent(activity, WebViewContainer.class);
                // Passes the URL built during GET_ACTIVITIES handling. Before that reply arrives,
                // notify_url is still null.
                tempIntent.putExtra("notify_url", notify_url);
                activity.startActivity(tempIntent);
                break;
            case R.id.rl_free_wifi_card:
                Intent cardIntent = new Intent(activity, FreeWiFiCardActivity.class);
                activity.startActivity(cardIntent);
                break;
            case R.id.rl_mine_earn_points:
                Intent earnIntent = new Intent(activity, WebViewContainer.class);
                earnIntent.putExtra("notify_url", "http://wifipage.example/site/earn_poins");
                activity.startActivity(earnIntent);
                StatiesUtil.mineEarnPointClick(activity);
                break;

            case R.id.rl_mine_myshared_wifi:
                Intent mySharedIntent = new Intent(activity, MysharedWifiActivity.class);
                activity.startActivity(mySharedIntent);
                StatiesUtil.mineMyShareWifi(activity);
                break;
            case R.id.rl_mine_share_friends:
                ShareToFriends.showShareFriend(activity, TAG);
                StatiesUtil.shareWithFriendsClick(activity);
                break;
            case R.id.rl_check_language:
                // Opens the shared edit screen with current_view 6 and the language text shown in
                // this row.
                Intent newIntent = new Intent(activity, UserInfoEidtActivity.class);
                newIntent.putExtra("current_view", 6);
                newIntent.putExtra("value", tv_check_language.getText());
                activity.startActivity(newIntent);
                StatiesUtil.settingLangrage(activity);
                break;
            case R.id.rl_mine_settings:
                Intent settingIntent = new Intent(activity, EnjoySettings.class);
                activity.startActivity(settingIntent);
                StatiesUtil.mineSettingClick(activity);
                break;
            case R.id.rl_check_version:
                // A manual check runs only while no APK download is in progress. The "false" flag
                // makes the reply show either the update dialog or a "no new version" toast.
                if (!GloableParams.isDownloadApk) {
                    checkNewVersion("false");
                    StatiesUtil.settingVersion(activity);
                } else {
                    PromptManager.showMyToast(R.string.down_load_progress_exit, activity);
                }
                break;
            case R.id.rl_mine_about_wifi:
                Intent mIntent = new Intent();
                mIntent.setClass(activity, AboutActivity.class);
                activity.startActivity(mIntent);
                StatiesUtil.settingAbout(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the installed version code as a string together with the auto-check flag. The reply
     * handler reads isAutoCheck back from event.params to decide between the silent label and the
     * interactive dialog.
     */
    public void checkNewVersion(String isAuto) {
        HContext hContext = new HContext(activity, ReqEnum.CHECK_ENJOY_WIFI_VERSION, TAG);
        int version = VersonUtil.getVersionCode(activity);
        hContext.params.put("version", version + "");
        hContext.params.put("isAutoCheck", isAuto);
        UserInfoManager.checkVersion(hContext);
    }

    /**
     * Refreshes both red dots from cached data, with no network call of its own.
     */
    private void redPointTip() {
        // Any message with getIs_click() equal to 0 sets "isShowed" to true. This loop never sets
        // it to false; only the message button does that.
        if (GloableParams.listMessage != null && GloableParams.listMessage.size() > 0) {
            for (Message message : GloableParams.listMessage) {
                if (message.getIs_click() == 0) {
                    SpUtil.putBoolean("isShowed", true);
                    break;
                }
            }
        }

        if (iv_message_red_point != null && SpUtil.getSp() != null) {
            // The default is true, so the message dot shows when the preference has never been
            // written.
            if (SpUtil.getSp().getBoolean("isShowed", true)) {
                iv_message_red_point.setVisibility(View.VISIBLE);
                iv_message_red_point.setImageResource(R.drawable.new_message_icon);
            } else {
                iv_message_red_point.setVisibility(View.GONE);
            }
        }

        if (iv_check_version_tip != null && SpUtil.getSp() != null) {
            // The version tip follows the flag saved by the last CHECK_ENJOY_WIFI_VERSION reply,
            // and is hidden when no check has stored it yet.
            if (SpUtil.getSp().getBoolean("new_version", false)) {
                iv_check_version_tip.setVisibility(View.VISIBLE);
            } else {
                iv_check_version_tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for fresh user info only when logged in. The new score arrives as a GET_USER_INFO
     * event.
     */
    private void getNewScore() {
        if (GloableParams.isLogin && GloableParams.userInfo != null) {
            HContext hContext = new HContext(activity, ReqEnum.GET_USER_INFO, TAG);
            UserInfoManager.getUserInfo(hContext, GloableParams.userInfo);
        }

    }

    /**
     * Requests the current activity on every resume. The reply decides whether the row is shown
     * and what URL it opens.
     */
    private void initRlAction() {

        HContext hContext = new HContext(activity, ReqEnum.GET_ACTIVITIES, TAG);
        MessageInfoManager.getCurrentActivities(hContext);
    }

    /**
     * Static refresh of the login area, which needs initView to have run because it dereferences
     * bt_login, tv_point and iv_head. Logged in, it shows the points and avatar and hides the
     * login button. Logged out, it does the reverse and clears the avatar.
     */
    public static void initLoginResult() {
        if (GloableParams.isLogin && GloableParams.userInfo != null) {
            bt_login.setVisibility(View.GONE);
            tv_point.setVisibility(View.VISIBLE);
            tv_point.setText("Points   " + getScoreString(GloableParams.userInfo.getScore()));
            if (GloableParams.userHead != null) {
                // A cached head bitmap is shown with rounded corners. Without one, the avatar is
                // downloaded in the background when userInfo has an avatar URL.
                iv_head.setImageBitmap(BitmapUtil.toRoundCorner(GloableParams.userHead));
            } else {
                if (GloableParams.userInfo != null) {
                    if (GloableParams.userHead != null)
                        iv_head.setImageBitmap(GloableParams.userHead);
                    if (GloableParams.userHead == null && GloableParams.userInfo != null && GloableParams.userInfo.getAvatar() != null) {
                        new WiFiAsyncTask() {
                            byte[] imageBitmap;

                            @Override
                            protected void doInbackgroud() {
                                ImageUtil<byte[]> util = new ImageUtil<byte[]>();
                                try {
                                    if (GloableParams.userInfo != null) {
                                        imageBitmap = util.request(GloableParams.userInfo.getAvatar(), null, 0, ImageUtil.ContentType.IMAGE);
                                    }
                                } catch (NetWorkException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void onPostExecute() {
                                // userInfo is checked again because the user may have logged out
                                // while the download ran. The decoded bitmap is cached globally,
                                // shown, and stored in the database under the user's phone number.
                                if (imageBitmap != null && GloableParams.userInfo != null) {
                                    GloableParams.userHead = BitmapFactory.decodeByteArray(imageBitmap, 0, imageBitmap.length);
                                    iv_head.setImageBitmap(GloableParams.userHead);
                                    UserInfoDao userInfoDao = new UserInfoDaoImpl();
                                    userInfoDao.updatePhoto(GloableParams.userInfo.getPhone_number(), BitmapUtil.bitmapToByte(GloableParams.userHead));
                                }
                            }
                        }.execute();
                    }
                }
            }
        } else {
            bt_login.setVisibility(View.VISIBLE);
            tv_point.setVisibility(View.GONE);
            iv_head.setImageBitmap(null);
        }
    }

    // Formats a score with thousands separators; out-of-range values become "0"
    public static String getScoreString(int score) {
        int begin, end, first, last;
        // Scores in 0..999 are shown as they are. Negative scores and scores of 1,000,000,000 or
        // more fall through and become "0".
        if (score >= 0 && score <= 999) {
            scoreStr = score + "";
        } else if (score >= 1000 && score <= 999999) {
            first = score / 1000;
            last = score % 1000;
            if (last == 0) {
                scoreStr = first + ",000";
            } else {
                // For 1005, begin is 1 and end is 5, and the padded group gives "1,005".
                begin = score / 1000;
                end = score % 1000;
                scoreStr = begin + "," + getEveryThreeScore(end);
            }
        } else if (score >= 1000000 && score <= 999999999) {
            first = score / 1000000;
            last = score % 1000000;
            if (last == 0) {
                scoreStr = first + ",000,000";
            } else {
                // Splits the remainder below one million into thousands and units. For 1234005,
                // first is 1, begin is 234 and end is 5, giving "1,234,005". For 1000005, begin is
                // 0, which gives "1,000,005".
                begin = last / 1000;
                end = last % 1000;
                if (begin == 0) {
                    scoreStr = first + ",000," + getEveryThreeScore(end);
                } else if (end == 0) {
                    scoreStr = first + "," + getEveryThreeScore(begin) + ",000";
                } else {
                    scoreStr = first + "," + getEveryThreeScore(begin) + "," + getEveryThreeScore(end);
                }
            }
        } else {
            scoreStr = "0";
        }
        return scoreStr;
    }

    // Pads a 0..999 group to three digits
    private static String getEveryThreeScore(int score) {
        // Callers only pass remainders and quotients in 0..999, so exactly one branch matches. For
        // example, 5 becomes "005" and 42 becomes "042".
        if (score >= 0 && score <= 9) {
            threeSocre = "00" + score;
        }
        if (score >= 10 && score <= 99) {
            threeSocre = "0" + score;
        }
        if (score >= 100 && score <= 999) {
            threeSocre = score + "";
        }
        return threeSocre;
    }


}
