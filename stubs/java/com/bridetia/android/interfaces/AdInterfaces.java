// Stand-in for the ad SDK's entry point: keeps the app and slot id and builds the ad views, each
// loading its ads through an AdManager for those ids.
package com.bridetia.android.interfaces;

import android.app.Activity;
import android.content.Context;

import com.bridetia.android.banner.AdBannerView;
import com.bridetia.android.common.AdManager;
import com.bridetia.android.shuffle.AdShuffle;
import com.bridetia.android.shuffle.AdShuffleView;

public class AdInterfaces {

    private static String sAppId;
    private static String sSlotId;

    public static void setAppInfo(String appId, String slotId) {
        sAppId = appId;
        sSlotId = slotId;
    }

    /** A banner showing the first ad's title, reloaded every refreshInterval ms. */
    public static AdBannerView getAdBannerView(Context context, long refreshInterval) {
        AdManager adManager = newAdManager(context);
        adManager.setAdNum(1);
        return new AdBannerView(context, adManager, refreshInterval);
    }

    public static AdShuffleView getAdShuffleView(Context context, int drawableRes) {
        return new AdShuffleView(context, drawableRes);
    }

    public static AdShuffle getAdShffle(Activity activity) {
        return new AdShuffle(activity, newAdManager(activity));
    }

    private static AdManager newAdManager(Context context) {
        AdManager adManager = new AdManager(context);
        adManager.setAppId(sAppId);
        adManager.setSlotId(sSlotId);
        return adManager;
    }
}
