/*
 * Settings screen that shows five on/off switches from stored preference values read through
 * SpUtil and lets the user change three of them. onCreate gets the notification manager and a
 * fresh StatusBarUtil, initView paints each switch from its stored key, and setListener routes
 * taps to onClick, whose handlers write the new value back. Turning the status-bar switch on
 * starts EnjoyWifiService, and turning it off cancels the bar and stops that service. The static
 * statusBarUtil links this screen to showNotification, which other code can call without an
 * instance once this screen has been created.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivio.enjoywifi.EnjoyWifiService;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatusBarUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.facebook.appevents.AppEventsLogger;

public class EnjoySettings extends FragmentActivity implements View.OnClickListener {
	private LinearLayout iv_back_view;

	private ToggleButton iv_setting_togger;
	private ToggleButton iv_show_status_bar;
	private ToggleButton tb_link_notify;
	private ToggleButton tb_window_show;
	private ToggleButton tb_set_as_default_link;
	private TextView title;


	private static NotificationManager notificationManager;
	public RemoteViews contentView;
	/**
	 * Static so showNotification can use it. Each onCreate replaces it, and nothing here clears
	 * it, so showNotification keeps using the last one built.
	 */
	public static StatusBarUtil statusBarUtil;


	private RelativeLayout rlHead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_enjoy_settings);
		// Kept static so the static showNotification can reach it. It is only created here, so
		// showNotification does nothing until this screen has been opened at least once. It gets
		// the manager at once, so turning the bar off removes a notification shown before.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		statusBarUtil = new StatusBarUtil(this,notificationManager,contentView);
		initView();
		setListener();
		Util.setStatusBarColor(this, rlHead, 2, (int) getResources().getDimension(R.dimen.status_bar_height));
	}
	

	private void initView() {
		rlHead = (RelativeLayout)findViewById(R.id.rl_title);
		title = (TextView) findViewById(R.id.tv_title_name);
		title.setText(getResources().getString(R.string.text_settings));
		iv_setting_togger = (ToggleButton) findViewById(R.id.iv_setting_togger);
		iv_show_status_bar = (ToggleButton) findViewById(R.id.iv_show_status_bar);
		tb_link_notify = (ToggleButton) findViewById(R.id.tb_link_notify);
		tb_window_show = (ToggleButton) findViewById(R.id.tb_window_show);
		tb_set_as_default_link = (ToggleButton) findViewById(R.id.tb_set_as_default_link);
		iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);

		// 展示自动连接
		if (SpUtil.getSp() != null) {
			if (SpUtil.getSp().getBoolean("toogle_state", false)) {
				iv_setting_togger.setBackgroundResource(R.drawable.wifi_setting_on);
			} else {
				iv_setting_togger.setBackgroundResource(R.drawable.wifi_setting_off);
			}
			// 展示状态栏
			if (SpUtil.getSp().getBoolean("status_bar", false)) {
				iv_show_status_bar.setBackgroundResource(R.drawable.wifi_setting_on);
			} else {
				iv_show_status_bar.setBackgroundResource(R.drawable.wifi_setting_off);
			}

			// 是否设置为系统默认连接
			if (SpUtil.getSp().getBoolean("default_link", false)) {
				tb_set_as_default_link.setBackgroundResource(R.drawable.wifi_setting_on);
			} else {
				tb_set_as_default_link.setBackgroundResource(R.drawable.wifi_setting_off);
			}
			// 是否显示通知
			if (SpUtil.getSp().getBoolean("top_link_view", false)) {
				tb_link_notify.setBackgroundResource(R.drawable.wifi_setting_on);
			} else {
				tb_link_notify.setBackgroundResource(R.drawable.wifi_setting_off);
			}
			// 是否展示浮窗
			if (SpUtil.getSp().getBoolean("link_always_show", false)) {
				tb_window_show.setBackgroundResource(R.drawable.wifi_setting_on);
			} else {
				tb_window_show.setBackgroundResource(R.drawable.wifi_setting_off);
			}
			// The switches start in the stored state too, so the first tap on an "on" switch
			// turns it off.
			iv_setting_togger.setChecked(SpUtil.getSp().getBoolean("toogle_state", false));
			iv_show_status_bar.setChecked(SpUtil.getSp().getBoolean("status_bar", false));
			tb_link_notify.setChecked(SpUtil.getSp().getBoolean("top_link_view", false));

		}
	}

	/**
	 * Paired with deactivateApp in onPause, so the Facebook app-events SDK sees when this screen
	 * is in the foreground.
	 */
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	private void setListener() {
		iv_setting_togger.setOnClickListener(this);
		iv_show_status_bar.setOnClickListener(this);
		tb_link_notify.setOnClickListener(this);
		iv_back_view.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A ToggleButton flips its checked state before its click listener runs, so the handlers
		// read isChecked() as the state the user just chose. For example, a switch loaded as
		// checked becomes unchecked on the tap, and its handler stores false.
		switch (v.getId()) {
		case R.id.iv_back_view:
			finish();
			break;
		case R.id.iv_setting_togger:
			setAutoConnect();
			break;
		case R.id.iv_show_status_bar:
			changeStatusBar();
			break;
		case R.id.tb_link_notify:
			setLinkNotify();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据开关显示状态栏
	 */
	private void changeStatusBar() {
		if (iv_show_status_bar != null) {
			// When on, the preference is written before the service is started. When off, the
			// visible bar is cancelled through statusBarUtil before the service is stopped.
			if (iv_show_status_bar.isChecked()) {
				iv_show_status_bar.setBackgroundResource(R.drawable.wifi_setting_on);
				SpUtil.putBoolean("status_bar", true);
				startEnjoyService();
			} else {
				iv_show_status_bar.setBackgroundResource(R.drawable.wifi_setting_off);
				SpUtil.putBoolean("status_bar", false);
				// 隐藏状态栏
				statusBarUtil.cancelStatusBar();
				stopEnjoyService();
			}
		}
	}

	/**
	 * 设置通知是否展示
	 */
	private void setLinkNotify() {
		// Only stores top_link_view and repaints the switch; on this screen the key is read back
		// only by initView.
		if (tb_link_notify != null) {
			if (tb_link_notify.isChecked()) {
				//点击设置为true
				tb_link_notify.setBackgroundResource(R.drawable.wifi_setting_on);
				SpUtil.putBoolean("top_link_view", true);
			} else {
				// 点击设置为false
				tb_link_notify.setBackgroundResource(R.drawable.wifi_setting_off);
				SpUtil.putBoolean("top_link_view", false);
			}
		}

	}

	/**
	 * 设置自动连接
	 */
	private void setAutoConnect() {
		// 判读选择框是否选中
		if (iv_setting_togger.isChecked()) {
			iv_setting_togger.setBackgroundResource(R.drawable.wifi_setting_on);
			SpUtil.putBoolean("toogle_state", true);
		} else {
			iv_setting_togger.setBackgroundResource(R.drawable.wifi_setting_off);
			SpUtil.putBoolean("toogle_state", false);
		}
	}

	/**
	 * Lets other code post a connection status without a reference to this activity. It does
	 * nothing while statusBarUtil is null, that is, before the first onCreate. status, name and
	 * net_id are passed through unchanged, and callers must handle the declared
	 * InterruptedException.
	 */
	public static void showNotification(int status ,String name, int net_id) throws InterruptedException {
		if(statusBarUtil != null){
			statusBarUtil.showStatusBar(status, name, net_id);
		}
		
	}

	private void startEnjoyService() {
		// Explicit intent. If the service is already running, Android hands a repeated start to
		// its onStartCommand instead of creating a second instance.
		Intent mIntent = new Intent(this, EnjoyWifiService.class);
		startService(mIntent);
	}

	private void stopEnjoyService() {
		// stopService stops a started service however many startService calls reached it.
		Intent mIntent = new Intent(this, EnjoyWifiService.class);
		stopService(mIntent);
	}

}
