/*
 * Builds and drives the login screen. getLoginRl inflates the layout, wires the click, text and
 * drawable listeners, pre-fills the phone field from shared preferences and registers this object
 * on the event bus. The text watchers recolour the login button as the fields reach minimum
 * lengths. login() sorts the typed name into email, phone or user name and sends the request after
 * a background network check. onEventMainThread applies country choices and phone-check replies.
 * The input widgets, context, switch listener and checkNumber are static, so the static helpers
 * (checkInputLength, checkPhone, setUserName, gotoRegister) rely on getLoginRl and
 * setOnSwitchListener having run first.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckRegister;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.Config;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class LoginView implements View.OnClickListener {
    private LinearLayout view;
    private RelativeLayout rl_margin_bar;
    private static String TAG = LoginView.class.getSimpleName();
    /**
     * Static so that other screens and the static helpers can reach the current login fields; each
     * call to getLoginRl replaces them with the newly inflated widgets.
     */
    public static CustomEditText user_name;
    public static CustomEditText et_password;
    private static Context context;
    private static OnSwitchListener onSwitchListener;
    private Button bt_user_login;
    private TextView tv_facebook_login;
    private LinearLayout iv_back_view;
    private RelativeLayout rl_country;
    private static TextView et_country_code;
    private TextView tv_select_country;
    public static String checkNumber; //需要检查是否注册了我们app网络检查手机号

    /**
     * Only stores the context in the static field, which every instance shares, so the most
     * recently constructed instance's context is the one used everywhere.
     */
    public LoginView(Context context) {
        LoginView.context = context;
    }

    @SuppressLint("InflateParams")
    public LinearLayout getLoginRl(LayoutInflater inflater) {
        // Inflated with a null parent, which is why the InflateParams lint warning is suppressed;
        // the caller attaches the returned layout.
        view = (LinearLayout) inflater.inflate(R.layout.activity_login, null);
        rl_country = (RelativeLayout) view.findViewById(R.id.rl_country_select);
        tv_select_country = (TextView) view.findViewById(R.id.tv_select_country);
        et_country_code = (TextView) view.findViewById(R.id.et_country_code);
        user_name = (CustomEditText) view.findViewById(R.id.user_name);
        et_password = (CustomEditText) view.findViewById(R.id.password);
        bt_user_login = (Button) view.findViewById(R.id.email_sign_in_button);
        iv_back_view = (LinearLayout) view.findViewById(R.id.iv_back_view);
        rl_margin_bar = (RelativeLayout) view.findViewById(R.id.rl_margin_bar);
        bt_user_login.setOnClickListener(this);
        iv_back_view.setOnClickListener(this);
        rl_country.setOnClickListener(this);

        // A saved number is split into a two-character country code and the rest, e.g.
        // "8613812345678" gives "+86" in the code field and "13812345678" in the name field;
        // nothing is filled when no preferences object or no saved number exists.
        if ((SpUtil.getSp()!= null) && (SpUtil.getSp().getString("phone_number",null))!= null) {
            String phone = SpUtil.getSp().getString("phone_number","");
            String code = phone.substring(0,2);
            user_name.setText(phone.substring(2,phone.length()));
            et_country_code.setText("+"+code);
            // Only "86" maps to the China label, and any other two-character code shows the
            // Indonesia label.
            if (code.equals("86")) {
                tv_select_country.setText(R.string.tv_china);
            } else {
                tv_select_country.setText(R.string.tv_indonesia);
            }
        }

        view.findViewById(R.id.login_tv_regiest).setOnClickListener(this);
        view.findViewById(R.id.login_tv_forgetpwd).setOnClickListener(this);
        et_password.setTypeface(Typeface.SANS_SERIF);
        setTouchListerer();
        seTextChangeListerer();
        registerView();
        // Needs LoginActivity's instance to exist, since the status bar colour is applied against
        // that activity.
        Util.setStatusBarColor(LoginActivity.getmInstance(), rl_margin_bar, 2,
                (int) context.getResources().getDimension(R.dimen.status_bar_height));
        return view;
    }
    //设置登录的用户名
    public static void setUserName() {
        // Drops the first two characters of RegisterView.name, the same country-code split used
        // when pre-filling from preferences, so RegisterView.name must be at least two characters
        // long.
        user_name.setText(RegisterView.name.substring(2, RegisterView.name.length()));
    }

    private void registerView() {
        // The guard keeps a repeated getLoginRl call from registering the same object twice on the
        // event bus.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
    }

    //是否显示密码
    private boolean isSeePw;

    private void setTouchListerer() {
        // Tapping the right-hand drawable of the name field clears it.
        user_name.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

            @Override
            public void onDrawableRightClick(View view) {
                user_name.setText("");
            }
        });
        et_password.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

            @Override
            public void onDrawableRightClick(View view) {
                // isSeePw flips the password between visible and masked and swaps the eye icon to
                // match.
                if (!isSeePw) {

                    setDrawableRight(et_password, R.drawable.see_pw_yes);
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_password.getText();
                    // Changing the input type can reset a password field to a monospace font, so
                    // the sans-serif typeface is set again after each switch.
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the current text.
                    Selection.setSelection(etable, etable.length());
                    isSeePw = true;
                } else {
                    setDrawableRight(et_password, R.drawable.see_pw);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_password.getText();
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    Selection.setSelection(etable, etable.length());
                    isSeePw = false;
                }
            }
        });
    }

    private void setDrawableRight(EditText editText, int image_drawable) {
        Drawable drawable = context.getResources().getDrawable(image_drawable);
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set to its natural size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editText.setCompoundDrawables(null, null, drawable, null);
    }

    //初次加载时,设置登录按钮的背景色
    private void seTextChangeListerer() {
        // The pressed background is the inactive look; the button starts in it until the watchers
        // see enough input.
        bt_user_login.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_login_bt_pressed));
        // Both fields drive the same button, so whichever field changed last decides its look: a
        // name under 8 characters or a password under 6 gives the inactive background.
        checkInputLength(context, user_name, bt_user_login, 8);
        checkInputLength(context, et_password, bt_user_login, 6);
    }

    /**
     * Attaches a watcher that gives the button its inactive, pressed look while the field holds
     * fewer than leng characters and its normal look otherwise.
     */
    public static void checkPassword(Context context, EditText editText, final Button button, final int leng) {
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // temp holds the full text from onTextChanged, e.g. with leng 6 a five-character
                // entry keeps the inactive look and the sixth character switches it back.
                if (temp != null && temp.length() < leng) {
                    button.setPressed(true);
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_login_bt_pressed));
                } else {
                    button.setPressed(false);
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_login_view_bt_common));

                }

            }
        });
    }

    /**
     * Works like checkPassword: below leng characters the button shows the pressed, inactive
     * background, and at or above leng it shows the normal one.
     */
    public static void checkInputLength(Context context, EditText editText, final Button button, final int leng) {
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (temp != null && temp.length() < leng) {
                    button.setPressed(true);
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_login_bt_pressed));
                } else {
                    // Drops the leading "+" from the code field, e.g. "+62" becomes "62"; this
                    // needs the field to be non-empty.
                    String country_code = et_country_code.getText().toString().trim().substring(1,
                            et_country_code.getText().toString().length());
                    String phone_number = country_code+user_name.getText().toString().trim();
                    button.setPressed(false);
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_login_view_bt_common));
                }

            }
        });
    }

    /**
     * Sends the country code plus the typed number, e.g. "86" + "13812345678", as a CHECK_PHONE
     * request; the reply comes back through onEventMainThread only if tag is this class's TAG or
     * RegisterView.TAG.
     */
    public static void checkPhone(String tag) {
        String country_code = et_country_code.getText().toString().trim().substring(1,
                et_country_code.getText().toString().length());
        String phone_number = country_code+user_name.getText().toString().trim();
        HContext hContext = new HContext(LoginActivity.getmInstance(), ReqEnum.CHECK_PHONE, tag);
        hContext.params.put("phone_number", phone_number);
        UserInfoManager.checkPhone(hContext);
    }



    @SuppressLint("InflateParams")
    private void showErrorView() {
        // The dialog tells the user the number is not registered; its confirm button closes it and
        // switches to the register page, while the dismiss button only closes it.
        View view = View.inflate(LoginActivity.getmInstance(), R.layout.check_input_dialog, null);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
                gotoRegister();
            }
        });
        ImageButton ib_dismiss_dialog = (ImageButton) view.findViewById(R.id.ib_dismiss_dialog);
        ib_dismiss_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
            }
        });
        PromptManager.showDisMissDialog(LoginActivity.getmInstance(), view, null);
    }

    /**
     * Called by the event bus on the main thread; it only handles events tagged for this view or
     * for RegisterView, so the register page's phone checks also end up here.
     */
    public void onEventMainThread(HContext event) {
        if (event.tag.equals(TAG) || event.tag.equals(RegisterView.TAG)) {
            switch (event.rquest_tag) {
                case SELECT_COUNTRY:
                    String country = event.params.get("country");
                    tv_select_country.setText(country);
                    // COUNTRY_LIST and PHONE_CODE are matched by index; if the chosen country is
                    // not in the list, the code field keeps its previous value.
                    for (int i = 0; i < Config.COUNTRY_LIST.length; i++) {
                        if (country.equals(Config.COUNTRY_LIST[i])) {
                            et_country_code.setText("+"+Config.PHONE_CODE[i]);
                        }
                    }
                    break;
                case CHECK_PHONE:
                    // When error is 0 the waiting dialog is closed; a false result means the
                    // number is unknown, so it is saved in checkNumber before the register prompt
                    // is shown.
                    if (event.error == 0) {
                        boolean result = ((Boolean) event.result).booleanValue();
                        PromptManager.closeTransParentDialog();
                        if (!result) {
                            checkNumber = event.params.get("phone_number");
                            showErrorView();
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_view:
                // The keyboard is hidden for both fields before switching to page 0, so it does
                // not stay open over the next page.
                InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                imm1.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                onSwitchListener.onSwitch(0);
                break;
            case R.id.rl_country_select:
                // Opens the edit activity in mode 5 with the current country label as its value;
                // the choice is expected to come back as a SELECT_COUNTRY event.
                Intent intent = new Intent(LoginActivity.getmInstance(), UserInfoEidtActivity.class);
                intent.putExtra("current_view", 5);
                intent.putExtra("value", tv_select_country.getText());
                LoginActivity.getmInstance().startActivity(intent);
                break;
            case R.id.email_sign_in_button:
                // login() runs before the keyboard is hidden, so validation toasts and the waiting
                // dialog appear in the same tap.
                login();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                break;
            case R.id.login_tv_forgetpwd:
                onSwitchListener.onSwitch(2);
                break;

            case R.id.login_tv_regiest:
                gotoRegister();
                break;

            default:
                break;
        }

    }

    /**
     * Static so that the dialog button and other screens can ask for page 1; it uses whichever
     * listener was set last.
     */
    public static void gotoRegister() {
        onSwitchListener.onSwitch(1);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
    }

    /**
     * Does nothing when either field is empty by CheckUtil.checkNull; otherwise the name must be 8
     * to 12 characters long before any request is made.
     */
    private void login() {
        String name = user_name.getText().toString().trim();
        String pwd = et_password.getText().toString().trim();
        
        if (!CheckUtil.checkNull(name) && !CheckUtil.checkNull(pwd)) {
            // The length rule applies to emails and user names too, e.g. a 13-character email is
            // rejected with the phone-length toast.
            if ((name.length() >= 8 && name.length() <= 12)) {
                final UserInfoManager.UserInfo info = new UserInfoManager.UserInfo();
                info.password = pwd;
                // Checked in this order: anything with "@" is an email, then
                // CheckRegister.checkPhone decides phone, and everything else is sent as a user
                // name.
                if (name.contains("@")) {
                    info.email = name;
                } else if(CheckRegister.checkPhone(name)) {
                    String country_code = et_country_code.getText().toString().trim().substring(1,
                            et_country_code.getText().toString().length());
                    info.phone_number = country_code+user_name.getText().toString().trim();
                    checkNumber = info.phone_number;
                } else {
                    info.user_name = name;
                }
                if (LoginActivity.getmInstance() != null) {
                    PromptManager.showTransParentDialog(LoginActivity.getmInstance());
                }

                // Network availability is checked in doInbackgroud, and the result is acted on in
                // onPostExecute once that check is done.
                new WiFiAsyncTask() {
                    boolean isConnect = false;

                    @Override
                    protected void doInbackgroud() {
                        isConnect = PhoneStateUtil.isNetworkAvailable(context);
                    }

                    @Override
                    protected void onPostExecute() {
                        if (isConnect == true) {
                            // The request is tagged with LoginActivity's name, so the login reply
                            // is handled there, not by this view's onEventMainThread.
                            UserInfoManager.userLogin(new HContext(context, ReqEnum.LOGIN, LoginActivity.class.getSimpleName()), info);
                        } else {
                            // Without a network the waiting dialog opened above has to be closed
                            // here, because no reply will arrive to close it.
                            PromptManager.closeTransParentDialog();
                            PromptManager.showMyToast(R.string.check_net, GloableParams.context);
                        }
                    }
                }.execute();
            } else {
                if (LoginActivity.getmInstance() != null)
                    PromptManager.showMyToast(R.string.check_phone_length, LoginActivity.getmInstance());
            }
        }
    }

}
