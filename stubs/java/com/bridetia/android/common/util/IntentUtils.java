// Stand-in for the ad SDK's URL helpers used while resolving click links.
package com.bridetia.android.common.util;

import android.net.Uri;

public class IntentUtils {

    /** A market: link or a web link into the Play store. */
    public static boolean isAppStoreUrl(String url) {
        Uri uri = Uri.parse(url);
        return "market".equalsIgnoreCase(uri.getScheme())
                || "play.google.com".equalsIgnoreCase(uri.getHost())
                || "market.android.com".equalsIgnoreCase(uri.getHost());
    }

    public static boolean isHttpUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
