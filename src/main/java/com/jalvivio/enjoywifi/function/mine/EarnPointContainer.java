package com.jalvivio.enjoywifi.function.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.find.SecondaryWebAcitvity;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.NetworkService;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class EarnPointContainer extends FragmentActivity implements View.OnClickListener {
    /**
     * Static reference set in onCreate so other classes can reach the live screen through
     * getmInstance.
     */
    private static EarnPointContainer mInstance;

    public  static EarnPointContainer getmInstance(){
            return mInstance;
    }

    private  String link_url;
    /**
     * The URL as received from the intent, kept so getURL can recognise the guidance address again
     * after link_url has been rewritten.
     */
    private  String original_url;
    private LinearLayout iv_back_view;
    private WebView mWebView;
    private ProgressBar mProgBar;// 加载网页的进度条
    private ImageView webBuffering;
    private RelativeLayout rl_find_anim_buffering;
    private ImageView iv_refresh_discover;
    private RelativeLayout rl_load_fail;
    private RelativeLayout no_internet_tip;
    private RelativeLayout rl_title;//整个标题栏
    private Animation operatingAnim;
    private LinearLayout  ll_title;
    private TextView tv_title_name;
    private View  view_title;
    public static  AnimationDrawable mAnimator;
    private Timer timer;
    /**
     * Set elsewhere before a share; when true, the next failed share reply only clears it instead
     * of showing a toast.
     */
    private boolean  share_event = false;
    private  final static String TAG = "WebViewContainer";
    /**
     * True while no progress callback has run for the current load, so buffering starts once per
     * load and is re-armed at 100 percent.
     */
    private  boolean  isCheckNet = true;
    private static  final  int   REFRESH_WEBVIEW = 10;
    private  static final int TIME_OUT = 20;
    private static  final int IS_NET_WORK = 100;
    private int myWifiScore;
    /**
     * Raised by the timer thread and cleared at 100 percent progress, so a TIME_OUT message that
     * arrives after the page finished shows nothing.
     */
    private boolean is_time_out = false;
    private String language;
    /**
     * Asks the network service to report connectivity back to mhandler under IS_NET_WORK; it is
     * posted 2000 ms after a load finishes without a connection.
     */
    Runnable  mRunnable = new  Runnable(){
        @Override
        public void run() {
            NetworkService.getNetworkService(EarnPointContainer.this).getNetwork(mhandler,IS_NET_WORK);
        }
    };
    Handler mhandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  REFRESH_WEBVIEW:
                    // Loading empty HTML first blanks the old content before the page is requested
                    // again.
                    mWebView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
                    mWebView.loadUrl(link_url);
                    break;
                case TIME_OUT:
                    if(is_time_out){
                        is_time_out = false;
                        bufferingStop();
                        mProgBar.setVisibility(View.GONE);
                        view_title.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);// 隐藏WebView
                        rl_load_fail.setVisibility(View.VISIBLE);
                        no_internet_tip.setVisibility(ViewGroup.VISIBLE);
                        ll_title.setVisibility(ViewGroup.VISIBLE);
                    }
                    break;

                case IS_NET_WORK:
                    // The reply's obj is cast straight to a boolean, so the network check must
                    // send a Boolean under this message code.
                    GloableParams.isConnection = (boolean) msg.obj;
                    if (GloableParams.isConnection) {
                        mWebView.reload();
                    }
                    bufferingStop();
                    // Drops any retry still queued, so a single connectivity reply ends the
                    // pending check.
                    removeCallbacks(mRunnable);
                    break;
                default:
                    break;
            }
        }
    };
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
                setContentView(R.layout.web_view_container);
        link_url = getIntent().getStringExtra("notify_url");
        original_url = link_url;
                // Published before initView runs, so getmInstance returns this screen while the
                // first page loads.
                mInstance = this;
                getURL();
                initView();
        }
    /**
     * True until the first onResume; later resumes rebuild the URL and reload, while the first one
     * relies on the load started in initView.
     */
    private  boolean  isFrist = true;
    private void getURL() {
        // Only the exact value "Indonesia" selects in_ID; a null or any other value gives en_US.
        if (GloableParams.language != null && GloableParams.language.equals("Indonesia")) {
            language = "in_ID";
        } else {
            language = "en_US";
        }
        if (GloableParams.IMEI == null) {
            GloableParams.IMEI = Util.getDeviceId(this);
        }
        // A missing user gives a score of 0, which is later passed to the earn-points page script.
        myWifiScore = GloableParams.userInfo != null ? GloableParams.userInfo.getScore() : 0;
        // Only an exact match with the guidance address is rewritten; any other URL is loaded as
        // received.
        if (original_url.equals("http://portal.example/site/guidance")) {
            if (GloableParams.userInfo != null) {
                link_url = "https://portal.example/site/guidance" + "?language=" + language + "&user_id="
                        + GloableParams.userInfo.getId() + "&v=" + VersonUtil.getVersionCode(this)
                        + "&imei=" + GloableParams.IMEI + "&access_token=" + GloableParams.userInfo.access_token;
            } else {
                // Without a logged-in user the query carries only language, imei and v, for
                // example language=en_US, then the device id, then the version code.
                link_url = "https://portal.example/site/guidance" + "?language=" + language + "&imei="
                        + GloableParams.IMEI + "&v=" + VersonUtil.getVersionCode(this);
            }
        }
    }
    @Override
        protected void onPause() {
                super.onPause();
                AppEventsLogger.deactivateApp(this);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

        }
        @SuppressLint("JavascriptInterface")
		private void initView() {
                mWebView = (WebView)findViewById(R.id.enjoy_wifi_find_webview);
                mProgBar = (ProgressBar)findViewById(R.id.pb_container_load);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
                rl_load_fail = (RelativeLayout)findViewById(R.id.rl_load_fail);
                tv_title_name = (TextView)findViewById(R.id.tv_title_name);
                iv_back_view = (LinearLayout)findViewById(R.id.iv_back_view);
                iv_back_view.setOnClickListener(this);
                webBuffering = (ImageView)findViewById(R.id.iv_find_anim);
                rl_find_anim_buffering =  (RelativeLayout)findViewById(R.id.rl_find_anim_buffering);
                rl_title =(RelativeLayout) findViewById(R.id.rl_title);
                view_title =findViewById(R.id.view_title);
                no_internet_tip = (RelativeLayout)findViewById(R.id.no_internet_tip);
                no_internet_tip.setVisibility(ViewGroup.GONE);
                iv_refresh_discover = (ImageView)findViewById(R.id.iv_refresh_discover);
                operatingAnim = AnimationUtils.loadAnimation(this, R.anim.wifi_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
                WebSettings webSettings= mWebView.getSettings();
                // JavaScript must be on for the page to call the "intent" interface and for the
                // integral() call made after loading.
                webSettings.setJavaScriptEnabled(true);// 支持JavaScript
                webSettings.setDefaultTextEncodingName("UTF-8");
        ll_title.setVisibility(ViewGroup.VISIBLE);
                mProgBar.setVisibility(ViewGroup.VISIBLE);
                mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条的样式
                mWebView.loadUrl(link_url);
                // Exposes JsInteration to page scripts under the name "intent"; only its methods
                // marked @JavascriptInterface are callable from scripts.
                mWebView.addJavascriptInterface(new JsInteration(), "intent");
                mWebView.setWebViewClient(new MyWebViewClient());//当加载的网页需要重定向的时候就需要回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,否则返回false；
                Util.setStatusBarColor(this,rl_title ,2,  (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        setListerer();
 		 /*判断当前的页面*/
        if(link_url != null){
            // The title is picked by URL substring, checked in order, and any other address gets
            // the how-to-earn title.
            if (link_url.contains("http://portal.example/site/earn_poins")) {
                tv_title_name.setText(R.string.tv_earn_poins);
            } else if (link_url.contains("http://portal.example/index.php/pointmall/index")) {
                tv_title_name.setText(R.string.tv_points_mall);
            }else if(link_url.contains("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi")){
                tv_title_name.setText(R.string.down_load_google_play);
            }else {
                tv_title_name.setText(R.string.how_to_earn);
            }
        }
        iv_refresh_discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operatingAnim != null) {
                    iv_refresh_discover.startAnimation(operatingAnim);
                }
                // The reload is delayed 3000 ms so the refresh icon spins before REFRESH_WEBVIEW
                // clears and reloads the page.
                mhandler.sendEmptyMessageDelayed(REFRESH_WEBVIEW, 3000);
            }
        });
        no_internet_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Handles only the key-down of Back: it steps back through page history and
                // finishes the screen once there is none, returning true so the system does not
                // close the screen a second time.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                        if(mWebView.canGoBack()){
                            mWebView.goBack();
                        }else
                        {
                            finish();
                        }
                return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    private  void  setListerer(){
        webViewClientListerer();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The first progress callback of a load starts the buffering animation and the
                // timeout timer, which also hide the WebView until the load completes.
                if (isCheckNet) {
                    bufferingStart();
                    mProgBar.setVisibility(View.VISIBLE);
                    isCheckNet = false;
                }
                // At 100 percent the timeout is disarmed and the timer cancelled before deciding
                // which view to show.
                if (newProgress == 100) {
                    is_time_out = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (iv_refresh_discover != null) {
                        iv_refresh_discover.clearAnimation();
                    }
                    mProgBar.setVisibility(ViewGroup.GONE);
                    isCheckNet = true;
                    // The page is shown only when the global flag says the device is connected and
                    // the system reports an active connected network; otherwise the failure panel
                    // is shown.
                    if (GloableParams.isConnection && MainActivity.getmInstance() != null) {
                        ConnectivityManager cm = (ConnectivityManager) MainActivity.getmInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = null;
                        if (cm != null) {
                            info = cm.getActiveNetworkInfo();
                        }
                        if (info != null && info.isConnected()) {
                            bufferingStop();
                            rl_load_fail.setVisibility(ViewGroup.GONE);
                            no_internet_tip.setVisibility(ViewGroup.GONE);
                            mWebView.setVisibility(ViewGroup.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                view_title.postInvalidate();
                            } else {
                                view_title.setVisibility(View.GONE);
                                view_title.postInvalidate();
                            }
                        } else {
                            bufferingStop();
                            // Clears the global flag, so later loads take the offline branch until
                            // a network check reports a connection again.
                            GloableParams.isConnection = false;
                            mWebView.setVisibility(View.GONE);
                            rl_load_fail.setVisibility(View.VISIBLE);
                            no_internet_tip.setVisibility(ViewGroup.VISIBLE);
                            ll_title.setVisibility(ViewGroup.VISIBLE);
                            view_title.setVisibility(View.GONE);
                        }
                    } else {
                        bufferingStop();
                        view_title.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);// 隐藏WebView
                        rl_load_fail.setVisibility(View.VISIBLE);
                        no_internet_tip.setVisibility(ViewGroup.VISIBLE);
                        ll_title.setVisibility(ViewGroup.VISIBLE);
                        // In the offline branch a network check is scheduled 2000 ms later, and
                        // its IS_NET_WORK reply reloads the page if the device is back online.
                        mhandler.postDelayed(mRunnable, 2000);
                    }
                } else {
                    mProgBar.setProgress(newProgress);// 设置进度值
                    ll_title.setVisibility(View.VISIBLE);
                    ll_title.postInvalidate();
                    mProgBar.postInvalidate();
                    view_title.setVisibility(View.GONE);
                    view_title.postInvalidate();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Script alerts are confirmed at once and no dialog is shown, so pages never block
                // waiting on one.
                result.confirm();
                return true;
            }
        });
    }
    private void webViewClientListerer(){
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView.getContentHeight() != 0) {
                }
                // The check uses link_url, not the finished URL, so the score is pushed after
                // every page that finishes while the earn-points address is current; for example,
                // a score of 120 runs javascript:integral('120').
                if (link_url.contains("http://portal.example/site/earn_poins")) {
                    mWebView.loadUrl("javascript:integral('"+myWifiScore+"')");
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null && url.contains("backapp://back")){
                    if(mWebView.canGoBack()){
                        mWebView.goBack();
                    }else{
                        finish();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                EarnPointContainer.this.setViewNoNet(view);
            }
        });
    }
    private void  setViewNoNet(WebView view) {
        mWebView.setVisibility(View.GONE);// 隐藏WebView
        rl_load_fail.setVisibility(View.VISIBLE);
        view_title.setVisibility(View.GONE);
        // The fallback title is chosen from the URL of the failed view rather than from link_url.
        if(view.getUrl() != null && view.getUrl().contains("http://portal.example/site/earn_poins")){
            tv_title_name.setText("Earn Point");
        }else{
            tv_title_name.setText("Points Mall");
        }
    }
        public void onEventMainThread(HContext event) {
        // Events from the bus are handled only when their tag matches this screen's TAG.
        if(event.tag.equals(TAG)){
                switch (event.rquest_tag) {
                    case SHARE_ADD_SCORE:
                        JSONObject object = (JSONObject) event.result;
                        if(object != null){
                            // Code 0 clears the pending share flag; any other code shows the toast
                            // only if no share was pending, and then always logs.
                            if(object.getIntValue("code") == 0){
                                share_event = false;
                            }else{
                                if(share_event){
                                    share_event = false;
                                }else{
                                    PromptManager.showMyToast(EarnPointContainer.this.getResources().getString(R.string.enjoy_wifi_share_success), MainActivity.getmInstance());
                                }
                                Logger.i("----->", "分享获取积分已达上限");
                            }
                        }
                        if(event.error == 0){

                        }
                        break;
                }
            }
        }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_view:
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Registration happens on every resume but only once, and the matching unregister is in
        // onDestroy.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        if (!isFrist) {
            try {
                // Rebuilds the URL so a user who logged in meanwhile gets the user id and token
                // parameters, and the page is loaded again.
                getURL();
                mWebView.loadUrl(link_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isFrist = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }
    public class JsInteration {
        @JavascriptInterface
        public void goToEarnPoins() {
            // Opens the guidance page in the secondary web screen, passing the address that getURL
            // recognises and rewrites there.
            Intent intent = new Intent(EarnPointContainer.this,
                    SecondaryWebAcitvity.class);
            intent.putExtra("notify_url", "http://portal.example/site/guidance");
            startActivity(intent);
        }
        @JavascriptInterface
        public void chooseIntent(int result) {
            Logger.i("------>", ""+result);
            switch (result){
                case 0:
                    break;
            }
        }
        @JavascriptInterface
        public void goToLogin() {
        }
    }
    private void bufferingStart() {
        // Takes the animation from the ImageView's drawable, so that drawable must be an
        // AnimationDrawable; bufferingStop relies on mAnimator being set here first.
        mAnimator = (AnimationDrawable) webBuffering.getDrawable();
        mAnimator.start();
        mWebView.setVisibility(View.GONE);// 隐藏WebView
        rl_find_anim_buffering.setVisibility(View.VISIBLE);
        rl_load_fail.setVisibility(View.GONE);
        // Cancels any earlier timer so only one timeout runs per load.
        if (timer != null) {
            timer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        timer = new Timer("load time out");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer ticks every 1000 ms from the start and fires once at least 360000 ms
                // have passed; a load started at t fails at the first tick at or after t plus six
                // minutes.
                if (System.currentTimeMillis() - startTime >= 1000 * 60 * 6) {
                    is_time_out = true;
                    mhandler.sendEmptyMessage(TIME_OUT);
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }
    private void bufferingStop() {
        rl_find_anim_buffering.setVisibility(View.GONE);
        // Hides the buffering overlay and stops the animation if it is running, leaving the
        // WebView and panel visibility to the caller.
        if (mAnimator.isRunning()) {
            mAnimator.stop();
        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {


        }
        @Override
        public void onPageFinished(WebView view, String url) {

        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            PromptManager.showMyToast("加载失败" + errorCode, getApplicationContext());
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return  super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler makes the WebView refuse a page whose certificate check
            // failed.
            handler.cancel();
        }
    }
}
