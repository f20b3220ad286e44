package com.jalvivio.enjoywifi.function.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvivio.enjoywifi.R;

/**
 * A second-level web page (opened from the earn-points page's goToEarnPoins bridge) showing the
 * extra notify_url. A link to backapp://back steps back or closes the page.
 */
public class SecondaryWebAcitvity extends FragmentActivity {
	private WebView mWebView;
	private ProgressBar mProgBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secondary_web_activity);
		mWebView = (WebView) findViewById(R.id.wv_secondary);
		mProgBar = (ProgressBar) findViewById(R.id.pb_secondary_load);
		findViewById(R.id.iv_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgBar.setProgress(newProgress);
				// The bar hides only at exactly 100. Any later lower value, such as 10 when a new
				// page starts, shows it again.
				mProgBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.contains("backapp://back")) {
					goBack();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("notify_url"));
	}

	private void goBack() {
		// Steps back through the WebView's history first. With no history left, the activity
		// finishes.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the key so the default back handling, which would finish the activity straight
		// away, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
