/*
 * Runs the login flow as six pages in one pager: login, register, forgot password, register code,
 * find-password code and reset password. The pager ignores touches, so pages change only when a
 * page's OnSwitchListener calls onSwitchImpl with a switch code. Request results come back as
 * HContext events on the shared event bus. onEventMainThread filters them by TAG and turns them
 * into toasts, dialogs, page changes or finishing the screen. Static fields (mInstance, context,
 * the code views, toBindPhone) let the page views reach this screen. onCreate must build listView
 * and pages before it sets the adapter and wires the listeners.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvivio.enjoywifi.FacebookLoginActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.WiFiAsyncTask;
import com.jalvivio.enjoywifi.view.widget.FindPwdCodeView;
import com.jalvivio.enjoywifi.view.widget.FindPwdView;
import com.jalvivio.enjoywifi.view.widget.HViewPager;
import com.jalvivio.enjoywifi.view.widget.LoginView;
import com.jalvivio.enjoywifi.view.widget.ReceiveCodeView;
import com.jalvivio.enjoywifi.view.widget.RegisterView;
import com.jalvivio.enjoywifi.view.widget.ResetPwdView;
import com.jalvivio.enjoywifi.view.widget.listener.OnSwitchListener;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 * <p/>
 * 使用方法
 * Intent intent = new Intent(this, LoginActivity.class);
 * startActivity(intent);
 */
public class LoginActivity extends FragmentActivity {

    private FindPwdView findPwdView;
    public static final String TAG = "LoginActivity";
    private OnSwitchListener listener;
    private LoginView loginView;
    private RegisterView registerView;
    private ResetPwdView resetPwdView;
    /**
     * Read from the "to_bind_phone" extra. The value 2 puts the screen in bind-phone mode, which
     * changes how REGISTER results are handled and also opens the register page.
     */
    public static int toBindPhone;
    private HViewPager loginVp;
    public static Context context;
    private UserInfoManager infoManager;
    /**
     * Set in onCreate and never cleared. The static dialog code and the event handlers finish the
     * screen through it.
     */
    private static LoginActivity mInstance;
    /**
     * Page index order is 0 login, 1 register, 2 forgot password, 3 register code, 4 find-password
     * code, 5 reset password. The setCurrentItem calls in onSwitchImpl depend on this order.
     */
    private List<View> listView;
    /**
     * Holds the page objects in the same order as listView, so onDestroy can unregister each one
     * from the event bus.
     */
    private Object[] pages;
    public static FindPwdCodeView findPwdCodeView;
    public static ReceiveCodeView receiveCodeView;//验证码界面
    /**
     * The switch code that onBackPressed replays. For example, on the forgot-password page it is
     * 3, so Back returns to the login page.
     */
    private int toShow;
    /**
     * Stays null below Honeycomb, which is why onSwitchImpl checks it before use.
     */
    ViewPagerScroller scroller;

    public static LoginActivity getmInstance() {
        return mInstance;
    }

