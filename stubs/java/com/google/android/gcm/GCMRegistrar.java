// Stand-in for the GCM client library (com.google.android.gcm): there is no push service here, so
// register() makes a registration id for this install itself ("stub-" + a random UUID), keeps it
// in its own SharedPreferences file and delivers it as GCM does: a REGISTRATION
// broadcast to the app's package, which GCMBroadcastReceiver hands to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFS_NAME = "gcm_registrar_stub";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device can register with the stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The stand-in checks nothing (its receiver and the app's GCMIntentService are in the manifest). */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when this install is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(Context context, String... senderIds) {
        String regId = "stub-" + UUID.randomUUID();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        Log.i(TAG, "registered " + regId + " for senders " + Arrays.toString(senderIds));
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    /** The library's clean-up for the activity that registered; the stand-in holds nothing to free. */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
