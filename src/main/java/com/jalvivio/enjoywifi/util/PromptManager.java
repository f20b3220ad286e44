/*
 * Static helpers that show and dismiss the app's dialogs, toasts and popups. Each kind of prompt
 * keeps its current instance in a static field, so a show method and its matching close method act
 * on the same object. Several show methods reuse a prompt that is already showing instead of
 * stacking another. Most toasts use a shared mytoast layout and sit one third of the visible
 * window height below centre, measured on GloableParams.mAcitvity.
 */
package com.jalvivio.enjoywifi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.view.widget.AutoHideSoftDialog;
import com.jalvivio.enjoywifi.view.widget.CustomDialog;
import com.jalvivio.enjoywifi.view.widget.CustomTransParentDialog;
import com.jalvivio.enjoywifi.view.widget.LoadShareDialog;
import com.jalvivio.enjoywifi.view.widget.LoadTransDialog;
import com.jalvivio.enjoywifi.view.widget.TransParentDialog;

public class PromptManager {

    private static final boolean isShow = true;
    private static ProgressDialog dialog;
    /**
     * Holds the dialog from showCommonDialog, which closeMyCustomDialog dismisses.
     */
    private static CustomTransParentDialog customDialog;
    static AlertDialog dialog_hide;
    /**
     * Holds the dialog from showCustomDialog, which closeCustomDialog dismisses.
     */
    private static CustomDialog myDialog;
    protected static AutoHideSoftDialog autoHide;
    private static LoadShareDialog loadShareDialog;
    private static LoadTransDialog loadTransDialog;

    /**
     * Used in place of dialog_hide below Honeycomb.
     */
    static Dialog lowDialog;
    //弹窗方式
    private static PopupWindow pop_select;
    /**
     * Shared by showMyToast and showMyStylePop so each can cancel the previous toast.
     */
    private static Toast toast;
    private static CustomTransParentDialog myCustomDialog;

    public static void showProgressDialog(Context context) {
        // Dismisses any earlier progress dialog first so only the newest is on screen; touching
        // outside does not close it.
        PromptManager.closeProgressDialog();
        PromptManager.dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("请等候，数据加载中……");
        dialog.show();
    }

    /**
     * Time of the last toast shown by either showToast overload; calls within 2000 ms of it are
     * dropped.
     */
    private static long exitTime;

    public static void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissing a dialog whose window is already gone can throw, so failures are only
            // printed.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static TransParentDialog transparentDialog;

    public static void showTransParentDialog(Context context) {
        // A new dialog is built only when none is showing, so a repeat call while one is up does
        // nothing; the fresh LayoutParams centre it.
        if (transparentDialog == null || !transparentDialog.isShowing()) {
            transparentDialog = new TransParentDialog(context, R.style.transparentDialog);
            Window win = transparentDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            transparentDialog.setCanceledOnTouchOutside(false);
            transparentDialog.show();
        }
    }

    public static void showLoadSharetDialog(Context context) {
        // Follows the same reuse rule as showTransParentDialog.
        if (loadShareDialog == null || !loadShareDialog.isShowing()) {
            loadShareDialog = new LoadShareDialog(context, R.style.transparentDialog);
            Window win = loadShareDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            loadShareDialog.setCanceledOnTouchOutside(false);
            loadShareDialog.show();
        }
    }

