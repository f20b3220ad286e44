// Stand-in for the GCM client library's base service (com.google.android.gcm.GCMBaseIntentService):
// the app's GCMIntentService extends it. GCMBroadcastReceiver starts it with the intents GCM
// delivers: a REGISTRATION intent (extra "registration_id") calls onRegistered, a RECEIVE intent
// (the message's data as string extras) calls onMessage, both on the IntentService's worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(getApplicationContext(), intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        }
    }
}
