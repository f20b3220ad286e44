/*
 * Builds a two-row language picker for a dialog with the fixed choices "English" and "Indonesia",
 * written into the views whose ids are tv_china and tv_india. getLoginRl inflates the layout, sets
 * the labels, makes this object the click listener of both rows and checks the row that exactly
 * matches the initial value. It must run before any click, because onClick uses the image views it
 * looks up. A click checks the tapped row, clears the other, and posts a SELECT_LANGUAGE HContext
 * tagged with UserInfoEidtActivity.TAG on Controller.eventBus carrying the chosen string.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.UserInfoEidtActivity;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

/**
 * Dialog - 选择语言 - View
 */
public class SelectLanguageView implements View.OnClickListener {

    private Context context;
    LinearLayout view;
    private ImageView iv_china, iv_india;

    /**
     * Static, so each call to getLoginRl on any instance replaces it with that call's label view.
     */
    public static TextView tv_english;
    TextView tv_india;

    /**
     * Set only by onClick, right before the event is posted.
     */
    private String language;
    private final String values;

    public SelectLanguageView(Context context, String values) {
        this.context = context;
        this.values = values;
    }

    @SuppressLint("InflateParams")
    public LinearLayout getLoginRl(LayoutInflater inflater) {
        view = (LinearLayout) inflater.inflate(R.layout.select_language, null);
        // The view with id tv_china carries the "English" label and the tv_india one carries
        // "Indonesia".
        tv_english = (TextView) view.findViewById(R.id.tv_china);
        tv_english.setText("English");
        tv_india = (TextView) view.findViewById(R.id.tv_india);
        tv_india.setText("Indonesia");

        iv_china = (ImageView) view.findViewById(R.id.iv_china);
        iv_india = (ImageView) view.findViewById(R.id.iv_india);
        RelativeLayout rl_china = (RelativeLayout) view.findViewById(R.id.rl_country_china);
        RelativeLayout rl_india = (RelativeLayout) view.findViewById(R.id.rl_country_india);
        rl_china.setOnClickListener(this);
        rl_india.setOnClickListener(this);

        // The null check is required because a switch on a null String throws
        // NullPointerException; any value other than the two exact labels leaves both rows
        // unchecked.
        if (values != null && values.length() > 0) {
            switch (values) {
                case "English":
                    iv_china.setBackgroundResource(R.drawable.sex_checked);
                    break;
                case "Indonesia":
                    iv_india.setBackgroundResource(R.drawable.sex_checked);
                    break;
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_country_china:
                iv_china.setBackgroundResource(R.drawable.sex_checked);
                // Resource id 0 removes the other row's mark, so at most one row shows as checked
                // after a click.
                iv_india.setBackgroundResource(0);
                language = "English";
                selectLanguage();
                break;
            case R.id.rl_country_india:
                iv_india.setBackgroundResource(R.drawable.sex_checked);
                iv_china.setBackgroundResource(0);
                language = "Indonesia";
                selectLanguage();
                break;
            default:
                break;
        }
    }

    /**
     * 选择语言
     */
    private void selectLanguage() {
        HContext hContext = new HContext(context, ReqEnum.SELECT_LANGUAGE, UserInfoEidtActivity.TAG);
        // The posted value is the same literal used for the label, so it can be matched against
        // the initial value on the next opening.
        hContext.params.put("language", language);
        Controller.eventBus.post(hContext);
    }

}
