/*
 * Shows the no-network dialog on a bare activity, clicks its positive button and checks that a
 * wireless-settings intent was started. The package manager is given one settings activity for
 * ACTION_WIRELESS_SETTINGS. checkActivities(true) is turned on, so starting an intent that no
 * activity resolves throws instead of being recorded silently.
 */
package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.jalvivio.enjoywifi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class PromptManagerTest {

	/** A settings app without the wireless screen's class: the button opens its wireless settings all the same. */
	@Test
	public void theNoNetworkDialogOpensTheWirelessSettings() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "com.android.settings.Settings$WirelessSettingsActivity";
		// Registered for the bare action only, so the test passes only if the intent the button
		// starts resolves through that action.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);

		PromptManager.showNoNetWork(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
