package com.jalvivio.enjoywifi.function.link;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvivio.enjoywifi.BaseFragment;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckRegister;
import com.jalvivio.enjoywifi.util.DensityUtil;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.ShadowProperty;
import com.jalvivio.enjoywifi.util.ShadowViewHelper;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.util.WifiStateUtil;
import com.jalvivio.enjoywifi.view.widget.CustomEditText;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import pulltorefreshlistview.widget.extend.PullToRefreshListView;

/**
 * View and list state lives in static fields so the static helpers, such as initWifiInfo and
 * checkResult, can update the header. These fields are shared by every instance.
 */
public class LinkFragment extends BaseFragment implements
        WiFiConnCallBack {
    // 链接页面的wifi列表
    public static PullToRefreshListView mListView;
    /**本地连接的wifi*/
    private static List<WifiInfoMgr.EnjoyWifiInfo> localList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
    /**服务器搜索到的wifi*/
    private static List<WifiInfoMgr.EnjoyWifiInfo> serverList = new ArrayList<WifiInfoMgr.EnjoyWifiInfo>();
    // 列表适配器
    public static WifiListViewAdapter mAdapter = null;
    /**wifi管理类**/
    private static WifiAdmin mWifiAdmin;
    /**是否勾选分享按钮**/
    public static boolean isShare = false;
    private static ImageView iv_check_state;
    private static int LINK_WIFI_NONE = 4;
    private static int linkStat;
    private static TextView tv_connect_sata;
    private static TextView tv_connect_wifi_name;
    private static TextView tv_no_conn_show;
    private static TextView tv_speed;
    private static TextView tv_safe;
    private static Button bt_connnect_satte;
    private static Button bt_connnect_satte_link_no_net;
    private static Button bt_connnect_satte_link_auth;
    private static ImageView list_item_img_wifitype;
    private static LinearLayout ll_test_info;
    public static boolean isConnecting = false;
    public static boolean isDisconnecting = false;

    /**
     * BSSIDs in this set are sent as delete requests in saveConnTimeAndDeleteWifi and then
     * cleared. Being a set, each BSSID is sent only once per pass.
     */
    HashSet<String> hashSet = new HashSet<>();
    /**记录上次连接wifi的bssid*/
    public static String[] bssidContainer = new String[1];
    private Handler mHandler = new MyHandler(this);

    /**
     * 密码错误时，删除服务器上的wifi节点或本地的wifi配置.
     * @param itemWifiInfo
     */
	private void wrongPassExecute(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
		// Deletion is skipped while the adapter reports back state. Types 0 and 1 drop the server
		// node, and any type other than 0, 1 and 3 drops the local configuration, so type 3
		// deletes nothing.
		if(!mAdapter.getIsBackState()) {
			if(itemWifiInfo.type == 1 || itemWifiInfo.type == 0) {
				doDelServerWifiItem(itemWifiInfo);
			}
			if(itemWifiInfo.getType() != 1 && itemWifiInfo.getType() != 0 && itemWifiInfo.getType() != 3) {
				mWifiAdmin.delWifiConfiguration(itemWifiInfo);
			}
		}
    	
	}


	private static void initWifiInfo(final WifiInfoMgr.EnjoyWifiInfo wifiinfo) {
		// A null record or a null BSSID counts as not connected. All connection views are hidden,
		// the no-connection hint shows, linkStat becomes LINK_WIFI_NONE and the header turns
		// yellow.
		if (wifiinfo == null || wifiinfo.getBssid() ==null) {
			tv_connect_wifi_name.setVisibility(View.GONE);
			bt_connnect_satte.setVisibility(View.GONE);
			bt_connnect_satte_link_no_net.setVisibility(View.GONE);
			bt_connnect_satte_link_auth.setVisibility(View.GONE);
			tv_no_conn_show.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
			iv_check_state.setVisibility(View.INVISIBLE);
			tv_connect_sata.setVisibility(View.GONE);
			ll_test_info.setVisibility(View.GONE);

			linkStat = LINK_WIFI_NONE;
			setColorYellow();
			return;
		}

		if (tv_connect_wifi_name != null) {
			ll_test_info.setVisibility(View.VISIBLE);
			// While net verification is on, the header turns yellow only if no connect is in
			// progress, so a running connect keeps its blue header.
			if(GloableParams.isNetVerification) {
				if(!isConnecting) {
					setColorYellow();
				}
			} else {
				setColorBlue();
			}
			tv_connect_wifi_name.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setVisibility(View.VISIBLE);
			tv_no_conn_show.setVisibility(View.GONE);

			tv_connect_wifi_name.setText(wifiinfo.ssid);
			// The level is turned into a drawable resource id, which goes straight to
			// setImageResource.
			int level = WifiStateUtil
					.getHeadWifiLevel(mAdapter, wifiinfo.level);

			list_item_img_wifitype.setImageResource(level);
		}
	}

    private static void checkResult(WifiInfoMgr.EnjoyWifiInfo wifiInfo) {
	
		// This is the same not-connected handling as in initWifiInfo; the two blocks must hide and
		// show the same views.
		if (wifiInfo == null || wifiInfo.getBssid() ==null) {
			tv_connect_wifi_name.setVisibility(View.GONE);
			bt_connnect_satte.setVisibility(View.GONE);
			bt_connnect_satte_link_no_net.setVisibility(View.GONE);
			bt_connnect_satte_link_auth.setVisibility(View.GONE);
			tv_no_conn_show.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setImageResource(R.drawable.stat_no_wifi);
			iv_check_state.setVisibility(View.INVISIBLE);
			tv_connect_sata.setVisibility(View.GONE);
			ll_test_info.setVisibility(View.GONE);
	
			linkStat = LINK_WIFI_NONE;
			setColorYellow();
			return;
		}
	
	
		if (tv_connect_wifi_name != null) {
			tv_connect_wifi_name.setVisibility(View.VISIBLE);
			list_item_img_wifitype.setVisibility(View.VISIBLE);
			tv_no_conn_show.setVisibility(View.GONE);
			// 未知或十六进制的ssid不显示
			if (!wifiInfo.ssid.contains("unknown") && !wifiInfo.ssid.contains("0x")) {
				tv_connect_wifi_name.setText(wifiInfo.ssid);
			}
			int level = WifiStateUtil.getHeadWifiLevel(mAdapter, wifiInfo.level);
			list_item_img_wifitype.setImageResource(level);
		}
    }


    private void saveConnTimeAndDeleteWifi() {
		if(WifiInfoMgr.connectWifi != null) {
			// The current connection is passed to updateCurrentConn only when a previous BSSID is
			// stored and differs from it; a null previous BSSID skips this.
			if(bssidContainer[0] != null && !bssidContainer[0].equals(WifiInfoMgr.connectWifi.bssid)) {
				UserInfoManager.updateCurrentConn(WifiInfoMgr.connectWifi);
			}
			// Each queued BSSID sends one delete request, then the set is cleared so the next call
			// does not send it again.
			if(hashSet != null && hashSet.size() > 0) {
				Iterator<String> iterator = hashSet.iterator();
				while(iterator.hasNext()) {
					String bssid = iterator.next();
					HContext hContext = new HContext(getActivity(), ReqEnum.DEL_WIFI_ITEM, "LinkFragment");
					hContext.params.put("bssid", bssid);
					WifiInfoMgr.delEnjoyWifi(hContext);
				}
				hashSet.clear();
			}
			// All of this runs only while connectWifi is non-null: first the upload, then the
			// insert of the current connection.
			UserInfoManager.uploadConnInfos(mActivity);
			UserInfoManager.insertCurrentConn(WifiInfoMgr.connectWifi);
		}
	}

	private void disConnectToUpdate() {
		if(mListView != null) {
	        mListView.smoothScrollToPosition(0, 0);
		}
		
		if(mAdapter != null) {
			mAdapter.setDatas(localList);
			mAdapter.notifyDataSetChanged();
		}
		
 
        if (isDisconnecting) {
            isDisconnecting = false;
        }

        // The connectivity probe runs only when no connect is in progress and the adapter is not
        // in back state.
        if(isConnecting || mAdapter.getIsBackState()) {
        	return;
        }
        new WiFiAsyncTask() {
        	
        	boolean is_link;
			@Override
			protected void doInbackgroud() {
				// isConnect runs off the UI thread; its result is read only in onPostExecute.
				is_link = PhoneStateUtil.isConnect(mActivity);
			}
			
			@Override
			protected void onPostExecute() {
				if(!is_link) {
					// Message 700 is sent only when the phone reports no connection.
					mHandler.sendEmptyMessage(700);
				}
			}
		}.execute();

    	
    }

    private boolean isInputPassLink;
    private boolean isSeePw;
    private LinearLayout ll_input_pass_dialog;
    public static Activity mActivity;

    /**
     * 
     * 连接wifi 密码验证 企业版
     * 
     * @param itemWifiInfo
     */
    private void showCompanyPasswordInput(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo) {
    	// The password field opens in visible mode, so isSeePw starts true to match; the eye
    	// toggle flips both together.
    	isSeePw = true;
    	
        View viewDia = LayoutInflater.from(mActivity).inflate(
                R.layout.enjoy_wifi_company_wifi_input, null);
        final CustomEditText editWifiUserName = (CustomEditText) viewDia
                .findViewById(R.id.company_wifi_input_username);

        final CustomEditText editWifiPassword = (CustomEditText) viewDia.findViewById(R.id.company_wifi_input_password);
        TextView txtWifiName = (TextView) viewDia.findViewById(R.id.company_wifi_input_wifiname);
        editWifiUserName.setFocusable(true);
        editWifiPassword.setFocusable(true);
        txtWifiName.setText(itemWifiInfo.ssid);
        PromptManager.showDisMissDialog(mActivity, viewDia, editWifiPassword);
    	editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        PhoneStateUtil.showSoftKeyBoardDelay(mActivity.getApplicationContext(), editWifiUserName);

        Button btnConnect = (Button) viewDia
                .findViewById(R.id.company_wifi_input_connect);
        btnConnect.setTextColor(mActivity.getResources().getColor(R.color.enjoy_color_gray));
        // The button starts gray, and 8 is the length threshold handed to checkInputLengthPass for
        // the password field.
        PhoneStateUtil.checkInputLengthPass(mActivity, editWifiPassword, btnConnect, 8);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = editWifiUserName.getText().toString();
                String password = editWifiPassword.getText().toString();
                    if (username != null && password != null && CheckRegister.checkPassWifi(password)) {
                    PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
                            editWifiPassword);
                    mListView.smoothScrollToPosition(0, 0);
                    
                    setColorBlue();
                    tv_speed.setText("N/A");
                    tv_safe.setText("N/A");
                    
                    // Credentials are written into the list item itself, so that same object
                    // becomes connectWifi and its row redraws as connecting.
                    itemWifiInfo.password = password;
                    itemWifiInfo.username = username;
                    WifiInfoMgr.connectWifi = itemWifiInfo;
                    WifiInfoMgr.connectWifi.isConnecting = true;
                    WifiInfoMgr.connectWifi.connect_way = 202;
                    mAdapter.notifyDataSetChanged();
                    doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
                    // connectWifi is set and flagged before connect is called, so the list and the
                    // check both see the new target.
                    mWifiAdmin.connect(WifiInfoMgr.connectWifi);
                    isConnecting = true;
                    // Message 100 is posted 500 ms after the connect starts.
                    mHandler.sendEmptyMessageDelayed(100, 500);
                    PromptManager.closeAutoHideDialog();
                } else {
                    PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
                }
            }
        });
        
        
        RelativeLayout dissPop = (RelativeLayout)viewDia.findViewById(R.id.company_wifi_pop_dismiss);
        dissPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
						editWifiUserName);
				PhoneStateUtil.hideSoftKeyBroad(mActivity.getApplicationContext(),
						editWifiPassword);
				PromptManager.closeAutoHideDialog();
			}
		});
        editWifiPassword.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// Changing the input type moves the cursor, so the selection is put back at the
				// end of the text in both branches.
				if(!isSeePw) {
					setDrawableRight(editWifiPassword, R.drawable.see_pw_yes);
					editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = true;
				} else {
					setDrawableRight(editWifiPassword, R.drawable.see_pw);
					editWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = false;
				}
			}
		});
    }

	/**
	 * 连接wifi 密码验证
	 * 
	 * @param itemWifiInfo
	 */
	public void showPasswordInput(final WifiInfoMgr.EnjoyWifiInfo itemWifiInfo,
			final Activity activity) {
		// Sharing starts checked each time the dialog opens; cancel resets it to false.
		isShare = true;
		isSeePw = true;
		View viewDia = LayoutInflater.from(activity).inflate(
				R.layout.enjoy_wifi_password_input, null);
		TextView txtWifiName = (TextView) viewDia
				.findViewById(R.id.password_input_wifiname);
		txtWifiName.setText(itemWifiInfo.ssid);
		final CustomEditText editWifiPassword = (CustomEditText) viewDia
				.findViewById(R.id.password_input_password);
		
		ll_input_pass_dialog = (LinearLayout) viewDia.findViewById(R.id.ll_input_pass_dialog);
		LinearLayout operation_share = (LinearLayout) viewDia.findViewById(R.id.operation_share);
		// Shadow sizes are given in dp and converted to px: a 1 dp offset and an 8 dp radius
		// become 2 px and 16 px at density 2.0.
		ShadowProperty shadowProperty = new ShadowProperty()
										.setShadowColor(0xFF000000)
										.setShadowDy(DensityUtil.dip2px(activity, 1.0F))
										.setShadowRadius(DensityUtil.dip2px(activity, 8.0F));
		ShadowViewHelper.bindShadowHelper(shadowProperty,ll_input_pass_dialog);	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_input_pass_dialog.getLayoutParams();
		// A negative top margin equal to the shadow offset pulls the dialog up, so the shadow does
		// not push its content down.
		lp.topMargin = -shadowProperty.getShadowOffset();
		ll_input_pass_dialog.setLayoutParams(lp);
        editWifiPassword.setFocusable(true);
        editWifiPassword.setTypeface(Typeface.SANS_SERIF);
        PromptManager.showDisMissDialog(activity, viewDia, editWifiPassword);
		editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// The typeface is set again after setInputType because a password input type can switch
		// the font to monospace. SANS_SERIF keeps both modes alike.
		editWifiPassword.setTypeface(Typeface.SANS_SERIF);
		PhoneStateUtil.showSoftKeyBoardDelay(activity.getApplicationContext(),
				editWifiPassword);
		final ImageView checkBoxView = (ImageView) viewDia.findViewById(R.id.iv_share_check_box);
		checkBoxView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShare) {
					checkBoxView.setBackgroundResource(R.drawable.dialog_checkbox);
					isShare = false;
					//统计点击统计
					StatiesUtil.shareWifiIsNotSelectClick(activity);
				} else {
					checkBoxView.setBackgroundResource(R.drawable.dialog_checkbox_true);
					isShare = true;
					//统计点击统计
					StatiesUtil.shareWifiIsSelectClick(activity);
				}
			}
		});
		// Returning false lets the default IME action handling still run after this listener.
		editWifiPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String password = editWifiPassword.getText().toString();
				if (password != null
						&& CheckRegister.checkPassWifi(password)) {
					PhoneStateUtil.hideSoftKeyBroad(activity
							.getApplicationContext(), editWifiPassword);
					mListView.smoothScrollToPosition(0, 0);
					
					itemWifiInfo.password = password;
					WifiInfoMgr.connectWifi = itemWifiInfo;
					WifiInfoMgr.connectWifi.isConnecting = true;
					// The type is recomputed from capabilities before connecting, so any earlier
					// value on the item is replaced.
					WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
					if(serverList != null) {
						serverList.clear();
					}
					if(serverList != null && serverList.size() > 0) {
						for (int i = 0; i < serverList.size(); i++) {
							WifiInfoMgr.EnjoyWifiInfo serverWifi = serverList.get(i);
							if(serverWifi.ssid.equals(WifiInfoMgr.connectWifi.ssid)) {
								if(serverWifi.bssid.equals(WifiInfoMgr.connectWifi.bssid)) {
									serverList.remove(WifiInfoMgr.connectWifi);
									updateWifiInfoLocal();
								}
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);
					WifiInfoMgr.connectWifi.connect_way = 202;
					mWifiAdmin.connect(WifiInfoMgr.connectWifi);
					isConnecting = true;
					PromptManager.closeAutoHideDialog();
				} else {
					PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
				}
				
				return false;
			}

		});
		// 输入完 密码 点击连接
		Button btnConnect = (Button) viewDia
				.findViewById(R.id.password_input_connect);
		// When opened from the check-finish page, the share row is hidden and the button is
		// relabeled.
		if(CheckWifiFinishActivity.isFromCheckFinish) {
			operation_share.setVisibility(View.GONE);
			btnConnect.setText(R.string.check_finish_page_dia_share);
		}
		btnConnect.setTextColor(activity.getResources().getColor(R.color.enjoy_color_gray));
		PhoneStateUtil.checkInputLengthPass(activity, editWifiPassword, btnConnect, 8);
		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatiesUtil.itemInputPassToLinkClick(activity);
				String password = editWifiPassword.getText().toString();
				if (password != null
						&& CheckRegister.checkPassWifi(password)) {
					PhoneStateUtil.hideSoftKeyBroad(activity
							.getApplicationContext(), editWifiPassword);
					mListView.smoothScrollToPosition(0, 0);
					
					setColorBlue();
					
					tv_speed.setText("N/A");
					tv_safe.setText("N/A");
					
					
					itemWifiInfo.password = password;
					WifiInfoMgr.connectWifi = itemWifiInfo;
					WifiInfoMgr.connectWifi.isConnecting = true;
					WifiInfoMgr.connectWifi.connect_way = 202;
					WifiInfoMgr.connectWifi.type = WifiStateUtil.getWifiType(WifiInfoMgr.connectWifi.capabilities);
					isInputPassLink =true;
					// The share choice is counted at connect time, from the checkbox state at that
					// moment.
					if(isShare) {
						StatiesUtil.userShareCount(activity);
					} else {
						StatiesUtil.noShareCount(activity);
					}
					StatiesUtil.inputPassConnectClick(activity);
					
					if(serverList != null && serverList.size() > 0) {
						for (int i = 0; i < serverList.size(); i++) {
							WifiInfoMgr.EnjoyWifiInfo serverWifi = serverList.get(i);
							if(serverWifi.ssid.equals(WifiInfoMgr.connectWifi.ssid)) {
								if(serverWifi.bssid.equals(WifiInfoMgr.connectWifi.bssid)) {
									serverList.remove(serverList.get(i));
									updateWifiInfoLocal();
								}
							}
						}
					}
					mAdapter.notifyDataSetChanged();

					mWifiAdmin.connect(WifiInfoMgr.connectWifi);
					// Both check activities are closed only when both instances exist.
					if(CheckWifiActivity.getmInstance()!=null&&CheckWifiFinishActivity.getmInstance()!=null) {
						CheckWifiActivity.getmInstance().finish();
						CheckWifiFinishActivity.getmInstance().finish();
						iv_check_state.setVisibility(View.INVISIBLE);
						StatiesUtil.showPassShareClickShare(mActivity);
					}
					isConnecting = true;
					doStartCheckWifi(WifiInfoMgr.connectWifi.ssid);	
					PromptManager.closeAutoHideDialog();
				} else {
					PromptManager.showMyToast(R.string.password_empty_toast, MainActivity.getmInstance());
				}
			}
		});
		
		editWifiPassword.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				if(!isSeePw) {
					setDrawableRight(editWifiPassword, R.drawable.see_pw_yes);
					editWifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Typeface typeface=Typeface.SANS_SERIF;
					// The typeface is set after each setInputType call, for the same reason as
					// when the dialog opens.
					editWifiPassword.setTypeface(typeface);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = true;
				} else {
					setDrawableRight(editWifiPassword, R.drawable.see_pw);
					editWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editWifiPassword.setTypeface(Typeface.SANS_SERIF);
						Editable etable = editWifiPassword.getText();
				        Selection.setSelection(etable, etable.length());
					isSeePw = false;
				}
			}
		});
		
		Button pass_input_cancle = (Button) viewDia.findViewById(R.id.pass_input_cancle);
		pass_input_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(activity, editWifiPassword);
				isShare = false;
				PromptManager.closeAutoHideDialog();
			}
		});
	}

	private void setDrawableRight(final CustomEditText editWifiPassword, int image_drawable) {
		// getResources needs the fragment to be attached; when it is detached, the icon stays
		// unchanged.
		if(isAdded()) {
		Drawable drawable = getResources().getDrawable(image_drawable);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editWifiPassword.setCompoundDrawables(null, null, drawable,
				null);
		}
	}

	
	Timer timer;
	/**
	 * Cancelling does nothing when no timer was created.
	 */
	private void timerCancel() {
		// 关闭定时器
		if (timer != null) {
			timer.cancel();
		}
	}
	
	}
