/*
 * Shows one message's title, time, summary text and optional picture, taken from
 * CacheManager.dynamicCache using the id of the entry chosen in MessageActivity.listMessage.
 * onCreate sets the layout, and initView then binds and fills the views. The picture goes through
 * GloableParams.imageloader with an ImageViewLister, which fades an image in only the first time
 * its URI is shown in the process. The activity listens on Controller.eventBus only while resumed.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.TimeUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Only HContext events carrying this tag get past the check in onEventMainThread.
	 */
	private static String TAG = "UserInfoEidtActivity";
	private LinearLayout iv_back_view;
	private Context context;
	private RelativeLayout rl_title ;
	/**
	 * Assigned in initView, so getmInstance returns null until the first instance has been
	 * created.
	 */
	private static MessageDetailActivity mInstance;
	
	public static MessageDetailActivity getmInstance() {
		return mInstance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_detail_info);
		initView();
	}

	private void initView() {
		mInstance = this;
		int position = getIntent().getIntExtra("position", 0);
		
		// The "position" extra is one-based against listMessage: position 3 reads index 2.
		long mess_id = MessageActivity.listMessage.get(position - 1).getId();
		
		context = this.getApplicationContext();
		iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
		TextView tv_title_name = (TextView) this
				.findViewById(R.id.tv_title_name);
		TextView tv_message_title = (TextView)this.findViewById(R.id.tv_message_title);
		TextView tv_message_time = (TextView) this.findViewById(R.id.tv_message_time);
		TextView tv_message_content = (TextView) this.findViewById(R.id.tv_message_content);
		ImageView iv_message_image = (ImageView)this.findViewById(R.id.iv_message_image);
		tv_title_name.setText(R.string.message_detail);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		
		// The cache key is the id as a decimal string, for example 42 becomes "42". The views are
		// filled only when a cached detail exists; otherwise they keep their layout defaults.
		if(CacheManager.dynamicCache.get(mess_id + "") != null){
			MessageDetail messageDetail = CacheManager.dynamicCache.get(mess_id + "");
			tv_message_title.setText(messageDetail.getTitle());
			tv_message_time.setText(TimeUtil.getTime(messageDetail.getCreated_at()));
			tv_message_content.setText(messageDetail.getBrief_desc());

			// A message with no picture URL leaves the image view untouched.
			if(messageDetail.getPicUrl() != null){
				GloableParams.imageloader.displayImage(messageDetail.getPicUrl(), iv_message_image, GloableParams.cacheoption,new ImageViewLister());
			}
		}
		setListerer();
		// Runs after rl_title has been bound, because rl_title is passed in.
		Util.setStatusBarColor(this, rl_title, 2, (int)getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		// The check keeps repeated resumes from registering the same activity twice.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		// Unregistering on pause means events posted while the screen is hidden are not delivered
		// here.
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}

	/**
	 * EventBus calls this on the main thread for every posted HContext. Events with a foreign tag
	 * are ignored, and no request tag has its own case.
	 */
	public void onEventMainThread(HContext event) {
		if (event.tag.equals(TAG)) {
			switch (event.rquest_tag) {
			default:
				break;
			}
		}
	}

	private void setListerer() {
		iv_back_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_back_view:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loading listener that records, when a load starts, whether the image was already cached, and
	 * that fades in the first display of each URI.
	 */
	public static class ImageViewLister extends SimpleImageLoadingListener {

		/**
		 * Shared by every instance and wrapped for thread safety; each newly displayed URI is
		 * added and none is removed here.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		protected boolean cacheFound;

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Memory cache is checked first; the disc cache is consulted only when no memory key
			// matches the URI.
			List<String> memCache = MemoryCacheUtil.findCacheKeysForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
			cacheFound = !memCache.isEmpty();

			if (!cacheFound) {
				File discCache = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
				if (discCache != null) {
					// A disc entry counts as found only if its file still exists.
					cacheFound = discCache.exists();
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view as it was.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completion for a URI animates over 500 ms and records it; a
				// later completion for the same URI just sets the bitmap.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);

			}
		}
	}
}
