/*
 * Exercises the app's card, message and user-action DAOs against Robolectric's SQLite: each test
 * inserts rows, reads them back, updates where the DAO allows it, and deletes them. setUp points
 * the global context at the Robolectric application before any test builds a DAO. The two private
 * builders fill in the fields the tests don't vary, so each test sets only what it checks.
 */
package com.jalvivio.enjoywifi.db.base.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.db.base.user.impl.UserActionDaoImpl;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The local database through the app's DAOs, on Robolectric's SQLite. */
@RunWith(AppTestRunner.class)
public class DaoTest {

	@Before
	public void setUp() {
		// Runs before every test so that each DAO built in it finds the global context set to the
		// Robolectric application.
		GloableParams.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void cardsInsertFindDeleteAll() {
		CardInfoDaoImpl dao = new CardInfoDaoImpl();
		// Card 3 gets status 18 and 1 hour like the others, but with its password cleared it
		// should be left out of the insert.
		WiFiCardInfo noPassword = card(3, 18, 1);
		noPassword.setPassword(null);
		// The row id of the last card inserted.
		assertEquals(2, dao.insertList(Arrays.asList(card(1, 18, 2), card(2, 20, 24), noPassword)));

		// The card without a password is skipped; a new card's end time is its length in ms.
		List<WiFiCardInfo> cards = dao.findAllCard();
		assertEquals(2, cards.size());
		assertEquals(1, cards.get(0).getId());
		assertEquals("acc1", cards.get(0).getAccount());
		// Card 1 was built with 2 hours and status 18: 2 * 60 * 60 * 1000 = 7,200,000 ms.
		assertEquals(2 * 60 * 60 * 1000, cards.get(0).getEndTime());
		// Card 2 has status 20 and its end time stays 0, so the length-as-end-time rule applies to
		// card 1's status and not to this one.
		assertEquals(20, cards.get(1).getStatus());
		assertEquals(0, cards.get(1).getEndTime());

		dao.deleteAll();
		// With no rows left, findAllCard yields null rather than an empty list.
		assertNull(dao.findAllCard());
	}

	@Test
	public void messagesInsertFindUpdateDelete() {
		MessageDaoImpl dao = new MessageDaoImpl();
		Message message = new Message(7, "t", 1L, "", 10);
		dao.insertOne(message);
		// findById's result is read by column name; is_click comes back as a boxed long and is 0
		// right after the insert.
		assertEquals(0L, (long) dao.findById("7").get("is_click"));
		// updateByID returns the number of rows it changed: 1 for message 7.
		assertEquals(1, dao.updateByID(7, 1));
		assertEquals(1L, (long) dao.findById("7").get("is_click"));
		assertEquals(1, dao.deleteMessage("7"));
		// Once the row is deleted, findById yields null.
		assertNull(dao.findById("7"));

		dao.insertOneDetail(new MessageDetail(101, "Welcome", 2L, "imei", 10, "Share and earn"));
		// Same pattern for details: the update reports one changed row and is then read back
		// through findDetailById as is_click 1.
		assertEquals(1, dao.updateMessageDetailByID(101, 1));
		MessageDetail detail = dao.findDetailById("101");
		assertEquals("Share and earn", detail.getBrief_desc());
		assertEquals(1, detail.getIs_click());
		assertEquals(1, dao.deleteMessageDetail("101"));
		// With the message and the detail both deleted, findAllMessage yields null, not an empty
		// list.
		assertNull(dao.findAllMessage());
	}

	@Test
	public void userActionsAddGetDelete() {
		UserActionDaoImpl dao = new UserActionDaoImpl();
		// Two actions that differ only in BSSID and connect event, so the read-back can tell them
		// apart.
		UserAction first = action("00:11:22:33:44:01", 101);
		UserAction second = action("00:11:22:33:44:02", 102);
		dao.addItem(first);
		dao.addItem(second);

		List<UserAction> actions = dao.getAllUserActions();
		assertEquals(2, actions.size());
		// getAllUserActions returns them in insertion order, so the second one sits at index 1.
		assertEquals("00:11:22:33:44:02", actions.get(1).getBssid());
		assertEquals(102, actions.get(1).getConnectEvent());

		// Only the uploaded ones are removed.
		dao.deleteUpdateSuccess(Arrays.asList(first));
		actions = dao.getAllUserActions();
		assertEquals(1, actions.size());
		// The single row left is the second action, matched by id.
		assertEquals(second.getId(), actions.get(0).getId());
	}

	/**
	 * Account and password derive from the id (id 1 gives "acc1" and "pw1"); hours goes to the
	 * duration, which the insert turns into milliseconds.
	 */
	private static WiFiCardInfo card(long id, int status, int hours) {
		WiFiCardInfo card = new WiFiCardInfo();
		card.setId(id);
		card.setAccount("acc" + id);
		card.setPassword("pw" + id);
		card.setPicUrl("");
		card.setTitleEn("wifi.id");
		card.setTitleYn("wifi.id");
		card.setStatus(status);
		card.setDuration(hours);
		return card;
	}

	/**
	 * Date, IMEI and user id are fixed, so two actions differ only in bssid and event.
	 */
	private static UserAction action(String bssid, int event) {
		UserAction action = new UserAction();
		action.setConnectDate("2016-03-01 10:00:00");
		action.setConnectorImei("imei");
		action.setConnectorUid("1");
		action.setBssid(bssid);
		action.setConnectEvent(event);
		return action;
	}
}
