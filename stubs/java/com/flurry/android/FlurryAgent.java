// Stand-in for the Flurry analytics SDK: the calls the app makes only write to android.util.Log;
// nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + context.getPackageName() + " key=" + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    private static void log(String msg) {
        // When off, every call here does nothing at all; Flurry's own flag only mutes its logging,
        // and it still uploads sessions and events.
        if (sLogEnabled) {
            Log.i(TAG, msg);
        }
    }
}
