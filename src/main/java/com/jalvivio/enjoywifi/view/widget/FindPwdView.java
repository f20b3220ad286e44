/*
 * Runs the first step of password recovery: it collects a phone number and country, styles the
 * submit button by input length and sends a phone-check request. phone_number, the views and
 * onSwitchListener are static, so the static checkPhone and getPhoneCode can be called from
 * outside once getLoginRl has built the layout; FindPwdCodeView also reads phone_number. The usual
 * order is findPwd, then checkPhone, then getPhoneCode, which switches to the code screen and
 * starts its countdown. Country choices arrive as SELECT_COUNTRY events on the shared event bus.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckRegister;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class FindPwdView implements View.OnClickListener {
	private Button findpwd_btn;
	private static Context context;
	private static CustomEditText user_name;
	private EditText findpwdEtEmail;
	private static TextView et_country_code;
	/**
	 * Holds the trimmed typed number after findPwd and the country-code-prefixed form after
	 * checkPhone, e.g. "62" + "812345".
	 */
	public static String phone_number;
	private RelativeLayout rl_country;
	private TextView tv_select_country;
	private RelativeLayout plus_sign_in_button;
	private final static String TAG = "FindPwdView";

	public FindPwdView(Context context) {
		// Static assignment: the newest instance's context is the one the static methods use.
		this.context = context;
	}

	/**
	 * Static so that getPhoneCode can switch screens without an instance; the instance setter
	 * writes this shared field.
	 */
	public static OnSwitchListener onSwitchListener;

	public LinearLayout getLoginRl(LayoutInflater inflater) {
		LinearLayout FindPwd = (LinearLayout) inflater.inflate(R.layout.find_passwrod, null);
		user_name = (CustomEditText) FindPwd.findViewById(R.id.user_name);
		rl_country = (RelativeLayout) FindPwd.findViewById(R.id.rl_country_select);
		tv_select_country = (TextView) FindPwd.findViewById(R.id.tv_select_country);
		et_country_code = (TextView) FindPwd.findViewById(R.id.et_country_code);
		findpwd_btn = (Button) FindPwd.findViewById(R.id.findpwd_btn);
		plus_sign_in_button = (RelativeLayout) FindPwd.findViewById(R.id.plus_sign_in_button);
		
		FindPwd.findViewById(R.id.ll_left_back).setOnClickListener(this);
		findpwd_btn.setOnClickListener(this);
		rl_country.setOnClickListener(this);
		registerView();
		setTouchListerer();
		Util.setStatusBarColor(LoginActivity.getmInstance(), plus_sign_in_button, 2, (int) context.getResources().getDimension(R.dimen.status_bar_height));
		return FindPwd;
	}

	private void registerView() {
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
		// Starts in the short-input style, matching what checkInputLength shows for fewer than 8
		// characters.
		findpwd_btn.setPressed(true);
		findpwd_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
		// 8 is the minimum length at which the button gets its active style.
		checkInputLength(context, user_name, findpwd_btn, 8);
	}

	private void setTouchListerer() {
		user_name.setDrawableRightListener(new CustomEditText.DrawableRightListener() {
			@Override
			public void onDrawableRightClick(View view) {
				user_name.setText("");
			}
		});
	}

	public static void checkInputLength(final Context context, EditText edit_text, final Button button,
			final int lenght) {
		edit_text.addTextChangedListener(new TextWatcher() {
			// Set by onTextChanged, which runs before afterTextChanged for every edit.
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With a length of 8, "1234567" keeps the light-blue inactive style and pressed
				// state, and "12345678" switches to the active one.
				if (temp != null && temp.length() < lenght) {
					button.setPressed(true);
					button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
				} else {
					button.setPressed(false);
					button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_pressed_two_blue));
				}
			}
		});
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(HContext event) {
		// Only SELECT_COUNTRY events tagged with RegisterView.TAG are handled here.
		if (event.tag.equals(RegisterView.TAG)) {
			switch (event.rquest_tag) {
			case SELECT_COUNTRY:
				String country = event.params.get("country");
				tv_select_country.setText(country);
				// Any country other than "China" gets "+62".
				if (country.equals("China")) {
					et_country_code.setText("+86");
				} else {
					et_country_code.setText("+62");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_country_select:
			Intent intent = new Intent(LoginActivity.getmInstance(), UserInfoEidtActivity.class);
			// The selection screen is opened with current_view 5 and the currently shown country
			// as its value.
			intent.putExtra("current_view", 5);
			intent.putExtra("value", tv_select_country.getText());
			LoginActivity.getmInstance().startActivity(intent);
			break;
		case R.id.ll_left_back:
			// Switch id 3 goes back to the owning screen.
			onSwitchListener.onSwitch(3);
			break;
		case R.id.findpwd_btn:
			findPwd();
			break;
		}
	}

	/**
	 * 开始找回密码逻辑
	 */
	private void findPwd() {
		phone_number = user_name.getText().toString().trim();
		// The number is checked only when CheckUtil.checkNull does not flag it and it passes
		// CheckRegister.checkPhone.
		if (!CheckUtil.checkNull(phone_number) && CheckRegister.checkPhone(phone_number)) {
			checkPhone();
		}
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.onSwitchListener = listener;
	}

	/**
	 * 检查校验手机号
	 */
	public static void checkPhone() {
		// substring(1, ...) drops the leading "+", so "+86" becomes "86".
		String country_code = et_country_code.getText().toString().trim()
				.substring(1, et_country_code.getText().toString().length());
		// Overwrites the raw number stored by findPwd with the prefixed form.
		phone_number = country_code + user_name.getText().toString().trim();

		HContext hContext = new HContext(LoginActivity.getmInstance(), ReqEnum.CHECK_PHONE,
				"LoginActivity");
		hContext.params.put("phone_number", phone_number);
		UserInfoManager.checkPhone(hContext);
	}

	/**
	 * 获取手机验证码
	 */
	public static void getPhoneCode() {
		// Order matters: the code screen is shown and its countdown started first, and
		// setTextPhoneNumber relies on phone_number already holding the prefixed form from
		// checkPhone.
		onSwitchListener.onSwitch(8);
		LoginActivity.findPwdCodeView.execute();
		FindPwdCodeView.setTextPhoneNumber();
		String country_code = et_country_code.getText().toString().trim()
				.substring(1, et_country_code.getText().toString().length());
		String name = country_code + user_name.getText().toString().trim();
		if (!CheckUtil.checkNull(name)) {
			// Validation uses the typed number without the country code, while the request below
			// sends the prefixed name.
			if (!CheckRegister.checkPhone(user_name.getText().toString())) {
				PromptManager.showMyToast(R.string.photo_format_error_toast,
						LoginActivity.getmInstance());
				PromptManager.closeTransParentDialog();
			} else {
				UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
				HContext hContext = new HContext(context, ReqEnum.GET_REGISTER_CODE, ReceiveCodeView.TAG);
				info.user_name = name;
				hContext.params.put("phone_number", name);
				UserInfoManager.getRegisterCode(hContext);
			}
		} else {
			// An empty number only closes the progress dialog.
			PromptManager.closeTransParentDialog();
		}
	}
}
