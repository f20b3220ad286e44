// Stand-in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver):
// declared in the app's manifest for GCM's REGISTRATION and RECEIVE broadcasts, it hands each to
// the app's service, found by the library's conventional name: the app package's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
