package com.jalvivio.enjoywifi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.Logger;

/**
 * Receives what GCM delivers. The registration id is kept in GloableParams.gcmToken and uploaded.
 * A push message is shown as a notification that opens MainActivity with its "code" and "isgcm";
 * the message's data: "code" (what MainActivity.onResume opens), "title", "subtitle" and, for
 * code 0, the page "url", kept in GloableParams.pushUrl.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger.i(TAG, "regId:" + registrationId);
		GloableParams.gcmToken = registrationId;
		MainActivity.doUploadGcmToken();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		int code = Integer.parseInt(intent.getStringExtra("code"));
		if (code == 0) {
			GloableParams.pushUrl = intent.getStringExtra("url");
		}
		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.putExtra("code", code);
		mIntent.putExtra("isgcm", true);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each message gets its own notification and intent.
		int id = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.push_icon);
		mBuilder.setContentTitle(intent.getStringExtra("title"));
		mBuilder.setContentText(intent.getStringExtra("subtitle"));
		mBuilder.setTicker(intent.getStringExtra("title"));
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, mBuilder.build());
	}
}
