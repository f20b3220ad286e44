/*
 * Builds the change-password panel: two password fields with tap-to-reveal icons and a save
 * button, then sends the change request. getLoginRl must run first, since it assigns the widgets
 * that setListerer and modifyPassword use. Saving needs both fields non-empty, a new password of
 * at least 6 characters and an old password whose MD5 digest matches the one stored in the global
 * user record; both passwords are sent as MD5 digests. isSeePw and isSeePw2 track the reveal state
 * of each field independently.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;

public class EditPasswordView implements View.OnClickListener {

	private Context context;
	LinearLayout view;
	public static TextView tv_sex_boy;
	private final String values;
	private Button bt_save_pass;
	private CustomEditText et_pass, et_new_password;
	/** true 为显示密码，false 为隐藏密码 **/
	private boolean isSeePw, isSeePw2;

	public EditPasswordView(Context context, String values) {
		super();
		this.context = context;
		this.values = values;
	}

	@SuppressLint("InflateParams")
	public LinearLayout getLoginRl(LayoutInflater from) {
		view = (LinearLayout) from.inflate(R.layout.edit_user_password, null);
		bt_save_pass = (Button) view.findViewById(R.id.bt_save_pass);
		et_pass = (CustomEditText) view.findViewById(R.id.et_pass);
		et_new_password = (CustomEditText) view.findViewById(R.id.et_new_password);
		bt_save_pass.setOnClickListener(this);
		// Password input types switch a field to a monospace face; setting SANS_SERIF here and
		// again after each toggle keeps both fields in the same face.
		et_pass.setTypeface(Typeface.SANS_SERIF);
		et_new_password.setTypeface(Typeface.SANS_SERIF);
		setListerer();
		return view;
	}

	private void setListerer() {
		et_pass.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// Revealing swaps the icon to see_pw_yes and the input type to visible-password;
				// hiding restores text-class password masking. In both branches the caret is moved
				// to the end of the existing text so typing continues after it.
				if (!isSeePw) {
					setDrawableRight(et_pass, R.drawable.see_pw_yes);
					et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_pass.getText();
					et_pass.setTypeface(Typeface.SANS_SERIF);
					Selection.setSelection(etable, etable.length());
					isSeePw = true;
				}else {
					setDrawableRight(et_pass, R.drawable.see_pw);
					et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
					Editable etable = et_pass.getText();
					et_pass.setTypeface(Typeface.SANS_SERIF);
					Selection.setSelection(etable, etable.length());
					isSeePw = false;
				}
			}
		});

		et_new_password.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// Same toggle for the new-password field, driven by its own flag isSeePw2.
				if (!isSeePw2) {
					setDrawableRight(et_new_password, R.drawable.see_pw_yes);
					et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_new_password.getText();
					et_new_password.setTypeface(Typeface.SANS_SERIF);
					Selection.setSelection(etable, etable.length());
					isSeePw2 = true;
				}else {
					setDrawableRight(et_new_password, R.drawable.see_pw);
					et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
					Editable etable = et_new_password.getText();
					et_new_password.setTypeface(Typeface.SANS_SERIF);
					Selection.setSelection(etable, etable.length());
					isSeePw2 = false;
				}
			}
		});
		init();
		// Both length checks drive the same button with 6 as last argument, matching the
		// 6-character minimum enforced in modifyPassword.
		PhoneStateUtil.checkInputLength(context, et_pass, bt_save_pass,6);
		PhoneStateUtil.checkInputLength(context, et_new_password, bt_save_pass,6);
	}

	private void init() {
		bt_save_pass.setPressed(true);
		bt_save_pass.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
	}

	/**
	 * @Des 设置右侧drawable及其bounds
	 * @param editText
	 * @param image_drawable
	 */
	private void setDrawableRight(EditText editText, int image_drawable) {
		Drawable drawable = context.getResources().getDrawable(image_drawable);
		// setCompoundDrawables draws with the drawable's current bounds, unlike the
		// WithIntrinsicBounds variant, so bounds are set here from its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		editText.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save_pass:
			modifyPassword();
			break;
		}

	}

	/**
	 * @modify:修改密码
	 */
	private void modifyPassword() {
		// Both inputs are trimmed, so surrounding spaces never count toward the length or the
		// hash.
		String oldPass = et_pass.getText().toString().trim();
		String newPass = et_new_password.getText().toString().trim();
		// If either field is empty, nothing happens and no message is shown.
		if(!CheckUtil.checkNull(oldPass) && !CheckUtil.checkNull(newPass)){
			// Example: a new password "abc12" has length 5 and only shows the length toast.
			if(newPass.length() < 6){
				PromptManager.showMyToast(R.string.password_length_toast, UserInfoEidtActivity.getmInstance());
			}else{
				// With no stored password digest in the global record, the method ends without a
				// message or request.
				if(GloableParams.userInfo != null && GloableParams.userInfo.getPassword() != null && GloableParams.userInfo.getPassword().length() > 0 ){
					// The old password is checked locally, by comparing its MD5 digest with the
					// stored value, before any request is built.
					if(MD5Util.generate(oldPass.getBytes()).equals(GloableParams.userInfo.getPassword())){
						PromptManager.showTransParentDialog(UserInfoEidtActivity.getmInstance());
						HContext hContext = new HContext(context, ReqEnum.MODIFY_USER_PASSWORD,UserInfoEidtActivity.TAG);
						// The numeric id is sent as a string through concatenation.
						hContext.params.put("user_id", GloableParams.userInfo.getId()+"");
						hContext.params.put("old_password", MD5Util.generate(oldPass.getBytes()));
						hContext.params.put("new_password", MD5Util.generate(newPass.getBytes()));
						// When offline, the dialog opened above is closed again and a network
						// toast is shown.
						if(GloableParams.isConnection)
							UserInfoManager.modifyPasword(hContext);
						else{
							PromptManager.closeTransParentDialog();
							PromptManager.showMyToast(R.string.check_net, UserInfoEidtActivity.getmInstance());
						}
					}else{
						PromptManager.showMyToast(R.string.old_password_input_error_toast, UserInfoEidtActivity.getmInstance());
					}
				}
			}
		}
		
	}

}
