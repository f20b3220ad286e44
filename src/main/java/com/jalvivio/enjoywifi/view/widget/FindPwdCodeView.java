/*
 * Runs the verification-code step of password recovery: it inflates the code-entry layout, runs a
 * 120-second resend countdown and sends the typed code to be checked. The countdown uses static
 * state (service, context, tv_resend_code), so FindPwdView can start it through execute() and
 * setTextPhoneNumber(). A one-thread scheduler posts a SET_CODE_TIME_CHANGE event on the shared
 * event bus each second, and onEventMainThread turns each tick into a button update. Server
 * replies arrive on the same bus, filtered by TAG. getFindPwdview must run before the static
 * methods, since it assigns the views they use.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FindPwdCodeView implements View.OnClickListener {
	/**
	 * Holds the code typed when NEXT was pressed; reSetPassword reads it again after the server
	 * accepts it.
	 */
	public static String find_pwd_code;
	protected Button email_register_button;
	private HContext codeContext;
	private int resultCode = 1;
	private TextView tv_code_result;
	protected LinearLayout iv_left_back;
	private TextView tv_find_pwd_code;
	private static TextView tv_send_phone;
	public static Button tv_resend_code;
	private CustomEditText register_code;
	private RelativeLayout plus_sign_in_button;
	private boolean isSeePw;
	private OnSwitchListener onSwitchListener;
	/**
	 * Seconds elapsed in the current countdown, raised by one per tick and reset to 0 once it
	 * passes 120.
	 */
	private int time;
	/**
	 * False while a countdown runs, so taps on the resend button are ignored until it ends.
	 */
	private boolean isClickEable = true;

	public static String TAG = "FindPwdCodeView";
	/**
	 * Non-null only while a countdown is running; execute() uses this to avoid starting a second
	 * one.
	 */
	public static ScheduledExecutorService service;
	public static Context context;
	LinearLayout view;
	/**
	 * When true, the next execute() starts the countdown without requesting a code; execute()
	 * clears it either way.
	 */
	public static boolean isFirst = false;

	public FindPwdCodeView(Context context) {
		// Writes the static field, so the context of the most recently built instance is the one
		// every static method uses.
		this.context = context;
	}

	@SuppressLint("InflateParams")
	public LinearLayout getFindPwdview(LayoutInflater inflater) {
		view = (LinearLayout) inflater.inflate(R.layout.view_receive_code, null);
		register_code = (CustomEditText) view.findViewById(R.id.register_code);
		tv_code_result = (TextView) view.findViewById(R.id.tv_code_result);
		tv_resend_code = (Button) view.findViewById(R.id.tv_resend_code);
		tv_find_pwd_code = (TextView) view.findViewById(R.id.tv_find_pwd_code);
		tv_send_phone = (TextView) view.findViewById(R.id.tv_send_phone);
		iv_left_back = (LinearLayout) view.findViewById(R.id.iv_left_back);
		email_register_button = (Button) view.findViewById(R.id.email_register_button);
		plus_sign_in_button = (RelativeLayout) view.findViewById(R.id.plus_sign_in_button);

		email_register_button.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
		email_register_button.setText("NEXT");
		tv_find_pwd_code.setText(R.string.find_password);
		// Registration must come first, or the countdown events posted by execute() would reach no
		// handler for this view.
		eventRegister();
		setTouchListerer();
		seTextChangeListerer();
		Util.setStatusBarColor(LoginActivity.getmInstance(), plus_sign_in_button, 2,
				(int) context.getResources().getDimension(R.dimen.status_bar_height));
		return view;
	}

	public static void setTextPhoneNumber() {
		// Drops the first two characters of phone_number, which checkPhone in FindPwdView builds
		// as country code digits plus the typed number, e.g. "62" + "812345" shows "812345"; both
		// codes FindPwdView offers have two digits.
		tv_send_phone.setText(FindPwdView.phone_number.substring(2, FindPwdView.phone_number.length()));
	}

	public static void setAutoSendCode() {
		tv_resend_code.setTextColor(context.getResources().getColor(R.color.text_color_black_gray));
		execute();
	}

	/**
	 * 按钮改变样式
	 */
	private void updateResendButton() {
		// Ticks 1 to 120 show the countdown; tick 121 takes the else branch and restores the
		// button.
		if (time <= 120) {
			isClickEable = false;
			String sendCodeAgain = context.getResources().getString(R.string.send_code_again);
			// At time 30 the text begins with 90, followed by the send-again string.
			String text = 120 - time + sendCodeAgain;
			SpannableString spannableString = new SpannableString(text);
			// The coloured span covers the remaining seconds plus one more character: time 20
			// leaves "100" and colours 4 characters, time 21 leaves "99" and colours 3, time 111
			// leaves "9" and colours 2.
			if (time < 21) {
				setSpan(spannableString, 4);
			} else if (time >= 21 && time < 111) {
				setSpan(spannableString, 3);
			} else if (time >= 111) {
				setSpan(spannableString, 2);
			}
			tv_resend_code.setText(spannableString);
		} else {
			// Resetting here lets the next execute() start a fresh 120-second count.
			time = 0;
			isClickEable = true;
			if (service != null) {
				service.shutdown();
			}
			// Cleared so that execute() sees no running countdown and will start one again.
			service = null;
			// The typed code is wiped once the countdown runs out.
			register_code.setText("");
			tv_resend_code.setBackgroundResource(R.drawable.corner_dark_blue);
			tv_resend_code.setText("Resend Code");
		}
	}

	private void setSpan(SpannableString spannableString, int end) {
		spannableString.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(R.color.enjoy_color_white)), 0, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_resend_code.setBackgroundResource(R.drawable.corner_light_blue);

	}

	/**
	 * 发送code
	 */
	public static void execute() {
		// While a countdown runs the call does nothing, so repeated calls neither resend the code
		// nor add extra ticks.
		if (service == null) {
			if (!isFirst) {
				HContext hContext = new HContext(context, ReqEnum.GET_REGISTER_CODE, TAG);
				hContext.params.put("phone_number", FindPwdView.phone_number);
				UserInfoManager.getRegisterCode(hContext);
			}
			isFirst = false;
			// The first tick fires with zero delay, so 119 shows at once; each later tick comes
			// one second after the previous one finishes.
			service = Executors.newScheduledThreadPool(1);
			service.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					HContext hContext = new HContext(context, ReqEnum.SET_CODE_TIME_CHANGE, TAG);
					// The tick is posted instead of handled here because this runs on the
					// scheduler thread; onEventMainThread applies it on the main thread.
					Controller.eventBus.post(hContext);
				}
			}, 0, 1, TimeUnit.SECONDS);
		}
	}

	private void eventRegister() {
		// Guarded so that inflating the view again does not register it twice.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	public void onEventMainThread(HContext event) {
		// Other screens share the bus, so only events tagged with this class's TAG are handled.
		if (event.tag.equals(TAG)) {
			switch (event.rquest_tag) {
			case GET_REGISTER_CODE:
				if (event.error == 0) {
					resultCode = 0;
					codeContext = (HContext) event.result;
				} else {
					resultCode = 1;
				}
				break;
			case SET_CODE_TIME_CHANGE:
				time++;
				updateResendButton();
				break;
			case RESET_CHECK_CODE:
				// The dialog opened by checkInputCode is closed whatever the outcome.
				PromptManager.closeTransParentDialog();
				if (event.error == 0) {
					reSetPassword();
				} else {
					PromptManager.showMyToast(R.string.code_not_match, context);
				}
				break;
			}
		}
	}

	private void setTouchListerer() {
		register_code.setDrawableRightListener(new CustomEditText.DrawableRightListener() {
			@Override
			public void onDrawableRightClick(View view) {
				register_code.setText("");
			}
		});
		tv_resend_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickEable) {
					tv_resend_code
							.setTextColor(context.getResources().getColor(R.color.text_color_black_gray));
					execute();
				}
			}
		});
	}

	/**
	 * 添加输入框文本变称监听器
	 */
	public void seTextChangeListerer() {
		email_register_button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
		// Styles NEXT as inactive until the code field holds at least one character, since the
		// helper is given a length of 1.
		PhoneStateUtil.checkInputLength(context, register_code, email_register_button, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			// Switch id 2 is passed to the owning screen when back is tapped.
			onSwitchListener.onSwitch(2);
			break;

		case R.id.email_register_button:
			checkInputCode();
			break;
		}
	}

	/**
	 * 检查输入的验证码
	 */
	private void checkInputCode() {
		find_pwd_code = register_code.getText().toString();
		// Nothing is sent when CheckUtil.checkNull flags the typed code.
		if (!CheckUtil.checkNull(find_pwd_code)) {
			PromptManager.showTransParentDialog(LoginActivity.getmInstance());
			HContext hContext = new HContext(context, ReqEnum.RESET_CHECK_CODE, TAG);
			hContext.params.put("phone_number", FindPwdView.phone_number);
			hContext.params.put("code", find_pwd_code);
			// When offline, no request is made, and the dialog opened just above is closed again
			// before the toast.
			if (GloableParams.isConnection) {
				UserInfoManager.checkResetCode(hContext);
			} else {
				PromptManager.closeTransParentDialog();
				PromptManager.showMyToast(R.string.check_net, LoginActivity.getmInstance());
			}
		}
	}

	private void reSetPassword() {
		// Checks the stored code again before moving on with switch id 9.
		if (!CheckUtil.checkNull(find_pwd_code)) {
			onSwitchListener.onSwitch(9);
		}
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		// Must be set before back is tapped or a check succeeds, since both paths call the
		// listener.
		this.onSwitchListener = onSwitchListener;
	}

}
