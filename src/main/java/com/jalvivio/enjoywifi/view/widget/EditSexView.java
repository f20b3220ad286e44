/*
 * Builds the gender picker panel and saves a choice as soon as it is tapped. getLoginRl inflates
 * two rows, marks the row matching an incoming "Male" or "Female" value and registers both rows
 * for clicks. Tapping a row moves the check mark, sets gender to "m" or "f" and sends a full
 * user-info update built from the global user record. The incoming display values and the sent
 * codes use different forms.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;

public class EditSexView implements View.OnClickListener{

	private Context context;
	LinearLayout view;
	public static TextView tv_sex_boy;
	TextView tv_sex_gril;
	private final String values;
	private ImageView iv_boy,iv_gril;
	private String gender;
	public EditSexView(Context context, String values) {
		super();
		this.context = context;
		this.values = values;
	}

	@SuppressLint("InflateParams")
	public LinearLayout getLoginRl(LayoutInflater from) {
		view = (LinearLayout) from.inflate(R.layout.edit_user_sex, null);
		tv_sex_boy = (TextView) view.findViewById(R.id.tv_sex_boy);
		tv_sex_gril = (TextView) view.findViewById(R.id.tv_sex_gril);
		iv_boy = (ImageView) view.findViewById(R.id.iv_boy);
		iv_gril = (ImageView) view.findViewById(R.id.iv_gril);
		RelativeLayout rl_user_boy = (RelativeLayout) view.findViewById(R.id.rl_user_boy);
		RelativeLayout rl_user_gril = (RelativeLayout) view.findViewById(R.id.rl_user_gril);
		rl_user_boy.setOnClickListener(this);
		rl_user_gril.setOnClickListener(this);
		// Any other value, or null, leaves both rows unmarked.
		if(values != null){
			switch (values) {
				case "Male":
					iv_boy.setBackgroundResource(R.drawable.sex_checked);
					break;
				case "Female":
					iv_gril.setBackgroundResource(R.drawable.sex_checked);
					break;
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_boy:
			iv_boy.setBackgroundResource(R.drawable.sex_checked);
			// Background resource 0 clears the other row's mark, so only one row shows as checked.
			iv_gril.setBackgroundResource(0);
			gender = "m";
			modifyUserInfo();
			break;
		case R.id.rl_user_gril:
			iv_gril.setBackgroundResource(R.drawable.sex_checked);
			iv_boy.setBackgroundResource(0);
			gender = "f";
			modifyUserInfo();
			break;
		}

	}

	/**
	 * @modify:修改用户信息
	 */
	private void modifyUserInfo() {
		PromptManager.showTransParentDialog(UserInfoEidtActivity.getmInstance());
		// Only gender differs from the global record; it is null until a row is tapped, and
		// modifyUserInfo runs only after a tap has set it.
		UserInfoManager.UserInfo info = new UserInfoManager.UserInfo(
				GloableParams.userInfo.getCreated_at(),
				GloableParams.userInfo.getId(),
				GloableParams.userInfo.getPhone_number(),
				GloableParams.userInfo.getUser_name(),
				GloableParams.userInfo.getScore(),
				GloableParams.userInfo.getTime(), GloableParams.userInfo.getPassword(),
				GloableParams.userInfo.getEmail(),
				GloableParams.userInfo.getAvatar(), GloableParams.userInfo.getAge(),gender);
		HContext hContext = new HContext(context, ReqEnum.MODIFY_USER_INFO, UserInfoEidtActivity.TAG);
		// When offline, the dialog opened above is closed again and a network toast is shown.
		if(GloableParams.isConnection)
			UserInfoManager.modifyUserInfo(hContext, info);
		else{
			PromptManager.closeTransParentDialog();
			PromptManager.showMyToast(R.string.check_net, UserInfoEidtActivity.getmInstance());
		}
	}

}
