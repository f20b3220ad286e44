/*
 * Builds the phone registration screen inside the login activity, or the phone binding screen when
 * the activity's toBindPhone is 2, and runs a chain of event-bus requests from its submit button.
 * A tap on submit validates the fields, opens a transparent dialog and sends a phone check. The
 * reply reaches onEventMainThread, which either offers login for a known number or asks whether a
 * verification code is needed, and then either switches to the code view or sends the register or
 * bind request. The inflated fields, the latest phone and password and the switch listener live in
 * static fields, so the static helpers see the most recently built instance. getRegisterRl must
 * run before any handler touches them.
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
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class RegisterView implements View.OnClickListener {


    /**
     * Returns the instance whose layout getRegisterRl built most recently, or null before the
     * first build.
     */
    public static RegisterView getmInstance() {
        return mInstance;
    }

    public static String TAG = "RegisterView";
    private static Context context;
    protected Button email_register_button;
    // UI references.
    public static CustomEditText user_name;
    private static CustomEditText et_password;
    private static TextView et_country_code;
    /**
     * True while the password shows as plain text; the password field's right-drawable toggle
     * flips it.
     */
    private boolean isSeePw;
    protected LinearLayout ll_left_back;
    /**
     * The country code digits followed by the trimmed phone number, set by getText. For example,
     * "+1" and "5551234567" give "15551234567".
     */
    public static String name;
    public static String pwd;
    /**
     * A new object is made on each construction; register and getPhoneCode fill in its phone, user
     * name and password before sending.
     */
    private static UserInfoManager.UserInfo info;
    /**
     * Static so the static showLoginView can switch views; each setOnSwitchListener call replaces
     * it for every instance.
     */
    private static OnSwitchListener onSwitchListener;
    private static RegisterView mInstance;
    private static String strTemp;
    public static boolean isFromRegisterCode;
    private RelativeLayout rl_country;
    LinearLayout view;
    private RelativeLayout plus_sign_in_button;
    private TextView title;
    private TextView tv_select_country;
    /**
     * Result of the last successful phone check: true when the number already has an account.
     */
    private boolean isRegister;


    /**
     * The context goes into a static field, so the most recently constructed view's context is the
     * one every instance and static helper uses.
     */
    public RegisterView(Context context) {
        info = new UserInfoManager.UserInfo();
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public LinearLayout getRegisterRl(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the returned layout.
        view = (LinearLayout) inflater.inflate(R.layout.view_register, null);
        rl_country = (RelativeLayout) view.findViewById(R.id.rl_country_select);
        tv_select_country = (TextView) view.findViewById(R.id.tv_select_country);
        et_country_code = (TextView) view.findViewById(R.id.et_country_code);
        user_name = (CustomEditText) view.findViewById(R.id.user_name);
        et_password = (CustomEditText) view.findViewById(R.id.password);
        ll_left_back = (LinearLayout) view.findViewById(R.id.ll_left_back);
        email_register_button = (Button) view
                .findViewById(R.id.email_register_button);
        plus_sign_in_button = (RelativeLayout) view.findViewById(R.id.plus_sign_in_button);
        title = (TextView) view.findViewById(R.id.tv_bind_and_register_title);
        // Binding mode reuses this screen with a different title and button label. register and
        // the CHECK_PHONE handler branch on the same value. LoginActivity must already have an
        // instance here.
        if (LoginActivity.getmInstance().toBindPhone == 2) {
            title.setText("Bind your phone");
            email_register_button.setText("Bind");
        }
        setClickListerer();
        et_password.setTypeface(Typeface.SANS_SERIF);
        setTouchListerer();
        seTextChangeListerer();
        // Unsubscribes the previous instance before this one becomes mInstance and subscribes, so
        // only the newest view receives bus events.
        if (mInstance != null)
            unRegisterView();
        mInstance = RegisterView.this;
        registerView();
        Util.setStatusBarColor(LoginActivity.getmInstance(), plus_sign_in_button, 2, (int) context.getResources().getDimension(R.dimen.status_bar_height));
        return view;
    }

    private void registerView() {
        // The isRegistered check stops a second subscription when the same object builds its
        // layout again.
        if (!Controller.eventBus.isRegistered(this))
            Controller.eventBus.register(this);
    }

    public void unRegisterView() {
        // Acts on mInstance rather than on this, so calling it on any instance removes the current
        // one from the bus.
        if (mInstance != null && Controller.eventBus.isRegistered(mInstance))
            Controller.eventBus.unregister(mInstance);
    }

    /**
     * Accepts only events tagged with TAG or with "CHECK_PHONE", the tag that onClick passes to
     * checkPhone. It then dispatches on the request type.
     */
    public void onEventMainThread(HContext event) {
        if (event.tag.equals(TAG) || event.tag.equals("CHECK_PHONE")) {
            switch (event.rquest_tag) {
                case SELECT_COUNTRY:
                    String country = event.params.get("country");
                    tv_select_country.setText(country);
                    // Walks the parallel COUNTRY_LIST and PHONE_CODE arrays. A name matching at
                    // index i sets the code label to "+" plus PHONE_CODE[i]; with no match the
                    // label keeps its old value.
                    for (int i = 0; i < Config.COUNTRY_LIST.length; i++) {
                        if (country.equals(Config.COUNTRY_LIST[i]))
                            et_country_code.setText("+" + Config.PHONE_CODE[i]);
                    }

                    break;
                case CHECK_PHONE:
                    // Only a reply with error 0 is handled, and the transparent dialog is closed
                    // inside that branch.
                    if (event.error == 0) {
                        isRegister = (Boolean) event.result;
                        PromptManager.closeTransParentDialog();
                        // A registered number gives a toast in binding mode and a login dialog
                        // otherwise. An unregistered number refreshes name and pwd from the fields
                        // and asks the server whether a code is required.
                        if (isRegister) {
                            if (LoginActivity.getmInstance() != null && LoginActivity.getmInstance().toBindPhone == 2) {
                                PromptManager.showMyToast(context.getResources().getString(R.string.phone_has_registered), LoginActivity.getmInstance());
                            } else {
                                showLoginView();
                            }
                        } else {
                            getText();
                            doCheckNeedCode();
                        }
                    }
                    break;
                case CHECK_NEED_CODE:
                    if (event.error == 0) {
                        boolean isNeed = (Boolean) event.result;
                        // When a code is needed, the code view gets the phone number and starts
                        // sending on its own, and the listener switches to view 7. Otherwise the
                        // account is created right away.
                        if (isNeed) {
                            ReceiveCodeView.setTextPhoneNumber();
                            ReceiveCodeView.setAutoSendCode();
                            onSwitchListener.onSwitch(7);
                        } else {
                            register();
                        }
                    } else {
                        // Any error on the code-need check ends the chain with a server-error
                        // toast.
                        PromptManager.showMyToast(context.getResources().getString(R.string.server_internal_error), context);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Sends a REGISTER request tagged "LoginActivity", so this view's handler does not receive the
     * reply. It relies on the name and pwd set by getText in the CHECK_PHONE branch. In binding
     * mode the same context gets third_type, third_uid (the full phone number) and third_token and
     * goes to thirdBind instead. When offline, nothing is sent: the dialog closes and a network
     * toast appears.
     */
    private void register() {
        HContext hContext = new HContext(context, ReqEnum.REGISTER, "LoginActivity");
        hContext.params.put("code", "1001");
        hContext.params.put("password", pwd);
        info.phone_number = name;
        info.password = pwd;
        if (GloableParams.isConnection) {

            if (LoginActivity.getmInstance().toBindPhone == 2) {
                hContext.params.put("third_type", "0");
                hContext.params.put("third_uid", name);
                hContext.params.put("third_token", "1001");
                UserInfoManager.thirdBind(hContext);
            } else
                UserInfoManager.registerUser(hContext, info);
        } else {
            PromptManager.closeTransParentDialog();
            PromptManager.showMyToast(R.string.check_net, LoginActivity.getmInstance());
        }
    }

    /**
     * Shows a "phone is registered" dialog. Its login button closes the dialog, copies the user
     * name into the login view and switches to view 3; the dismiss button only closes it. The
     * static onSwitchListener must be set before login is tapped.
     */
    public static void showLoginView() {
        View view = View.inflate(LoginActivity.getmInstance(), R.layout.check_input_dialog, null);
        ((TextView) view.findViewById(R.id.title_show_message)).setText(R.string.phone_is_register);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setText(R.string.login);
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
                LoginView.setUserName();
                onSwitchListener.onSwitch(3);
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
     * All three clickable areas share onClick, which dispatches on the view id.
     */
    private void setClickListerer() {
        email_register_button.setOnClickListener(this);
        ll_left_back.setOnClickListener(this);
        rl_country.setOnClickListener(this);
    }

    private void setTouchListerer() {
        // Tapping the phone field's right drawable clears the field.
        user_name.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

            @Override
            public void onDrawableRightClick(View view) {
                user_name.setText("");
            }
        });
        et_password.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

            @Override
            public void onDrawableRightClick(View view) {
                // Each tap switches between visible and hidden password input and swaps the eye
                // icon. After every input-type change the cursor goes back to the end of the text
                // and the sans-serif typeface is set again.
                if (isSeePw == false) {
                    setDrawableRight(
                            et_password, R.drawable.see_pw_yes);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    isSeePw = true;
                } else {
                    setDrawableRight(
                            et_password, R.drawable.see_pw);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    isSeePw = false;
                }
            }
        });
    }

    /**
     * Starts the submit button in the light-blue look; watchers then change it: 8 characters for
     * the phone field here, and 6 for the password through PhoneStateUtil.
     */
    public void seTextChangeListerer() {
        email_register_button.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.corner_light_blue));
        changePhoneNumber(context, user_name, email_register_button, 8);
        PhoneStateUtil.checkInputLength(context, et_password,
                email_register_button, 6);
    }

    /**
     * Adds a watcher that keeps the text from onTextChanged. After each edit it sets the pressed
     * light-blue look when the text is shorter than leng, and the blue look otherwise. With leng
     * 8, a 7-digit entry gives light blue and an 8-digit one gives blue. The look does not block
     * taps; onClick checks lengths itself.
     */
    public void changePhoneNumber(final Context context,
                                  EditText edittext, final Button button, final int leng) {
        strTemp = null;
        edittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                this.temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (this.temp != null && this.temp.length() < leng) {
                    button.setPressed(true);
                    button.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.corner_light_blue));
                } else {
                    button.setPressed(false);
                    button.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.btn_pressed_two_blue));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens UserInfoEidtActivity with current_view 5 and the country currently shown.
            case R.id.rl_country_select:
                Intent intent = new Intent(LoginActivity.getmInstance(), UserInfoEidtActivity.class);
                intent.putExtra("current_view", 5);
                intent.putExtra("value", tv_select_country.getText());
                LoginActivity.getmInstance().startActivity(intent);
                break;
            case R.id.ll_left_back:
                // Leaves the bus before finishing the activity.
                unRegisterView();
                LoginActivity.getmInstance().finish();
                break;
            case R.id.email_register_button:
                getText();
                // Submits only when both values are non-empty, the raw phone text is 8 to 12
                // characters long and the password is 6 to 12. For example, a 7-digit phone fails
                // here and falls through to the phone-format toast.
                if (!CheckUtil.checkNull(name)
                        && !CheckUtil.checkNull(pwd)
                        && user_name.getText().toString().length() >= 8
                        && user_name.getText().toString().length() <= 12
                        && et_password.getText().toString().length() >= 6
                        && et_password.getText().toString().length() <= 12) {
                    PromptManager.showTransParentDialog(LoginActivity.getmInstance());
                    checkPhone("CHECK_PHONE");
                    StatiesUtil.registerViewNext(LoginActivity.getmInstance());
                } else {
                    // A bad phone length is reported first, and the password rule in CheckRegister
                    // is checked only when the phone length is valid, so one tap shows at most one
                    // toast.
                    if (user_name.getText().toString().length() < 8 || user_name.getText().toString().length() > 12) {
                        if (LoginActivity.getmInstance() != null) {
                            PromptManager.showMyToast(R.string.phone_format_error, LoginActivity.getmInstance());
                        }
                        PromptManager.closeTransParentDialog();
                    } else {
                        if (!CheckRegister.checkPassword(et_password.getText()
                                .toString()) || et_password.getText().toString() == null || et_password.getText().toString().length() <= 0) {
                            if (LoginActivity.getmInstance() != null) {
                                PromptManager.showMyToast(R.string.pass_format,
                                        LoginActivity.getmInstance());
                            }
                            PromptManager.closeTransParentDialog();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the first character of the code label (the "+") and prefixes the remaining digits to
     * the trimmed phone. For example, "+1" and "5551234567" give "15551234567". The tag marks the
     * reply so that onEventMainThread accepts it.
     */
    public void checkPhone(String tag) {
        String country_code = et_country_code.getText().toString().trim().substring(1, et_country_code.getText().toString().length());
        String phone_number = country_code + user_name.getText().toString().trim();
        HContext hContext = new HContext(LoginActivity.getmInstance(), ReqEnum.CHECK_PHONE, tag);
        hContext.params.put("phone_number", phone_number);
        UserInfoManager.checkPhone(hContext);
    }

    /**
     * The reply carries TAG and lands in the CHECK_NEED_CODE case.
     */
    private void doCheckNeedCode() {
        HContext hContext = new HContext(context, ReqEnum.CHECK_NEED_CODE, TAG);
        UserInfoManager.checkNeedCode(hContext);
    }

    /**
     * Runs the code view's execute and refreshes name and pwd. It then requests a registration
     * code only when both are non-empty, the phone field holds exactly 11 characters and the
     * password passes CheckRegister; each failure closes the transparent dialog. The request is
     * tagged with ReceiveCodeView.TAG, so that view receives the reply.
     */
    private static void getPhoneCode() {
        LoginActivity.receiveCodeView.execute();
        getText();
        if (CheckUtil.checkNull(name)
                || CheckUtil.checkNull(pwd)) {
            PromptManager.closeTransParentDialog();
        } else {
            if (user_name.getText().toString().length() != 11) {
                PromptManager.showMyToast("Phone format error",
                        LoginActivity.getmInstance());
                PromptManager.closeTransParentDialog();
            } else {
                if (!CheckRegister.checkPassword(et_password.getText()
                        .toString()) || et_password.getText().toString() == null || et_password.getText().toString().length() <= 0) {
                    PromptManager.showMyToast(R.string.pass_format,
                            LoginActivity.getmInstance());
                    PromptManager.closeTransParentDialog();

                } else {
                    HContext hContext = new HContext(context, ReqEnum.GET_REGISTER_CODE, ReceiveCodeView.TAG);
                    info.password = pwd;
                    info.user_name = name;
                    hContext.params.put("phone_number", name);
                    hContext.params.put("password", pwd);
                    UserInfoManager.getRegisterCode(hContext);
                }
            }
        }
    }

    /**
     * Recomputes the static name and pwd from the fields, using the same country-code prefixing as
     * checkPhone.
     */
    private static void getText() {
        String country_code = et_country_code.getText().toString().trim().substring(1, et_country_code.getText().toString().length());
        name = country_code + user_name.getText().toString().trim();
        pwd = et_password.getText().toString().trim();
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so they are set to the drawable's minimum
     * size first.
     */
    private void setDrawableRight(EditText editText, int image_drawable) {
        Drawable drawable = context.getResources().getDrawable(image_drawable);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        editText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Writes the static field, so every instance and showLoginView share this listener.
     */
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

}
