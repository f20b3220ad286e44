/*
 * Tests sending feedback from the main screen's menu. The submit label looks pressed until both
 * the contact and the content fields hold text. A contact that is not an email address gets an
 * error toast and the screen stays open. A valid one sends exactly one POST to the user feedback
 * API, with both fields lower-cased and the device id from PhoneStateUtil. A thanks toast follows
 * and the screen finishes.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.clickOpens;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Feedback from the main screen's menu (FeedbackActivity, FEEDBACK). */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		MineScreens.setUp();
		// The app may not read the IMEI on this Android version.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With READ_PHONE_STATE denied, the expected imei must come from the same PhoneStateUtil
		// call the app makes (see the last assertion).
		shadowOf(phone).setReadPhoneStatePermission(false);
	}

	@After
	public void tearDown() {
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void feedbackIsCheckedSentAndThanked() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = MineScreens.startMain();
		// clickOpens clicks the menu row and returns the intent it started; the feedback screen is
		// then built from it.
		Intent open = clickOpens(MineScreens.openMenu(main).findViewById(R.id.ll_menu_feedback));
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		TextView submit = (TextView) feedback.findViewById(R.id.tv_right_text);
		EditText contact = (EditText) feedback.findViewById(R.id.user_contact_feedback);
		EditText content = (EditText) feedback.findViewById(R.id.et_feedback_content);

		// Submit looks enabled (white, not pressed) only while both fields hold text.
		contact.setText("not-an-email");
		// Only one field holds text, so submit still looks pressed (disabled).
		assertTrue(submit.isPressed());
		content.setText("The Map Needs More Hotspots");
		assertFalse(submit.isPressed());
		assertEquals(app.getColor(R.color.enjoy_color_white), submit.getCurrentTextColor());

		int logged = StubServer.LOG.size();
		submit.performClick();
		// The email check runs before any request, so the error toast is already showing right
		// after the click.
		assertEquals(app.getString(R.string.email_is_error), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		contact.setText("Reader@Mail.id");
		submit.performClick();
		// The thanks toast only comes after the server's answer, hence the wait.
		idleUntil("the thanks", () -> app.getString(R.string.feedbackok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.isFinishing());
		List<String> lines = new ArrayList<String>(StubServer.LOG);
		// Keeps only the requests made by this submission.
		lines = lines.subList(logged, lines.size());
		String sent = null;
		for (String line : lines) {
			if (line.startsWith("POST api.example/v1/user/feedback")) {
				// A second matching line fails here, because `sent` is already set.
				assertEquals("one feedback sent", null, sent);
				sent = line;
			}
		}
		// Sent lower-cased, with the device id the app can read.
		assertTrue(sent, sent.contains("contact=reader@mail.id") && sent.contains("content=the map needs more hotspots")
				&& sent.contains("imei=" + PhoneStateUtil.getIMEI_OR_MAC(app)));
	}
}
