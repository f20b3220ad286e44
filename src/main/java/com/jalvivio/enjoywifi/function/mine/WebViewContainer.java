/*
 * Hosts a JavaScript-enabled WebView for the earn_poins page, the point mall, or any URL passed in
 * the "notify_url" extra, and lets page scripts open native screens. onCreate registers the
 * Facebook share and login callbacks. getURL then rewrites the two known plain-http addresses into
 * HTTPS URLs that carry language, user id, IMEI, token and version code, and initView wires up the
 * WebView, title bar and click handlers. A WebChromeClient follows load progress and page titles,
 * runs a buffering animation and a Timer watchdog, and switches between the page and a failure
 * layout through messages to mhandler. JsInteration is exposed to scripts as "intent" and opens
 * the login, profile, binding, sharing and points screens. Server replies arrive through the event
 * bus in onEventMainThread while the activity is registered, from onResume to onPause.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.function.link.ShareToFriends;
import com.jalvivio.enjoywifi.function.map.GoogleMapActivity;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewContainer extends FragmentActivity {
    /**
     * Also used as the tag of the THIRD_BIND request, so its reply passes the "WebViewContainer"
     * tag check in onEventMainThread.
     */
    private static final String TAG = "WebViewContainer";
    private WebView mWebView;
    private ProgressBar mProgBar;
    /**
     * Static pointer to the most recently created instance, set in onCreate. The click listeners,
     * the menu and the dialog code use it as their Context, and getmInstance hands it to other
     * classes.
     */
    private static WebViewContainer mInstance;
    /**
     * Last URL the WebView added to its history, recorded in doUpdateVisitedHistory.
     */
    String newUrl;
    /**
     * Set when a page navigates to a URL carrying the backapp marker while the WebView can still
     * go back. onResume reloads link_url only when this is non-null, and onPause clears it, so
     * that reload runs only if such a back navigation happened after the last pause.
     */
    private String backUrl;
    /**
     * Message that clears the page and reloads link_url. The refresh icon posts it 3000 ms after a
     * tap.
     */
    private static final int REFRESH_WEBVIEW = 10;
    /**
     * Message code that NetworkService answers with. msg.obj carries the Boolean connectivity
     * result.
     */
    private static final int IS_NET_WORK = 100;
    private LinearLayout ll_title;
    private RelativeLayout rl_load_fail;
    private ImageView iv_refresh_discover;
    private TextView tv_title_name;
    private LinearLayout iv_back_view;
    private LinearLayout ib_link_menu;
    PopupWindow popMenu;
    private Animation operatingAnim;
    private ImageView webBuffering;
    private RelativeLayout rl_find_anim_buffering;
    public static AnimationDrawable mAnimator;
    private RelativeLayout rl_title;
    private View view_title;
    private String language;
    private RelativeLayout no_internet_tip;
    /**
     * True at the start of a load. The first progress callback of a load starts the buffering
     * animation and the watchdog, then sets this false. Reaching 100% sets it true again, so the
     * next load restarts both.
     */
    private boolean isCheckNet = true;
    /**
     * Written by the watchdog's timer thread when time runs out and consumed by the TIME_OUT
     * message. Reaching 100% clears it, so a TIME_OUT message already in the queue then changes
     * nothing on screen.
     */
    private boolean is_time_out = false;
    /**
     * This is a message code, not a duration; the actual limit is the 360000 ms checked in
     * bufferingStart.
     */
    private static final int TIME_OUT = 20;
    private Timer timer;
    /**
     * The raw notify_url extra. getURL compares it exactly against the two plain-http addresses to
     * decide whether link_url must be rebuilt.
     */
    private String original_url;
    /**
     * Becomes false after the first onResume, so the URL rebuild and the backUrl reload run only
     * on later resumes and not straight after onCreate.
     */
    private boolean isFrist = true;
    /**
     * Maps a page URL to its title. onReceivedTitle fills it and onPageFinished reads it, so
     * revisiting a page shows its remembered title again.
     */
    Map titleMap = new HashMap();
    /**
     * Together with the codes below, this is one of the values a page passes to
     * JsInteration.chooseIntent: 1 to 8, 11 and 12 each have a case there.
     */
    private static final int FINISH_CURRENT_PAGE = 12;

    private static final int POINT_MALL_HOW_TO_EARN_POINT = 11;
    /**
     * The URL actually loaded. It starts as the extra and is rewritten by getURL on create and on
     * every later resume. Refresh, the retry check, the bind result and refreshWeb all reload it.
     */
    private String link_url;
    private static final int GO_TO_SIGN_PAGE = 7;
    private static final int GO_TO_EARN_POINT_WALL = 8;
    private static final int SHARE_WIFI = 1;
    private static final int SHARE_FRIENDS = 2;
    private static final int UPLOAD_PHOTO = 3;
    private static final int COMPLETE_PROFILE = 4;
    private static final int BIND_PHONE = 5;
    private static final int BIND_FACEBOOK = 6;
    /**
     * The user's score, handed to the earn_poins page's integral() script after each page finishes
     * loading. It is 0 when no user is logged in.
     */
    private int myWifiScore;
    private static final int GO_TO_POINT_MALL_DETAIL = 13;
    private CardInfoDao cardInfoDao;
    /**
     * Only receives results because onActivityResult forwards them; without that, neither the
     * share callback nor the login callback registered in onCreate would fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Returns the instance most recently created; it is null until the first onCreate runs.
     */
    public static WebViewContainer getmInstance() {
        return mInstance;
    }

    /**
     * Order matters here. The callbacks and the share dialog exist before any page can ask for
     * them. link_url is copied into original_url before getURL rewrites it. getURL must run before
     * initView, because initView loads link_url and picks the title from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView at 192; the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        cardInfoDao = new CardInfoDaoImpl();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // On a successful share the page's shareFacebook() script is called so the page can react.
        // Cancel and error only show a toast.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                PromptManager.showMyToast("Share success",WebViewContainer.this);
                mWebView.loadUrl("javascript:shareFacebook()");
            }

            @Override
            public void onCancel() {
                PromptManager.showMyToast("Share cancel",WebViewContainer.this);
            }

            @Override
            public void onError(FacebookException e) {
                PromptManager.showMyToast("Share error",WebViewContainer.this);
            }
        });
        // Serves the BIND_FACEBOOK choice. On success the user id and token are kept in
        // GloableParams and in preferences, and doThirdBind("2") sends them. The reply comes back
        // as THIRD_BIND in onEventMainThread, which closes the transparent dialog. Cancel and
        // error are ignored.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult != null && loginResult.getAccessToken() != null) {
                            PromptManager.showTransParentDialog(WebViewContainer.this);
                            GloableParams.ThirdUid = loginResult.getAccessToken().getUserId();
                            GloableParams.ThirdToken = loginResult.getAccessToken().getToken();
                            // Appending "" turns a null id or token into the text "null" rather
                            // than passing null to the preference store.
                            SpUtil.putString("third_user_id", GloableParams.ThirdUid + "");
                            SpUtil.putString("third_user_token", GloableParams.ThirdToken + "");
                            PromptManager.showTransParentDialog(WebViewContainer.this);
                            doThirdBind("2");
                        } else {
                            PromptManager.closeTransParentDialog();
                            PromptManager.showMyToast(getResources().getString(R.string.login_notice_title), WebViewContainer.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });
        setContentView(R.layout.web_view_container);
        // Callers must supply this extra, because getURL calls equals on original_url.
        link_url = getIntent().getStringExtra("notify_url");
        original_url = link_url;
        // Assigned before initView because the click listeners built there use mInstance as their
        // Context.
        mInstance = this;
        getURL();
        initView();
    }

    /**
     * Rebuilds link_url only when original_url is one of the two plain-http addresses; any other
     * URL is loaded exactly as given. For earn_poins with a logged-in user, language "en", id 42
     * and version code 30, the query becomes ?language=en&id=42&imei=-1&v=30, and myWifiScore
     * takes the user's score. Without a user, id is -1, the real IMEI is sent and the score is 0.
     */
    private void getURL() {
        language = Util.getLanguage();
        // The device id is fetched once and cached in GloableParams for every URL built
        // afterwards.
        if (GloableParams.IMEI == null) {
            GloableParams.IMEI = Util.getDeviceId(this);
        }
        // The comparison is exact and case-sensitive, so an HTTPS address or one with a query
        // string is not rewritten.
        if (original_url.equals("http://wifipage.example/site/earn_poins")) {
            if (GloableParams.userInfo != null) {
                link_url = "https://wifipage.example/site/earn_poins" + "?language=" + language + "&id=" + GloableParams.userInfo.getId() + "&imei=-1" + "&v=" + VersonUtil.getVersionCode(WebViewContainer.this);
                myWifiScore = GloableParams.userInfo.getScore();
            } else {
                link_url = "https://wifipage.example/site/earn_poins" + "?language=" + language + "&id=" + -1 + "&imei=" + GloableParams.IMEI + "&v=" + VersonUtil.getVersionCode(WebViewContainer.this);
                myWifiScore = 0;
            }
        }
        if (original_url.equals("http://wifipage.example/index.php/pointmall/index")) {
            if (GloableParams.userInfo != null) {
                String token;
                // With no token in memory, the stored "access_token" preference is used,
                // defaulting to an empty string; the URL then ends with access_token=&v=.
                if (GloableParams.userInfo.access_token == null) {
                    token = SpUtil.getSp().getString("access_token", "");
                } else {
                    token = GloableParams.userInfo.access_token;
                }
                link_url = "https://wifipage.example/index.php/pointmall/index" + "?language=" + language + "&user_id=" + GloableParams.userInfo.getId() + "&imei=" + GloableParams.IMEI + "&access_token=" + token + "&v=" + VersonUtil.getVersionCode(WebViewContainer.this);
            } else {
                link_url = "https://wifipage.example/index.php/pointmall/index" + "?language=" + language + "&imei=" + GloableParams.IMEI + "&v=" + VersonUtil.getVersionCode(WebViewContainer.this);
            }
        }
    }

    /**
     * Unregistering here stops server replies from reaching onEventMainThread while the screen is
     * paused; onResume registers again. backUrl is cleared and the analytics page and session are
     * closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
        backUrl = null;
        AppEventsLogger.deactivateApp(this);
        MobclickAgent.onPageEnd("WebViewContainer");
        MobclickAgent.onPause(this);
    }

    /**
     * Finds the views, enables JavaScript, loads link_url, exposes JsInteration to scripts as
     * "intent", colours the status bar, installs the WebView clients through setListerer, and sets
     * the initial title and click handlers.
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        mWebView = (WebView) findViewById(R.id.enjoy_wifi_find_webview);
        mProgBar = (ProgressBar) findViewById(R.id.pb_container_load);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        rl_load_fail = (RelativeLayout) findViewById(R.id.rl_load_fail);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
        ib_link_menu = (LinearLayout) findViewById(R.id.ib_link_menu);
        webBuffering = (ImageView) findViewById(R.id.iv_find_anim);
        rl_find_anim_buffering = (RelativeLayout) findViewById(R.id.rl_find_anim_buffering);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        view_title = findViewById(R.id.view_title);
        no_internet_tip = (RelativeLayout) findViewById(R.id.no_internet_tip);
        no_internet_tip.setVisibility(View.GONE);
        iv_refresh_discover = (ImageView) findViewById(R.id.iv_refresh_discover);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.wifi_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // With caching off, every load goes to the network, so an offline load ends in the failure
        // layout rather than showing a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ll_title.setVisibility(View.VISIBLE);
        mProgBar.setVisibility(View.VISIBLE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Any exception from loadUrl is only logged, leaving the screen as initialised.
        try {
            mWebView.loadUrl(link_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.addJavascriptInterface(new JsInteration(), "intent");
        Util.setStatusBarColor(this, rl_title, 2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        setListerer();
        // The initial title is chosen by substring match on link_url: earn_poins, the point mall,
        // the app-store details page, or a generic title. onReceivedTitle replaces it once the
        // page reports its own title.
        if (link_url != null) {
            if (link_url.contains("https://wifipage.example/site/earn_poins")) {
                tv_title_name.setText(R.string.tv_earn_poins);
            } else if (link_url.contains("https://wifipage.example/index.php/pointmall/index")) {
                tv_title_name.setText(R.string.tv_points_mall);
            } else if (link_url.contains("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi")) {
                tv_title_name.setText(R.string.down_load_google_play);
            } else {
                tv_title_name.setText(R.string.tv_current_activity);
            }
        }
        iv_refresh_discover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon spins during the wait; onProgressChanged clears its animation once a
                // load reaches 100%.
                if (operatingAnim != null) {
                    iv_refresh_discover.startAnimation(operatingAnim);
                }
                // The reload itself happens 3000 ms after the tap, through REFRESH_WEBVIEW in
                // mhandler.
                mhandler.sendEmptyMessageDelayed(REFRESH_WEBVIEW, 3000L);
            }
        });
        no_internet_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the no-internet tip closes the activity instead of retrying.
                finish();
            }
        });
        ib_link_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu button opens BridetiaAppWall and records the visit in statistics.
                Intent intent = new Intent(mInstance, BridetiaAppWall.class);
                mInstance.startActivity(intent);
                StatiesUtil.comeInAppWallFromEarnPoint(mInstance);
            }
        });
        iv_back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same rules as the hardware back key in onKeyDown, and the two must be
                // kept in step. The exact point-mall address, or any URL starting with the
                // earn_poins address, closes the activity. Otherwise the WebView steps back
                // through its history if it can, and finishes when it cannot.
                if (mWebView != null && mWebView.getUrl() != null) {
                    if (mWebView.getUrl().equals("https://wifipage.example/index.php/pointmall/index") || mWebView.getUrl().startsWith("https://wifipage.example/site/earn_poins")) {
                        finish();
                    } else if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        finish();
                    }
                } else if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Builds a popup with feedback and map entries whose icon backgrounds are drawn at alpha 160
     * of 255. Each entry starts its screen, closes the popup and records a statistic.
     */
    private void showMenuPopWindow() {
        View popView = LayoutInflater.from(mInstance).inflate(R.layout.enjoy_wifi_menu_pop, null);
        LinearLayout ll_menu_feedback = (LinearLayout) popView.findViewById(R.id.ll_menu_feedback);
        ImageView iv_feed_back = (ImageView) popView.findViewById(R.id.iv_menu_feedback);
        iv_feed_back.getBackground().setAlpha(160);
        LinearLayout ll_menu_wifi_map = (LinearLayout) popView.findViewById(R.id.ll_menu_wifi_map);
        ImageView iv_wifi_map = (ImageView) popView.findViewById(R.id.iv_wifi_map);
        ImageView iv_menu_rate_us = (ImageView) popView.findViewById(R.id.iv_menu_rate_us);
        ImageView iv_menu_help = (ImageView) popView.findViewById(R.id.iv_menu_help);
        iv_wifi_map.getBackground().setAlpha(160);
        iv_menu_rate_us.getBackground().setAlpha(160);
        iv_menu_help.getBackground().setAlpha(160);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int popWidth = (int) getResources().getDimension(R.dimen.link_menu_width);
        int popHeight = (int) getResources().getDimension(R.dimen.link_menu_height);
        popMenu = new PopupWindow(popView, popWidth, popHeight, false);
        popMenu.setContentView(popView);
        // A background drawable combined with outside-touchable lets a touch outside the popup
        // dismiss it.
        popMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popMenu.setOutsideTouchable(true);
        popMenu.setFocusable(true);
        // Anchored to the top-right corner, shifted down by the status-bar height plus 16 px so it
        // opens below the title bar.
        popMenu.showAtLocation(ib_link_menu, Gravity.TOP | Gravity.RIGHT, 0, GloableParams.sbar_height + 16);
        ll_menu_feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mInstance, FeedbackActivity.class);
                startActivity(mIntent);
                popMenu.dismiss();
                StatiesUtil.headMallFeedBack(mInstance);
            }
        });
        ll_menu_wifi_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popMenu.dismiss();
                Intent mIntent = new Intent(mInstance, GoogleMapActivity.class);
                startActivity(mIntent);
                StatiesUtil.mapClick(mInstance);
            }
        });
    }

    /**
     * Back is always consumed (returns true), whether it steps back in the WebView or finishes.
     * Every other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView != null && mWebView.getUrl() != null) {
                        if (mWebView.getUrl().equals("https://wifipage.example/index.php/pointmall/index") || mWebView.getUrl().startsWith("https://wifipage.example/site/earn_poins")) {
                            finish();
                        } else if (mWebView != null && mWebView.canGoBack()) {
                            mWebView.goBack(); // goBack()表示返回WebView的上一页面
                        } else {
                            finish();
                        }
                    } else if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Installs the WebViewClient first and then the WebChromeClient, which handles titles,
     * progress and alerts.
     */
    private void setListerer() {
        webViewClientListerer();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title_name.setText(title);
                titleMap.put(view.getUrl(), title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isCheckNet) {
                    bufferingStart();
                    mProgBar.setVisibility(View.VISIBLE);
                    isCheckNet = false;
                }
                if (newProgress == 100) {
                    is_time_out = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (iv_refresh_discover != null) {
                        iv_refresh_discover.clearAnimation();
                    }
                    mProgBar.setVisibility(View.GONE);
                    isCheckNet = true;
                    // The connectivity service is reached through MainActivity's instance. When
                    // that instance is null, the else branch below shows the failure layout even
                    // if the device is online.
                    if (GloableParams.isConnection && MainActivity.getmInstance() != null) {
                        ConnectivityManager cm = (ConnectivityManager) MainActivity.getmInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = null;
                        if (cm != null) {
                            info = cm.getActiveNetworkInfo();
                        }
                        if (info != null && info.isConnected()) {
                            bufferingStop();
                            rl_load_fail.setVisibility(View.GONE);
                            no_internet_tip.setVisibility(View.GONE);
                            mWebView.setVisibility(View.VISIBLE);
                            // On KitKat and newer the divider view is only redrawn; on older
                            // versions it is also hidden.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                view_title.postInvalidate();
                            } else {
                                view_title.setVisibility(View.GONE);
                                view_title.postInvalidate();
                            }
                        } else {
                            bufferingStop();
                            // Once set false, later loads that finish go straight to the else
                            // branch until an IS_NET_WORK message sets it true again.
                            GloableParams.isConnection = false;
                            mWebView.setVisibility(View.GONE);
                            rl_load_fail.setVisibility(View.VISIBLE);
                            no_internet_tip.setVisibility(View.VISIBLE);
                            ll_title.setVisibility(View.VISIBLE);
                            view_title.setVisibility(View.GONE);
                        }
                    } else {
                        // The page is hidden and the failure layout shown, and mRunnable is queued
                        // to ask NetworkService; if its IS_NET_WORK answer says connected, the
                        // page reloads.
                        bufferingStop();
                        view_title.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);
                        rl_load_fail.setVisibility(View.VISIBLE);
                        no_internet_tip.setVisibility(View.VISIBLE);
                        ll_title.setVisibility(View.VISIBLE);
                        // 如果连接服务失败
                        mhandler.postAtTime(mRunnable, 2000);
                    }
                } else {
                    // While a load is in progress, the bar shows the percentage and the title row
                    // stays visible with the divider hidden.
                    mProgBar.setProgress(newProgress);
                    ll_title.setVisibility(View.VISIBLE);
                    ll_title.postInvalidate();
                    mProgBar.postInvalidate();
                    view_title.setVisibility(View.GONE);
                    view_title.postInvalidate();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
    }

    private void webViewClientListerer() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (titleMap.containsKey(url)) {
                    tv_title_name.setText("" + titleMap.get(url));
                }
                if (mWebView.getContentHeight() != 0) {
                }
                if (link_url.contains("https://wifipage.example/site/earn_poins")) {
                    mWebView.loadUrl("javascript:integral('" + myWifiScore + "')");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                try {
                    if (url != null && url.contains("backapp://back")) {
                        if (mWebView.canGoBack()) {
                            // Recorded so that onResume can tell a back navigation happened.
                            backUrl = url;
                            mWebView.goBack(); // goBack()表示返回WebView的上一页面
                        } else {
                            finish();
                        }
                    } else if (!Uri.parse(link_url).getScheme().equals(Uri.parse(url).getScheme())
                            || !Uri.parse(link_url).getHost().equals(Uri.parse(url).getHost())) {
                        // The bridge is for the page's own site: a link elsewhere opens in the browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Exception e) {
                    result = true;
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setViewNoNet(view);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void doUpdateVisitedHistory(final WebView view, String url, boolean isReload) {
                // Runs for each history entry, reloads included, so newUrl always holds the latest
                // one.
                newUrl = url;
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });
    }

    /**
     * Hides the page and shows the failure layout. The title becomes the earn_poins title when the
     * failing URL contains that address, and the point-mall title otherwise, including when the
     * URL is null. Unlike the timeout and progress paths, it leaves no_internet_tip as it was.
     */
    private void setViewNoNet(WebView view) {
        mWebView.setVisibility(View.GONE);
        rl_load_fail.setVisibility(View.VISIBLE);
        view_title.setVisibility(View.GONE);
        if (view.getUrl() != null) {
            if (view.getUrl().contains("https://wifipage.example/site/earn_poins")) {
                tv_title_name.setText(getResources().getString(R.string.tv_earn_poins));
            } else {
                tv_title_name.setText(getResources().getString(R.string.tv_points_mall));
            }
        } else {
            tv_title_name.setText(getResources().getString(R.string.tv_points_mall));
        }
    }

    /**
     * Asks NetworkService for the connection state; the answer comes back to mhandler as
     * IS_NET_WORK.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            NetworkService.getNetworkService(WebViewContainer.this).getNetwork(mhandler, IS_NET_WORK);
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread. This is how the watchdog's timer thread and NetworkService reach the views.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WEBVIEW:
                    if (mWebView != null && link_url != null) {
                        // Loading an empty page first wipes the failed content before link_url is
                        // requested again.
                        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        try {
                            mWebView.loadUrl(link_url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case IS_NET_WORK:
                    // NetworkService must put a non-null Boolean in msg.obj, because unboxing null
                    // would throw here.
                    GloableParams.isConnection = (Boolean) msg.obj;
                    if (GloableParams.isConnection) {
                        // Reloads only when connected; otherwise the failure layout stays on
                        // screen.
                        mWebView.reload();
                    }
                    bufferingStop();
                    // Drops any connectivity check still waiting in the queue, so one answer ends
                    // the retry.
                    removeCallbacks(mRunnable);
                    break;
                case TIME_OUT:
                    // If a load completed after the timer fired, the flag has already been cleared
                    // and the message does nothing.
                    if (is_time_out) {
                        is_time_out = false;
                        bufferingStop();
                        mProgBar.setVisibility(View.GONE);
                        view_title.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);
                        rl_load_fail.setVisibility(View.VISIBLE);
                        no_internet_tip.setVisibility(View.VISIBLE);
                        ll_title.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Handles request results from the event bus while the activity is registered, and ignores
     * events whose tag is not "WebViewContainer".
     */
    public void onEventMainThread(HContext event) {
        if (event.tag.equals("WebViewContainer")) {
            switch (event.rquest_tag) {
                case SHARE_ADD_SCORE:
                    JSONObject object = (JSONObject) event.result;
                    if (object != null && object.getIntValue("code") == 0) {
                    }
                    if (event.error == 0) {
                    }
                    break;
                // When error is 0, the result is the score awarded and is shown in a toast and the
                // points dialog. Error 2003 means the account is already bound; any other error
                // shows the network message. Every case closes the transparent dialog and reloads
                // link_url so the page reflects the new state.
                case THIRD_BIND:
                    if (event.error == 0) {
                        String score = event.result + "";
                        PromptManager.showMyToast(getResources().getString(R.string.bind_success), this);
                        PromptManager.showGetPointsDialog(this, Gravity.CENTER, getResources().getString(R.string.bind_success), score);
                    } else if (event.error == 2003) {
                        PromptManager.showMyToast(getResources().getString(R.string.acount_is_bound), this);
                    } else {
                        PromptManager.showMyToast(getResources().getString(R.string.check_net), this);
                    }
                    PromptManager.closeTransParentDialog();
                    mWebView.loadUrl(link_url);
                    break;
                // Stored cards are replaced wholesale only when the reply holds at least one card;
                // a null or empty list leaves the old cards untouched.
                case GET_WIFI_CARD:
                    if (event.error == 0) {
                        List<WiFiCardInfo> tempList = (List<WiFiCardInfo>) event.result;
                        if (!Utility.isNullOrEmpty(tempList)) {
                            cardInfoDao.deleteAll();
                            cardInfoDao.insertList(tempList);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens Facebook login with the given URL as notify_url when no user is logged in, and does
     * nothing for a logged-in user.
     */
    @JavascriptInterface
    public void goToPointMallDetail(String url) {
        if (GloableParams.userInfo == null) {
            Intent intent = new Intent(this, FacebookLoginActivity.class);
            intent.putExtra("notify_url", url);
            startActivity(intent);
        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, not the UI thread, which is
     * why refreshWeb posts its work to the WebView.
     */
    public class JsInteration {
        @JavascriptInterface
        public void goToLogin() {
            if (GloableParams.userInfo == null) {
                GloableParams.isWebViewLogin = true;
                Intent intent = new Intent(WebViewContainer.this, FacebookLoginActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void bindPhone() {
            if (GloableParams.userInfo != null) {
                if (Utility.isNullOrEmpty(GloableParams.userInfo.getPhone_number())) {
                    GloableParams.isWebViewLogin = true;
                    Intent intent = new Intent(WebViewContainer.this, LoginActivity.class);
                    intent.putExtra("to_bind_phone", 2);
                    startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void goToEarnPoins() {
            // Always opens EarnPointContainer on the guidance page, whatever the login state.
            Intent intent = new Intent(WebViewContainer.this, EarnPointContainer.class);
            intent.putExtra("notify_url", "http://portal.example/site/guidance");
            startActivity(intent);
        }

        @JavascriptInterface
        public void refreshCardList() {
            HContext hContext = new HContext(WebViewContainer.this, ReqEnum.GET_WIFI_CARD, "WebViewContainer");
            hContext.params.put("page_num", "1");
            hContext.params.put("page_size", "50");
            UserInfoManager.getWifiCard(hContext);
        }

        @JavascriptInterface
        public void refreshWeb() {
            // WebView calls must run on the UI thread, so the reload is posted there from the
            // bridge thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(link_url);
                }
            });
        }

        @JavascriptInterface
        public void shareToFacebook(String title, String content, String picUrl, String linkUrl) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(
                                content)
                        .setContentUrl(Uri.parse(linkUrl))
                        .setImageUrl(Uri.parse(picUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }

        @JavascriptInterface
        public void chooseIntent(int result) {
            Logger.i("------>", result + "");
            switch (result) {
                case SHARE_WIFI:
                    Intent newIntent = new Intent(WebViewContainer.this, MysharedWifiActivity.class);
                    newIntent.putExtra("code", 0);
                    startActivity(newIntent);
                    break;
                case SHARE_FRIENDS:
                    ShareToFriends.showShareFriend(WebViewContainer.this, "WebViewContainer");
                    break;
                case UPLOAD_PHOTO:
                    if (!GloableParams.isLogin) {
                        goToLogin();
                    } else {
                        // The preference defaults to true and is set false on the first visit, so
                        // only the first opening passes first_photo=true.
                        if (SpUtil.getSp().getBoolean("first_photo", true)) {
                            SpUtil.putBoolean("first_photo", false);
                            Intent mIntent = new Intent(WebViewContainer.this, UserInfoEdit.class);
                            mIntent.putExtra("first_photo", true);
                            startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent(WebViewContainer.this, UserInfoEdit.class);
                            mIntent.putExtra("first_photo", false);
                            startActivity(mIntent);
                        }
                    }
                    break;
                case COMPLETE_PROFILE:
                    if (!GloableParams.isLogin) {
                        goToLogin();
                    } else {
                        // Uses the same one-time rule as the photo case, keyed on first_edit_info.
                        if (SpUtil.getSp().getBoolean("first_edit_info", true)) {
                            SpUtil.putBoolean("first_edit_info", false);
                            Intent mIntent = new Intent(WebViewContainer.this, UserInfoEdit.class);
                            mIntent.putExtra("first_edit_info", true);
                            startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent(WebViewContainer.this, UserInfoEdit.class);
                            mIntent.putExtra("first_edit_info", false);
                            startActivity(mIntent);
                        }
                    }
                    break;
                case BIND_PHONE:
                    if (!GloableParams.isLogin) {
                        goToLogin();
                    } else {
                        Intent intent = new Intent(WebViewContainer.this, LoginActivity.class);
                        intent.putExtra("to_bind_phone", 2);
                        startActivity(intent);
                    }
                    break;
                case BIND_FACEBOOK:
                    if (!GloableParams.isLogin) {
                        goToLogin();
                    } else {
                        // Starts Facebook login. The result travels through onActivityResult and
                        // callbackManager to the login callback in onCreate, which then calls
                        // doThirdBind.
                        LoginManager.getInstance().logInWithReadPermissions(
                                WebViewContainer.this,
                                Arrays.asList("public_profile", "user_friends"));
                    }
                    break;
                case FINISH_CURRENT_PAGE:
                    finish();
                    break;
                case GO_TO_SIGN_PAGE:
                    // The flag makes onResume, when this screen returns from registration, point
                    // original_url at earn_poins and reload.
                    GloableParams.isFromEarnPontRegister = true;
                    Intent register = new Intent(WebViewContainer.mInstance,
                            LoginActivity.class);
                    register.putExtra("to_register", 1);
                    startActivity(register);
                    break;
                case GO_TO_EARN_POINT_WALL:
                    Intent intent = new Intent(WebViewContainer.mInstance, BridetiaAppWall.class);
                    startActivity(intent);
                    break;
                case POINT_MALL_HOW_TO_EARN_POINT:
                    Intent mIntent = new Intent(WebViewContainer.mInstance, EarnPointContainer.class);
                    mIntent.putExtra("notify_url", "http://portal.example/site/guidance");
                    startActivity(mIntent);
                    break;
                // A token exception shows a toast and then a dialog whose "login again" button
                // tries auto-login. OTHER_LOGIN shows the same dialog with a button that opens
                // LoginActivity instead.
                case GloableParams.TOKEN_EXCEPTION: // 其他地点登陆
                    PromptManager.showMyToast(getResources().getString(R.string.token_exception), getApplicationContext());
                    showOtherLoginDialog(true);
                    break;
                case GloableParams.OTHER_LOGIN:
                    showOtherLoginDialog(false);
                    break;
            }
        }

        /**
         * Shows a dialog that cannot be cancelled by touch or the back key. Both buttons end in
         * exit(), which logs the user out and closes this screen; "login again" first opens login
         * or starts auto-login.
         */
        private void showOtherLoginDialog(boolean isAutoLogin) {
            View view = View.inflate(getApplicationContext(), R.layout.check_version_dialog, null);
            TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
            tv_title.setText(R.string.others_login_number_title);
            LinearLayout ll_sure = (LinearLayout) view.findViewById(R.id.ll_sure);
            Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
            Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
            bt_cancle.setText(R.string.logout);
            bt_sure.setText(R.string.login_again);
            TextView show_message = (TextView) view.findViewById(R.id.title_show_message);
            show_message.setText(R.string.other_is_login);
            final Dialog myDialog = new Dialog(mInstance, R.style.MyDialogStyle);
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
            myDialog.getWindow().setContentView(view);
            myDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the search key is consumed; all other keys keep their normal handling.
                    boolean result = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                            result = true;
                            break;
                    }
                    return result;
                }
            });
            ll_sure.setVisibility(View.GONE);
            bt_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    exit();
                }
            });
            bt_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    if (!isAutoLogin) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        PromptManager.showTransParentDialog(mInstance);
                        UserInfoManager.autoLogin(getApplicationContext(), "MainActivity");
                    }
                    exit();
                }
            });
        }

        /**
         * Clears the in-memory user, disables auto-login, removes the stored token and the
         * credentials file, then finishes the activity.
         */
        private void exit() {
            GloableParams.isLogin = false;
            GloableParams.userInfo = null;
            GloableParams.userHead = null;
            GloableParams.USERID = null;
            SpUtil.putBoolean("isAutoLogin", false);
            SpUtil.putString("access_token", null);
            // Where SpUtil.putProUserInfo keeps the credentials.
            File file = new File(GloableParams.context.getFilesDir(), "info.properties");
            if (file.exists()) {
                file.delete();
            }
            finish();
        }
    }

    /**
     * Registers for events again and resets isWebViewLogin. On every resume except the first,
     * link_url is rebuilt so a login or score change made elsewhere reaches the URL. 200 ms later
     * the history is cleared, so back from the current page finishes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        MobclickAgent.onPageStart("WebViewContainer");
        MobclickAgent.onResume(this);
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        GloableParams.isWebViewLogin = false;
        if (!isFrist) {
            getURL();
            try {
                if (backUrl != null) {
                    mWebView.loadUrl(link_url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isFrist = false;
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.clearHistory();
            }
        }, 200);
        // Handles the return from the registration flow. getURL has already run earlier in this
        // call, so the new original_url only changes the URL built on the next resume; this load
        // still uses the current link_url.
        if (GloableParams.isFromEarnPontRegister) {
            GloableParams.isFromEarnPontRegister = false;
            original_url = "http://wifipage.example/site/earn_poins";
            mWebView.loadUrl(link_url);
        }
    }

    /**
     * Starts the frame animation and shows the page instead of the failure layout. It then
     * replaces any earlier timer with a new one that ticks every 1000 ms and fires once 360000 ms
     * have passed since this call. For a load started at time t, the tick at t+360 s sets
     * is_time_out, posts TIME_OUT and cancels the timer.
     */
    private void bufferingStart() {
        mAnimator = (AnimationDrawable) webBuffering.getDrawable();
        mAnimator.start();
        mWebView.setVisibility(View.VISIBLE);
        rl_find_anim_buffering.setVisibility(View.GONE);
        rl_load_fail.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
        // Captured per call, so each new timer measures from its own start and not from an earlier
        // load.
        final long startTime = System.currentTimeMillis();
        timer = new Timer("load time out");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 超时处理
                if (System.currentTimeMillis() - startTime >= 360000L) {
                    is_time_out = true;
                    mhandler.sendEmptyMessage(TIME_OUT);
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Hides the buffering layout and stops the animation. It relies on bufferingStart having set
     * mAnimator first.
     */
    private void bufferingStop() {
        rl_find_anim_buffering.setVisibility(View.GONE);
        if (mAnimator.isRunning()) {
            mAnimator.stop();
        }
    }

    /**
     * Sends the third-party type, id and token from GloableParams with an empty password; this
     * class only passes "2", from the Facebook login callback. The reply returns as THIRD_BIND.
     */
    private void doThirdBind(String third_type) {
        HContext hContext = new HContext(WebViewContainer.this,
                ReqEnum.THIRD_BIND, TAG);
        hContext.params.put("third_type", third_type);
        hContext.params.put("third_uid", GloableParams.ThirdUid);
        hContext.params.put("third_token", GloableParams.ThirdToken);
        hContext.params.put("password", "");
        UserInfoManager.thirdBind(hContext);
    }

    /**
     * Forwards every result to the Facebook callback manager so the share and login callbacks
     * registered in onCreate can fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The share chooser's Facebook share (chooseIntent 2) has its own callback manager.
        if (ShareToFriends.callbackManager != null) {
            ShareToFriends.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs out of the Facebook session whenever this activity is destroyed, so the next
     * BIND_FACEBOOK starts a fresh login.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().logOut();
    }
}
