/*
 * Walks the about screen, opened from the main screen's drawer, and the FAQ, opened from the main
 * menu; each screen is built from the intent its click starts. MineScreens prepares the app and
 * records failures thrown by event-bus handlers in busErrors. Teardown fails the test if any were
 * recorded, so a handler that throws is caught even when every assertion passes. The about screen
 * shows the version, reopens the guide with a flag under which "Try now" only closes it, opens the
 * agreement, and copies the support email to the clipboard with a toast. DisclaimersActivity
 * serves both the agreement and the FAQ, showing one text view and hiding the other.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.clickOpens;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.GuideActivity;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.view.widget.DisclaimersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about screen (from the drawer) and the FAQ (from the main menu). */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

	private Application app;

	@Before
	public void setUp() {
		// MineScreens.setUp runs before the application is read, so this test works on the
		// application it prepared.
		MineScreens.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Fails the test for handler errors that the assertions above would not see.
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void aboutShowsTheVersionOpensItsPagesAndCopiesTheEmail() {
		MainActivity main = MineScreens.startMain();
		MineScreens.openDrawer(main);
		// clickOpens returns the intent the click started, or null when the click started nothing.
		Intent open = clickOpens(main.findViewById(R.id.rl_mine_about_wifi));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// The version is read through the decor view, which covers the whole window.
		assertEquals("3.0.8", text(about.getWindow().getDecorView(), R.id.tv_version));

		// The guide pages, shown again: "Try now" only closes them.
		Intent guideIntent = clickOpens(about.findViewById(R.id.rl_guide));
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		// The "guide" extra marks this as a repeat visit rather than a first launch.
		assertTrue(guideIntent.getBooleanExtra("guide", false));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// No screen is started: the guide only finishes itself.
		assertNull(clickOpens(guide.findViewById(R.id.bt_try_now)));
		assertTrue(guide.isFinishing());

		// The agreement and the FAQ share one activity class; the visible text view tells which
		// one is showing.
		DisclaimersActivity disclaimers = start(DisclaimersActivity.class, clickOpens(about.findViewById(R.id.rl_agreement)));
		assertEquals(app.getString(R.string.about_agreement), text(disclaimers.getWindow().getDecorView(), R.id.tv_title_name));
		assertEquals(View.VISIBLE, disclaimers.findViewById(R.id.tv_disclaimer).getVisibility());
		assertEquals(View.GONE, disclaimers.findViewById(R.id.tv_problem).getVisibility());

		about.findViewById(R.id.rl_email).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item must match the email string resource exactly.
		assertEquals(app.getString(R.string.enjoy_wifi_email), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_email_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faqFromTheMainMenu() {
		MainActivity main = MineScreens.startMain();
		// openMenu returns the popup menu's view, and the help entry is clicked inside it.
		Intent open = clickOpens(MineScreens.openMenu(main).findViewById(R.id.ll_menu_help));
		DisclaimersActivity faq = start(DisclaimersActivity.class, open);
		assertEquals(app.getString(R.string.text_settings_problem), text(faq.getWindow().getDecorView(), R.id.tv_title_name));
		assertEquals(View.VISIBLE, faq.findViewById(R.id.tv_problem).getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.tv_disclaimer).getVisibility());
	}

	/**
	 * Checks the intent's target first, so a wrong screen fails on the class name instead of
	 * building the wrong activity.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
