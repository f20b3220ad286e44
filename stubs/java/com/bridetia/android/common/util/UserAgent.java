// Stand-in for the ad SDK's user-agent helper: the device's default WebView user agent, so that
// tracking links see the same agent a browser click would send.
package com.bridetia.android.common.util;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgent {

    public static String getCurrentUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
