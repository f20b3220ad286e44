/*
 * Feedback form that takes a contact e-mail and a message, sends them as a FEEDBACK request
 * through UserInfoManager and reacts to the reply on the main thread. The submit view calls
 * feedBackInfo only when both fields are non-empty. feedBackInfo trims, lowercases and validates
 * the address, then shows PromptManager's transparent dialog and builds an HContext carrying TAG.
 * The reply comes back through Controller.eventBus, to which the activity is subscribed only
 * between onResume and onPause. onEventMainThread then closes the dialog and either finishes the
 * screen or shows a failure toast.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckRegister;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.ResizeLayout;
import com.facebook.appevents.AppEventsLogger;

public class FeedbackActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Sent with each request and compared in onEventMainThread, so replies carrying another
	 * screen's tag are ignored.
	 */
	private String TAG = "FeedbackActivity";
	private LinearLayout iv_back;
	private Context context;
	private ResizeLayout ll_container_feedback;
	private EditText user_contact_feedback;
	public EditText et_feedback_content;
	private RelativeLayout rl_title;
	private Activity activity;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opitions_feedback);
		context = this.getApplicationContext();
		activity = this;
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}

	public void onEventMainThread(HContext event) {
		// equals is called on event.tag, so a null tag would throw here. Only FEEDBACK replies for
		// this TAG are handled.
		if (event.tag.equals(TAG)) {
			switch (event.rquest_tag) {
			case FEEDBACK:
				// Closed before the result is checked, so the dialog goes away on both success and
				// failure.
				PromptManager.closeTransParentDialog();
				JSONObject reply = (JSONObject) event.result;
				// Success needs both a non-null JSON reply and error 0. The keyboard is then
				// hidden for both fields, the success count is recorded and the screen finishes.
				// Any other outcome only shows the failure toast and leaves the text in place for
				// another try.
				if (reply != null && event.error == 0) {
					PromptManager.showMyToast(getResources().getString(
							R.string.feedbackok), context);
					PhoneStateUtil.hideSoftKeyBroad(context,
							et_feedback_content);
					PhoneStateUtil.hideSoftKeyBroad(context,
							user_contact_feedback);
					StatiesUtil.submitSuccessCount(activity);
					backToStting();
				} else {
					PromptManager.showMyToast(
							getResources().getString(R.string.feedbackno),
							context);
				}
				break;

			default:
				break;
			}
		}
	}

	private void backToStting() {
		finish();
	}

	private void initView() {
		TextView tv_submit = (TextView) findViewById(R.id.tv_right_text);
		tv_submit.setTextColor(getResources().getColor(R.color.scrollcolor));
		tv_submit.setPressed(true);
		tv_submit.setText("Submit");
		tv_submit.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		iv_back = (LinearLayout) findViewById(R.id.iv_back_view);
		tv_title.setText(getResources().getString(R.string.titile_feed_back));
		ll_container_feedback = (ResizeLayout) findViewById(R.id.ll_container_feedback);
		user_contact_feedback = (EditText) findViewById(R.id.user_contact_feedback);
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		// Each watcher is attached to one field and is also given the other field and the submit
		// view. The argument order swaps between the two calls: the watched field is always the
		// second argument.
		user_contact_feedback.addTextChangedListener(new MaxLengthWatcher(
				et_feedback_content, user_contact_feedback, tv_submit,
				getResources()));
		et_feedback_content.addTextChangedListener(new MaxLengthWatcher(
				user_contact_feedback, et_feedback_content, tv_submit,
				getResources()));
		setListerer();
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks raw lengths only. Whitespace-only input passes here and is checked again
				// in feedBackInfo after trimming.
				if (user_contact_feedback.length() > 0
						&& et_feedback_content.length() > 0) {
					PhoneStateUtil.hideSoftKeyBroad(context,
							user_contact_feedback);
					PhoneStateUtil.hideSoftKeyBroad(context,
							et_feedback_content);
					feedBackInfo();
				}
			}
		});
		Util.setStatusBarColor(this, rl_title,
				2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
	}

	private void setListerer() {
		iv_back.setOnClickListener(this);

		ll_container_feedback
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						int change = BIGGER;
						if (h < oldh) {
							change = SMALLER;
						}
						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_view:
			// Hides the keyboard for both fields before finishing, so it does not stay open over
			// the previous screen.
			PhoneStateUtil.hideSoftKeyBroad(context, user_contact_feedback);
			PhoneStateUtil.hideSoftKeyBroad(context, et_feedback_content);
			finish();
			break;
		}

	}

	private void feedBackInfo() {
		String contact = user_contact_feedback.getText().toString().trim().toLowerCase();
		String content = et_feedback_content.getText().toString().trim().toLowerCase();
		if (!CheckUtil.checkNull(contact)
				&& !CheckUtil.checkNull(content)) {
			// The IMEI when the phone permission allows it, else the MAC address or ANDROID_ID.
			String deviceID = PhoneStateUtil.getIMEI_OR_MAC(context);
			// Counted before the e-mail check, so an attempt with a malformed address is still
			// counted even though no request is sent.
			StatiesUtil.submitCount(activity);
			if (CheckRegister.checkEmail(contact)) {// 邮箱格式正确
				PromptManager.showTransParentDialog(this);

				HContext hContext = new HContext(context,
						ReqEnum.FEEDBACK, TAG);
				// The device id goes under the key imei whichever kind of id getIMEI_OR_MAC
				// returned.
				hContext.params.put("imei", deviceID);
				hContext.params.put("contact", contact);
				hContext.params.put("content", content);
				UserInfoManager.commitFeedback(hContext);
			} else {
				PromptManager.showMyToast(R.string.email_is_error, this);
			}
		}
	}

}
