/*
 * Shows a help page in a WebView, with the URL and a title selector taken from the intent extras
 * "helper_url" and "type". A progress bar follows loading and hides at 100%. A load error swaps
 * the web view for a failure layout whose refresh icon reloads the same URL. Page script can close
 * the screen through the "intent" JavaScript interface. Moving to either share page URL switches
 * the title to the share-help title.
 */
package com.jalvivio.enjoywifi.function.link;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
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

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Util;

public class LinkHelperWeb extends FragmentActivity{

	private WebView mWebView;
	private ProgressBar pb_load;
	private String helper_url;
	private int type;
	
	private RelativeLayout rl_load_fail,rl_title;
	private ImageView iv_refresh_discover;
	private LinearLayout iv_action_back;
	private TextView tv_title;
	private final static int REFRESH_WEB = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_webview);
		helper_url = getIntent().getStringExtra("helper_url");
		// Defaults to 0, which matches neither title case and leaves the layout's own title text.
		type = getIntent().getIntExtra("type", 0);
		initView();
		initClick();
	}
	
	private void initView(){
		mWebView = (WebView)findViewById(R.id.link_helper_webview);
		tv_title = (TextView)findViewById(R.id.tv_title_name);
		iv_action_back = (LinearLayout)findViewById(R.id.iv_back_view);
		rl_load_fail = (RelativeLayout)findViewById(R.id.rl_load_fail);
		iv_refresh_discover = (ImageView)findViewById(R.id.iv_refresh_discover);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		pb_load = (ProgressBar)findViewById(R.id.pb_load);
		
		// Hidden until the first progress callback shows it.
		pb_load.setVisibility(View.GONE);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(helper_url);
		// Page script calls intent.shareIntent(), which finishes this activity.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "intent");
		if(type == 1){
			tv_title.setText(getResources().getString(R.string.helper_find_wifi_title));
		}
		if(type == 2){
			tv_title.setText(getResources().getString(R.string.helper_share_wifi_title));
		}
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_load.setVisibility(View.VISIBLE);
				if(newProgress==100){
					pb_load.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}else{
					pb_load.setProgress(newProgress);  
					pb_load.postInvalidate();
				}
			}
		});
		mWebView.setWebViewClient(new MyWebViewClient());
		Util.setStatusBarColor(this, rl_title, 2, (int)getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
	}
	
	private void initClick(){
		iv_action_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_refresh_discover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the original URL, not the current page; onPageStarted then hides the
				// failure layout.
				mWebView.loadUrl(helper_url);
			}
		});
	}
	
	/**
	 * Reloads the original URL when it receives a REFRESH_WEB message.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_WEB:
				mWebView.loadUrl(helper_url);
				break;
			}
		}
	};
	
	public class JavaScriptInterface {

		@JavascriptInterface
		public void shareIntent() {
			finish();
		}
	}
	
    private class MyWebViewClient extends WebViewClient {
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Clears any earlier failure layout at the start of every load, including a refresh.
			rl_load_fail.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		};
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		};
    	@Override	
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Only the title changes; the default handling still decides how the URL loads.
    		if(url!=null&&(url.equals("http://wifipage.example/share")||url.equals("http://wifipage.example/share/id"))){
    			tv_title.setText(getResources().getString(R.string.helper_share_wifi_title));
    		}
    		return super.shouldOverrideUrlLoading(view, url);	
        }
    	@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The web view stays hidden until a later load reports 100% progress.
			rl_load_fail.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    	
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler,
    			SslError error) {
    		// Any certificate error cancels the load instead of continuing it.
    		handler.cancel();
    	}
	}
}
