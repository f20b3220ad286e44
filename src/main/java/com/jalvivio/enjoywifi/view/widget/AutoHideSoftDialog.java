/*
 * An AlertDialog that shows a caller-supplied content view and hides the soft keyboard for a given
 * EditText whenever it is dismissed. The three-argument constructor stores the view, field and
 * context that onCreate and dismiss later read.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalvivio.enjoywifi.util.Logger;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;

public class AutoHideSoftDialog extends AlertDialog {
    private Context context;
    private View view;
    private EditText et;
    public AutoHideSoftDialog(Context context, View view, EditText et) {
        super(context);
        this.view = view;
        this.et = et;
        this.context = context;
    }
    public AutoHideSoftDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is only set by the three-argument constructor; the one-argument
        // constructor leaves it unset.
        setContentView(view);
    }

    @Override
    public void dismiss() {
        Logger.i("","调用了");
        if(et != null){
            // The keyboard is hidden before the dialog's window goes away. With the one-argument
            // constructor et stays null, so this step is skipped.
            PhoneStateUtil.hideSoftKeyBroad(context, et);
        }
        super.dismiss();
    }
}
