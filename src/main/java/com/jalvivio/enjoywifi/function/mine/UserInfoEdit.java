/*
 * Shows the logged-in user's profile from GloableParams.userInfo and lets the user change the
 * avatar and age here, and the nickname, gender or password in UserInfoEidtActivity. An avatar
 * comes from the camera or the gallery, goes through a crop request, is rounded and cached in the
 * background, and is then sent by modifyUserInfo together with the fields on screen. An age is
 * picked in a year list whose adapter and confirm button share click_position and select_year.
 * Server replies arrive as HContext events on Controller.eventBus, registered in onResume and
 * unregistered in onDestroy; onEventMainThread uses view_position to decide which field to
 * refresh. The re-login and exit dialogs both end in exit(), which clears the global and stored
 * login state and finishes the activity.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.cache.ImageLoaclCache;
import com.jalvivio.enjoywifi.db.base.dao.UserInfoDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.UserInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.UserInfo;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.BitmapUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.TimeUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.view.widget.CustomDialog;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import net.tsz.afinal.FinalBitmap;

/**
 * 修改个人信息，包括头像+昵称+电话+性别
 */
public class UserInfoEdit extends FragmentActivity implements OnClickListener {

	/**
	 * Activity reference for the anonymous listeners, which pass it to stats calls and dialogs
	 * where a plain "this" would be the listener.
	 */
	private UserInfoEdit mInstance;
	private final static String TAG = "UserInfoEdit";

	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes checked in onActivityResult: IMAGE_CODE is the gallery pick, CAPTURE_CODE the
	 * camera; the crop request uses the literal 2.
	 */
	private final int IMAGE_CODE = 100; // 这里的IMAGE_CODE是自己任意定义的
	private final int CAPTURE_CODE = 101;

	private ImageView mycenter_edit_header;
	private ImageView mycenter_edit_exit;
	private Context context;
	private TextView et_phone_number;
	private TextView mycenter_tv_edit_birthday;
	private TextView mycenter_et_edit_name;
	private RelativeLayout mycenter_ll_pwd;

	private LinearLayout ll_show_first_load, ll_show_first_load_info;
	/**
	 * Both come from the launching intent's extras and default to false; each one shows a hint
	 * overlay in init.
	 */
	private boolean is_first_photo/* 判断是否为第一次上传头像，是的话要增加显示不同的提示语 */,
			first_edit_info/* 判断是否为第一次修改基本信息，是的话要增加显示不同的提示语 */;
	private LinearLayout btnEditClose;

	private RelativeLayout rl_phone_number, rl_user_nick, rl_user_sex;

	private boolean expanEditText = false;

	private RelativeLayout ll_setting_age;
	private DatePickerDialog dpDialog;
	private ListView lv_check_age;
	private Calendar c;
	/**
	 * Fixed when the activity is built, so the year list and the age maths use the year at
	 * creation time.
	 */
	long time = System.currentTimeMillis();
	String year_str = TimeUtil.getYear(time);
	private int select_year = 1990;
	/**
	 * Row index of the highlighted year in the age list. setUserInfo replaces it from a stored
	 * non-zero age, e.g. year 2024 and age 30 give 2024 - 30 - 1901 = 93, the row that shows 1994.
	 */
	private int click_position = Integer.valueOf(year_str).intValue()
			- select_year - 1901;

	// 用来离线编辑拍照图片的存储
	private File phont_file;

	private RelativeLayout rl_edit_info;
	
