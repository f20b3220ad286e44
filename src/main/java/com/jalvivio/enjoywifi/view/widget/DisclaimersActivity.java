/*
 * Shows one of two static text screens, chosen by the integer "type" intent extra: 0 shows the
 * agreement text and 1 shows the problem text, each with its own title. onCreate reads the extra
 * before initView so the switch sees it. The back control finishes the activity, and
 * onResume/onPause report app activation and deactivation to the Facebook app events logger.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.Util;
import com.facebook.appevents.AppEventsLogger;

public class DisclaimersActivity extends Activity{
    private RelativeLayout rl_title;
    private final static int  DISCLAIMER = 0;
    private final static int PROBLEM = 1;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy_wifi_disclaimers);
        // A missing extra falls back to DISCLAIMER, so a plain launch shows the agreement.
        type = getIntent().getIntExtra("type",DISCLAIMER);
        initView();
    }
    private void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.tv_title_name);
        TextView tvDisclaimer = (TextView)findViewById(R.id.tv_disclaimer);
        LinearLayout mBack = (LinearLayout) findViewById(R.id.iv_back_view);
        TextView tvProblem = (TextView) findViewById(R.id.tv_problem);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        // Tints the status bar area behind the title bar; getDimension returns the height in
        // pixels as a float, which is cast to int here.
        Util.setStatusBarColor(this,rl_title,2,(int)
                getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any type other than 0 or 1 matches neither case, leaving the title and both text views
        // as the layout declares them.
        switch (type){
            case DISCLAIMER:
                tvTitle.setText(getResources().getString(R.string.about_agreement));
                tvDisclaimer.setVisibility(View.VISIBLE);
                tvProblem.setVisibility(View.GONE);
                break;
            case PROBLEM:
                tvTitle.setText(R.string.text_settings_problem);
                tvDisclaimer.setVisibility(View.GONE);
                tvProblem.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
