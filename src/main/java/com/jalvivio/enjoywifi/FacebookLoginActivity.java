/*
 * Offers two ways to sign in: a Facebook login, whose user id and token are saved and sent to the
 * server as a third-party login, and a button that opens the phone-number LoginActivity. The
 * Facebook result comes back through onActivityResult into the CallbackManager, which calls the
 * FacebookCallback registered in onCreate. Server replies arrive as HContext events on the event
 * bus, which is joined in onCreate and left in onDestroy. onEventMainThread sorts the replies by
 * request and tag, and opens notify_url after a successful one.
 */
package com.jalvivio.enjoywifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.function.mine.WebViewContainer;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Login entry: Facebook login (sent to the server as a third-party login) or the phone-number
 * login screen. The extra notify_url, when present, is opened once a login succeeds.
 */
public class FacebookLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate; MainActivity and LoginActivity finish it when a login succeeds.
	 */
	public static FacebookLoginActivity mInstance;
	/**
	 * Created in onCreate before registerCallback; onActivityResult must hand results to this same
	 * object, or the FacebookCallback is never called.
	 */
	private CallbackManager callbackManager;
	/**
	 * Null when the intent has no notify_url extra; openNotifyUrl then does nothing.
	 */
	private String notify_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login_layout);
		mInstance = this;
		notify_url = getIntent().getStringExtra("notify_url");
		findViewById(R.id.iv_back_view).setOnClickListener(this);
		findViewById(R.id.bt_facebook_login).setOnClickListener(this);
		findViewById(R.id.bt_phone_login).setOnClickListener(this);

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				StatiesUtil.faceBookLoginSuccess(FacebookLoginActivity.this);
				// The id and token go both into GloableParams, for the request below, and into
				// SharedPreferences; the + "" turns a null into the text "null".
				GloableParams.ThirdUid = loginResult.getAccessToken().getUserId();
				GloableParams.ThirdToken = loginResult.getAccessToken().getToken();
				SpUtil.putString("third_user_id", GloableParams.ThirdUid + "");
				SpUtil.putString("third_user_token", GloableParams.ThirdToken + "");
				PromptManager.showTransParentDialog(FacebookLoginActivity.this);
				// The reply goes to MainActivity; a new account comes back as THIRD_LOGIN_FIRST.
				HContext hContext = new HContext(FacebookLoginActivity.this, ReqEnum.THIRD_LOGIN, "MainActivity");
				hContext.params.put("third_type", "2");
				hContext.params.put("third_uid", GloableParams.ThirdUid);
				hContext.params.put("third_token", GloableParams.ThirdToken);
				UserInfoManager.thirdLogin(hContext);
			}

			@Override
			public void onCancel() {
				PromptManager.showMyToast(getString(R.string.facebook_login_cancel), FacebookLoginActivity.this);
			}

			@Override
			public void onError(FacebookException exception) {
				PromptManager.showMyToast(getString(R.string.login_notice_title), FacebookLoginActivity.this);
			}
		});
		// Registered after the Facebook callback so that onEventMainThread gets the login replies;
		// undone in onDestroy.
		Controller.eventBus.register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_view:
			finish();
			break;
		case R.id.bt_facebook_login:
			StatiesUtil.faceBookLoginClick(this);
			// Only public_profile is requested; the outcome arrives later through
			// onActivityResult.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
			break;
		case R.id.bt_phone_login:
			StatiesUtil.loginPageHomeLogin(this);
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}

	/**
	 * Follows the login replies: the phone login (LoginActivity) and the Facebook login
	 * (MainActivity, which also finishes this screen for a new account).
	 */
	public void onEventMainThread(HContext event) {
		// The tag names the screen the request was sent for, which tells a phone login made in
		// LoginActivity from the Facebook login sent from here with tag "MainActivity".
		if (event.rquest_tag == ReqEnum.LOGIN && "LoginActivity".equals(event.tag)) {
			if (event.error == 0) {
				StatiesUtil.phoneNumberLoginSuccess(this);
				openNotifyUrl();
			}
		} else if (event.rquest_tag == ReqEnum.THIRD_LOGIN && "MainActivity".equals(event.tag)) {
			if (event.error == 0) {
				// error 0 is success; the flag records in preferences that the current login came
				// from a third party.
				SpUtil.putBoolean("is_third_login", true);
				openNotifyUrl();
				finish();
			} else {
				PromptManager.showMyToast(getString(R.string.login_error_toast), this);
			}
		} else if (event.rquest_tag == ReqEnum.THIRD_LOGIN_FIRST && "MainActivity".equals(event.tag)) {
			// Unlike THIRD_LOGIN, this branch leaves the screen open and shows no toast on
			// failure.
			if (event.error == 0) {
				openNotifyUrl();
			}
		}
	}

	/**
	 * Several reply branches call this; without a notify_url no page is opened.
	 */
	private void openNotifyUrl() {
		if (notify_url != null) {
			Intent intent = new Intent(this, WebViewContainer.class);
			intent.putExtra("notify_url", notify_url);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this step the Facebook SDK never reaches the callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the bus stops it from calling this activity after it is destroyed.
		Controller.eventBus.unregister(this);
	}
}
