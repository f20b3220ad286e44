/*
 * Lists WiFi cards in a ListView, showing each card's title, duration, state and picture, and runs
 * a live countdown for a card in use. Rows are recycled through LayoutHolder; each holder owns at
 * most one CountDownTimer, which getView cancels before rebinding. Every holder ever created is
 * kept in holders, so cancelTimers can stop all countdowns when the screen ends. The list passed
 * in is kept as given, not copied.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.AnimateFirstDisplayListener;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FreeCardAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<WiFiCardInfo> cardList = new ArrayList<WiFiCardInfo>();
	/**
	 * Gains one entry per inflated row and none on reuse, so its size is bounded by the number of
	 * row views the list creates.
	 */
	private List<LayoutHolder> holders = new ArrayList<LayoutHolder>();

	public FreeCardAdapter(Context context, List<WiFiCardInfo> cardList) {
		this.context = context;
		// The caller's list object is kept, so later changes to it show once the list redraws.
		this.cardList = cardList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow a card when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutHolder holder;
		final WiFiCardInfo cardInfo = cardList.get(position);
		if (convertView == null) {
			holder = new LayoutHolder();
			convertView = inflater.inflate(R.layout.free_wifi_card_item, null);
			holder.iv_card = (ImageView) convertView.findViewById(R.id.iv_card);
			holder.tv_operator_name = (TextView) convertView.findViewById(R.id.tv_operator_name);
			holder.tv_how_long_time = (TextView) convertView.findViewById(R.id.tv_how_long_time);
			holder.tv_remaining_time = (TextView) convertView.findViewById(R.id.tv_remaining_time);
			convertView.setTag(holder);
			holders.add(holder);
		}else {
			holder = (LayoutHolder) convertView.getTag();
		}
		// A reused row's countdown belonged to the card it showed before.
		if (holder.timer != null) {
			holder.timer.cancel();
			holder.timer = null;
		}
		// The Indonesian title is used only when the global language is exactly "Indonesia"; null
		// or any other value uses the English title.
		if (GloableParams.language != null && GloableParams.language.equals("Indonesia")) {
			holder.tv_operator_name.setText(cardInfo.getTitleYn());
		}else {
			holder.tv_operator_name.setText(cardInfo.getTitleEn());
		}
		holder.tv_how_long_time.setText(cardInfo.getDuration() + " hours");
		if (cardInfo.getStatus() == Config.USING) {
			int color = context.getResources().getColor(R.color.red_auth_text);
			holder.tv_remaining_time.setTextColor(color);
			long millisUntilFinished;
			// A nonzero remaining-seconds value wins, e.g. 5400 becomes 5,400,000 ms; otherwise
			// the time left is worked out from the end time.
			if (cardInfo.getSurplusSecond() != 0) {
				millisUntilFinished = cardInfo.getSurplusSecond() * 1000L;
			}else {
				millisUntilFinished = cardInfo.getEndTime() - System.currentTimeMillis();
			}
			// Zero or negative time left shows "Expired" at once, without starting a timer.
			if (millisUntilFinished > 0) {
				// Final copy captured by the timer callbacks, which stay tied to this holder.
				final LayoutHolder timerHolder = holder;
				// Ticks every second; the timer is stored so that a later rebind or cancelTimers
				// can stop it.
				holder.timer = new CountDownTimer(millisUntilFinished, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// 5,400,000 gives "01:30:00", and 25 hours "25:00:00".
						String hms = TimeUtil.getHms(millisUntilFinished);
						timerHolder.tv_remaining_time.setText("Remaining：" + hms);
					}

					@Override
					public void onFinish() {
						timerHolder.tv_remaining_time.setText("Expired");
						int color = context.getResources().getColor(R.color.enjoy_color_gray);
						timerHolder.tv_remaining_time.setTextColor(color);
					}
				}.start();
			}else {
				holder.tv_remaining_time.setText("Expired");
				// Reuses the color variable declared above, this time for the grey text.
				color = context.getResources().getColor(R.color.enjoy_color_gray);
				holder.tv_remaining_time.setTextColor(color);
			}
			
		}else if (cardInfo.getStatus() == Config.ALLOATED) {
			// Allocated cards read "New" in blue.
			holder.tv_remaining_time.setText("New");
			int color = context.getResources().getColor(R.color.tested_bt_color_blue);
			holder.tv_remaining_time.setTextColor(color);
		}else {
			// Every other status is shown as expired.
			holder.tv_remaining_time.setText("Expired");
			int color = context.getResources().getColor(R.color.enjoy_color_gray);
			holder.tv_remaining_time.setTextColor(color);
		}
		GloableParams.imageloader.displayImage(cardInfo.getPicUrl(), holder.iv_card, GloableParams.cacheoption,
				new AnimateFirstDisplayListener());
		return convertView;
	}

	/** Stops every row's countdown, when the list's screen ends. */
	public void cancelTimers() {
		// Timers are cancelled but left in their holders; the next getView for a holder cancels
		// and clears its timer again.
		for (LayoutHolder holder : holders) {
			if (holder.timer != null) {
				holder.timer.cancel();
			}
		}
	}

	class LayoutHolder {
		/**
		 * Countdown now driving tv_remaining_time, or null when the bound card has none.
		 */
		private CountDownTimer timer;
		private ImageView iv_card;
		private TextView tv_operator_name;
		private TextView tv_how_long_time;
		private TextView tv_remaining_time;
	}

}
