/*
 * Builds the new-password screen of the password recovery flow and sends the reset request. A tap
 * on confirm reads the password and hashes it with MD5. It then posts a RESET_PWD request carrying
 * the phone number and code held in FindPwdView and FindPwdCodeView statics. The reply comes back
 * over the event bus to onEventMainThread, which closes the dialog and records success or shows an
 * error toast. resetPwdView must run first, since it inflates the fields, wires the listeners and
 * subscribes to the bus.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.function.mine.UserInfoManager;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.CheckUtil;
import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.MD5Util;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;

public class ResetPwdView implements View.OnClickListener{

    /**
     * Requests sent from here carry this tag; replies with it or with UserInfoEidtActivity.TAG are
     * handled.
     */
    private String TAG = "ResetPwdView";

    /**
     * Static, so it points at the field of the most recently built instance.
     */
    public static CustomEditText et_password;

    public Button bt_user_login;

    private Context context;

    private boolean isSeePw;

    public LinearLayout iv_left_back;

    public LinearLayout view;

    private RelativeLayout plus_sign_in_button;

    private OnSwitchListener onSwitchListener;
    /**
     * Raw text from the last confirm tap; the request carries only its MD5 hash.
     */
    private String new_password;

    public ResetPwdView(Context context){
        this.context = context;
    }
    @SuppressLint("InflateParams")
    public LinearLayout resetPwdView(LayoutInflater inflater) {
        view = (LinearLayout) inflater.inflate(R.layout.reset_pwd_view, null);
        et_password = (CustomEditText) view
                .findViewById(R.id.password);
        bt_user_login = (Button) view
                .findViewById(R.id.email_sign_in_button);
        iv_left_back = (LinearLayout) view
                .findViewById(R.id.iv_left_back);
        plus_sign_in_button = (RelativeLayout) view.findViewById(R.id.plus_sign_in_button);
        bt_user_login.setOnClickListener(this);

        iv_left_back.setOnClickListener(this);

        et_password.setTypeface(Typeface.SANS_SERIF);
        setTouchListerer();
        seTextChangeListerer();
        registerLister();
        Util.setStatusBarColor(LoginActivity.getmInstance(), plus_sign_in_button, 2, (int) context.getResources().getDimension(R.dimen.status_bar_height));
        return view;
    }
    private void registerLister() {
        // The guard keeps a rebuilt layout on the same object from subscribing twice.
        if(!Controller.eventBus.isRegistered(this))Controller.eventBus.register(this);
    }
    public void onEventMainThread(HContext event){
        if(event.tag.equals(TAG)||event.tag.equals(UserInfoEidtActivity.TAG)) {
            // Assumes every accepted event's result is a UserInfo or null; any other type throws
            // ClassCastException before the switch.
            UserInfoManager.UserInfo t = (UserInfoManager.UserInfo) event.result;
            switch (event.rquest_tag) {
                case RESET_PWD:
                    // Closes the dialog opened by resetPwd on both success and failure.
                    PromptManager.closeTransParentDialog();
                    if (event.error == 0) {
                        // Reset from the login screen, usually while logged out.
                        if (GloableParams.userInfo != null) {
                            GloableParams.userInfo.password = event.params.get("new_password");
                        }
                        StatiesUtil.findPwdSuccess(LoginActivity.getmInstance());
                        Logger.i("----->", "no error");
                    } else {
                        PromptManager.showMyToast(R.string.find_password_error_toast, LoginActivity.getmInstance());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void setTouchListerer() {

        et_password.setDrawableRightListener(new CustomEditText.DrawableRightListener() {

            @Override
            public void onDrawableRightClick(View view) {
                // Each tap switches between visible and hidden password input and swaps the eye
                // icon. The typeface is set back to sans-serif and the cursor moved to the end
                // after each input-type change.
                if (isSeePw == false) {
                    setDrawableRight(
                            et_password, R.drawable.see_pw_yes);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_password.getText();
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    Selection.setSelection(etable, etable.length());
                    isSeePw = true;
                } else {
                    setDrawableRight(
                            et_password, R.drawable.see_pw);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_password.getText();
                    et_password.setTypeface(Typeface.SANS_SERIF);
                    Selection.setSelection(etable, etable.length());
                    isSeePw = false;
                }
            }
        });
    }
    /**
     * setCompoundDrawables needs bounds to draw, so they are set to the drawable's minimum size.
     */
    private void setDrawableRight(EditText editText, int image_drawable){
        Drawable drawable = context.getResources().getDrawable(image_drawable);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        editText.setCompoundDrawables(null, null, drawable, null);
    }
    /**
     * Starts the button light blue, then hands the password field, button and length 6 to
     * PhoneStateUtil, as RegisterView does for its password.
     */
    public void seTextChangeListerer() {
        bt_user_login.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.corner_light_blue));
        PhoneStateUtil.checkInputLength(context, et_password,
                bt_user_login, 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_sign_in_button:
                // Sends the request first, then hides the keyboard using the password field's
                // window token.
                resetPwd();
                InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                break;
            case R.id.iv_left_back:
                InputMethodManager imm_back = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm_back.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                // Hides the keyboard and switches to view 8. setOnSwitchListener must have been
                // called before this tap.
                onSwitchListener.onSwitch(8);
                break;
            default:
                break;
        }
    }
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }
    /**
     * Proceeds only when CheckUtil.checkNull rejects the text. It then opens the transparent
     * dialog, which either the RESET_PWD reply or the offline branch closes; when offline, nothing
     * is sent. The request holds the MD5 of the password's bytes in the platform default charset,
     * never the raw text.
     */
    private void resetPwd() {
        new_password = et_password.getText().toString();
        if (!CheckUtil.checkNull(new_password)) {
            PromptManager.showTransParentDialog(LoginActivity.getmInstance());
            HContext hContext = new HContext(context, ReqEnum.RESET_PWD,TAG);
            hContext.params.put("phone_number",FindPwdView.phone_number);
            hContext.params.put("code",FindPwdCodeView.find_pwd_code);
            hContext.params.put("password",MD5Util.generate(new_password.getBytes()));
            if(GloableParams.isConnection){
                UserInfoManager.reSetPassword(hContext);
            } else {
                PromptManager.closeTransParentDialog();
                PromptManager.showMyToast(R.string.check_net, LoginActivity.getmInstance());
            }
        }
    }
}
