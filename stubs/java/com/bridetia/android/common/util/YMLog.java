// Stand-in for the ad SDK's logger: writes to android.util.Log.
package com.bridetia.android.common.util;

import android.util.Log;

public class YMLog {

    private static final String TAG = "AdSdk";

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }
}