    public void setListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    private int toRegister;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Controller.eventBus.isRegistered(this))
            Controller.eventBus.unregister(this);
        // The pages registered themselves when they were built; they end with this screen.
        for (Object page : pages) {
            if (Controller.eventBus.isRegistered(page))
                Controller.eventBus.unregister(page);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //应用退到后台
        AppEventsLogger.deactivateApp(LoginActivity.this);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        FlurryAgent.onEndSession(LoginActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0, which means plain login mode.
        toRegister = getIntent().getIntExtra("to_register", 0);
        toBindPhone = getIntent().getIntExtra("to_bind_phone", 0);
        setContentView(R.layout.login_layout);
        mInstance = this;
        loginVp = (HViewPager) findViewById(R.id.login_vp);
        // The custom scroller is only installed on API 11 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            scroller = new ViewPagerScroller(this);
            scroller.initViewPagerScroll(loginVp);
        }
        // The application context is stored statically and every page view is built with it.
        context = getApplicationContext();
        listView = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(context);

        infoManager = new UserInfoManager();
        //登录界面
        loginView = new LoginView(context);
        listView.add(loginView.getLoginRl(inflater));

        //注册界面
        registerView = new RegisterView(context);
        listView.add(registerView.getRegisterRl(inflater));
        //忘记密码
        findPwdView = new FindPwdView(context);
        listView.add(findPwdView.getLoginRl(inflater));

        //验证码界面
        receiveCodeView = new ReceiveCodeView(context);
        listView.add(receiveCodeView.getRegisterCode(inflater));
        //找回密码输入验证码界面
        findPwdCodeView = new FindPwdCodeView(context);
        listView.add(findPwdCodeView.getFindPwdview(inflater));
        //修改密码界面
        resetPwdView = new ResetPwdView(context);
        listView.add(resetPwdView.resetPwdView(inflater));
        // The order must match listView.
        pages = new Object[]{loginView, registerView, findPwdView, receiveCodeView, findPwdCodeView, resetPwdView};
        loginVp.setAdapter(new LoginAdapter());
        // The register page is opened before onSwitch() wires the listeners; onSwitchImpl(1) also
        // restarts the page analytics through onResumeRegister.
        if (toRegister == 1) {
            onSwitchImpl(1);
        }
        if (toBindPhone == 2) {
            onSwitchImpl(1);
        }
        onSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //应用统计录入时间
        AppEventsLogger.activateApp(LoginActivity.this);
        // onResume runs each time the screen returns to the front, so the check keeps the activity
        // from being registered twice.
        if (!Controller.eventBus.isRegistered(this))
            Controller.eventBus.register(this);
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    public void onEventMainThread(HContext event) {

        // Events from other screens share the bus, so only those tagged with TAG are handled, and
        // rquest_tag selects the request kind.
        if (event.tag.equals(TAG)) {
            switch (event.rquest_tag) {
                case LOGIN:
                    // error 0 means the request succeeded.
                    if (event.error == 0) {
                        PromptManager.showMyToast(R.string.login_success, this);
                        UserInfoManager.UserInfo info = (UserInfoManager.UserInfo) event.result;
                        // The screen closes only when the success event actually carries a user
                        // object.
                        if (info != null) {
                            finish();
                        }
                        // Also closes the login entry, when this screen was opened from it.
                        if (FacebookLoginActivity.mInstance != null) {
                            FacebookLoginActivity.mInstance.finish();
                        }
                    } else {
                        // Business error 30005 opens the dialog from showErrorView, whose confirm
                        // button leads to registration; any other failure only shows a toast.
                        if (event.businesserror == 30005) {
                            showErrorView();
                        } else {
                            PromptManager.showMyToast(getResources().getString(R.string.login_error_toast), getmInstance());

                        }
                    }
                    // The progress dialog is closed on both success and failure.
                    PromptManager.closeTransParentDialog();
                    break;
                case REGISTER:
                    if (event.error == 0) {
                        if (RegisterView.getmInstance() != null) {
                            RegisterView.getmInstance().unRegisterView();
                        }
                        // In bind-phone mode event.result carries the points score. String
                        // concatenation turns a null into the text "null".
                        if (toBindPhone == 2) {
                            String score = event.result + "";
                            PromptManager.showMyToast(getResources().getString(R.string.bind_success), getmInstance());
                            showGetPointsDialog(this, Gravity.CENTER,
                                    getResources().getString(R.string.bind_success),
                                    score);
                        } else {
                            PromptManager.showMyToast(R.string.register_success_toast, getmInstance());
                            showGetPointsDialog(this, Gravity.CENTER, getResources().getString(R.string.register_success_toast)
                                    , getResources().getString(R.string.register_success_poins));
                        }

                    } else {
                        // In bind-phone mode every failure closes the screen, and only the toast
                        // differs. The break skips the 30002 check below.
                        if (toBindPhone == 2) {
                            if (event.error == 2003) {
                                PromptManager.showMyToast(getResources().getString(R.string.acount_is_bound), getmInstance());
                                getmInstance().finish();
                            } else {
                                PromptManager.showMyToast(getResources().getString(R.string.check_net), this);
                                getmInstance().finish();
                            }
                            break;
                        }

                        // Business error 30002 sends the user back to the login view through
                        // RegisterView.
                        if (event.businesserror == 30002) {
                            RegisterView.showLoginView();
                        }

                    }
                    break;

                case CHECK_PHONE:
                    if (event.error == 0) {
                        // event.result must be a non-null Boolean, because unboxing a null throws.
                        boolean result = (Boolean) event.result;
                        PromptManager.closeTransParentDialog();
                        // When the result is true, the phone number is filled in, code sending
                        // starts and code 8 moves to page 4. When it is false, the error dialog
                        // offers registration.
                        if (result) {
                            FindPwdCodeView.setTextPhoneNumber();
                            FindPwdCodeView.setAutoSendCode();
                            FindPwdView.onSwitchListener.onSwitch(8);
                            StatiesUtil.findPwdReceiveCodePage(getmInstance());
                        } else {
                            showErrorView();
                        }

                    } else {
                        PromptManager.closeTransParentDialog();
                        PromptManager.showMyToast(context.getResources().getString(R.string.server_internal_error), getmInstance());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 显示获得Points的对话框
     *
     * @param context
     * @param layout_gravity
     */
    public synchronized static void showGetPointsDialog(final Context context,
                                                        int layout_gravity, String title, String points) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.enjoy_wifi_share_success, null);
        PromptManager.showDisMissDialog(context, view, null);
        final TextView _title = (TextView) view.findViewById(R.id.tv_get_points_title);
        final TextView _points = (TextView) view.findViewById(R.id.tv_points_num);
        _title.setText(title);
        _points.setText("Points  " + points);

        // The sleep in doInbackgroud is what delays onPostExecute, so the dialog stays visible for
        // roughly two seconds.
        new WiFiAsyncTask() {

            @Override
            protected void doInbackgroud() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                PromptManager.closeAutoHideDialog();
                LoginActivity.getmInstance().finish();
            }
        }.execute();
    }

    /**
     * 显示错误提示对话框
     */
    private void showErrorView() {
        View view = View.inflate(LoginActivity.this, R.layout.check_input_dialog, null);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
                LoginView.gotoRegister();
            }
        });
        ImageButton ib_dismiss_dialog = (ImageButton) view.findViewById(R.id.ib_dismiss_dialog);
        ib_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptManager.closeAutoHideDialog();
            }
        });
        PromptManager.showDisMissDialog(LoginActivity.this, view, null);
    }

    /**
     * Routes every page's switch request, and those from infoManager, into onSwitchImpl, so all
     * navigation goes through one switch.
     */
    public void onSwitch() {
        infoManager.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        loginView.setOnSwitchListener(new OnSwitchListener() {
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        registerView.setOnSwitchListener(new OnSwitchListener() {
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        findPwdView.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        receiveCodeView.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        // Returning true consumes every touch, so the user cannot swipe between pages. Pages
        // change only through setCurrentItem.
        loginVp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findPwdCodeView.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });

        resetPwdView.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitch(int which) {
                onSwitchImpl(which);
            }
        });
        loginVp.setHorizontalFadingEdgeEnabled(false);
    }

    /**
     * Maps switch codes to pages and to the matching Back target in toShow. Code 0 finishes, 1
     * opens register, 2 opens forgot password, 3 opens login, 4 exits, 7 opens the register-code
     * page, 8 opens the find-password code page and 9 opens the reset page.
     */
    private void onSwitchImpl(int which) {

        switch (which) {

            case 0:
                toShow = 0;
                finish();

                break;
            case 1:
                toShow = 3;

                // Prefills the register user name from the number checked on the login page,
                // unless the user came back from the code page. substring(2) drops the first two
                // characters, so "xy5551234" fills in "5551234".
                if (LoginView.checkNumber != null && !RegisterView.isFromRegisterCode) {
                    RegisterView.user_name.setText(LoginView.checkNumber.substring(2, LoginView.checkNumber.length()));
                }
                // The flag is cleared so that later visits prefill again.
                RegisterView.isFromRegisterCode = false;
                loginVp.setCurrentItem(1);
                // Restarts the page analytics, because opening register counts as a page start.
                onResumeRegister();
                break;
            case 2:
                toShow = 3;
                loginVp.setCurrentItem(2);
                // Resets the scroll duration to 500 ms when the custom scroller is installed.
                if (scroller != null) {
                    scroller.setScrollDuration(500);
                }
                StatiesUtil.findPwdClick(this);
                break;
            case 3:
                toShow = 0;
                loginVp.setCurrentItem(0);
                StatiesUtil.loginClick(this);
                break;

            case 4:

                //退出注册界面
                if (listener != null) {
                    listener.onSwitch(4);
                }
                finish();

                break;

            case 7:
                // On the register-code page, Back uses code 1 and returns to the register page.
                toShow = 1;
                loginVp.setCurrentItem(3);

                break;

            case 8:
                // On the find-password code page, Back uses code 2 and returns to forgot password.
                toShow = 2;
                loginVp.setCurrentItem(4);
                break;
            case 9:
                // On the reset page, Back uses code 8. From there, repeated Back presses step
                // through pages 4, 2 and 0 and then finish.
                toShow = 8;
                loginVp.setCurrentItem(5);
                break;

            default:
                break;
        }
    }

    private void onResumeRegister() {
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onBackPressed() {

        // On the register page, Back closes the whole screen; on every other page it replays the
        // stored toShow code.
        if (loginVp != null && loginVp.getCurrentItem() == 1) {
            getmInstance().finish();
        } else {
            onSwitchImpl(toShow);
        }
    }

    /**
     * Each page View is its own key, so isViewFromObject compares them by identity. The views are
     * built once in onCreate and stay in listView after destroyItem removes them from the
     * container.
     */
    private class LoginAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listView.get(position));
            return listView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listView.get(position));
        }
    }

    /**
     * Ignores the duration that ViewPager passes in and uses mScrollDuration, so every page change
     * animates over the set time, 500 ms by default.
     */
    public class ViewPagerScroller extends Scroller {
        private int mScrollDuration = 500;//滑动速度

        /**
         * 设置速度
         *
         * @param duration
         */
        public void setScrollDuration(int duration) {
            this.mScrollDuration = duration;
        }


        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        /**
         * Uses reflection to replace the pager's private mScroller field with this scroller. If
         * that fails, the stack trace is printed and the pager keeps its own scroller and timing.
         */
        public void initViewPagerScroll(ViewPager viewPager) {
            try {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
