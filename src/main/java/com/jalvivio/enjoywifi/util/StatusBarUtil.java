/*
 * Builds and posts an ongoing notification under id 100 that shows the Wi-Fi state in a custom
 * RemoteViews layout, but only when the "status_bar" flag in SpUtil's store is true. showStatusBar
 * picks the icon, ticker, image and text lines from wifiName and level. Where the name alone does
 * not decide, it asks WifiManager whether Wi-Fi is on, and afterwards netType 10 may override the
 * result. Each post replaces the notificationManager and contentView fields, and cancelStatusBar
 * removes the notification using that manager field and the same id.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;

/*
 * 下拉状态条
 * */

public class StatusBarUtil {
	private Context context;

	public NotificationManager notificationManager;
	public RemoteViews contentView;

	/**
	 * showStatusBar replaces the manager and view given here each time it posts, so these only
	 * matter for a cancel before the first post.
	 */
	public StatusBarUtil(Context context, NotificationManager notificationManager, RemoteViews contentView) {
		this.context = context;
		this.notificationManager = notificationManager;
		this.contentView = contentView;
	}

	public void showStatusBar(int netType, String wifiName, int level) throws InterruptedException {
		// A null store or a false "status_bar" flag makes the whole call do nothing, so any
		// notification posted earlier stays as it was.
		if(SpUtil.getSp()!=null){
			if(SpUtil.getSp().getBoolean("status_bar", false)){
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// A bare Notification filled through its public fields; the branches below set
				// icon, ticker and contentView themselves.
				Notification notification = new Notification();
				String bang = Build.BRAND;
				String text = context.getResources().getString(R.string.wifi_tab_find);
				// A new RemoteViews on each call, so no setting from an earlier state carries
				// over; stat_discover gets the wifi_tab_find text in every case.
				contentView = new RemoteViews(context.getPackageName(), R.layout.notify_info_layout);
				contentView.setTextViewText(R.id.stat_discover, text);

				// The priority field exists from API 16 on, so older devices skip this step.
				// PRIORITY_MAX ranks the entry first in the shade.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					notification.priority=Notification.PRIORITY_MAX;
				}

				// With a non-null name, level picks the look: 0 shows successful_connection, 1
				// shows a subtitle chosen by GloableParams.isNetVerification, and 2 checks Wi-Fi
				// itself. Level 0 or 1 with an empty or "unknown ssid" name, or any other level,
				// sets no icon or content view here and leaves that to the netType check below.
				if (wifiName != null) {
					if (level == 0 && !wifiName.equals("") && !wifiName.equals("unknown ssid")) {
						String stateText = context.getResources().getString(R.string.successful_connection);
						notification.icon = R.drawable.stat_net_working;
						notification.tickerText = stateText;
						notification.contentView = contentView;

						contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_linked));
						contentView.setTextViewText(R.id.tv_wifi_name, wifiName);
						// Hiding the subtitle row leaves only the network name next to the linked
						// image.
						contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
					} else if (level == 1 && !wifiName.equals("") && !wifiName.equals("unknown ssid")) {
						// Neither sub-branch sets tickerText, so level 1 posts with no ticker
						// text. True selects the verify icons and the auth_needed subtitle; false
						// selects the plain working icons and internet_connected.
						if(GloableParams.isNetVerification){
							String subTitle = context.getResources().getString(R.string.auth_needed);
							notification.icon = R.drawable.stat_net_working_verify;

							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_linked_verify));
							contentView.setTextViewText(R.id.tv_wifi_name, wifiName);
							contentView.setTextViewText(R.id.tv_sub_head_title, subTitle);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.VISIBLE);
						}else{
							String subTitle = context.getResources().getString(R.string.internet_connected);
							notification.icon = R.drawable.stat_net_working;

							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_linked));
							contentView.setTextViewText(R.id.tv_wifi_name, wifiName);
							contentView.setTextViewText(R.id.tv_sub_head_title, subTitle);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.VISIBLE);
						}
					} else if (level == 2) {
						// Level 2 checks the radio first: Wi-Fi off wins over any name, then
						// placeholder names count as not connected, and otherwise the named
						// network is shown with a no_internet_access subtitle.
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (!wifiManager.isWifiEnabled()) {
							String stateText = context.getResources().getString(R.string.turned_off);
							notification.icon = R.drawable.stat_shut_wifi;
							notification.tickerText = stateText;
							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_unlinked));
							contentView.setTextViewText(R.id.tv_wifi_name, stateText);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
						} else if (wifiName != null
								&& (wifiName.equals("unknown ssid") || wifiName.equals("") || wifiName.equals("0x") || wifiName.equals("<unknown ssid>"))) {
							// Example: Wi-Fi on and wifiName "<unknown ssid>" land here, and the
							// view shows no_connection with the stat_no_wifi image in place of a
							// name.
							String stateText = context.getResources().getString(R.string.no_connection);
							notification.icon = R.drawable.stat_no_net_working;
							notification.tickerText = stateText;
							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_no_wifi));
							contentView.setTextViewText(R.id.tv_wifi_name, stateText);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
						} else {
							String subTitle = context.getResources().getString(R.string.no_internet_access);
							notification.icon = R.drawable.stat_net_working_verify;
							// An empty ticker, unlike the unset ticker of the level 1 branch.
							notification.tickerText = "";
							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_linked_verify));
							contentView.setTextViewText(R.id.tv_wifi_name, wifiName);
							contentView.setTextViewText(R.id.tv_sub_head_title, subTitle);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.VISIBLE);
						}
					}
				} else {
					// With a null name only the radio state decides, between no_connection when
					// Wi-Fi is enabled and turned_off when it is not.
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled()) {
						String stateText = context.getResources().getString(R.string.no_connection);
						notification.icon = R.drawable.stat_no_net_working;
						notification.tickerText = stateText;
						notification.contentView = contentView;
						contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_no_wifi));
						contentView.setTextViewText(R.id.tv_wifi_name, stateText);
						contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
					} else {
						String stateText = context.getResources().getString(R.string.turned_off);
						notification.icon = R.drawable.stat_shut_wifi;
						notification.tickerText = stateText;
						notification.contentView = contentView;
						contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_unlinked));
						contentView.setTextViewText(R.id.tv_wifi_name, stateText);
						contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
					}
				}

				// Runs after the level dispatch and overwrites its result. Every non-null name,
				// empty or not, ends in the same no_connection look, and a null name repeats the
				// enabled check above. Example: netType 10, level 0 and wifiName "Home" first get
				// the connected look, which is then replaced by no_connection.
				if (netType == 10) {
					if (wifiName != null && !wifiName.equals("") && !wifiName.equals("unknown ssid")) {
						String stateText = context.getResources().getString(R.string.no_connection);
						notification.icon = R.drawable.stat_no_net_working;
						notification.tickerText = stateText;
						notification.contentView = contentView;
						contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_no_wifi));
						contentView.setTextViewText(R.id.tv_wifi_name, stateText);
						contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
					} else if (wifiName != null && (wifiName.equals("") || wifiName.equals("unknown ssid"))) {
						String stateText = context.getResources().getString(R.string.no_connection);
						notification.icon = R.drawable.stat_no_net_working;
						notification.tickerText = stateText;
						notification.contentView = contentView;
						contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_no_wifi));
						contentView.setTextViewText(R.id.tv_wifi_name, stateText);
						contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
					} else if (wifiName == null) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager.isWifiEnabled()) {
							String stateText = context.getResources().getString(R.string.no_connection);
							notification.icon = R.drawable.stat_no_net_working;
							notification.tickerText = stateText;
							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_no_wifi));
							contentView.setTextViewText(R.id.tv_wifi_name, stateText);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
						} else {
							String stateText = context.getResources().getString(R.string.turned_off);
							notification.icon = R.drawable.stat_shut_wifi;
							notification.tickerText = stateText;
							notification.contentView = contentView;
							contentView.setImageViewBitmap(R.id.iv_link_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_unlinked));
							contentView.setTextViewText(R.id.tv_wifi_name, stateText);
							contentView.setViewVisibility(R.id.tv_sub_head_title, View.GONE);
						}
					}
				}
				if (contentView != null) {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
					Intent mIntent = new Intent(context, MainActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(pendingIntent);
				}

				Intent appIntent = new Intent(context, MainActivity.class);
				appIntent.putExtra("code", 0);
				// NEW_TASK lets the launch start from outside an activity. SINGLE_TOP reuses a
				// MainActivity already on top, which then gets the code extra through onNewIntent.
				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Request code 100 with flags 0 returns any existing matching PendingIntent as it
				// is, without updating its extras.
				notification.contentIntent = PendingIntent.getActivity(context, 100, appIntent, 0);
				// Plain assignment replaces all other flags. FLAG_NO_CLEAR keeps the entry through
				// a clear-all, so cancelStatusBar is the way to remove it.
				notification.flags = Notification.FLAG_NO_CLEAR;

				// Posting again under id 100 updates the existing notification in place instead of
				// adding a second one.
				notificationManager.notify(100, notification);
			}
		}
	}

	public void cancelStatusBar(){
		// Does nothing when no manager was ever supplied or fetched. It cancels id 100, the same
		// id showStatusBar posts under.
		if(notificationManager!=null){
			notificationManager.cancel(100);
		}
	}
}
