// Stand-in for the ad SDK's banner: a plain text banner showing the first ad's title, loaded
// through AdManager and reloaded every refresh interval while it is attached to a window.
package com.bridetia.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.bridetia.android.common.AdManager;
import com.bridetia.android.common.AdResponse;
import com.bridetia.android.common.OnAdReceiveListener;

import java.util.List;

public class AdBannerView extends TextView {

    private static final String TAG = AdBannerView.class.getSimpleName();

    private final AdManager mAdManager;
    private final long mRefreshInterval;
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mAdManager.loadAd();
        }
    };

    public AdBannerView(Context context, AdManager adManager, long refreshInterval) {
        super(context);
        mAdManager = adManager;
        mRefreshInterval = refreshInterval;
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mAdManager.setAdReceiveListener(new OnAdReceiveListener() {
            @Override
            public void onAdReceive(List<AdResponse> mAdResponses) {
                setText(mAdResponses.get(0).getTitle());
                postDelayed(mRefresh, mRefreshInterval);
            }

            @Override
            public void onAdFail(String reason) {
                Log.d(TAG, "no banner ad: " + reason);
                postDelayed(mRefresh, mRefreshInterval);
            }
        });
        mAdManager.loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mRefresh);
    }
}
