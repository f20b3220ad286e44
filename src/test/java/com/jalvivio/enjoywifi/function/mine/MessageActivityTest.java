/*
 * Tests the message center: the server's messages plus a local welcome entry (id 101), read state
 * kept in the local `MessageDao` table, paging on scroll, pull-to-refresh for newer messages,
 * deletion in edit mode, and the main screen's red dot. Each test gets its own device id from
 * `Mine.setUp`, so messages left by `registerOn` for it are this test's only. Messages 1 to 3 are
 * shared seed data. State is read from the static `MessageActivity.listMessage`, and rows are
 * found through the ListView, where position 0 is the refresh row, so list index i sits at
 * position i + 1. The package-level helpers are also used by `MessageDetailActivityTest`.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.MainActivity;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.Posted;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.view.widget.MessageItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.SubscriberExceptionEvent;
import stubserver.UserApi;

@RunWith(AppTestRunner.class)
public class MessageActivityTest {

	/**
	 * This test's device id; each `registerOn` call with it adds one message to this device's
	 * timeline.
	 */
	private String imei;

	@Before
	public void setUp() {
		imei = Mine.setUp();
	}

	@Test
	public void firstPageWithLocalWelcomeIconsReadStateAndBriefs() {
		// Message 2 was read on an earlier visit.
		MessageDao dao = new MessageDaoImpl();
		// Message 2 is stored and marked read (`is_click` 1) before the screen opens.
		dao.insertOne(new Message(2, "", 0, "", 10));
		dao.updateByID(2, 1);

		MessageActivity activity = open();
		// Server messages come newest first, with the local welcome 101 last.
		assertEquals("[3, 2, 1, 101]", ids());
		ListView list = list(activity);
		// Briefs arrive after the list shows, so the wait is for rows 1 and 3 to have content.
		Mine.idleUntil("briefs", () -> text(list, 1, R.id.tv_message_content).length() > 0
				&& text(list, 3, R.id.tv_message_content).length() > 0);
		assertEquals("Double points week", text(list, 1, R.id.tv_message_title));
		assertEquals("Every shared Wi-Fi earns double points this week.", text(list, 1, R.id.tv_message_content));
		assertEquals(activity.getString(R.string.message_first_use), text(list, 4, R.id.tv_message_content));
		// `iv_message_common` marks an unread row and `iv_message_pressed` a read one, and a read
		// row's title is gray.
		assertEquals(R.drawable.iv_message_common, icon(list, 1));
		assertEquals(R.drawable.iv_message_pressed, icon(list, 2));
		assertEquals(activity.getResources().getColor(R.color.text_color_gray), titleColor(list, 2));
		assertEquals(activity.getResources().getColor(R.color.text_color_common_black), titleColor(list, 1));
		assertEquals(R.drawable.iv_message_common, icon(list, 4));
		// Every server message is kept in the local table, unread unless read before.
		assertEquals(0L, (long) dao.findById("3").get("is_click"));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_message_none).getVisibility());
	}

	@Test
	public void moreOnScrollingToTheEnd() {
		// Twenty registrations leave twenty messages on this device, for 23 server messages in
		// all.
		for (int i = 0; i < 20; i++) {
			Mine.registerOn(imei);
		}
		MessageActivity activity = open();
		// The first page holds 20 server messages plus 101, which is 21 entries with 101 at index
		// 20.
		Mine.idleUntil("first page", () -> MessageActivity.listMessage.size() == 21);
		assertEquals(101, MessageActivity.listMessage.get(20).getId());
		// Registration messages (type 1) have the points icon.
		assertEquals(R.drawable.iv_point_common, icon(list(activity), 1));

		Mine.scrollToEnd(list(activity));
		// The remaining seed messages 3, 2 and 1 are appended after 101, which gives 24.
		Mine.idleUntil("second page", () -> MessageActivity.listMessage.size() == 24);
		assertTrue(ids(), ids().endsWith(", 101, 3, 2, 1]"));
	}

	@Test
	public void newerOnPullToRefresh() {
		MessageActivity activity = open();
		Mine.registerOn(imei);
		// Asks the server for this device's newest message and takes its id out of the JSON
		// answer.
		long newest = Long.parseLong(Mine.get("notify/timeline?max_id=0&count=1&imei=" + imei).replaceAll(".*\"id\":(\\d+).*", "$1"));

		pull(list(activity));
		Mine.idleUntil("newer message", () -> MessageActivity.listMessage.size() == 5);
		// The newer message goes at the front, and its id becomes the saved `sinceId`.
		assertEquals("[" + newest + ", 3, 2, 1, 101]", ids());
		assertEquals(newest + "", SpUtil.getSp().getString("sinceId", ""));
	}

	@Test
	public void deleteSelectedServerAndLocalMessages() {
		Mine.registerOn(imei);
		Mine.registerOn(imei);
		MessageActivity activity = open();
		// Two registered messages, three seed messages and 101 make 6.
		Mine.idleUntil("first page", () -> MessageActivity.listMessage.size() == 6);
		long kept = MessageActivity.listMessage.get(0).getId();
		// Index 0 stays and index 1 is deleted; index 1 sits at list position 2.
		long deleted = MessageActivity.listMessage.get(1).getId();
		ListView list = list(activity);

		// The right-hand title text switches the list into edit mode.
		activity.findViewById(R.id.tv_right_text).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_edit_delete).getVisibility());
		tap(list, 2);
		// Position 6 is the local message 101, so one server message and one local message are
		// selected.
		tap(list, 6);
		assertEquals(R.drawable.message_select, icon(list, 2));
		assertEquals(R.drawable.message_common, icon(list, 1));
		activity.findViewById(R.id.bt_delete_message).performClick();

		Mine.idleUntil("delete", () -> MessageActivity.listMessage.size() == 4);
		// The selected server message and 101 are gone; the other four keep their order.
		assertEquals("[" + kept + ", 3, 2, 1]", ids());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_edit_delete).getVisibility());
		// The server answers 40002 for the deleted id and 0 for the kept one.
		assertTrue(Mine.get("notify/get?id=" + deleted).contains("\"code\":40002"));
		assertTrue(Mine.get("notify/get?id=" + kept).contains("\"code\":0"));
		assertNull(MessageInfoManager.findMessDetailByid(101));
		// 101 is gone from its own table and the deleted message from the message table.
		assertNull(new MessageDaoImpl().findById(deleted + ""));
	}

	@Test
	public void selectAllDeletesEveryMessage() {
		// The server's static message map is shared with other tests, so it is copied under the
		// same `UserApi.class` lock before the deletion.
		Map<Object, Object> messages = ReflectionHelpers.getStaticField(UserApi.class, "MESSAGES");
		Map<Object, Object> saved;
		synchronized (UserApi.class) {
			saved = new LinkedHashMap<>(messages);
		}
		try {
			MessageActivity activity = open();
			activity.findViewById(R.id.tv_right_text).performClick();
			activity.findViewById(R.id.tv_select_all).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Positions 1 to 4 are the three seed messages and 101, every row on this device's
			// list.
			for (int position = 1; position <= 4; position++) {
				assertEquals(R.drawable.message_select, icon(list(activity), position));
			}
			activity.findViewById(R.id.bt_delete_message).performClick();
			Mine.idleUntil("delete", () -> MessageActivity.listMessage.isEmpty());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message_none).getVisibility());
			// The server's timeline for this device is now empty.
			assertTrue(Mine.get("notify/timeline?max_id=0&count=20&imei=" + imei).contains("\"notifies\":[]"));
		} finally {
			// The seeded messages are for everyone: other tests read them.
			synchronized (UserApi.class) {
				// `putAll` puts the deleted messages back; it does not remove any entries added
				// since the copy.
				messages.putAll(saved);
			}
		}
	}

	@Test
	public void mainScreenRedDotWhenNotifyTaskFindsANewMessage() {
		SpUtil.putBoolean("isShowed", false);
		// The last message seen is 2; the server has 3.
		SpUtil.putString("sinceId", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View dot = main.findViewById(R.id.iv_mine_message_tip);
		Mine.idleUntil("red dot", () -> dot.getVisibility() == View.VISIBLE);
		// Showing the dot also sets the flag.
		assertTrue(SpUtil.getSp().getBoolean("isShowed", false));
	}

	/** A row whose list entry is missing (so no message id) lets the details of other rows pass by. */
	@Test
	public void aRowWithoutItsMessageIgnoresTheDetailsOfOthers() throws Exception {
		MessageActivity activity = open();
		MessageItemView row = new MessageItemView();
		row.createView(activity);
		// A null entry is appended and the row bound to its index, so the row has no message id.
		MessageActivity.listMessage.add(null);
		row.setData(MessageActivity.listMessage.size() - 1);
		Thrown thrown = new Thrown();
		// Collects whatever the bus catches from its subscribers while a detail for message 3 is
		// delivered.
		Controller.eventBus.register(thrown);
		try {
			HContext detail = new HContext(activity, ReqEnum.GET_MESSAGE_DETAIL, "MessageItemView");
			detail.params.put("id", "3");
			Posted.await(detail, () -> MessageInfoManager.getMessageDetail(detail));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Controller.eventBus.unregister(thrown);
			// The row is taken off the bus too, so it does not outlive the test on the shared
			// `Controller.eventBus`.
			Controller.eventBus.unregister(row);
		}
		// Nothing thrown means the row let the other message's detail pass.
		assertTrue(thrown.seen.toString(), thrown.seen.isEmpty());
	}

	/** What the bus's subscribers threw (the bus catches it and posts it). */
	public static class Thrown {
		/**
		 * Filled on the bus's delivery thread by `onEvent`.
		 */
		final List<Throwable> seen = new ArrayList<>();

		/**
		 * The bus finds this method by the name `onEvent` and matches it on the event type.
		 */
		public void onEvent(SubscriberExceptionEvent event) {
			seen.add(event.throwable);
		}
	}

	/** Opens the message center as the drawer does and waits for the first page. */
	static MessageActivity open() {
		return start().get();
	}

	static ActivityController<MessageActivity> start() {
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		// At least 4 entries means the three seed messages and 101 have loaded.
		Mine.idleUntil("first page", () -> MessageActivity.listMessage.size() >= 4);
		return controller;
	}

	static ListView list(MessageActivity activity) {
		return (ListView) activity.findViewById(R.id.message_list_view);
	}

	static String ids() {
		List<Long> ids = new ArrayList<>();
		for (Message m : MessageActivity.listMessage) {
			ids.add(m.getId());
		}
		return ids.toString();
	}

	/** The row at list position (1 = the first message: position 0 is the refresh row). */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// A row outside the visible range is first selected so that it gets laid out.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The child index is the position minus the first visible position, since the ListView
		// holds only the visible rows as children.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static int icon(ListView list, int position) {
		// The resource id the background drawable was created from, compared against `R.drawable`
		// ids.
		return shadowOf(row(list, position).findViewById(R.id.iv_message_type).getBackground()).getCreatedFromResId();
	}

	private static int titleColor(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_message_title)).getCurrentTextColor();
	}

	static void tap(ListView list, int position) {
		// The id passed is position − 1, the entry's index in `listMessage`.
		list.performItemClick(row(list, position), position, position - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		// Down at y 10, a move to y 400 and up at y 400, 100 ms apart, all at x 100.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
