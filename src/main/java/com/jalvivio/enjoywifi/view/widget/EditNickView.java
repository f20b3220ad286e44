/*
 * Builds the nickname-editing panel and sends an edited nickname to the server as a full user-info
 * update. Callers construct it with the current nickname, then call getLoginRl, which inflates the
 * layout, fills the field, wires the clear icon and save button, and hooks the input-length check.
 * A save click copies every other field from the global user record, replaces the nickname, and
 * starts the request only when the global connection flag is set.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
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
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class EditNickView implements View.OnClickListener{

	private Context context;
	/**
	 * view and user_name are assigned only in getLoginRl, so they stay null until it has run.
	 */
	public LinearLayout view;
	private Button bt_user_login;
	public CustomEditText user_name;
	private OnSwitchListener onSwitchListener;
	private String values;

	public EditNickView(Context context, String values) {
		super();
		this.context = context;
		this.values = values;
	}

	@SuppressLint("InflateParams")
	public LinearLayout getLoginRl(LayoutInflater from) {
		view = (LinearLayout) from.inflate(R.layout.edit_user_nick, null);
		user_name = (CustomEditText) view.findViewById(R.id.user_name);
		// A null value leaves the field as the layout defines it.
		if(values != null){
			user_name.setText(values);
		}
		bt_user_login = (Button) view.findViewById(R.id.email_sign_in_button);
		bt_user_login.setOnClickListener(this);
		setTouchListerer();
		return view;
	}

	/**
	 * @Des 设置点击事件
	 */
	private void setTouchListerer() {
		/**
		 * @Des 昵称叉号监听
		 */
		user_name.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				user_name.setText("");
			}
		});
		// The button's initial pressed, light-blue look is set before checkInputLength attaches to
		// the field, here with 1 as its last argument (the password panel passes 6 there).
		bt_user_login.setPressed(true);
		bt_user_login.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
		PhoneStateUtil.checkInputLength(context, user_name, bt_user_login,1);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request is started first and the keyboard is hidden afterwards, whether or not the
		// nickname passed the empty check.
		case R.id.email_sign_in_button:
			modifyUserInfo();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			break;
		case R.id.iv_left_back:
			InputMethodManager imm2 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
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
		// An empty field only shows a toast; no dialog is opened and no request is made.
		if(user_name != null && user_name.length() > 0){
			PromptManager.showTransParentDialog(UserInfoEidtActivity.getmInstance());
			// The nickname is trimmed and lowercased, e.g. " Bob " becomes "bob"; all other fields
			// come from GloableParams.userInfo, which must be non-null here.
			UserInfoManager.UserInfo info = new UserInfoManager.UserInfo(
					GloableParams.userInfo.getCreated_at(),
					GloableParams.userInfo.getId(),
					GloableParams.userInfo.getPhone_number(),
					user_name.getText().toString().trim().toLowerCase(),
					GloableParams.userInfo.getScore(),
					GloableParams.userInfo.getTime(), GloableParams.userInfo.getPassword(),
					GloableParams.userInfo.getEmail(),
					GloableParams.userInfo.getAvatar(), GloableParams.userInfo.getAge(),GloableParams.userInfo.getGender());
			HContext hContext = new HContext(context, ReqEnum.MODIFY_USER_INFO,UserInfoEidtActivity.TAG);
			// When offline, the transparent dialog opened above is closed again and a network
			// toast is shown instead.
			if(GloableParams.isConnection)
				UserInfoManager.modifyUserInfo(hContext, info);
			else {
				PromptManager.closeTransParentDialog();
				PromptManager.showMyToast(R.string.check_net, UserInfoEidtActivity.getmInstance());
			}
		}else{
			PromptManager.showMyToast(R.string.nick_null_notify, UserInfoEidtActivity.getmInstance());
		}
	}

}
