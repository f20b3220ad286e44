/*
 * Fills one row of the shared-wifi list. createView inflates the row layout and looks up its
 * views, and setData then reads the EnjoyWifiDetail at that position from
 * MysharedWifiActivity.infosTotal and writes its name, score, connection count and date into the
 * views. The icon and score color show whether the current user owns the entry: logged out, the
 * entry's IMEI is compared with PhoneStateUtil.getIMEI_OR_MAC; logged in, its user id is compared
 * with the logged-in user's id. createView must run before setData, because setParams uses the
 * looked-up views and the stored context.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.EnjoyWifiDetail;
import com.jalvivio.enjoywifi.function.mine.MysharedWifiActivity;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.TimeUtil;

public class MyShareWifiItem extends IViewProxy<Integer> {

	private static final String TAG = "MessageItemView";
	private TextView tv_myshared_wifi_name;
	private TextView tv_core;
	private ImageView iv_wifi_icon;
	private TextView tv_count;
	protected Context context;
	private int position;
	private TextView share_date;
	protected String id;
	
	@Override
	public View createView(Context context) {
		view = View.inflate(context, R.layout.my_shared_wifi_item, null);
		initView();
		// setParams reads resources through this context, so it has to be set before setData is
		// first called.
		this.context = context;
		return view;
	}

	public static void onDestory() {
	}
	
	private void initView() {
		tv_myshared_wifi_name = (TextView) view.findViewById(R.id.tv_myshared_wifi_name);
		tv_core = (TextView) view.findViewById(R.id.tv_core);
		iv_wifi_icon = (ImageView) view.findViewById(R.id.iv_wifi_icon);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		share_date = (TextView) view.findViewById(R.id.share_date);
	}
	
	public void setData(int position) {
		super.setData(position);
		this.position = position;
		// A null entry skips setParams and leaves the row's views showing whatever they held
		// before.
		if (MysharedWifiActivity.infosTotal.get(position) != null) {
			EnjoyWifiDetail info = MysharedWifiActivity.infosTotal.get(position);
			if (info != null) {
				setParams(info);
			}
		}
	}

	private void setParams(final EnjoyWifiDetail info) {
		tv_myshared_wifi_name.setText(info.ssid);
		// Appending an empty string turns the score into text for the TextView.
		tv_core.setText(info.getScore() + "");
		tv_count.setText(context.getResources().getString(R.string.connection_num_tip) + " " + info.getConnection_count());
		share_date.setText(TimeUtil.getTime(info.getCreationDate()));
		// flag 1 marks a wifi that is shown as failed
		if (!GloableParams.isLogin) {
			// The row gets the level4 icon and yellow score only when the device value matches the
			// entry's IMEI and the flag is not 1; every other case gets the fail icon and a gray
			// score.
			if (info.getImei().equals(PhoneStateUtil.getIMEI_OR_MAC(context))
					&& info.getFlag() != 1) {
				iv_wifi_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.enjoy_wifi_headview_level4));
				tv_core.setTextColor(context.getResources().getColor(R.color.text_color_yellow));
			} else {
				iv_wifi_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shared_wifi_item_fail));
				tv_core.setTextColor(context.getResources().getColor(R.color.color_gray_dialog));
			}
		} else {
			// Both ids are turned into strings before equals, so they match by their text form
			// whatever their numeric or boxed types.
			String userId = info.getUserId() + "";
			if (info.getFlag() != 1
					&& userId.equals(GloableParams.userInfo.getId() + "")) {
				iv_wifi_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.enjoy_wifi_headview_level4));
				tv_core.setTextColor(context.getResources().getColor(R.color.text_color_yellow));
			} else {
				iv_wifi_icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shared_wifi_item_fail));
				tv_core.setTextColor(context.getResources().getColor(R.color.color_gray_dialog));
			}
		}
		// This sets the field; the local userId above is scoped to the else branch only.
		id = info.getBssid();
	}
}
