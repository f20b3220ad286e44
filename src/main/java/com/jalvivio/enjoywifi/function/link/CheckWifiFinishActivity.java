/*
 * Shows the result of the Wi-Fi check and offers follow-up actions: share the network, rate, like
 * on Facebook, invite friends, or open the app wall. Results come from CheckWifiFragment.testMap
 * and are reread on every resume, so the page shows what the fragment last stored for the
 * connected BSSID. An optional banner is filled from GloableParams.messageMap entry "20". Share
 * and rate hand off to LinkFragment's live instance. Leaving through the back view or the back key
 * also finishes CheckWifiActivity if it still exists.
 */
package com.jalvivio.enjoywifi.function.link;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.BridetiaAppWall;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

public class CheckWifiFinishActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Set in initView to the most recently created instance and returned by getmInstance.
	 */
	private static CheckWifiFinishActivity mInstance;
	private String TAG = "CheckWifiFinishActivity";
	
	private TextView tv_title_name;
	private LinearLayout iv_back_view;
	
	private TextView tv_speed,tv_safe,tv_connect_sata,tv_default_wall_text;
	private ImageView iv_wall_default_icon;
	
	private Button bt_share_tested_wifi,bt_rate_tested_wifi,bt_earn_point;
	private LinearLayout ll_share_wifi_layout,ll_like_us_on_facebook,ll_rate_us_tested,ll_share_wifi,ll_earn_point_layout;
	private FrameLayout fl_invite_friends;
	private View view_bottom_bg;
	
	
	public static boolean isResume;
	/**
	 * Set to true on each share click; this class never sets it back to false.
	 */
	public static boolean isFromCheckFinish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linked_wifi_test_layout);
		// Logged before the views are bound, once per creation of the page.
		StatiesUtil.comeInCheckFinishPage(this);
		initView();
	}
	
	public static CheckWifiFinishActivity getmInstance(){
		return mInstance;
	}
	private void initView(){
		mInstance = this;
		
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		iv_back_view = (LinearLayout)findViewById(R.id.iv_back_view);
		tv_title_name.setText(getResources().getString(R.string.wifi_test_title));
		
		tv_speed = (TextView)findViewById(R.id.tv_speed);
		tv_safe = (TextView)findViewById(R.id.tv_safe);
		tv_connect_sata = (TextView)findViewById(R.id.tv_connect_sata);
		ll_share_wifi_layout = (LinearLayout)findViewById(R.id.ll_share_wifi_layout);
		
		bt_share_tested_wifi = (Button)findViewById(R.id.bt_share_tested_wifi);
		bt_rate_tested_wifi = (Button)findViewById(R.id.bt_rate_tested_wifi);
		ll_like_us_on_facebook = (LinearLayout)findViewById(R.id.ll_like_us_on_facebook);
		fl_invite_friends = (FrameLayout)findViewById(R.id.fl_invite_friends);
		ll_rate_us_tested = (LinearLayout)findViewById(R.id.ll_rate_us_tested);
		
		ll_share_wifi = (LinearLayout)findViewById(R.id.ll_share_wifi);
		
		view_bottom_bg = findViewById(R.id.view_bottom_bg);
		
		ll_earn_point_layout = (LinearLayout)findViewById(R.id.ll_earn_point_layout);
		bt_earn_point = (Button)findViewById(R.id.bt_earn_point);
		tv_default_wall_text = (TextView)findViewById(R.id.tv_default_wall_text);
		iv_wall_default_icon = (ImageView)findViewById(R.id.iv_wall_default_icon);
		// Must run after view_bottom_bg and ll_share_wifi are bound, because it changes both.
		setShareVisibi();
		setListerer();
		
		initWallInfo();
	}
	
	/**
	 * Each banner part is applied only when present. The title is shown only if non-empty, and the
	 * icon loads only for a non-empty URL. The colour is applied only when longer than three
	 * characters and one Color.parseColor takes, e.g. "#FF8800"; a malformed one such as "#F80"
	 * leaves the text's colour.
	 */
	private void  initWallInfo(){
		if(GloableParams.messageMap!=null&&GloableParams.messageMap.get("20")!=null){
			WifiOperationInfo info = GloableParams.messageMap.get("20");
			// getOperationTitle returns "" when no usable title exists, so an empty result means
			// the text stays hidden.
			if(!getOperationTitle(info).equals("")){
				tv_default_wall_text.setVisibility(View.VISIBLE);
				tv_default_wall_text.setText(getOperationTitle(info));
				// The title, colour and icon are stored together through SpUtil whenever a title
				// is shown.
				SpUtil.saveTextItem(mInstance,getOperationTitle(info),info.color_value,info.icon);
			}
			if(info.icon!=null&&!info.icon.equals("")){
				iv_wall_default_icon.setVisibility(View.VISIBLE);
				GloableParams.imageloader.displayImage(info.icon, iv_wall_default_icon, GloableParams.cacheoption, new AnimateFirstDisplayListener());
			}
			if(info.color_value!=null&&info.color_value.length()>3&&Util.isColor(info.color_value)){
				int textColor = Color.parseColor(info.color_value);
				tv_default_wall_text.setTextColor(textColor);
			}
		}
	}
	
	/**
	 * Chooses titleyn when GloableParams.language is "Indonesia" and title otherwise, returning ""
	 * if the chosen field is null or empty. It never falls back to the other field: with language
	 * "Indonesia", titleyn null and title "Free", the result is "".
	 */
	public String getOperationTitle(WifiOperationInfo info){
		if(GloableParams.language.equals("Indonesia")){
			if(info.titleyn!=null&&!info.titleyn.equals("")){
				return info.titleyn;
			}
		}else{
			if(info.title!=null&&!info.title.equals("")){
				return info.title;
			}
		}
		return "";
	}
	
	/**
	 * Connection types 0, 1, 3 and 9 keep the share row hidden and shrink the bottom background to
	 * the no-share height. Any other type, or no connected network at all, makes the share row
	 * visible.
	 */
	private void setShareVisibi(){
		//for these connection types the share section stays hidden
		if(WifiInfoMgr.connectWifi!=null &&(WifiInfoMgr.connectWifi.type == 1||WifiInfoMgr.connectWifi.type == 0||WifiInfoMgr.connectWifi.type == 3
				||WifiInfoMgr.connectWifi.type == 9)){
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.tested_bottom_no_share_height));
			view_bottom_bg.setLayoutParams(layout);
		}else{
			ll_share_wifi.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListerer(){
		iv_back_view.setOnClickListener(this);
		bt_share_tested_wifi.setOnClickListener(this);
		bt_rate_tested_wifi.setOnClickListener(this);
		ll_like_us_on_facebook.setOnClickListener(this);
		fl_invite_friends.setOnClickListener(this);
		ll_share_wifi_layout.setOnClickListener(this);
		ll_rate_us_tested.setOnClickListener(this);
		ll_earn_point_layout.setOnClickListener(this);
		bt_earn_point.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Also finishes the check screen beneath, so back skips it instead of returning to it.
		if(CheckWifiActivity.getmInstance()!=null)
			CheckWifiActivity.getmInstance().finish();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.iv_back_view:
			if(CheckWifiActivity.getmInstance()!=null)
				CheckWifiActivity.getmInstance().finish();
			finish();
			break;
		case R.id.ll_like_us_on_facebook:
			likeUsOnFaceBook();
			StatiesUtil.likeOnFaceBookClick(this);
			break;
		case R.id.fl_invite_friends:
			ShareToFriends.showShareFriend(this,TAG);
			StatiesUtil.invideFriendsCheckFinishPage(this);
			break;
		case R.id.ll_earn_point_layout:
		case R.id.bt_earn_point:
			// The earn-point layout and its button share this case and both open the app wall.
			Intent intent = new Intent(mInstance,BridetiaAppWall.class);
			mInstance.startActivity(intent);
			StatiesUtil.comeInAppWallFromCheckFinish(mInstance);
			break;
		case R.id.ll_share_wifi_layout:
		case R.id.bt_share_tested_wifi:
			isFromCheckFinish = true;
			// A stored password with type 5 or 6 shares directly. Anything else, such as type 6
			// with a null password, asks for the password first. The general share statistic at
			// the end is logged in both cases.
			if(WifiInfoMgr.connectWifi!=null&&WifiInfoMgr.connectWifi.password!=null&&(WifiInfoMgr.connectWifi.type == 6||WifiInfoMgr.connectWifi.type == 5)){
				LinkFragment.doShareWifiItem(this);
				StatiesUtil.checkFinishPageShareBTClickHasPass(this);
			}else {
				// Relies on a live LinkFragment instance; if getmInstance() returns null, this
				// line throws. connectWifi is passed through unchecked and may be null.
				LinkFragment.getmInstance().showPasswordInput(WifiInfoMgr.connectWifi,this);
				StatiesUtil.checkFinishPageShareBTClickNoPass(this);
			}
			StatiesUtil.checkFinishPageShareBTClick(this); 
			break;
		case R.id.ll_rate_us_tested:
		case R.id.bt_rate_tested_wifi:
			// Also needs the live LinkFragment instance for the rating flow.
			LinkFragment.getmInstance().rateUs();
			StatiesUtil.rateUSCheckFinishPage(this);
			break;
		}
	}
	
	/**
	 * Opens the page in the Facebook app when its package is found and enabled, otherwise (no such
	 * app, or disabled) in a browser. Any other exception ends in the "Open failed" toast.
	 */
	private void likeUsOnFaceBook() { 
		try{
			PackageInfo pkg = null;
			try {
				pkg = getPackageManager().getPackageInfo("com.facebook.katana",0);
			} catch (PackageManager.NameNotFoundException e) {
				// Not installed: the browser branch below.
			}
			if(pkg==null || !pkg.applicationInfo.enabled){
				Intent newIntent = new Intent(Intent.ACTION_VIEW);
				newIntent.setData(Uri.parse("https://www.facebook.com/examplepage")); 
				startActivity(newIntent); 
			}else{
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage"));  
				startActivity(mIntent);
			}
		}catch(Exception exception){
			PromptManager.showMyToast("Open failed", this);
		}
	}
	
	/**
	 * Lets other code close this page through the instance returned by getmInstance.
	 */
	public void finishSetting(){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook share opened from the share chooser reports back through its callback manager.
		if (ShareToFriends.callbackManager != null) {
			ShareToFriends.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		MobclickAgent.onPageStart(TAG);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Runs on each resume so the figures refresh whenever the page comes back to the front.
		initTestInfo();
	}
	
	private void initTestInfo(){
		// Fills the figures only when testMap holds a key equal to the current BSSID; the values
		// themselves are read from the fixed keys "speed", "safe" and "average".
		if(WifiInfoMgr.connectWifi!=null&&CheckWifiFragment.testMap.containsKey(WifiInfoMgr.connectWifi.getBssid())){
			tv_speed.setText(CheckWifiFragment.testMap.get("speed"));
			tv_safe.setText(CheckWifiFragment.testMap.get("safe"));
			// "average" must parse as an integer. Any non-zero value, such as "3", shows the
			// tested-safe text, and "0" shows the no-speed text.
			if(Integer.valueOf(CheckWifiFragment.testMap.get("average"))!=0){
				tv_connect_sata.setText(getResources().getString(R.string.tested_safe_wifi));
			}else{
				tv_connect_sata.setText(getResources().getString(R.string.text_check_speed_none));
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		MobclickAgent.onPageEnd(TAG);
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
