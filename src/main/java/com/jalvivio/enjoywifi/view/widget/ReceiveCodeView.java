/*
 * Drives the verification-code page of the register or bind flow. getRegisterCode inflates the
 * layout, wires the listeners and registers with the event bus. execute requests a code, unless
 * isFirst is set, and starts a one-second timer that posts SET_CODE_TIME_CHANGE events;
 * onEventMainThread counts these ticks and redraws the resend button until 120 have passed, then
 * stops the timer. register sends the typed code either as a third-party bind or as a
 * registration, depending on LoginActivity.toBindPhone. The static fields are shared by every
 * instance, so getRegisterCode must run before the static methods touch tv_resend_code or
 * tv_send_phone.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReceiveCodeView implements View.OnClickListener {

	public static Context context;
	public static String TAG = "ReceiveCodeView";
	LinearLayout view;
	private CustomEditText register_code;
	public static Button tv_resend_code;
	private TextView tv_code_result;
	private OnSwitchListener onSwitchListener;
	/**
	 * Set to 0 when GET_REGISTER_CODE succeeds and to 1 when it fails.
	 */
	private int resultCode = 1;
	protected Button email_register_button;
	private TextView tv_title;
	private HContext codeContext;
	private RelativeLayout plus_sign_in_button;
	protected LinearLayout iv_left_back;
	private UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
	/**
	 * Null means no countdown is running; execute starts a timer only while it is null, and the
	 * end of the countdown sets it back to null.
	 */
	public static ScheduledExecutorService service;
	/**
	 * When true, the next execute skips the code request once and then clears the flag.
	 */
	public static boolean isFirst = false;
	/**
	 * Seconds counted since the countdown started, raised by one on each tick event.
	 */
	private int time;
	private boolean isClickEable = true;
	private static TextView tv_send_phone;

	public ReceiveCodeView(Context context) {
		ReceiveCodeView.context = context;
	}

	@SuppressLint("InflateParams")
	public  LinearLayout getRegisterCode(LayoutInflater inflater) {

		view = (LinearLayout) inflater.inflate(R.layout.view_receive_code, null);
		register_code = (CustomEditText)view.findViewById(R.id.register_code);
		tv_title = (TextView) view.findViewById(R.id.tv_find_pwd_code);
		tv_code_result = (TextView) view.findViewById(R.id.tv_code_result);
		tv_resend_code = (Button) view.findViewById(R.id.tv_resend_code);
		tv_send_phone = (TextView) view.findViewById(R.id.tv_send_phone);
		iv_left_back = (LinearLayout) view.findViewById(R.id.iv_left_back);
		email_register_button = (Button)view.findViewById(R.id.email_register_button);
		plus_sign_in_button = (RelativeLayout)view.findViewById(R.id.plus_sign_in_button);
		LoginActivity.getmInstance();
		if(LoginActivity.toBindPhone == 2){
			tv_title.setText("Bind");
			email_register_button.setText("Bind");
		}
			
		email_register_button.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
		eventRegister();
		setTouchListerer();
		seTextChangeListerer();
		Util.setStatusBarColor(LoginActivity.getmInstance(), plus_sign_in_button, 2, (int)context.getResources().getDimension(R.dimen.status_bar_height));

		return view;
	}

	/**
	 * The isRegistered check keeps repeated calls to getRegisterCode from registering this object
	 * on the bus twice.
	 */
	private void eventRegister() {
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	public static void setTextPhoneNumber(){

		// Shows RegisterView.name without its first two characters; a name shorter than two
		// characters makes substring throw.
		tv_send_phone.setText(RegisterView.name.substring(2, RegisterView.name.length()));

	}
	/**
	 * 启动计数器
	 */
	public static void setAutoSendCode() {
		tv_resend_code.setTextColor(context.getResources().getColor(R.color.text_color_black_gray));
		execute();
	}

	public static void execute() {
		if (service == null) {
			if (!isFirst) {
				// The request carries TAG, so its reply comes back to onEventMainThread in this
				// class.
				HContext hContext = new HContext(ReceiveCodeView.context,ReqEnum.GET_REGISTER_CODE, TAG);
				hContext.params.put("phone_number", RegisterView.name);
				UserInfoManager.getRegisterCode(hContext);
			}
			isFirst = false;
			service = Executors.newScheduledThreadPool(1);
			// With an initial delay of 0, the first tick fires at once, so the button shows 119
			// right away.
			service.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// The event is posted from the timer thread, and onEventMainThread receives it
					// on the main thread, where the views can be changed.
					HContext hContext = new HContext(context, ReqEnum.SET_CODE_TIME_CHANGE, TAG);
					Controller.eventBus.post(hContext);
				}
			}, 0, 1, TimeUnit.SECONDS);
		}

	}

	public void onEventMainThread(HContext event) {
		// Only events tagged with TAG are handled; replies meant for other views pass through
		// untouched.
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
					time += 1;
					updateResendButton();
					break;
				default:
					break;
			}
		}
	}

	private void updateResendButton() {
		// Remaining seconds are 120 minus time. The span end is the digit count plus one: time 1
		// gives "119" (end 4), time 21 gives "99" (end 3) and time 111 gives "9" (end 2). The else
		// branch runs at time 121, one tick after 0 is shown.
		if(time<=120){
			isClickEable = false;
			String sendCodeAgain = context.getResources().getString(R.string.send_code_again);
			String text = 120 - time + sendCodeAgain;
			SpannableString spanString = new SpannableString(text);
			if(time<21){
				setSpan(spanString, 4);
			}else if(time>=21 && time<111){
				setSpan(spanString, 3);
			}else if(time >= 111){
				setSpan(spanString, 2);
			}
			tv_resend_code.setText(spanString);
		}else{
			// Clearing service lets the next execute start a fresh timer, and the typed code is
			// cleared along with it.
			time = 0;
			isClickEable = true;
			if(service!=null){
				service.shutdown();
			}
			service = null;
			register_code.setText("");
			tv_resend_code.setBackgroundResource(R.drawable.corner_dark_blue);
			tv_resend_code.setText(R.string.resend_code);
		}
	}

	/**
	 * Colors the characters from 0 up to end in white and sets the button to the light-blue
	 * background again on every tick.
	 */
	private void setSpan(SpannableString spanString, int end) {
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.enjoy_color_white));  
		spanString.setSpan(span, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_resend_code.setBackgroundResource(R.drawable.corner_light_blue);
	}

	private void setTouchListerer(){
		register_code.setDrawableRightListener(new CustomEditText.DrawableRightListener() {
			@Override
			public void onDrawableRightClick(View view) {
				register_code.setText("");
			}
		});
		tv_resend_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing during the countdown; once it ends, a click calls execute,
				// which requests a new code because isFirst is false.
				if(isClickEable){
					tv_resend_code.setTextColor(context.getResources().getColor(R.color.text_color_black_gray));
					execute();
				}
			}
		});
	}
	
	public void seTextChangeListerer() {
		email_register_button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_light_blue));
		PhoneStateUtil.checkInputLength(context, register_code, email_register_button, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left_back:
				// onSwitchListener must already be set through setOnSwitchListener, or this line
				// throws.
				RegisterView.isFromRegisterCode = true;
				onSwitchListener.onSwitch(1);
				break;
			case R.id.email_register_button:
				register();
				break;
			default:
				break;
		}
	}

	private void setDrawableRight(EditText editText,int image_drawable) {
		Drawable drawable = context.getResources().getDrawable(image_drawable);
		// setCompoundDrawables draws only with bounds already set, so the bounds are set to the
		// drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		editText.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * The progress dialog opens first. Every path that sends no request closes it again; when a
	 * request is sent, it is left open here.
	 */
	private void register() {
		if(info!=null){
			PromptManager.showTransParentDialog(LoginActivity.getmInstance());
			PhoneStateUtil.hideSoftKeyBroad(LoginActivity.getmInstance(), register_code);

			// The code is trimmed first, so input made only of spaces counts as empty in
			// checkNull.
			String code = register_code.getText().toString().trim();
			boolean isNull = checkNull(code);
			if(!isNull){
				// The reply is tagged "LoginActivity", so it is handled by listeners for that tag
				// rather than by onEventMainThread here.
				HContext hContext = new HContext(ReceiveCodeView.context, ReqEnum.REGISTER, "LoginActivity");
				hContext.params.put("code", code);
				if (resultCode != 0 && resultCode != 1) {
					PromptManager.closeTransParentDialog();
					PromptManager.showMyToast(R.string.test_code_error_toast, LoginActivity.getmInstance());
				} else {
					info.phone_number = RegisterView.name;
					info.password = RegisterView.pwd;
					hContext.params.put("password", info.password);
					if (GloableParams.isConnection) {
						LoginActivity.getmInstance();
						if(LoginActivity.toBindPhone == 2){  //绑定手机
							// For binding, the phone number is sent as third_uid and the typed
							// code as third_token, with third_type "0".
							hContext.params.put("third_type", "0");
							hContext.params.put("third_uid", info.phone_number);
							hContext.params.put("third_token", code);
							UserInfoManager.thirdBind(hContext);
						}
						else{ //注册
							UserInfoManager.registerUser(hContext,info);
						}	
					} else {
						PromptManager.closeTransParentDialog();
						PromptManager.showMyToast(R.string.check_net, LoginActivity.getmInstance());
					}
				}
			}else{
				PromptManager.closeTransParentDialog();
			}
		}

	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	/**
	 * Returns true for null or empty input and shows the error toast on MainActivity's instance.
	 */
	public static boolean checkNull(String code){
		boolean isNull = false;
		if(code == null || code.equals("")){
			PromptManager.showMyToast(R.string.check_code_error, MainActivity.getmInstance());
			isNull = true;
		}
		return isNull;
	}
}
