// Stand-in for the AppsFlyer attribution SDK (its old static API): it keeps the dev key and logs
// each tracking call to android.util.Log; nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static String sDevKey;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String devKey) {
        sDevKey = devKey;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "launch of " + context.getPackageName() + " tracked, key=" + sDevKey);
    }
}
