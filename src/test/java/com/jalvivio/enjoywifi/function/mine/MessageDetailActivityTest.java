/*
 * Opens a message from the message list and checks what MessageDetailActivity shows, using
 * `MessageActivityTest`'s helpers. Tapping a row marks it read in the local table at once. The
 * detail screen is then built from the intent the list started. A server message shows its title,
 * time, text and a picture that loads later. The local welcome message 101 is marked read in its
 * own table and shows the first-use text. The screen must also leave `Controller.eventBus` once it
 * is destroyed.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class MessageDetailActivityTest {

	@Before
	public void setUp() {
		Mine.setUp();
	}

	@Test
	public void openingMarksReadAndShowsTitleTimeTextAndPicture() {
		ActivityController<MessageActivity> list = MessageActivityTest.start();
		ListView listView = MessageActivityTest.list(list.get());
		// Waits for row 2's brief to load before tapping.
		Mine.idleUntil("briefs", () -> MessageActivityTest.text(listView, 2, R.id.tv_message_content).length() > 0);

		MessageActivityTest.tap(listView, 2);
		// Row 2 is message 2, marked read as soon as it is tapped.
		assertEquals(1L, (long) new MessageDaoImpl().findById("2").get("is_click"));
		MessageDetailActivity detail = openDetail(list.get()).get();
		assertEquals("Free Wi-Fi cards in the points mall", text(detail, R.id.tv_message_title));
		// The expected time is formatted by `TimeUtil` itself, so it follows the app's own format.
		assertEquals(TimeUtil.getTime(1457395200000L), text(detail, R.id.tv_message_time));
		assertEquals("Exchange your points for wifi.id cards in the points mall.", text(detail, R.id.tv_message_content));
		ImageView picture = (ImageView) detail.findViewById(R.id.iv_message_image);
		// The picture loads after the screen is set up, so it is awaited.
		Mine.idleUntil("picture", () -> picture.getDrawable() != null);

		// Back in the list, the row shows as read.
		list.pause().resume();
		assertEquals(R.drawable.iv_message_pressed, MessageActivityTest.icon(listView, 2));
	}

	@Test
	public void localWelcomeMessageIsMarkedReadInItsOwnTable() {
		ActivityController<MessageActivity> list = MessageActivityTest.start();
		// Position 4 is the local welcome message 101.
		MessageActivityTest.tap(MessageActivityTest.list(list.get()), 4);
		assertEquals(1, MessageInfoManager.findMessDetailByid(101).getIs_click());
		ActivityController<MessageDetailActivity> controller = openDetail(list.get());
		MessageDetailActivity detail = controller.get();
		assertEquals(detail.getString(R.string.message_first_use), text(detail, R.id.tv_message_content));

		// Closed with its back button, the screen leaves the event bus.
		detail.findViewById(R.id.iv_back_view).performClick();
		assertTrue(detail.isFinishing());
		// The bus check needs the full destroy sequence, not just `finish`.
		controller.pause().stop().destroy();
		assertFalse(Controller.eventBus.isRegistered(detail));
	}

	private static ActivityController<MessageDetailActivity> openDetail(MessageActivity from) {
		// The intent the list started; it must target the detail screen.
		Intent intent = Mine.next(from);
		assertNotNull(intent);
		assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
	}

	private static String text(MessageDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
