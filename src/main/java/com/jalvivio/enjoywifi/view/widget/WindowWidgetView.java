/*
 * Builds a floating widget that shows the connected Wi-Fi SSID and is moved by dragging inside a
 * WindowManager window. getLoginRl inflates the content and attaches the touch listener. The
 * listener edits the WindowManager.LayoutParams passed in and pushes them with
 * wm.updateViewLayout, so the view must already be added to wm with those params before the first
 * move. On release, a drag switches to a docked look when the widget ends within 10 px of the left
 * or right screen edge. A tap opens the app through VersonUtil.startApk when Util.isForeground
 * reports it is not in front.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.EnjoyWifiService;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.util.VersonUtil;

public class WindowWidgetView extends ViewGroup {
    private Context context;
    WindowManager wm;
    View view;
    private final WindowManager.LayoutParams params;
    /**
     * x is the latest raw X of the finger; y is params.y captured at touch down.
     */
    private int x, y;
    /**
     * Raw screen coordinates of the touch down, used both for the drag offset and for the
     * drag-or-tap test on release.
     */
    private int xOffSet, yOffSet;

    public static String phone_number;
    private LinearLayout ll_window_common, ll_window_near;
    private RelativeLayout rl_widget_view;


    public WindowWidgetView(Context context, WindowManager.LayoutParams params, WindowManager wm) {
        super(context);
        this.context = context;
        this.params = params;
        this.wm = wm;
    }

    public View getLoginRl() {
        view = View.inflate(context, R.layout.widget_view, null);
        initView(view);
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void initView(View v) {
        TextView tv_wifi_name = (TextView) v.findViewById(R.id.tv_wifi_name);
        rl_widget_view = (RelativeLayout) v.findViewById(R.id.rl_widget_view);
        ll_window_common = (LinearLayout) v.findViewById(R.id.ll_window_common);
        ll_window_near = (LinearLayout) v.findViewById(R.id.ll_window_near);

        // The widget starts with the left-docked background before any drag.
        rl_widget_view.setBackgroundResource(R.drawable.window_widget_bg_near_window);

        String ssid = EnjoyWifiService.getmInstance().getConnectSSID();
        // A null SSID or the literal "0x" shows the no-link text instead of a name.
        if (ssid != null && !ssid.equals("0x")) {
            tv_wifi_name.setText(ssid);
        } else {
            tv_wifi_name.setText(R.string.status_no_link_wifi);
        }

        setTouchListerer();
    }

    /**
     * onLayout is abstract in ViewGroup; it is left empty because the content is shown through
     * WindowManager and never added as a child of this group.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Finger X inside the view at touch down, so that dragging keeps the same grab point under the
     * finger.
     */
    private float mTouchX;

    public void setTouchListerer() {
        this.view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = (int) event.getRawX();
                boolean result = true;
                // Masking the action folds pointer index bits away, so a second finger going down
                // does not match ACTION_DOWN here.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        xOffSet = (int) event.getRawX();
                        yOffSet = (int) event.getRawY();
                        y = params.y;

                        mTouchX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any move switches to the expanded look, undoing the docked state.
                        ll_window_common.setVisibility(View.VISIBLE);
                        ll_window_near.setVisibility(View.GONE);
                        rl_widget_view.setBackgroundResource(R.drawable.window_widget_bg);
                        // Y moves by the finger's change since touch down: with y 300, down at raw
                        // Y 500 and a move to 560, params.y becomes 360. X is absolute, so raw X
                        // 400 with mTouchX 30 gives params.x 370.
                        params.y = y + (int) event.getRawY() - yOffSet;
                        params.x = (int) (x - mTouchX);
                        wm.updateViewLayout(view, params);
                        break;
                    case MotionEvent.ACTION_UP:

                        float distanceXX = Math.abs(event.getRawX() - xOffSet);
                        float distanceYY = Math.abs(event.getRawY() - yOffSet);

                        // These are screen coordinates from down and up (the window follows the
                        // finger, so view-local ones barely change). More than 1 px in X or 0.5 px
                        // in Y counts as a drag.
                        if (distanceXX > 1 || distanceYY > 0.5) {
                            //true - move
                            result = true;
                            Display display = wm.getDefaultDisplay();
                            int width = display.getWidth();// 获取屏幕的宽度

                            int[] location = new int[2];
                            // Reads where the window ended up after the last move.
                            view.getLocationOnScreen(location);
                            if (location[0] <= 10) {
                                ll_window_common.setVisibility(View.GONE);
                                ll_window_near.setVisibility(View.VISIBLE);
                                rl_widget_view.setBackgroundResource(R.drawable.window_widget_bg_near_window);
                                wm.updateViewLayout(view, params);
                            } else if ((location[0] + view.getWidth() + 10) >= width) {
                                ll_window_common.setVisibility(View.GONE);
                                ll_window_near.setVisibility(View.VISIBLE);
                                rl_widget_view.setBackgroundResource(R.drawable.window_widget_bg_near_window_right);
                                params.x = width;
                                wm.updateViewLayout(view, params);
                            }
                        } else {
                            //false - click
                            result = false;

                            boolean isRunning = Util.isForeground(context);
                            if (!isRunning) {
                                VersonUtil.startApk(context);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Repaints the content after every touch event, whichever branch ran.
                view.invalidate();
                return result;
            }
        });
    }

}
