/*
 * Shows the app name and the installed version name, and offers four controls. The guide row opens
 * the guide screen, the agreement row opens the disclaimer screen, the email row copies the
 * support address to the clipboard, and the back control closes the screen. onCreate reads the
 * version first, then binds the views, then attaches the listeners, so the version text and the
 * click targets exist before they are used. Activation and deactivation are reported to the
 * Facebook event logger as the screen resumes and pauses.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.enjoywifi.GuideActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.DisclaimersActivity;
import com.facebook.appevents.AppEventsLogger;

public class AboutActivity extends FragmentActivity implements View.OnClickListener{
    private RelativeLayout _guide;
    private RelativeLayout _agreement;
    private LinearLayout _back;
    private RelativeLayout rl_title;
    private RelativeLayout rl_email;
    private TextView tv_title;
    /**
     * Version name of the installed package, filled by getVersion before initView writes it into
     * the version label.
     */
    private String version = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy_wifi_activity_about);
        getVersion();
        initView();
        setListener();
    }

    private void initView(){
        _guide = (RelativeLayout) findViewById(R.id.rl_guide);
       _agreement= (RelativeLayout) findViewById(R.id.rl_agreement);
        _back= (LinearLayout) findViewById(R.id.iv_back_view);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_email = (RelativeLayout) findViewById(R.id.rl_email);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText(R.string.app_names);
        // Colours the status bar area behind the title bar, passing the status bar height
        // dimension converted to pixels.
        Util.setStatusBarColor(this, rl_title, 2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        TextView _version = (TextView) findViewById(R.id.tv_version);
        _version.setText(""+version);
    }
    private void setListener(){
        _guide.setOnClickListener(this);
        _agreement.setOnClickListener(this);
        // The email row has its own listener instead of the shared onClick, so copying the address
        // never starts an activity.
        rl_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkUrl = getResources().getString(R.string.enjoy_wifi_email);
                ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(linkUrl);//赋值linkUrl到剪切板
                // The confirmation toast is shown through the main activity instance rather than
                // through this screen.
                PromptManager.showMyToast(R.string.copy_email_success, MainActivity.getmInstance());
            }
        });

        _back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onClick(View v) {
      	Intent intent = new Intent();
        switch (v.getId()){
            case   R.id.rl_guide:
             intent.setClass(this, GuideActivity.class);
             // GuideActivity reads these two boolean extras to decide how it was opened.
             intent.putExtra("is_tui_song",false);
             intent.putExtra("guide",true);
                break;
            case  R.id.rl_agreement:
                intent.setClass(this, DisclaimersActivity.class);
                intent.putExtra("type", 0 );
                break;
        }
        startActivity(intent);
    }
    private void getVersion(){
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo =null;
        try {
            // Flag value 0 asks for the basic package info, which already carries versionName.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert packInfo != null;
        version  = packInfo.versionName;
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
