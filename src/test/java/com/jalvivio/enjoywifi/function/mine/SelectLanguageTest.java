/*
 * Checks the drawer's language row. It opens UserInfoEidtActivity with the current language as
 * "value". Picking a row stores the language in SpUtil, changes the resources' locale and finishes
 * both the language screen and the main screen. A new main screen then shows texts in the new
 * language and sends requests tagged with it. Each restarted MainActivity is built from the intent
 * the finished one started; tearDown settles requests and fails on any event handler exception.
 */
package com.jalvivio.enjoywifi.function.mine;

import static com.jalvivio.enjoywifi.function.mine.MineScreens.busErrors;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.clickOpens;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.idleUntil;
import static com.jalvivio.enjoywifi.function.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Choosing the app's language from the drawer (SelectLanguageView in UserInfoEidtActivity). */
@RunWith(AppTestRunner.class)
public class SelectLanguageTest {

	@Before
	public void setUp() {
		MineScreens.setUp();
	}

	@After
	public void tearDown() {
		// The main screen's requests would run on into the next test.
		Account.settle();
		// Checked after settle, so handler failures caused by late answers also fail the test.
		assertTrue("handler failures: " + busErrors, busErrors.isEmpty());
	}

	@Test
	public void choosingIndonesianSwitchesTheAppAndItsRequests() {
		MainActivity main = MineScreens.startMain();
		MineScreens.openDrawer(main);
		Intent open = clickOpens(main.findViewById(R.id.rl_check_language));
		// "English" is the language MineScreens.setUp leaves in GloableParams.
		assertEquals("English", open.getStringExtra("value"));
		UserInfoEidtActivity languages = Robolectric.buildActivity(UserInfoEidtActivity.class, open).setup().get();
		// The log size before the choice marks where the wait below starts looking, so only
		// requests from after the switch count.
		int logged = StubServer.LOG.size();

		// Per the assertions, this row selects Indonesia, stored as "Indonesia" with locale in_ID.
		languages.findViewById(R.id.rl_country_india).performClick();
		assertTrue(languages.isFinishing());
		assertEquals("Indonesia", SpUtil.getSp().getString("language", ""));
		assertEquals(new Locale("in", "ID"), languages.getResources().getConfiguration().locale);
		// The old main screen's drawer shows the new label before it finishes.
		assertEquals("Indonesia", text(main.findViewById(R.id.ll_setting_frag), R.id.tv_check_language));

		// The main screen starts again in the new language.
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity again = MineScreens.startMain(restart);
		assertEquals(new Locale("in", "ID"), again.getResources().getConfiguration().locale);
		View drawer = again.findViewById(R.id.ll_setting_frag);
		assertEquals("Indonesia", text(drawer, R.id.tv_check_language));
		// Waits for a version-config request carrying language=in_ID among the lines logged after
		// the choice; LOG is copied first and then read from that snapshot.
		idleUntil("a request in Indonesian", () -> {
			List<String> lines = new ArrayList<String>(StubServer.LOG);
			for (String line : lines.subList(logged, lines.size())) {
				if (line.startsWith("GET api.example/v1/config/version") && line.contains("language=in_ID")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void theDrawerAndTheMainScreenShowTheChosenLanguage() {
		// Goes to Indonesian, then back to English by the other row, checking the texts each time.
		MainActivity main = choose(MineScreens.startMain(), R.id.rl_country_india);
		// Both texts must be on screen: "Bahasa" from the drawer and the start of the free Wi-Fi
		// list header, whose count follows the parenthesis.
		idleUntil("the Indonesian drawer and list", () -> shows(main, "Bahasa") && shows(main, "Wi-Fi gratis ("));
		MainActivity english = choose(main, R.id.rl_country_china);
		idleUntil("the English drawer and list", () -> shows(english, "Language") && shows(english, "Free Wi-Fi ("));
	}

	/** Picks a row of the drawer's language screen; returns the main screen that starts again. */
	private static MainActivity choose(MainActivity main, int row) {
		// The language row is reached only through the open drawer; the new screen's drawer is
		// opened again so its texts can be found.
		MineScreens.openDrawer(main);
		Intent open = clickOpens(main.findViewById(R.id.rl_check_language));
		Robolectric.buildActivity(UserInfoEidtActivity.class, open).setup().get().findViewById(row).performClick();
		MainActivity again = MineScreens.startMain(shadowOf(main).getNextStartedActivity());
		MineScreens.openDrawer(again);
		return again;
	}

	private static boolean shows(MainActivity main, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
		// prefix like "Free Wi-Fi (" is enough.
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
