/*
 * Helpers for the WiFi screens. They map scan capability strings and saved state to Config type
 * and weight codes, pick a signal icon, record connection events through StatiesUtil, and build
 * three dialogs. Each dialog inflates its layout, binds a black shadow to its inner panel, pulls
 * the panel up by the shadow offset and shows it with PromptManager.showDisMissDialog. Each button
 * then closes it with PromptManager.closeAutoHideDialog. initRateDialog counts its calls in shared
 * preferences and shows the rating dialog only on the fourth one.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.function.link.WifiListViewAdapter;
import com.jalvivio.enjoywifi.function.mine.FeedbackActivity;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.GloableParams;

public class WifiStateUtil {

	/**
	 * 获取Wifi的权重
	 * 
	 * @param type
	 * @param localsaved
	 * @return
	 */
	public static int getWifiWeight(int type, int localsaved) {
		// 是本地已经保存的WiFi
		int res = type;
		// A negative localsaved means the network is not saved. A saved password network, whether
		// WEP, WPA or company, takes the local-saved code first. The three checks below then fold
		// the WEP variants into their WPA codes and the verification type into the open type, so
		// each pair sorts with the same weight.
		if (localsaved >= 0
				&& (type == Config.ENJOY_WIFI_TYPE_PASSWORD_WEP
						|| type == Config.ENJOY_WIFI_TYPE_PASSWORD_WPA || type == Config.ENJOY_WIFI_TYPE_PASSWORD_COMPANY)) {
			res = Config.ENJOY_WIFI_TYPE_LOCAL_SAVED;
		}
		if (res == Config.ENJOY_WIFI_TYPE_ENJOYFREE_WEP) {
			res = Config.ENJOY_WIFI_TYPE_ENJOYFREE_WPA;
		}

		if (res == Config.ENJOY_WIFI_TYPE_PASSWORD_WEP) {
			res = Config.ENJOY_WIFI_TYPE_PASSWORD_WPA;
		}

		if (res == Config.ENJOY_WIFI_TYPE_VERIFICATION_WIFI) {
			res = Config.ENJOY_WIFI_TYPE_FREEWIFF;
		}
		return res;
	}

	/**
	 * 获取扫描结果的WiFi的类型
	 * 
	 * @param cap
	 * @return
	 */
	public static int getWifiType(String cap) {
		// Matching ignores case and runs in order, so a string holding both WPA-PSK and EAP is
		// typed WPA, and WEP is tested only when no PSK tag is found. A string matching none of
		// the tags, an empty one included, is treated as open.
		if (cap.toUpperCase().contains("WPA-PSK")
				|| cap.toUpperCase().contains("WPA2-PSK")) {
			return Config.ENJOY_WIFI_TYPE_PASSWORD_WPA;
		} else if (cap.toUpperCase().contains("WEP")) {
			return Config.ENJOY_WIFI_TYPE_PASSWORD_WEP;
		} else if (cap.toUpperCase().contains("EAP")) {
			return Config.ENJOY_WIFI_TYPE_PASSWORD_COMPANY;
		}
		// 开放WiFi
		return Config.ENJOY_WIFI_TYPE_FREEWIFF;
	}

	/**
	 * @param mAdapter
	 *            WiFi列表的Adapter
	 * @param level
	 *            WiFi的信号等级
	 * @return
	 */
	public static int getHeadWifiLevel(WifiListViewAdapter mAdapter, int level) {
		int imglevelid;
		int pecent = mAdapter.getPecent(level);
		// The thresholds are strict: 81 or more gives level 4, 51 to 80 gives level 3, 21 to 50
		// gives level 2, and 20 or less gives level 1, so exactly 80 shows level 3.
		if (pecent > 80) {
			imglevelid = R.drawable.enjoy_wifi_headview_level4;
		} else if (pecent > 50) {
			imglevelid = R.drawable.enjoy_wifi_headview_level3;
		} else if (pecent > 20) {
			imglevelid = R.drawable.enjoy_wifi_headview_level2;
		} else {
			imglevelid = R.drawable.enjoy_wifi_headview_level1;
		}
		return imglevelid;
	}

	public static void addUserAction(WifiInfoMgr.EnjoyWifiInfo info, int eventType) {
		if (info != null) {
			// A connect_way of 0 counts as unset and is replaced with the auto code; the write
			// goes into info itself, so the caller's object keeps the new value.
			if(info.connect_way==0){
				info.connect_way=Config.USER_CONNECTION_WAY_AUTO;
			}
			UserAction action = new UserAction();
			action.setBssid(info.getBssid());
			action.setWifiType(info.getWifiType());
			action.setLevel(info.getLevel());
			action.setConnectEvent(eventType);
			action.setConnectorUid(GloableParams.USERID);
			action.setConnectWay(info.connect_way);
			StatiesUtil.addUserAction(action);
		}
	}
	
	
	// 初始化各种对话框操作
	public static void initRateDialog(final Activity mActivity) {
		if(mActivity==null){
			return;
		}
		// rate_us starts at 0, and the first three calls raise it to 3. The fourth call raises it
		// to 4 and shows the dialog. After that neither branch matches, so later calls change
		// nothing.
		int rate_us = SpUtil.getSp().getInt("rate_us", 0);
		if(rate_us<3){
			rate_us++;
			SpUtil.putInt("rate_us", rate_us);
		}else if(rate_us==3){
			rate_us++;
			SpUtil.putInt("rate_us", rate_us);
			showRateDialog(mActivity);
		}
	}

	private static void showRateDialog(final Activity mActivity) {
		if(mActivity==null){
			return;
		}
		View viewDia = LayoutInflater.from(mActivity).inflate(R.layout.enjoy_wifi_rate_dialog,null);
		Button btn_feedback = (Button) viewDia.findViewById(R.id.btn_feedback);
		Button btn_rate_us = (Button) viewDia.findViewById(R.id.btn_rate_us);
		RelativeLayout rl_exit_app = (RelativeLayout)viewDia.findViewById(R.id.rl_exit_app);
		LinearLayout ll_input_pass_dialog = (LinearLayout)viewDia.findViewById(R.id.ll_input_pass_dialog);
		//添加阴影
		ShadowProperty shadowProperty = new ShadowProperty()
		.setShadowColor(Color.BLACK)
		.setShadowDy(DensityUtil.dip2px(mActivity, 1f))
		.setShadowRadius(DensityUtil.dip2px(mActivity, 8f));
		ShadowViewHelper.bindShadowHelper(shadowProperty, ll_input_pass_dialog);
	// The panel's top margin is set to minus the shadow offset, moving the panel up by that
	// amount; the cast needs the panel's parent to be a LinearLayout.
	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) ll_input_pass_dialog.getLayoutParams();
	lp.topMargin=-shadowProperty.getShadowOffset();
	ll_input_pass_dialog.setLayoutParams(lp);
		
		rl_exit_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});
		PromptManager.showDisMissDialog(mActivity, viewDia, null);
		btn_rate_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the Play Store package installed, the store page opens in its client
				// through moveToGooglePlay; otherwise the same page opens with a plain view
				// intent. An exception from either path, such as ActivityNotFoundException, is
				// caught and shown as a toast.
				try {
					if (PhoneStateUtil.checkApkExist(mActivity,
							"com.android.vending")) {
						moveToGooglePlay(mActivity);
					} else {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"));
						mActivity.startActivity(intent);
					}
				} catch (Exception e) {
					PromptManager
							.showMyToast(
									"Can't find the google play store to rate our application.",
									mActivity);
				}
				// The dialog closes whether or not the launch worked.
				PromptManager.closeAutoHideDialog();
			}
		});

		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_feed = new Intent(mActivity, FeedbackActivity.class);
				mActivity.startActivity(intent_feed);
				PromptManager.closeAutoHideDialog();
			}
		});
	}

	/**
	 * Naming the store's activity class makes startActivity throw ActivityNotFoundException when
	 * that class is missing; the caller's catch handles it.
	 */
	private static void moveToGooglePlay(Activity mActivity) throws ActivityNotFoundException {
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.jalvivio.enjoywifi"));
		// open the page in the Google Play Store client
		browserIntent
				.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
		// start the Play Store in a new task
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// start the activity
		mActivity.startActivity(browserIntent);
	}


	public static void showExchangeTip(final Activity mActivity) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.exchange_net_card, null);
		
		LinearLayout ll_exchange_dialog = (LinearLayout)view.findViewById(R.id.ll_exchange_dialog);
		
		Button btnCancel = (Button) view.findViewById(R.id.bt_exchange_cancel);
		Button btnConfirm = (Button) view.findViewById(R.id.bt_exchange_confirm);
		
		//添加阴影
		ShadowProperty shadowProperty = new ShadowProperty()
		.setShadowColor(Color.BLACK)
		.setShadowDy(DensityUtil.dip2px(mActivity, 1f))
		.setShadowRadius(DensityUtil.dip2px(mActivity, 8f));
		ShadowViewHelper.bindShadowHelper(shadowProperty, ll_exchange_dialog);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) ll_exchange_dialog.getLayoutParams();
		lp.topMargin=-shadowProperty.getShadowOffset();
		ll_exchange_dialog.setLayoutParams(lp);
		
		
		PromptManager.showDisMissDialog(mActivity, view, null);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens the point-mall page in WebViewContainer through the notify_url
				// extra, closes the dialog, then calls StatiesUtil.goToPointMall.
				Intent mIntent = new Intent(mActivity, WebViewContainer.class);
				mIntent.putExtra("notify_url", "http://pointmall.example/index.php/pointmall/index");
				mActivity.startActivity(mIntent);
				PromptManager.closeAutoHideDialog();
				StatiesUtil.goToPointMall(mActivity);
			}
		});

	}
	
	//链接WiFi失败，显示失败提示框
	public static void showConnectWifiIdFailed(final Activity mActivity) {
		// Reuses the exchange dialog layout with a new title and the connect_wifi_id_error text,
		// hides the cancel button and relabels confirm, so the only action left just closes the
		// dialog.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.exchange_net_card, null);
		
		LinearLayout ll_exchange_dialog = (LinearLayout)view.findViewById(R.id.ll_exchange_dialog);
		
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("Enjoy WiFi Tip");
		
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		tv_content.setText(mActivity.getResources().getString(R.string.connect_wifi_id_error));
		
		Button btnCancel = (Button) view.findViewById(R.id.bt_exchange_cancel);
		//隐藏取消按钮
		btnCancel.setVisibility(View.GONE);
		
		Button btnConfirm = (Button) view.findViewById(R.id.bt_exchange_confirm);
		btnConfirm.setText(mActivity.getResources().getString(R.string.link_open_gprs_dialog_btn_yes));
		
		//添加阴影
		ShadowProperty shadowProperty = new ShadowProperty()
		.setShadowColor(Color.BLACK)
		.setShadowDy(DensityUtil.dip2px(mActivity, 1f))
		.setShadowRadius(DensityUtil.dip2px(mActivity, 8f));
		ShadowViewHelper.bindShadowHelper(shadowProperty, ll_exchange_dialog);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) ll_exchange_dialog.getLayoutParams();
		lp.topMargin=-shadowProperty.getShadowOffset();
		ll_exchange_dialog.setLayoutParams(lp);
		
		
		PromptManager.showDisMissDialog(mActivity, view, null);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});

	}

}
