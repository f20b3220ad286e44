/*
 * Hosts the settings screen. onCreate sets the layout; initView then colours the status bar behind
 * rl_setting_title, wires the back button and calls initData. The latest instance is kept in a
 * static field, so other classes can reach it through getmInstance and close the screen with
 * finishSetting.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Util;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout iv_back_view;
	private RelativeLayout rl_setting_title;
	private static SettingActivity mInstance;

	public static SettingActivity getmInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		initView();
	}

	private void initView() {
		// Assigned before anything else in initView, so getmInstance returns null until the first
		// onCreate.
		mInstance = this;

		iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
		rl_setting_title = (RelativeLayout) findViewById(R.id.rl_setting_title);
		

		Util.setStatusBarColor(this, rl_setting_title, 2,
				(int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
		
		setListerer();
		initData();
		
	}

	private void initData() {
		new SettingFragment();
        getSupportFragmentManager()
    	.beginTransaction()
    	.setCustomAnimations(R.anim.book_detail_collect_in, R.anim.book_detail_collect_out);
				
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
		}
	}

	/**
	 * Lets code holding the instance from getmInstance close this screen without a click on the
	 * back button.
	 */
	public void finishSetting(){
		this.finish();
	}
}
