/*
 * Shows one banner ad: after the app and slot identifiers are set, the ad SDK builds an
 * AdBannerView, which is added to the layout's banner container, with 5000 passed as its long
 * argument.
 */
package com.jalvivio.enjoywifi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bridetia.android.banner.AdBannerView;
import com.bridetia.android.interfaces.AdInterfaces;

public class BridetiaSimpleBanner extends Activity {

    private FrameLayout adView;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_banner);
        mContext = this;
        adView = (FrameLayout) findViewById(R.id.banner_adview);
        // The identifiers are set before the banner view is requested.
        AdInterfaces.setAppInfo("YOUR_APP_ID", "YOUR_SLOT_ID");

        AdBannerView adBannerView = AdInterfaces.getAdBannerView(mContext, 5l * 1000);
        adView.addView(adBannerView);
    }
}
