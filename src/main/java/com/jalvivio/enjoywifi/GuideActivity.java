/*
 * Shows a three-page ViewPager of welcome texts and logs each swipe between neighbouring pages.
 * The "Try now" button on every page calls tryNow with that page's position. tryNow logs the page
 * and, unless the screen was opened with guide=true, saves the guide-seen flag and starts either
 * the first pushed splash page or MainActivity before closing.
 */
package com.jalvivio.enjoywifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.function.mine.SplashWebViewContainer;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.StatiesUtil;

import java.util.ArrayList;

/**
 * Three welcome pages, each with a "Try now" button. Opened on first launch (then "Try now"
 * marks the guide as seen and opens the app) or from About with extra guide=true (then it only
 * closes).
 */
public class GuideActivity extends Activity {
	/**
	 * TITLES and TEXTS are both indexed by page position and must have the same length, since
	 * getCount uses only TITLES.
	 */
	private static final int[] TITLES = { R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3 };
	private static final int[] TEXTS = { R.string.guide_text_1, R.string.guide_text_2, R.string.guide_text_3 };

	/**
	 * From the is_tui_song extra; together with a non-empty splash_list it sends the user to the
	 * first pushed page.
	 */
	private boolean isTuiSong;
	/**
	 * Each entry is a JSON string; only the first one is read, for its htmUrl.
	 */
	private ArrayList<String> splashList;
	private boolean isGuide;
	/**
	 * The page shown before the latest change, so the listener can tell which way the user swiped.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		isTuiSong = getIntent().getBooleanExtra("is_tui_song", false);
		splashList = getIntent().getStringArrayListExtra("splash_list");
		isGuide = getIntent().getBooleanExtra("guide", false);

		ViewPager vp = (ViewPager) findViewById(R.id.vp_guide);
		vp.setAdapter(new GuidePagerAdapter());
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only moves between neighbours are logged, e.g. 0 to 1 or 2 to 1; any other pair
				// logs nothing.
				if (currentPage == 0 && position == 1) {
					StatiesUtil.welcomePageOneToTwo(GuideActivity.this);
				} else if (currentPage == 1 && position == 2) {
					StatiesUtil.welcomePageTwoToThree(GuideActivity.this);
				} else if (currentPage == 2 && position == 1) {
					StatiesUtil.welcomePageThreeToTwo(GuideActivity.this);
				} else if (currentPage == 1 && position == 0) {
					StatiesUtil.welcomePageTwoToOne(GuideActivity.this);
				}
				// Updated only after the comparisons, which need the old page.
				currentPage = position;
			}
		});
	}

	/**
	 * page is the adapter position whose button was tapped; 0 and 1 log the first two pages, any
	 * other value the third.
	 */
	private void tryNow(int page) {
		if (page == 0) {
			StatiesUtil.inAppPage1(this);
		} else if (page == 1) {
			StatiesUtil.inAppPage2(this);
		} else {
			StatiesUtil.inAppPage3(this);
		}
		if (!isGuide) {
			// SplashActiviy.isFirstEnter treats a stored "false" as "guide already seen".
			SharedPreferences sp = getSharedPreferences(Config.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			// commit() writes at once, so the flag is stored before the next screen reads it.
			sp.edit().putString(Config.KEY_GUIDE_ACTIVITY, "false").commit();
			if (isTuiSong && splashList != null && splashList.size() > 0) {
				// A pushed page comes first; SplashWebViewContainer opens MainActivity after it.
				String url = JSONObject.parseObject(splashList.get(0)).getString("htmUrl");
				Intent intent = new Intent(this, SplashWebViewContainer.class);
				intent.putExtra("notify_url", url);
				intent.putExtra("url", url);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
		}
		// Runs in both modes, so with guide=true the button only returns to the screen below.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated without attaching and added by hand below, so the page view itself is the
			// key that isViewFromObject compares.
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page_item, container, false);
			((TextView) page.findViewById(R.id.tv_guide_title)).setText(TITLES[position]);
			((TextView) page.findViewById(R.id.tv_guide_text)).setText(TEXTS[position]);
			page.findViewById(R.id.bt_try_now).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tryNow(position);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned as the page key.
			container.removeView((View) object);
		}
	}
}
