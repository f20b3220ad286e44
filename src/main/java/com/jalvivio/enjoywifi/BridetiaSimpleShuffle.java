/*
 * Shows a shuffle ad: the identifiers are set, the SDK's shuffle view is added to the container
 * with the shuffle drawable, and each tap on the container asks the AdShuffle object to load ads.
 */
package com.jalvivio.enjoywifi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bridetia.android.interfaces.AdInterfaces;
import com.bridetia.android.shuffle.AdShuffle;
import com.bridetia.android.shuffle.AdShuffleView;

public class BridetiaSimpleShuffle extends Activity {

    private FrameLayout adView;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_shuffle);
        mContext = this;
        adView = (FrameLayout) findViewById(R.id.shuffle_adview);
        AdInterfaces.setAppInfo("YOUR_APP_ID", "YOUR_SLOT_ID");

        AdShuffleView adShuffleView = AdInterfaces.getAdShuffleView(mContext, R.drawable.shuffle);
        adView.addView(adShuffleView);
        // The AdShuffle is obtained once and captured as final, so every click reuses the same
        // object.
        final AdShuffle adShuffle = AdInterfaces.getAdShffle(BridetiaSimpleShuffle.this);
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adShuffle.loadAds();
            }
        });
    }
}
