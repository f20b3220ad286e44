/*
 * Builds the phone-number panel and sends an edited number as a full user-info update. getLoginRl
 * inflates the layout, fills the field with the given value and wires the clear icon and save
 * button. A save click builds an update from the global user record with the new number and sends
 * it when the connection flag is set. The field is held in a static, so the most recently built
 * panel's field is the one every instance reads.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class EditPhoneView implements View.OnClickListener{

	private Context context;
	public static CustomEditText phone_number;
	private OnSwitchListener onSwitchListener;
	private final String  values;

	public EditPhoneView(Context context, String values) {
		super();
		this.context = context;
		this.values = values;
	}

	public LinearLayout getLoginRl(LayoutInflater from) {
		LinearLayout view = (LinearLayout) from.inflate(R.layout.edit_user_phone, null);
		phone_number = (CustomEditText) view.findViewById(R.id.phone_number);
		if(values != null){
			phone_number.setText(values);
		}
		Button bt_user_login = (Button) view.findViewById(R.id.email_sign_in_button);
		bt_user_login.setOnClickListener(this);
		setTouchListerer();
		return view;
	}

	/**
	 * @Des 设置点击事件
	 */
	private void setTouchListerer() {
		/**
		 * @Des 手机号叉号监听
		 */
		phone_number.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// Tapping the right-hand icon empties the field.
				phone_number.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_sign_in_button:
			// The request is started first, then the keyboard is hidden.
			modifyUserInfo();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
			break;
		case R.id.iv_left_back:
			InputMethodManager imm2 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
			// Reports 0 to the listener given through setOnSwitchListener.
			onSwitchListener.onSwitch(0);
			break;
		default:
			break;
		}

	}

	public void setOnSwitchListener(OnSwitchListener mListener) {
		this.onSwitchListener = mListener;
	}

	/**
	 * @modify:修改用户信息
	 */
	private void modifyUserInfo() {
		// The dialog is shown and the update object built before the empty check; with an empty
		// field the dialog is simply closed again and nothing is sent or shown.
		PromptManager.showTransParentDialog(UserInfoEidtActivity.getmInstance());
		// The number is trimmed and lowercased; user name, email and every other field are copied
		// from GloableParams.userInfo.
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo(
				GloableParams.userInfo.getCreated_at(),
				GloableParams.userInfo.getId(),
				phone_number.getText().toString().trim().toLowerCase(),
				GloableParams.userInfo.getUser_name(),
				GloableParams.userInfo.getScore(),
				GloableParams.userInfo.getTime(), GloableParams.userInfo.getPassword(),
				GloableParams.userInfo.getEmail(),
				GloableParams.userInfo.getAvatar(), GloableParams.userInfo.getAge(),GloableParams.userInfo.getGender());
		HContext hContext = new HContext(context, ReqEnum.MODIFY_USER_INFO, UserInfoEidtActivity.TAG);
		if(phone_number != null && phone_number.length() > 0){
			if(GloableParams.isConnection)
				UserInfoManager.modifyUserInfo(hContext, info);
			else{
				PromptManager.closeTransParentDialog();
				PromptManager.showMyToast(R.string.check_net, UserInfoEidtActivity.getmInstance());
			}
		}else{
			PromptManager.closeTransParentDialog();
		}
	}

}
