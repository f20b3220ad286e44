/*
 * Hosts one editing screen for the user's profile or settings, chosen by the "current_view" extra,
 * and reacts to the result of that edit. initView stores this instance in mInstance and the
 * application context in the static context, then fills the container through initData. The edit
 * views report back as HContext events on Controller.eventBus tagged with this TAG or
 * RegisterView.TAG. The activity receives those events only between onResume and onPause.
 * Depending on the request type, it closes itself, stores the new password, or switches the app
 * language and closes the settings screen too.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.EditNickView;
import com.jalvivio.enjoywifi.view.widget.EditPasswordView;
import com.jalvivio.enjoywifi.view.widget.EditPhoneView;
import com.jalvivio.enjoywifi.view.widget.EditSexView;
import com.jalvivio.enjoywifi.view.widget.RegisterView;
import com.jalvivio.enjoywifi.view.widget.SelectCountryView;
import com.jalvivio.enjoywifi.view.widget.SelectLanguageView;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

/*   个人信息编辑容器类*/
public class UserInfoEidtActivity extends FragmentActivity implements View.OnClickListener {

    public static String TAG = "UserInfoEidtActivity";
    /**
     * Set in initView to the application context; initData builds each edit view with it.
     */
    public static Context context;
    private LinearLayout iv_back_view;
    private RelativeLayout rl_title;
    private TextView tv_edit_user;
    /*单例模式*/
    private static UserInfoEidtActivity mInstance;
    private LinearLayout ll_eidt_container;
    /**
     * The editor picked from the "current_view" extra, from 1 to 6.
     */
    int view_position;

    /**
     * Returns the most recently created instance while it lives, else null.
     */
    public static UserInfoEidtActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_eidt_container);
        initView();
    }

    private void initView() {
        // Set before initData, so views built there can already reach this activity through
        // getmInstance.
        mInstance = UserInfoEidtActivity.this;
        context = getApplicationContext();
        iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
        tv_edit_user = (TextView) findViewById(R.id.tv_title_name);
        tv_edit_user.setText(R.string.text_edit_item);
        ll_eidt_container = (LinearLayout) findViewById(R.id.ll_eidt_container);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        Util.setStatusBarColor(UserInfoEidtActivity.this, rl_title, 1, (int)getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        setListerer();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * facebook
         * */
        AppEventsLogger.activateApp(this);
        // The guard keeps a second onResume from registering twice; onPause unregisters.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * facebook
         * */
        AppEventsLogger.deactivateApp(this);
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when the field still points here keeps an older instance being destroyed
        // from wiping a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public void onEventMainThread(HContext event) {
        // Both tags are handled because the edit views may post under either, and the transparent
        // dialog is closed for every matching event, including request types that fall to default.
        if (event.tag.equals(UserInfoEidtActivity.TAG) || event.tag.equals(RegisterView.TAG)) {
            PromptManager.closeTransParentDialog();
            switch (event.rquest_tag) {
                case MODIFY_USER_INFO:/*修改个人信息*/
                    this.finish();
                    break;
                case SELECT_COUNTRY:/*选择国家*/
                    this.finish();
                    break;
                case MODIFY_USER_PASSWORD:/*修改个人密码*/
                    // An error of 0 counts as success. Any other value keeps the screen open with
                    // a failure toast.
                    if (event.error == 0) {
                        PromptManager.showMyToast(getResources().getString(R.string.edit_success_toast), this);
                        /*更换新的密码后，同时更新一下密码*/
                        GloableParams.userInfo.setPassword(event.params.get("new_password"));
                        this.finish();
                    } else {
                        PromptManager.showMyToast(getResources().getString(R.string.edit_failed_toast), this);
                    }
                    break;
                case SELECT_LANGUAGE:/*选择语言切换*/
                    /*记录用户切换后站内语言*/
                    GloableParams.language = event.params.get("language");
                    /*保存自己的sp*/
                    SpUtil.putString("language", GloableParams.language);
                    /*刷新语言选项*/
                    if (SettingFragment.tv_check_language != null) {
                        SettingFragment.tv_check_language.setText(GloableParams.language);
                    }
                    // Only the exact value "Indonesia" selects in_ID; any other value, for example
                    // "English", falls back to en_US.
                    Locale locale;
                    if (GloableParams.language.equals("Indonesia")){
                        locale = new Locale("in", "ID");
                    }else {
                        locale = new Locale("en", "US");
                    }
                    /*切换 站内语言*/
                    Util.initLanguage(UserInfoEidtActivity.this, locale);
                    /*主页刷新数据*/
                    MainActivity.getmInstance().changeLanguahe();
                    /*当前界面销毁*/
                    this.finish();
                    // The settings screen, when one was started, is closed after this one, so the
                    // user lands back on the main screen.
                    if (SettingActivity.getmInstance() != null) {
                        SettingActivity.getmInstance().finishSetting();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initData() {
        // A missing extra defaults to 1, the phone editor. A value outside 1 to 6 leaves the
        // container empty, with the generic title set in initView.
        view_position = getIntent().getIntExtra("current_view", 1);
        String value = getIntent().getStringExtra("value");
        switch (view_position) {
            case 1:/*修改个人手机号*/
                tv_edit_user.setText(R.string.edit_phone);
                // Each case sets its own title and adds the layout returned by the view's
                // getLoginRl, built with the "value" extra as its starting content.
                ll_eidt_container.addView(new EditPhoneView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            case 2:/*修改个人昵称*/
                tv_edit_user.setText(R.string.edit_name);
                ll_eidt_container.addView(new EditNickView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            case 3:/*修改性别*/
                tv_edit_user.setText(R.string.edit_sex);
                ll_eidt_container.addView(new EditSexView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            case 4:/*修改密码*/
                tv_edit_user.setText(R.string.edit_pwd);
                ll_eidt_container.addView(new EditPasswordView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            case 5:/*设置，选择国家*/
                tv_edit_user.setText(R.string.tv_select_country);
                ll_eidt_container.addView(new SelectCountryView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            case 6:/*设置，选择语言*/
                tv_edit_user.setText(R.string.tv_select_language);
                ll_eidt_container.addView(new SelectLanguageView(UserInfoEidtActivity.context, value).getLoginRl(LayoutInflater.from(UserInfoEidtActivity.context)));
                break;
            default:
                break;
        }
    }

    private void setListerer() {
        // The back bar is the only view wired to onClick.
        iv_back_view.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_view:
                // Closing discards the edit; nothing is saved from here.
                this.finish();
                break;
            default:
                break;
        }
    }
}