	// 修改信息后服务器返回的业务码
	private int BUSSNESS_COMMON = 0;
	/**
	 * Compared with event.businesserror after a successful reply; a value other than 1–3 or the
	 * two login codes shows the plain success toast.
	 */
	private int BUSSNESS_FIRST_PHOTO = 1;
	private int BUSSNESS_FIRST_INFO = 2;
	private int BUSSNESS_FIRST_ALL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_eidt);
		context = this.getApplicationContext();
		mInstance = this;
		init();
	}

	/**
	 * Runs again each time the user returns from UserInfoEidtActivity, so registration is guarded
	 * to keep one subscription and receive each reply once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}

		this.setStatusHeight();
	}
	
	

	/**
	 * 获取状态栏高度，设置Y轴位置
	 */
	private void setStatusHeight() {
		// 获取状态栏的高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Stays 0 if the reflective lookup fails, and the header then gets the full
			// edit_head_margin_top.
			int statusBarHeight = 0;
			if (statusBarHeight == 0) {
				try {
					// Reads the platform's internal status_bar_height dimen id through reflection,
					// since that id is not in the public R class.
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object dimens = c.newInstance();
					Field field = c.getField("status_bar_height");
					int resId = Integer.parseInt(field.get(dimens).toString());
					statusBarHeight = getResources().getDimensionPixelSize(resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int head_height = (int) context.getResources().getDimension(
					R.dimen.head_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					head_height, head_height);
			// Square header of head_height, centred, pulled up by the status bar height, e.g. a
			// 120px margin with a 50px bar leaves 70px.
			params.setMargins(
					0,
					(int) getApplicationContext().getResources().getDimension(
							R.dimen.edit_head_margin_top) - statusBarHeight,
					0, 0);
			params.gravity = Gravity.CENTER;
			mycenter_edit_header.setLayoutParams(params);
		}

		// Runs on every API level, outside the KITKAT check above.
		Util.setStatusBarColor(this, rl_edit_info, 2, (int) context
				.getResources().getDimension(R.dimen.status_bar_height));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppEventsLogger.deactivateApp(this);
		// Mirrors the registration in onResume so the finished activity stops receiving events.
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}

	/**
	 * Called by Controller.eventBus on the main thread. Events tagged by UserInfoEidtActivity are
	 * handled too, so nickname and gender edits made there refresh this page.
	 */
	public void onEventMainThread(HContext event) {
		if (event.tag.equals("UserInfoEdit")
				|| event.tag.equals(UserInfoEidtActivity.TAG)) {
			switch (event.rquest_tag) {
			case MODIFY_USER_INFO:
				// Closes the progress dialog that modifyUserInfo opened before sending.
				PromptManager.closeTransParentDialog();
				if (event.error == 0) {
					// photo is set by getImageToView and not cleared afterwards, so every later
					// successful reply reapplies it to the header and the global avatar.
					if (photo != null) {
						mycenter_edit_header.setImageBitmap(photo);
						// 设置全局头像
						GloableParams.userHead = photo;
					}
					UserInfoManager.UserInfo info = (UserInfoManager.UserInfo) event.result;
					
					// The gender is kept as "Male"/"Female" below (case 3); the reply has the server's "m"/"f".
					GloableParams.userInfo.setUser_name(info.getUser_name());
					GloableParams.userInfo.setAvatar(info.getAvatar());
					GloableParams.userInfo.setAge(info.getAge());
					
					// Empty unless the reply params carry a score, which the points dialog then
					// shows.
					String get_score = "";
					if(event.params.containsKey("get_score")){
						get_score = event.params.get("get_score");
					}
					// Checked only when error is 0: code 1 shows the photo-points text, 2 and 3
					// both show the info-points text, and the two login codes open the re-login
					// dialog, without and with auto login.
					if(event.businesserror == BUSSNESS_FIRST_PHOTO){
						PromptManager.showGetPointsDialog(this, Gravity.CENTER, getResources()
								.getString(R.string.get_poins_for_upload_photo), get_score);
					}else if(event.businesserror == BUSSNESS_FIRST_INFO){
						PromptManager.showGetPointsDialog(this, Gravity.CENTER, getResources().getString(R.string.get_poins_for_edit_information), get_score);
					}else if(event.businesserror == BUSSNESS_FIRST_ALL){
						PromptManager.showGetPointsDialog(this, Gravity.CENTER, getResources().getString(R.string.get_poins_for_edit_information), get_score);
					}else if(event.businesserror == GloableParams.OTHER_LOGIN){
						showOtherLoginDialog(false);
					}else if(event.businesserror == GloableParams.TOKEN_EXCEPTION){
						showOtherLoginDialog(true);
					}else{
						PromptManager.showMyToast(getResources().getString(R.string.edit_success_toast), this);
					}
					
					// 用服务器返回的信息更新界面和全局变量
					if (info != null) {
						// view_position records the row last tapped: 1 phone, 2 nickname, 3
						// gender. The value 4, used for password and age, refreshes nothing here.
						switch (view_position) {
						case 1:
							et_phone_number.setText(info.getPhone_number());
							break;
						case 2:
							mycenter_et_edit_name.setText(info.getUser_name());
							break;
						case 3:
							// Only "f" maps to Female; any other server value, "m" included, is
							// stored and shown as Male.
							if (info.getGender().equals("f")) {
								GloableParams.userInfo.setGender("Female");
								tv_gender.setText("Female");
							} else {
								GloableParams.userInfo.setGender("Male");
								tv_gender.setText("Male");
							}
							break;
						}
					}
					
				} else {
					// 提交服务器失败
					PromptManager.showMyToast(R.string.edit_error_toast, this);
				}
				break;
			}
		}
	}

	/**
	 * Modal prompt shown when the session is no longer valid. Both buttons end in exit().
	 * isAutoLogin true starts UserInfoManager.autoLogin tagged "MainActivity", so its reply goes
	 * to that tag; false opens LoginActivity.
	 */
	private void showOtherLoginDialog(final boolean isAutoLogin) {
		View view = View.inflate(this, R.layout.check_version_dialog, null);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_cancle.setText(R.string.logout);
		bt_sure.setText(R.string.login_again);
		TextView title_show_message = (TextView) view
				.findViewById(R.id.title_show_message);
		title_show_message.setText(R.string.other_is_login);
		// 获取Dialog
		final Dialog myDialog = new Dialog(this, R.style.MyDialogStyle);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();

		myDialog.getWindow().setContentView(view);
		myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Not cancelable, so the back key does not dismiss it and the user has to pick one of the
		// two buttons.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);

		// Consumes only the search key; every other key returns false and falls to the default
		// handling.
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false; 
				switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:// 屏蔽搜索键
						consumed = true;
						break;
				}
				return consumed;
			}
		});
		
		bt_cancle.setOnClickListener(new OnClickListener() {
			// 退出登录按钮
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				exit();
			}
		});

		bt_sure.setOnClickListener(new OnClickListener() {
			// 重新登录按钮
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (!isAutoLogin) {
					// 跳到登陆界面
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					UserInfoEdit.this.startActivity(intent);
				} else {
					PromptManager.showTransParentDialog(mInstance);
					UserInfoManager.autoLogin(getApplicationContext(), "MainActivity");
				}

				exit();
			}
		});
	}

	/**
	 * Reads the first-time flags, binds views, then attaches listeners and fills the fields.
	 * Listeners come before setUserInfo, but both only touch the views bound above.
	 */
	private void init() {
		is_first_photo = getIntent().getBooleanExtra("first_photo", false);
		first_edit_info = getIntent().getBooleanExtra("first_edit_info", false);

		btnEditClose = (LinearLayout) findViewById(R.id.ll_close_edit);
		mycenter_edit_exit = (ImageView) findViewById(R.id.mycenter_edit_exit);
		mycenter_edit_header = (ImageView) findViewById(R.id.mycenter_edit_header); // 大头像

		mycenter_et_edit_name = (TextView) findViewById(R.id.mycenter_et_edit_name);
		rl_edit_info = (RelativeLayout) findViewById(R.id.rl_edit_info);

		mycenter_ll_pwd = (RelativeLayout) findViewById(R.id.mycenter_ll_pwd); // 修改密码

		// The password row is shown only when a non-empty password is stored.
		if (GloableParams.userInfo != null) {

			if (Utility.isNullOrEmpty(GloableParams.userInfo.getPassword())) {
				mycenter_ll_pwd.setVisibility(View.GONE);
			} else {
				mycenter_ll_pwd.setVisibility(View.VISIBLE);
			}

		}

		et_phone_number = (TextView) findViewById(R.id.et_phone_number);
		mycenter_tv_edit_birthday = (TextView) findViewById(R.id.mycenter_tv_edit_birthday);
		tv_gender = (TextView) findViewById(R.id.tv_gender);

		rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
		rl_user_nick = (RelativeLayout) findViewById(R.id.rl_user_nick);
		rl_user_sex = (RelativeLayout) findViewById(R.id.rl_user_sex);
		ll_setting_age = (RelativeLayout) findViewById(R.id.ll_setting_age);

		ll_show_first_load = (LinearLayout) findViewById(R.id.ll_show_first_load);
		ll_show_first_load_info = (LinearLayout) findViewById(R.id.ll_show_first_load_info);

		if (is_first_photo) {
			// 如果是第一次上传头像
			ll_show_first_load.setVisibility(View.VISIBLE);
			ll_show_first_load_info.setVisibility(View.GONE);

			ll_show_first_load.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_show_first_load.setVisibility(View.GONE);
				}
			});
		} else {

			ll_show_first_load.setVisibility(View.GONE);
		}

		if (first_edit_info) {
			// 如果是第一次修改基本信息
			ll_show_first_load_info.setVisibility(View.VISIBLE);
			ll_show_first_load.setVisibility(View.GONE);

			ll_show_first_load_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_show_first_load_info.setVisibility(View.GONE);
				}
			});
		} else {
			ll_show_first_load_info.setVisibility(View.GONE);
		}

		setListerer();
		setUserInfo();
	}

	protected TextView tv_gender;

	/**
	 * 
	 * setUserInfo:设置用户信息
	 * 
	 */
	private void setUserInfo() {
		// Copies the global user into the views and does nothing if no user is logged in.
		UserInfoManager.UserInfo userInfo = GloableParams.userInfo;
		if (userInfo != null) {
			mycenter_et_edit_name.setText(userInfo.getUser_name());
			if (userInfo.getPhone_number() != null) {
				String phone_num = userInfo.getPhone_number();
				// A 13-character number is shown as its first two characters, a space, then the
				// other eleven; any other length is shown as stored.
				if (userInfo.getPhone_number().length() == 13) {
					String code = phone_num.substring(0, 2);
					phone_num = phone_num.substring(2, phone_num.length());
					phone_num = code + " " + phone_num;
				}
				et_phone_number.setText(phone_num);
			}

			// An age of 0 means unset: the birthday text keeps its layout value and click_position
			// keeps its field default.
			if (userInfo.getAge() != 0) {
				click_position = Integer.valueOf(year_str).intValue()
						- userInfo.getAge() - 1901;
				mycenter_tv_edit_birthday.setText(userInfo.getAge() + "");
			}

			// Only exact "Male" or "Female" set the text; another non-empty value leaves the
			// layout text, and null or empty clears it.
			if (userInfo.getGender() != null
					&& userInfo.getGender().length() > 0) {
				if (userInfo.getGender().equals("Male")) {
					tv_gender.setText("Male");
				} else if (userInfo.getGender().equals("Female")) {
					tv_gender.setText("Female");
				}
			} else {
				tv_gender.setText("");
			}

			// The in-memory bitmap wins and is rounded here; otherwise FinalBitmap loads the
			// stored avatar address into the header.
			if (GloableParams.userHead != null) {
				mycenter_edit_header.setImageBitmap(BitmapUtil
						.toRoundCorner(GloableParams.userHead));
			} else {
				if (GloableParams.userInfo.getAvatar() != null) {
					FinalBitmap finalBitmap = FinalBitmap.create(this);
					finalBitmap.display(mycenter_edit_header,
							GloableParams.userInfo.getAvatar());
				}
			}
		}

	}

	private void setListerer() {
		mycenter_ll_pwd.setOnClickListener(this);
		mycenter_edit_exit.setOnClickListener(this);
		mycenter_edit_header.setOnClickListener(this);
		btnEditClose.setOnClickListener(this);

		rl_phone_number.setOnClickListener(this);
		rl_user_nick.setOnClickListener(this);
		rl_user_sex.setOnClickListener(this);
		ll_setting_age.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch except close and the phone row also logs a stats event under the view's id
		// name.
		switch (v.getId()) {
		case R.id.ll_close_edit:
			this.finish();
			break;
		case R.id.mycenter_edit_exit:
			alterExitDialog();
			StatiesUtil.userInfoEditPageItem(mInstance, "mycenter_edit_exit");
			break;
		case R.id.mycenter_edit_header:
			openModifyHeadDialog();
			StatiesUtil.userInfoEditPageItem(mInstance, "mycenter_edit_header");
			break;
		// Only records the position; no editor opens for the phone row.
		case R.id.rl_phone_number:
			view_position = 1;
			break;
		case R.id.mycenter_ll_pwd:
			// 修改密码
			modifyPassword();
			StatiesUtil.userInfoEditPageItem(mInstance, "mycenter_ll_pwd");
			break;
		case R.id.rl_user_nick:
			view_position = 2;
			// UserInfoEidtActivity gets the editor kind in current_view and the current value to
			// prefill; its reply comes back through onEventMainThread under its own TAG.
			Intent intent_nick = new Intent(context, UserInfoEidtActivity.class);
			intent_nick.putExtra("current_view", 2);
			intent_nick.putExtra("value", GloableParams.userInfo.getUser_name());
			startActivity(intent_nick);
			StatiesUtil.userInfoEditPageItem(mInstance, "rl_user_nick");
			break;
		case R.id.rl_user_sex:
			view_position = 3;
			Intent intent_sex = new Intent(context, UserInfoEidtActivity.class);
			intent_sex.putExtra("current_view", 3);
			intent_sex.putExtra("value", GloableParams.userInfo.getGender());
			startActivity(intent_sex);

			StatiesUtil.userInfoEditPageItem(mInstance, "rl_user_sex");
			break;
		case R.id.ll_setting_age:
			alterBirthdayDia();
			StatiesUtil.userInfoEditPageItem(mInstance, "ll_setting_age");
			break;
		}
	}

	/**
	 * Exit confirmation: confirm runs exit() and then cancels the dialog; the cancel button, the
	 * close icon and a touch outside only dismiss it.
	 */
	private void alterExitDialog() {
		View check_view = View.inflate(this.getApplicationContext(),
				R.layout.check_version_dialog, null);
		final CustomDialog myDialog = new CustomDialog(this,
				R.style.MyDialogStyle, check_view);

		TextView dialog_title = (TextView) check_view
				.findViewById(R.id.dialog_title);
		ImageButton ib_dismiss_dialog = (ImageButton) check_view
				.findViewById(R.id.ib_dismiss_dialog);
		ib_dismiss_dialog.setVisibility(View.VISIBLE);
		dialog_title.setText(R.string.bt_exit);
		
		TextView title_show_message = (TextView) check_view
				.findViewById(R.id.title_show_message);
		title_show_message.setText(R.string.exit_text);
		
		myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window win = myDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		myDialog.setCancelable(true);
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
		
		Button bt_cancle = (Button) check_view.findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(new OnClickListener() {
			// 取消退出按钮
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});

		Button bt_sure = (Button) check_view.findViewById(R.id.bt_sure);
		bt_sure.setText(R.string.opinions_feedback_confirm);
		bt_sure.setOnClickListener(new OnClickListener() {
			// 确定退出按钮
			@Override
			public void onClick(View v) {
				exit();
				myDialog.cancel();
			}
		});

		ib_dismiss_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
	}

	/**
	 * Logs out locally: it clears the global user fields and auto-login preferences, deletes the
	 * saved credentials file and finishes. Nothing here contacts the server.
	 */
	private void exit() {
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.userHead = null;
		GloableParams.USERID = null;
		GloableParams.ThirdToken = null;
		GloableParams.gender = null;
		GloableParams.thirdUserName = null;
		GloableParams.ThirdUid = null;

		// Turning off isAutoLogin and clearing the token means the next launch starts without a
		// stored session.
		SpUtil.putBoolean("isAutoLogin", false);
		SpUtil.putString("access_token", null);
		SpUtil.putBoolean("is_third_login", false);

		// Where SpUtil.putProUserInfo keeps the credentials.
		File file = new File(GloableParams.context.getFilesDir(), "info.properties");
		if (file.exists()) {
			file.delete();
		}
		UserInfoEdit.this.finish();
	}

	/**
	 * Shared between the click handlers and onEventMainThread; see the mapping at the reply
	 * switch.
	 */
	private int view_position;

	/**
	 * The password editor uses current_view 4 and gets no prefilled value.
	 */
	private void modifyPassword() {
		view_position = 4;
		Intent intent_pwd = new Intent(context, UserInfoEidtActivity.class);
		intent_pwd.putExtra("current_view", 4);
		startActivity(intent_pwd);
	}

	/**
	 * 修改年龄
	 */
	private void alterBirthdayDia() {
		// Uses 4 so the reply refreshes no field; the age text is set by the confirm button
		// instead. A new adapter is built on each open.
		view_position = 4;
		View check_age_view = View
				.inflate(context, R.layout.check_age_layout, null);
		PromptManager.showDisMissDialog(this, check_age_view, null);
		Button btn_sure = (Button) check_age_view
				.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) check_age_view
				.findViewById(R.id.btn_datetime_cancel);

		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
				// select_year holds the highlighted birth year and the text shows an age, e.g.
				// current year 2024 with 1994 highlighted gives "30".
				mycenter_tv_edit_birthday.setText(Integer.valueOf(year_str)
						- select_year + "");
				modifyUserInfo();
			}
		});

		// Cancel only closes the dialog, so the birthday text and the server stay unchanged.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});

		lv_check_age = (ListView) check_age_view
				.findViewById(R.id.lv_check_age);
		// Row p shows year p + 1901; getCount gives one row per year from 1901 to the current
		// year.
		adapter = new ListViewAdapter();
		lv_check_age.setAdapter(adapter);

		lv_check_age.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// select_year changes only when getView redraws the highlighted row, so the list
				// must be refreshed after each click for confirm to read the new year.
				click_position = position;
				adapter.notifyDataSetChanged();
			}
		});

		// Scrolls to the user's current birth year row and redraws, which also sets select_year to
		// that year.
		lv_check_age.setSelection(click_position);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Crops the image to a 1:1 square of 300 × 300 under request code 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// 返回数据的宽高
		intent.putExtra("outputY", 300);
		// return-data asks the crop activity to put the bitmap in the result extras under "data",
		// which getImageToView reads.
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, 2);
	}

	Bitmap photo;

	/**
	 * Null extras end silently, while a missing bitmap shows an error toast; only a bitmap goes on
	 * to rounding and saving.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo != null) {
				photo = BitmapUtil.toRoundCorner(photo);
				this.saveImage(photo);
			} else {
				PromptManager.showMyToast(R.string.select_picture_error, this);
			}
		}
	}

	/**
	 * The cache write runs in doInbackgroud and sets phont_file; onPostExecute runs after it, so
	 * modifyUserInfo sees the new file and uploads it.
	 */
	private void saveImage(final Bitmap photo) {
		new WiFiAsyncTask() {

			@Override
			protected void doInbackgroud() {
				// The cached file is keyed by the user id, so each new avatar for the same user
				// uses that key again.
				phont_file = ImageLoaclCache.getImageLoaclCache()
						.saveBookImageInMain(photo,
								GloableParams.userInfo.getId() + "");
			}

			@Override
			protected void onPostExecute() {
				// 保存数据
				UserInfoDao userInfoDao = new UserInfoDaoImpl();
				// The local database row is updated only if it exists. The photo bytes are stored
				// by phone number, while the lookup is by id.
				UserInfo user_info = userInfoDao
						.getUserInfoById(GloableParams.userInfo.getId() + "");
				if (user_info != null) {
					byte[] byteArray = BitmapUtil.bitmapToByte(photo);
					user_info.setBm(byteArray);
					userInfoDao.updatePhoto(user_info.getPhone_number(),
							byteArray);
				}
				// Sends the new avatar together with the current nickname and age text.
				modifyUserInfo();
			}
		}.execute();

	}

	/**
	 * External storage root; the camera writes to the fixed file Camera_.jpg here, and each
	 * capture overwrites it.
	 */
	String dir = Environment.getExternalStorageDirectory() + "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any exception in these branches, such as from the cursor lookup, is printed and the
			// result dropped, with no message to the user.
			if (requestCode == IMAGE_CODE) {
				if (data == null) {
					return;
				}
				Uri originalUri = data.getData(); // 获得图片的uri
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// 记录图片文件
				this.recordImageFile(path);
				startPhotoZoom(Uri.fromFile(phont_file));
			} else if (requestCode == CAPTURE_CODE && resultCode == RESULT_OK) {
				// Same fixed path as the EXTRA_OUTPUT passed in openModifyHeadDialog. Unlike the
				// gallery branch, this one needs RESULT_OK.
				String path = dir + "/" + "Camera_" + ".jpg";
				// 记录图片文件
				recordImageFile(path);
				startPhotoZoom(Uri.fromFile(phont_file));
			} else if (requestCode == 2) {
				// The picked picture was only the crop's input: a cancelled crop uploads nothing.
				phont_file = null;
				if (data == null) {
					return;
				}
				getImageToView(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录待上传的图片文件
	 * 
	 * @param path
	 */
	public void recordImageFile(String path) {
		// A null path makes the File constructor throw, and the catch then leaves phont_file as it
		// was.
		File file = null;
		try {
			file = new File(path);
			phont_file = file;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each choice closes the sheet first; camera and album start activities whose results come
	 * back to onActivityResult.
	 */
	private void openModifyHeadDialog() {
		View modify_head_view = View.inflate(
				this.getApplicationContext(),
				com.jalvivio.enjoywifi.R.layout.modify_head_dialog,
				null);

		TextView tv_from_camera = (TextView) modify_head_view
				.findViewById(R.id.tv_from_camera);
		TextView tv_from_album = (TextView) modify_head_view
				.findViewById(R.id.tv_from_album);
		TextView tv_cancle = (TextView) modify_head_view
				.findViewById(R.id.tv_cancle);

		tv_from_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(dir, "Camera_"
								+ ".jpg")));
				startActivityForResult(intentCamera, CAPTURE_CODE);
			}
		});

		tv_from_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent, IMAGE_CODE);
			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.closeAutoHideDialog();
			}
		});
		PromptManager.showDisMissDialog(this, modify_head_view, null);
	}

	/**
	 * Builds a copy of the global user with the nickname and age read from the views, then sends
	 * it tagged with TAG so the reply reaches onEventMainThread.
	 */
	private void modifyUserInfo() {
		PromptManager.showTransParentDialog(this);
		UserInfoManager.UserInfo user = GloableParams.userInfo;
		String nick = mycenter_et_edit_name.getText().toString().trim()
				.toLowerCase();
		// The nickname is trimmed and lower-cased, e.g. " Alice " becomes "alice"; an empty result
		// is sent as null.
		if (nick.length() == 0) {
			nick = null;
		}
		String age = mycenter_tv_edit_birthday.getText().toString();
		int change_age = 0;
		// An empty birthday text sends age 0; otherwise the shown number is parsed.
		if (age != null && age.length() > 0) {
			change_age = Integer.valueOf(age);
		}
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo(user.getCreated_at(), user.getId(),
				user.getPhone_number()
				, nick
				, user.getScore(), user.getTime(), user.getPassword(),
				user.getEmail(), user.getAvatar(), change_age,
				user.getGender());
		info.setAccess_token(GloableParams.userInfo.getAccess_token());
		HContext hContext = new HContext(context, ReqEnum.MODIFY_USER_INFO,
				TAG);
		// A file is attached only when it exists with content; length() is 0 for a missing file.
		if (phont_file != null && phont_file.length() > 0) {
			hContext.params.put("file", phont_file.toString());
			UserInfoManager.modifyUserInfo(hContext, info, phont_file);
			// Cleared after sending so the next edit does not upload the same avatar again.
			phont_file = null;
		} else {
			UserInfoManager.modifyUserInfo(hContext, info);
		}
	}

	/**
	 * Year list for the age dialog. Drawing the highlighted row is what updates select_year, so a
	 * redraw is needed after click_position changes.
	 */
	private class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// E.g. 2024 gives 124 rows, years 1901 to 2024.
			return (Integer.valueOf(year_str).intValue()) - 1900;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.age_item, null);
			LinearLayout ll_item = (LinearLayout) view
					.findViewById(R.id.ll_item);
			TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
			if (position == click_position) {
				tv_age.setTextColor(context.getResources().getColor(
						R.color.text_color_common_black));
				ll_item.setBackgroundColor(context.getResources().getColor(
						R.color.lv_select));
				// Same row-to-year rule as the label below: row 93 gives 1994.
				select_year = position + 1900 + 1;
			} else {
				tv_age.setTextColor(context.getResources().getColor(
						R.color.color_age_gray));
				ll_item.setBackgroundColor(context.getResources().getColor(
						R.color.age_dia_bg));
			}
			tv_age.setText(position + 1900 + 1 + "");
			return view;
		}
	}

	protected PopupWindow pw;
	private ListViewAdapter adapter;
}
