/*
 * Tests the invite-friends chooser on the check result screen: every channel sends the same text,
 * which ends with a short link from the stub shortener. setUp opens the main screen joined to
 * CafeShared and then the result activity. invite() opens the chooser, waits until the stub
 * server's log shows a shorten request, taps one row and returns the activity it started. The test
 * covers WhatsApp, SMS, the system chooser, Facebook through its SDK activity and reply, and
 * copying to the clipboard.
 */
package com.jalvivio.enjoywifi.function.link;

import static com.jalvivio.enjoywifi.function.link.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.NativeProtocol;
import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ShareToFriendsTest {

	private CheckWifiFinishActivity result;

	@Before
	public void setUp() {
		Device.setUp();
		resetAppState();
		joined("CafeShared", "00:11:22:33:44:01", -50);
		MainActivity main = openMain().get();
		// An explicit intent to the result screen; setup() runs its lifecycle through resume.
		result = Robolectric.buildActivity(CheckWifiFinishActivity.class, new Intent(main, CheckWifiFinishActivity.class))
				.setup().get();
	}

	/** Opens the invite chooser from the result screen and taps the channel's row. */
	private Intent invite(int row) {
		result.findViewById(R.id.fl_invite_friends).performClick();
		// The chooser's rows are tapped only after the shorten request has reached the stub
		// server.
		idleUntil(() -> StubServer.LOG.stream().anyMatch(l -> l.startsWith("GET short.example/shorten")));
		// Gives the shortener's reply time to come back before a row is tapped.
		idle(300);
		// The chooser is the dialog shown last.
		dialog().findViewById(row).performClick();
		idle(100);
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void inviteFriendsSendsTheShortDownloadLinkThroughEachChannel() throws Exception {
		Intent whatsapp = invite(R.id.ll_share_whatsapp);
		assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
		assertEquals("com.whatsapp", whatsapp.getPackage());
		String text = whatsapp.getStringExtra(Intent.EXTRA_TEXT);
		// Takes the text from the shortener's prefix to its end, so it assumes the link closes the
		// text.
		String link = text.substring(text.indexOf("http://short.example/s/"));
		// The shortener leads to the download page.
		HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
		// Without following redirects, the 302 and its Location header stay readable.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		assertEquals("http://app.example/dl", conn.getHeaderField("Location"));

		Intent sms = invite(R.id.ll_share_message);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// SMS carries the whole text in the sms_body extra, not in EXTRA_TEXT.
		assertEquals(text, sms.getStringExtra("sms_body"));

		Intent more = invite(R.id.ll_share_more);
		assertEquals(Intent.ACTION_CHOOSER, more.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT.
		assertEquals(text, ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Installed apps hold INTERNET (a normal permission) from the start.
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		// Facebook's share dialog, through the Facebook SDK's own activity.
		Intent facebook = invite(R.id.ll_share_facebook);
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		// The SDK hands over the share link inside the params bundle of its method arguments.
		assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
		// The Facebook app answers: posted.
		Bundle posted = new Bundle();
		posted.putString("postId", "10_20");
		// Builds the reply the Facebook app would return, with a postId, and delivers it to the
		// result screen as an activity result.
		shadowOf(result).receiveResult(facebook, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(facebook, posted, null));
		idle(100);
		assertEquals(result.getString(R.string.share_success_toast), ShadowToast.getTextOfLatestToast());

		// Copying starts no activity, so the returned intent is not used.
		invite(R.id.ll_share_copy);
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(result.getString(R.string.share_link_copied), ShadowToast.getTextOfLatestToast());
	}
}
