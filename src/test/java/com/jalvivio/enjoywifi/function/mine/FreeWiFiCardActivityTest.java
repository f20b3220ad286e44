/*
 * Checks `FreeWiFiCardActivity`'s grid of Wi-Fi cards against the local `CardInfoDaoImpl` table.
 * Cards fetched for a logged-in account are stored there. Stored cards still show when offline or
 * when the server refuses the token, and an account with no cards gets the points-mall button.
 * `setUp` gives each test its own device id through `Mine.setUp` and empties the card table, so
 * each test sees only the cards it inserts or fetches. A card's label follows its status and
 * seconds left: 18 shows "New", 15 with time left shows a "Remaining" countdown, and 15 with none
 * shows "Expired". The countdown is moved by advancing the main looper with `idle` and `idleFor`.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.impl.CardInfoDaoImpl;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class FreeWiFiCardActivityTest {

	/**
	 * The device id from `Mine.setUp`; only the no-cards test registers a number on it.
	 */
	private String imei;
	private CardInfoDaoImpl cards;

	@Before
	public void setUp() {
		imei = Mine.setUp();
		cards = new CardInfoDaoImpl();
		// Emptied so that `findAllCard` sees only this test's cards.
		cards.deleteAll();
	}

	@Test
	public void userCardsWithTheirStatesAreKeptInTheLocalDatabase() {
		Mine.login("6281234567890", "123456");
		FreeWiFiCardActivity activity = Robolectric.buildActivity(FreeWiFiCardActivity.class).setup().get();
		// `findAllCard` gives null while the table is empty (the no-cards test asserts this), so
		// the wait ends once the fetched cards are stored.
		Mine.idleUntil("cards", () -> cards.findAllCard() != null);
		List<WiFiCardInfo> kept = cards.findAllCard();
		List<Long> ids = new ArrayList<>();
		for (WiFiCardInfo card : kept) {
			ids.add(card.getId());
		}
		// The account's three cards, stored in id order.
		assertEquals(Arrays.asList(501L, 502L, 503L), ids);

		GridView grid = (GridView) activity.findViewById(R.id.gv_wifi_card);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// With cards to show, the mall button stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.bt_points_mall).getVisibility());
		assertEquals("wifi.id 2 hours", text(grid, 0, R.id.tv_operator_name));
		assertEquals("2 hours", text(grid, 0, R.id.tv_how_long_time));
		for (int i = 0; i < 3; i++) {
			// 501 and 502 are new in the seed and 503 used up, unless another test has used one.
			int status = kept.get(i).getStatus();
			String state = text(grid, i, R.id.tv_remaining_time);
			// Status 18 must read "New", 15 must start with "Remaining", and anything else must
			// read "Expired"; the message shows both status and label when it fails.
			assertTrue(status + " " + state, status == 18 ? state.equals("New")
					: status == 15 ? state.startsWith("Remaining") : state.equals("Expired"));
		}
		// Position 2 is card 503, which the comment above says is used up in the seed.
		assertEquals("Expired", text(grid, 2, R.id.tv_remaining_time));
	}

	@Test
	public void offlineTheKeptCardsShowWithAnInUseCountdown() {
		// Card 601 is new, 602 is in use with 5400 s (90 minutes) left, and 603 is in use with
		// none left. There is no login, so the grid can only come from the table.
		cards.insertList(Arrays.asList(card(601, 18, 0), card(602, 15, 5400), card(603, 15, 0)));
		FreeWiFiCardActivity activity = Robolectric.buildActivity(FreeWiFiCardActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_wifi_card);
		// Runs the posted work that fills the grid.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New", text(grid, 0, R.id.tv_remaining_time));
		assertEquals("Expired", text(grid, 2, R.id.tv_remaining_time));
		// 90 minutes from when it was kept (the clock has moved on a little since).
		int left = secondsLeft(text(grid, 1, R.id.tv_remaining_time));
		// The label must lie in 5341..5400, because up to a minute of real time may pass between
		// storing the card and reading it.
		assertTrue("" + left, left > 5400 - 60 && left <= 5400);

		// Advancing the looper 61 s must take exactly 61 s off the label, e.g. 5398 becomes 5337,
		// so the countdown follows the looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(left - 61, secondsLeft(text(grid, 1, R.id.tv_remaining_time)));
	}

	/** A row reused for another card counts down that card alone; a card of more than a day shows its hours. */
	@Test
	public void aReusedRowCountsDownItsOwnCard() {
		// Card 611 has 3 s left and card 612 has 90000 s, which is 25 hours.
		cards.insertList(Arrays.asList(card(611, 15, 3), card(612, 15, 90000)));
		FreeWiFiCardActivity activity = Robolectric.buildActivity(FreeWiFiCardActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_wifi_card);
		shadowOf(Looper.getMainLooper()).idle();
		// The row built for position 0 (card 611) is passed back as the convert view for position
		// 1 (card 612).
		View row = grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(1, row, grid);

		// After 5 s, card 611 would have run out, so the row must now be counting card 612 alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TextView left = (TextView) row.findViewById(R.id.tv_remaining_time);
		int seconds = secondsLeft(left.getText().toString());
		// For example "Remaining：24:59:55" parses to 89995, and hours above 24 stay in the hour
		// field; the range excludes anything left over from the 3 s card.
		assertTrue("" + seconds, seconds > 90000 - 10 && seconds < 90000);
		// The countdown label must also carry the `red_auth_text` colour.
		assertEquals(activity.getResources().getColor(R.color.red_auth_text), left.getCurrentTextColor());
	}

	@Test
	public void whenTheServerRefusesTheKeptCardsShow() {
		Mine.login("6281234567890", "123456");
		// The same account logs in on another phone: this one's token is refused from now on.
		Mine.post("user/login", "phone_number=6281234567890&password=e14fcd72fc01736928c70c08a0328de5&imei=other");
		cards.insertList(Arrays.asList(card(601, 18, 0)));
		FreeWiFiCardActivity activity = Robolectric.buildActivity(FreeWiFiCardActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_wifi_card);
		// The kept card, not the account's three.
		Mine.idleUntil("kept cards", () -> grid.getCount() == 1);
		assertEquals("New", text(grid, 0, R.id.tv_remaining_time));
		assertEquals(View.GONE, activity.findViewById(R.id.bt_points_mall).getVisibility());
	}

	/** "Remaining：01:29:58" → 5398. */
	private static int secondsLeft(String label) {
		// The pattern wants the full-width colon after "Remaining" and exactly two digits per
		// field, so a label with three-digit hours fails here.
		assertTrue(label, label.matches("Remaining：\\d\\d:\\d\\d:\\d\\d"));
		String[] hms = label.substring("Remaining：".length()).split(":");
		// "01:29:58" gives 1·3600 + 29·60 + 58 = 5398.
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	@Test
	public void withNoCardsThePointsMallButtonOpensTheMall() {
		// A number freshly registered on this device, so its account has no cards.
		Mine.login(Mine.registerOn(imei), "123456");
		FreeWiFiCardActivity activity = Robolectric.buildActivity(FreeWiFiCardActivity.class).setup().get();
		View mall = activity.findViewById(R.id.bt_points_mall);
		Mine.idleUntil("no cards", () -> mall.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_card).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.gv_wifi_card).getVisibility());
		// Nothing was stored, so `findAllCard` gives null rather than an empty list.
		assertNull(cards.findAllCard());

		mall.performClick();
		// The intent the shadow recorded as the next started activity.
		Intent intent = Mine.next(activity);
		assertEquals(WebViewContainer.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://wifipage.example/index.php/pointmall/index", intent.getStringExtra("notify_url"));
		// Opening the mall also finishes this screen.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Only id, status and seconds left vary; the account is "0812000" followed by the id, and the
	 * other fields are fixed.
	 */
	private static WiFiCardInfo card(long id, int status, long surplusSecond) {
		WiFiCardInfo card = new WiFiCardInfo();
		card.setId(id);
		card.setAccount("0812000" + id);
		card.setPassword("x");
		card.setPicUrl("http://api.example/img/card_2h.png");
		card.setTitleEn("wifi.id 2 hours");
		card.setTitleYn("wifi.id 2 jam");
		card.setDuration(2);
		card.setStatus(status);
		card.setSurplusSecond(surplusSecond);
		return card;
	}

	private static String text(GridView grid, int position, int id) {
		// Idling first draws any pending grid updates before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// `getChildAt` takes the position as the child index, so this relies on the grid showing
		// from position 0.
		return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
	}
}