    /**
     * Catches IllegalArgumentException, which dismiss raises when the dialog's window is no longer
     * attached.
     */
    public static void closeTransParentDialog() {
        if (transparentDialog != null&&transparentDialog.isShowing()) {
            try {
                transparentDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    public static void closeLoadSharetDialog() {
        if (loadShareDialog != null&&loadShareDialog.isShowing()) {
            try {
                loadShareDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    public static void closeLoadingDialog() {
        if (loadTransDialog != null&&loadTransDialog.isShowing()) {
            try {
                loadTransDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Always creates a new dialog and overwrites myDialog, so closeCustomDialog reaches only the
     * latest one; x and y shift it away from the centre.
     */
    public static CustomDialog showCustomDialog(Context context, View view, int x, int y) {
        myDialog = new CustomDialog(context, R.style.MyDialogStyle, view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets editable fields in the supplied view bring up the
        // soft keyboard.
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window win = myDialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = x;
        params.y = y;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
        return myDialog;
    }

    /**
     * Shown only when no common dialog is up; the caller supplies the gravity and whether an
     * outside touch cancels it.
     */
    public synchronized static void showCommonDialog(Context context, View view, int gravity, boolean canceledOnTouchOutside) {
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new CustomTransParentDialog(context, R.style.transparentDialog, view);
            Window win = customDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = gravity;
            win.setAttributes(params);
            customDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            customDialog.show();
        }
    }

    public synchronized static void showDisMissDialog(Context context, View view, EditText et) {
        // Honeycomb and later use an AlertDialog with the transparent theme, and older versions
        // use a plain Dialog; closeAutoHideDialog checks the same version, so it dismisses
        // whichever one was made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (dialog_hide == null || !dialog_hide.isShowing()) {
                Builder builder = new Builder(context, R.style.transparentDialog);
                dialog_hide = builder.create();
                dialog_hide.setCanceledOnTouchOutside(false);
                dialog_hide.show();
                // The view is set after show() so that it replaces the layout the AlertDialog
                // builds when it is first shown.
                dialog_hide.getWindow().setContentView(view);
                dialog_hide.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        } else {
            if (lowDialog == null || !lowDialog.isShowing()) {
                lowDialog = new Dialog(context, R.style.MyDialogStyle);
                lowDialog.setCanceledOnTouchOutside(false);
                lowDialog.show();
                // 设置布局
                lowDialog.getWindow().setContentView(view);
                lowDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }

    }

    public static void closeAutoHideDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (dialog_hide != null && dialog_hide.isShowing()) {
                dialog_hide.dismiss();
            }
        } else {
            if (lowDialog != null && lowDialog.isShowing()) {
                lowDialog.dismiss();
            }
        }
    }

    /**
     * Closes the dialog from showCommonDialog, while closeCustomDialog below closes the one from
     * showCustomDialog.
     */
    public static void closeMyCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    public static void closeCustomDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * Builds and shows a fresh dialog on each call without storing it, so there is no matching
     * close method; the negative button only dismisses it.
     */
    public static void showNoNetWork(Context context) {
        new Builder(context).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("当前无网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system wireless settings screen by component name, or through the
                // public action where the settings app has no such component.
                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        }).setNegativeButton("知道了", null).show();
    }

    public static void showToast(Context context, String msg) {
        Rect frame = new Rect();
        // Reads GloableParams.mAcitvity before the throttle check, so an activity must be recorded
        // even when the toast is then dropped.
        GloableParams.mAcitvity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.height() / 3;
        // With a visible height of 1800 px the toast sits 600 px below centre; after one is shown,
        // a call 1500 ms later is skipped and a call 2100 ms later is shown.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, height);
            View view = View.inflate(context, R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(R.id.toast_tv);
            tv.setText(msg);
            toast.setView(view);
            toast.show();
        }
    }

    public static void showToast(Context context, int msgResId) {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(context, msgResId, Toast.LENGTH_SHORT);
            // Unlike the String overload, this one uses a fixed 25 px offset and does not read the
            // activity.
            toast.setGravity(Gravity.CENTER, 0, 25);
            View view = View.inflate(context, R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(R.id.toast_tv);
            tv.setText(msgResId);
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * Neither throttled nor styled: a plain long toast.
     */
    public static void showToastTest(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * The message is looked up from the resource id, and the negative button only dismisses the
     * dialog.
     */
    public static void showErrorDialog(Context context, int msgResId) {
        new Builder(context).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage(context.getString(msgResId)).setNegativeButton("错误提示", null).show();
    }

    public static void showMyToast(String text, Context context) {
        Rect frame = new Rect();
        // Skips silently when no activity is recorded; the toast is built with
        // GloableParams.context and stored in the shared field so other methods can cancel it.
        if (GloableParams.mAcitvity != null) {
            GloableParams.mAcitvity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int height = frame.height() / 3;
            PromptManager.toast = Toast.makeText(GloableParams.context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 1, height);
            View view = View.inflate(GloableParams.context, R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(R.id.toast_tv);
            tv.setText(text);
            toast.setView(view);
            toast.show();
        }
    }

    public static void showMyToast(int id, Context context) {
        // Cancels the previous shared toast first, so rapid calls replace one another instead of
        // queueing.
        if (PromptManager.toast != null) {
            PromptManager.toast.cancel();
        }
        Rect frame = new Rect();
        if (GloableParams.mAcitvity != null) {
            GloableParams.mAcitvity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int height = frame.height() / 3;
            PromptManager.toast = Toast.makeText(GloableParams.context, id, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, height);
            View view = View.inflate(GloableParams.context, R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(R.id.toast_tv);
            tv.setText(id);
            toast.setView(view);
            toast.show();
        }
    }

    public synchronized static void showPopWindow(View view, View anchor) {
        // The width is the anchor's plus 20 px; the popup takes focus, and the transparent
        // background drawable lets it close on outside touches.
        pop_select = new PopupWindow(view, anchor.getWidth() + 20, LayoutParams.WRAP_CONTENT, true);
        pop_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop_select.showAsDropDown(anchor, 0, 0);

    }

    public static void showPopToast(View view, View mRootView, Activity context) {
        // Dismisses any current popup first, then centres this one in mRootView's window and
        // lowers it by a third of the activity's visible height.
        if (pop_select != null && pop_select.isShowing()) {
            pop_select.dismiss();
        }
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.height() / 3;
        pop_select = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pop_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop_select.showAtLocation(mRootView, Gravity.CENTER, 1, height);
    }

    public synchronized static void showPopView(View view, View anchor) {
        // Like showPopWindow but sized to its content; the previous pop_select is overwritten
        // without being dismissed.
        pop_select = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pop_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop_select.showAsDropDown(anchor, 0, 0);
    }

    public synchronized static void closePopWindow() {
        if (pop_select != null && pop_select.isShowing()) {
            pop_select.dismiss();
        }
    }

    public static void showLoadingDialog(Context context, String text) {
        // Follows the same reuse rule as showTransParentDialog.
        if (loadTransDialog == null || !loadTransDialog.isShowing()) {
            loadTransDialog = new LoadTransDialog(context, R.style.transparentDialog);
            Window win = loadTransDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            loadTransDialog.setCanceledOnTouchOutside(false);
            loadTransDialog.show();
        }
    }

    /**
     * The toast duration is long, but the task below cancels it after about 1200 ms; the cancel
     * goes to whatever toast the shared field holds at that moment.
     */
    public synchronized static void showMyStylePop(int id) {
        if (PromptManager.toast != null) {
            PromptManager.toast.cancel();
        }
        Rect frame = new Rect();
        GloableParams.mAcitvity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.height() / 3;
        PromptManager.toast = Toast.makeText(GloableParams.context, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, height);
        // The view comes straight from the layout id, so any layout can serve as the toast body.
        View view = View.inflate(GloableParams.context, id, null);
        toast.setView(view);
        toast.show();
        new WiFiAsyncTask() {
            @Override
            protected void doInbackgroud() {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if (toast != null) {
                    toast.cancel();
                }
            }
        }.execute();

    }

    public synchronized static void showGetPointsDialog(Context context, int gravity, String title, String points) {
        View view = LayoutInflater.from(context).inflate(R.layout.enjoy_wifi_share_success, null);
        // Shown through showDisMissDialog, so if that dialog is already up, this view is filled in
        // but not displayed.
        PromptManager.showDisMissDialog(context, view, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_get_points_title);
        TextView pointsView = (TextView) view.findViewById(R.id.tv_points_num);
        titleView.setText(title);
        // For example, points "5" displays "Points  5" with two spaces.
        pointsView.setText("Points  " + points);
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
                // Runs after the 2000 ms sleep and closes the auto-hide dialog, whatever view it
                // holds.
                PromptManager.closeAutoHideDialog();
            }
        }.execute();

    }
}
