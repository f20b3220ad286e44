/*
 * Hosts CheckWifiFragment, swapping it into the container with a custom animation as soon as the
 * activity is created. A static instance and the static isResume flag let other code reach this
 * screen and see whether it is in the foreground. Analytics sessions open in onResume and close in
 * onPause.
 */
package com.jalvivio.enjoywifi.function.link;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

public class CheckWifiActivity extends FragmentActivity implements View.OnClickListener{

	private static CheckWifiActivity mInstance;
	private String TAG = "CheckWifiActivity";
	public static boolean isResume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.test_wifi_layout);
		initView();
	}
	
	public static CheckWifiActivity getmInstance(){
		return mInstance;
	}
	private void initView(){
		// Stored before the fragment is added, so getmInstance already returns this activity while
		// the fragment starts up.
		mInstance = this;
		initData();
	}
	
	private void initData(){
		CheckWifiFragment testFragment = new CheckWifiFragment();
		android.support.v4.app.FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.book_detail_collect_in, R.anim.book_detail_collect_out);
		ft.replace(R.id.ll_setting_container, testFragment).commit();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	public void finishSetting(){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		AppEventsLogger.activateApp(this);
		MobclickAgent.onPageStart(TAG);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		AppEventsLogger.deactivateApp(this);
		MobclickAgent.onPageEnd(TAG);
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the shared pause flag and drops the fragment's handler, so nothing posts to the
		// fragment through it once the screen is gone.
		GloableParams.isPauseHandler = true;
		CheckWifiFragment.getInstnace().mHandler = null;
	}
	
}
