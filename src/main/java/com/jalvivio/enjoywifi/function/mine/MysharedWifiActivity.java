/*
 * Lists the wifi entries the user has shared, one page at a time through
 * UserInfoManager.getMyShareWifiList, and shows an embedded help page when nothing has been
 * returned. initData shows a dialog and sends a GET_MY_SHARED_WIFI request. onEventMainThread
 * closes the dialog, appends the page to the static infosTotal that MySharedWifiAdapter reads, and
 * picks either the list or the WebView. Letting the list come to rest on its last row asks for the
 * next page. The help page can call JavaScriptInterface.shareIntent, which closes this screen.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.EnjoyWifiDetail;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;
import com.jalvivio.enjoywifi.view.widget.MyShareWifiItem;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysharedWifiActivity extends FragmentActivity implements View.OnClickListener {

	private Context context;
	/**
	 * The same tag is put on each request and checked on each event, which pairs answers with this
	 * screen.
	 */
	private String TAG = "FeedbackFragment";
	private ListView lv_myshared_wifi;
	private LinearLayout iv_left, ll_web_no_shared;
	private MySharedWifiAdapter adapter;
	private RelativeLayout rl_shared_title, rl_title;
	/**
	 * Static, so the lists outlive the activity; onCreate clears both and resets page so that
	 * every new screen starts from page 1.
	 */
	private static List<EnjoyWifiDetail> infos = new ArrayList<>();
	public static List<EnjoyWifiDetail> infosTotal = new ArrayList<>();
	/**
	 * One-based page number sent with each request; the scroll listener raises it.
	 */
	int page = 1;
	private ImageView iv_refresh_discover;
	private RelativeLayout rl_load_fail;
	private ProgressBar pb_load;
	public static Map<String , EnjoyWifiDetail> wifiDetails = new HashMap<>();
	private WebView mWebView;
	private String helper_url;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_shared_wifi);
		
		if (infos != null) {
			infos.clear();
		}
		if (infosTotal != null) {
			infosTotal.clear();
		}
		page = 1;

		// The "Indonesia" language selects a separate help page path. Every other value, including
		// null, gets the default page, and both URLs carry the version code and language.
		if(GloableParams.language != null && GloableParams.language.equals("Indonesia")){
			helper_url = "http://page.wifi-sample.example/share/id?v="+VersonUtil.getVersionCode(this)+
					"&language=" + Util.getLanguage();
		}else{
			helper_url = "http://page.wifi-sample.example/share?v="+VersonUtil.getVersionCode(this)+
					"&language=" + Util.getLanguage();
		}

		// initView sets context before initData builds the HContext with it, so these two calls
		// must stay in this order.
		initView();
		initData(page);
	}

	private void initData(int page) {
		PromptManager.showTransParentDialog(this);
		HContext hContext = new HContext(context,ReqEnum.GET_MY_SHARED_WIFI, TAG);
		hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(context));
		hContext.params.put("page", "" + page);
		UserInfoManager.getMyShareWifiList(hContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}

	public void onEventMainThread(HContext event) {
		if (event.tag.equals(TAG)) {
			switch (event.rquest_tag) {
			case GET_MY_SHARED_WIFI:
				PromptManager.closeTransParentDialog();
				// A null or empty page adds nothing, but rows already collected stay on screen.
				infos = (List<EnjoyWifiDetail>) event.result;
				if (infos != null && infos.size() > 0) {
					infosTotal.addAll(infos);
				}
				// Because infosTotal accumulates, the help page appears only when no page so far
				// has returned a row.
				if (infosTotal != null && infosTotal.size() > 0)
				{
					lv_myshared_wifi.setVisibility(View.VISIBLE);
					ll_web_no_shared.setVisibility(View.GONE);
					tv_title.setText(getResources().getString(R.string.my_share_wifi));
					adapter.notifyDataSetChanged();
				}else{
					//当没有密码  界面展示
					lv_myshared_wifi.setVisibility(View.GONE);
					ll_web_no_shared.setVisibility(View.VISIBLE);
					tv_title.setText(getResources().getString(R.string.helper_share_wifi_title));
					
					mWebView.loadUrl(helper_url);
				}

				break;

			default:
				break;
			}
		}
	}



	private void setScrollerListerer(ListView list_share_wifi) {

		list_share_wifi.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int lastPosition = view.getLastVisiblePosition();
					// Example: with 20 rows loaded, coming to rest with position 19 visible gives
					// 19 + 1 == 20, so page 2 is requested and appended.
					if (lastPosition + 1 == infosTotal.size()) {
						page += 1;
						initData(page);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initView() {
		context = getApplicationContext();

		lv_myshared_wifi = (ListView) findViewById(R.id.lv_my_shared_wifi);
		ll_web_no_shared = (LinearLayout) findViewById(R.id.ll_web_no_shared);
		iv_left = (LinearLayout) findViewById(R.id.iv_back_view);
		rl_load_fail = (RelativeLayout)findViewById(R.id.rl_load_fail);
		iv_refresh_discover = (ImageView)findViewById(R.id.iv_refresh_discover);
		rl_shared_title = (RelativeLayout)findViewById(R.id.rl_shared_title);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		// The generic title bar is hidden, and rl_shared_title takes the status bar colouring
		// below.
		rl_title.setVisibility(View.GONE);
		
		tv_title = (TextView) findViewById(R.id.my_shared_wifi_title);

		//webView
		mWebView = (WebView) findViewById(R.id.link_helper_webview);
		pb_load = (ProgressBar)findViewById(R.id.pb_load);
		pb_load.setVisibility(View.GONE);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled so that the help page can call the bridge registered as "intent".
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.addJavascriptInterface(new JavaScriptInterface(),"intent");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_load.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
					pb_load.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				} else {
					pb_load.setProgress(newProgress);
					pb_load.postInvalidate();
				}
			}
		});
		mWebView.setWebViewClient(new MyWebViewClient());
		Util.setStatusBarColor(this, rl_shared_title, 2,
				(int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));

		iv_left.setOnClickListener(this);

		// The refresh button reloads the help page after onReceivedError has swapped in the
		// failure layout.
		iv_refresh_discover.setOnClickListener(this);
		
		adapter = new MySharedWifiAdapter();
		lv_myshared_wifi.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		setScrollerListerer(lv_myshared_wifi);
		
		
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_view:
			this.finish();
			break;
			case R.id.iv_refresh_discover:
			mWebView.loadUrl(helper_url);
			break;
		}
	}

	/**
	 * Reads the shared infosTotal directly, so notifyDataSetChanged after each appended page is
	 * enough to refresh the list.
	 */
	private class MySharedWifiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infosTotal != null ? infosTotal.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry, and getItemId is always 0; rows are told
			// which entry they show only through setData(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row keeps its MyShareWifiItem as the view tag so a recycled row can reuse it.
			// A recycled view that is not a LinearLayout is returned without new data.
			if (convertView == null) {
				MyShareWifiItem itemView = new MyShareWifiItem();
				convertView = itemView.createView(context);
				convertView.setTag(itemView);
				itemView.setData(position);
			} else {
				if (convertView instanceof LinearLayout) {
					MyShareWifiItem itemView = (MyShareWifiItem) convertView.getTag();
					itemView.setData(position);
				}
			}

			return convertView;
		}

	}

	//帮助 web
	
	//-----------------------web------------------
	/**
	 * js调java代码
	 */
	public class JavaScriptInterface{
		/**
		 * The annotation is required on Android 4.2 and later for page script to be able to call
		 * this method.
		 */
		@JavascriptInterface
		public void shareIntent(){
			// Any open WebViewContainer is closed first. MainActivity.getmInstance is then used
			// without a null check before this screen finishes.
			if(WebViewContainer.getmInstance() != null){
				WebViewContainer.getmInstance().finish();
			}
			MainActivity.getmInstance().changeLanguahe();
			MysharedWifiActivity.this.finish();
		}
	}
	/**
	 * WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hides the page and shows rl_load_fail, whose refresh button loads helper_url again.
			mWebView.setVisibility(View.INVISIBLE);
			rl_load_fail.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
