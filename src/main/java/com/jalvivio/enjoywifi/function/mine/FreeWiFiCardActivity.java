/*
 * Grid of the user's free Wi-Fi cards, taken from the server when GloableParams.userInfo is set
 * and otherwise from the local card table. onCreate wires the views and gives cardList to a
 * FreeCardAdapter. It then either sends a GET_WIFI_CARD request for page 1 with 50 cards or reads
 * CardInfoDao directly. The reply arrives through Controller.eventBus in onEventMainThread, which
 * shows a non-empty result and replaces the local table with it, and falls back to the table on an
 * empty result or an error. Whenever no cards can be shown, the grid is hidden and the empty view
 * and points-mall button appear instead.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.FreeCardAdapter;
import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.List;

public class FreeWiFiCardActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "FreeWiFiCardActivity";

	private RelativeLayout rl_title;
	private LinearLayout iv_back_view,ib_link_menu,ll_no_card;
	private TextView tv_title_name;
	private GridView mGridView;
	private Button bt_points_mall;
	
	/**
	 * Never reassigned: every update runs clear and addAll on this same list and then calls
	 * notifyDataSetChanged, because this is the list object handed to the adapter in initData.
	 */
	private List<WiFiCardInfo> cardList =new ArrayList<WiFiCardInfo>();
	private CardInfoDao cardInfoDao;
	
	private FreeCardAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enjoy_free_wifi_card);
        initView();
        initClick();
        initData();
        
		if(cardInfoDao == null ){
			// Created before either branch below reads the table, and before any reply can reach
			// onEventMainThread, which also uses it.
			cardInfoDao = new CardInfoDaoImpl();
		}
		
		// With user info present, the grid is filled only when the reply arrives, and the
		// transparent dialog stays up until onEventMainThread closes it.
		if(GloableParams.userInfo != null){
			PromptManager.showTransParentDialog(this);
			doGetWifiCard(1, 50);
		}else{
			 // Without user info, the local table is the only source and no request is made.
			 List<WiFiCardInfo> tempList = cardInfoDao.findAllCard();
			if(Utility.isNullOrEmpty(tempList)){
				mGridView.setVisibility(View.GONE);
				ll_no_card.setVisibility(View.VISIBLE);
				bt_points_mall.setVisibility(View.VISIBLE);
				
			}else{
				cardList.clear();
				cardList.addAll(tempList);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				mGridView.setVisibility(View.VISIBLE);
				ll_no_card.setVisibility(View.GONE);
				bt_points_mall.setVisibility(View.GONE);
			}
		}
	}
	
	private void initView(){
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		iv_back_view = (LinearLayout)findViewById(R.id.iv_back_view);
		ib_link_menu = (LinearLayout) findViewById(R.id.ib_link_menu);
		mGridView = (GridView)findViewById(R.id.gv_wifi_card);
		bt_points_mall = (Button)findViewById(R.id.bt_points_mall);
		ll_no_card = (LinearLayout)findViewById(R.id.ll_no_card);
		
		Util.setStatusBarColor(this, rl_title, 2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
	}
	
	private void initData(){
		tv_title_name.setText("My Free WiFi Card");
		ib_link_menu.setVisibility(View.GONE);
		mAdapter = new FreeCardAdapter(this, cardList);
		mGridView.setAdapter(mAdapter);
	}
	
	private void initClick(){
		iv_back_view.setOnClickListener(this);
		bt_points_mall.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back_view:
			finish();
			break;
		case R.id.bt_points_mall:
			// Opens the points-mall page in WebViewContainer through the notify_url extra and
			// finishes this screen, so going back from the web page does not return here.
			Intent mIntent = new Intent(FreeWiFiCardActivity.this, WebViewContainer.class);
			mIntent.putExtra("notify_url", "http://wifipage.example/index.php/pointmall/index");
			startActivity(mIntent);
			finish();
			break;
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume but unregistered only in onDestroy, so replies still reach this
		// activity while it is paused.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		// mAdapter is set in initData during onCreate, so it is non-null here.
		mAdapter.cancelTimers();
	}

	public void onEventMainThread(HContext event) {
		// No tag check: every GET_WIFI_CARD event is handled here, whichever screen sent it.
		switch (event.rquest_tag) {
		case GET_WIFI_CARD:
			if (event.error == 0) {  
				List<WiFiCardInfo> tempList = (List<WiFiCardInfo>) event.result;
				if (!Utility.isNullOrEmpty(tempList)) {
					cardList.clear();
					cardList.addAll(tempList);
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					mGridView.setVisibility(View.VISIBLE);
					ll_no_card.setVisibility(View.GONE);
					bt_points_mall.setVisibility(View.GONE);
					
					// The table is emptied and rewritten only after a successful non-empty reply,
					// so an empty or failed reply never erases cached cards. For example, if the
					// server returns 3 cards, the grid shows those 3 and the table is reloaded
					// with them.
					cardInfoDao.deleteAll();
					cardInfoDao.insertList(tempList);
					
				} else {
					// A successful but empty reply is treated like an error: the cached cards are
					// shown if there are any.
					tempList = cardInfoDao.findAllCard();
					if(!Utility.isNullOrEmpty(tempList)){
						cardList.clear();
						cardList.addAll(tempList);
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
						mGridView.setVisibility(View.VISIBLE);
						ll_no_card.setVisibility(View.GONE);
						bt_points_mall.setVisibility(View.GONE);
					}else{
						mGridView.setVisibility(View.GONE);
						ll_no_card.setVisibility(View.VISIBLE);
						bt_points_mall.setVisibility(View.VISIBLE);
					}
				}
			} else {
				List<WiFiCardInfo> tempList = cardInfoDao.findAllCard();
				if(!Utility.isNullOrEmpty(tempList)){
					cardList.clear();
					cardList.addAll(tempList);
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					mGridView.setVisibility(View.VISIBLE);
					ll_no_card.setVisibility(View.GONE);
					bt_points_mall.setVisibility(View.GONE);
				}else{
					mGridView.setVisibility(View.GONE);
					ll_no_card.setVisibility(View.VISIBLE);
					bt_points_mall.setVisibility(View.VISIBLE);
				}
			}
			// Reached on every GET_WIFI_CARD path, including errors, so the dialog opened in
			// onCreate is always dismissed.
			PromptManager.closeTransParentDialog();
			break;
		}
	}
	
	private void doGetWifiCard(int page_num,int page_size){
		// page_num and page_size are sent as decimal strings. onCreate only ever asks for page 1
		// with size 50.
		HContext hContext = new HContext(this, ReqEnum.GET_WIFI_CARD, "FreeWiFiCardActivity");
		hContext.params.put("page_num", "" + page_num);
		hContext.params.put("page_size", "" + page_size);
		UserInfoManager.getWifiCard(hContext);
		
	}

}
