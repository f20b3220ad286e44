package com.jalvivio.enjoywifi.function.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SplashWebViewContainer extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "SplashWebViewContainer";
    private WebView mWebView;
    private LinearLayout ll_title;
    private RelativeLayout rl_find_anim_buffering;
    private LinearLayout ll_push_view;
    private RelativeLayout rl_load_fail;
    private String url;
    private String link_url;
    private RelativeLayout rl_push_time;
    private TextView tv_timer;
    /**
     * Count of ticks received; starts at 0 and drives the label in showCountdown.
     */
    private int time;
    /**
     * Static and shared across instances. Null means no countdown is running: execute() creates it
     * only when null, and showCountdown sets it back to null when the countdown ends.
     */
    public static ScheduledExecutorService service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web_view_container);
        // This extra is the address initView loads into the WebView.
        link_url = getIntent().getStringExtra("notify_url");
        url = getIntent().getStringExtra("url");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
		/*
		 * facebook
		 * */
        AppEventsLogger.activateApp(this);
		/*每个页面onResume方法调用*/
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(SplashWebViewContainer.this);
        // The guard keeps a second onResume from registering the same activity twice; onPause
        // undoes it.
        if (!Controller.eventBus.isRegistered(SplashWebViewContainer.this)){
            Controller.eventBus.register(SplashWebViewContainer.this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
		/*
		 * facebook
		 * */
        AppEventsLogger.deactivateApp(this);
		/*支持应用内的调用统计*/
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(SplashWebViewContainer.this);
        if(Controller.eventBus.isRegistered(SplashWebViewContainer.this)){
            Controller.eventBus.unregister(SplashWebViewContainer.this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the countdown's end (back, or the page's return link): it stops here.
        if(service != null){
            service.shutdown();
            service = null;
        }
    }
    /**
     * Ticks from execute() carry this TAG and SPLASH_PUSH_TIMER, and each one advances time by
     * one; events with other tags or request types are ignored.
     */
    public void onEventMainThread(HContext event) {
        if(event.tag.equals(TAG)){
            switch (event.rquest_tag) {
                case SPLASH_PUSH_TIMER:
                    time++;
                    showCountdown();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Trace from time 0, with ticks each second: 1 shows "3s", 2 shows "2s", 3 shows "1s", and 4
     * takes the else branch. That branch sets time to 1, keeps "1s" on screen and leaves for
     * MainActivity, so the switch comes about three seconds after the first tick.
     */
    private void showCountdown() {
        if(time<4){
            tv_timer.setText((4-time)+"s");
        }else{
            time =1;
            tv_timer.setText(time +"s");
            // Navigation happens only while the countdown is still running; if onDestroy has
            // already cleared service, a late tick just resets the label.
            if(service != null){
                Intent mIntent =new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mIntent);
                service.shutdown();
                finish();
            }
            service=null;
        }
    }
    @SuppressLint("JavascriptInterface")
    private void initView() {
        mWebView = (WebView) findViewById(R.id.enjoy_wifi_find_webview);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        ll_push_view= (LinearLayout) findViewById(R.id.ll_push_view);
        rl_push_time= (RelativeLayout) findViewById(R.id.rl_push_time);
        rl_find_anim_buffering = (RelativeLayout) findViewById(R.id.rl_find_anim_buffering);
        rl_load_fail = (RelativeLayout) findViewById(R.id.rl_load_fail);
        rl_load_fail.setVisibility(View.GONE);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_title.setVisibility(View.GONE);
        rl_push_time.setVisibility(View.VISIBLE);
        WebSettings settings = mWebView.getSettings();
        // Serves a cached copy of the page whenever one exists, even a stale one, and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		/*设置网页上JavaScript属性可用*/
        settings.setJavaScriptEnabled(true);
		/*设置编码*/
        settings.setDefaultTextEncodingName("UTF-8");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(link_url);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the page's own history first; when there is none, returning
                // false lets the activity handle back and finish, and onDestroy then stops the
                // countdown.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && mWebView.canGoBack()) {    //表示按返回键 时的操作
                    mWebView.goBack();   //后退
                    return true;
                }
                return false;
            }
        });
        // Setting a client here replaces the MyWebViewClient set above, so this one receives the
        // page's navigation callbacks.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView.getContentHeight() != 0) {

                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The marker may appear anywhere in the address; returning true keeps the WebView
                // from trying to load it.
                if(url != null && url.contains("backapp://back")){
                    Logger.i("----->","返回");
                    finish();
                    return true;
                }else{
                    Logger.i("----->","url"+url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // The buffering view is hidden on the first progress report of any value.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.i("TAG==",newProgress+"TAG==");
                rl_find_anim_buffering.setVisibility(View.GONE);
                // Progress can reach 100 more than once, for example after following a link, but
                // execute() starts a countdown only when none is running.
                if(newProgress ==100){
                    execute();
                }
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Confirming at once and returning true means no alert dialog appears and the
                // page's script carries on.
                result.confirm();
                return true;
            }
        });
    }
    /**
     * Creates the executor only when service is null, so repeated calls share one countdown. The
     * initial delay of 0 sends the first tick at once, and later ticks follow one second after
     * each previous run ends. The task runs on the pool thread and only posts the event, so the
     * label is changed in the event handler.
     */
    public void execute(){
        if(service ==null){
            service = Executors.newScheduledThreadPool(1);
            service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    HContext hContext = new HContext(getApplicationContext(),ReqEnum.SPLASH_PUSH_TIMER,TAG);
                    Controller.eventBus.post(hContext);
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * Loads every clicked link inside the same view and cancels any page whose certificate check
     * reports an error.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means the request that hit the certificate error is not loaded.
            handler.cancel();
        };
        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }
}
