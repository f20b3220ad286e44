/*
 * Calls MessageInfoManager's list, detail and delete requests directly, with no screen, and checks
 * the outcome in each `HContext`'s `error` and `result`. Each call is wrapped in `Posted.await`
 * before its fields are read. `setUp` prepares the device, sets `GloableParams.context` and logs
 * out. A fresh registration gives a welcome message, whose detail brief is then checked before it
 * is deleted. A second delete with a plain id instead of a bracketed list must come back with
 * error 1.
 */
package com.jalvivio.enjoywifi.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.Device;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.Posted;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message center's requests against the server replacement. */
@RunWith(AppTestRunner.class)
public class MessageInfoManagerTest {

	@Before
	public void setUp() {
		Device.setUp();
		// The manager's calls read the app context from here.
		GloableParams.context = RuntimeEnvironment.getApplication();
		UserInfoManagerTest.logOut();
	}

	@Test
	public void timelineDetailAndDelete() throws Exception {
		// Registering leaves a welcome message for this device: the newest in its timeline.
		assertEquals(0, UserInfoManagerTest.register("628110000201", "pass02").error);
		// Index 0 is the newest message, the welcome from the registration just made.
		Message newest = timeline().get(0);
		assertEquals("Welcome to EnjoyWifi", newest.getTitle());
		long id = newest.getId();

		HContext detail = request(ReqEnum.GET_MESSAGE_DETAIL);
		detail.params.put("id", "" + id);
		Posted.await(detail, () -> MessageInfoManager.getMessageDetail(detail));
		assertEquals(0, detail.error);
		assertEquals("You got 50 points for registering.", ((MessageDetail) detail.result).getBrief_desc());

		HContext delete = request(ReqEnum.DELETE_ONE_MESSAGE);
		// The id is sent as a bracketed list, e.g. "[7]".
		delete.params.put("id", "[" + id + "]");
		Posted.await(delete, () -> MessageInfoManager.deleteOneMessage(delete));
		assertEquals(0, delete.error);
		assertFalse(ids(timeline()).contains(id));

		// The server refuses a delete that names no list of ids: not taken for a deletion.
		HContext refused = request(ReqEnum.DELETE_ONE_MESSAGE);
		// The same id without brackets is what the server refuses.
		refused.params.put("id", "" + id);
		Posted.await(refused, () -> MessageInfoManager.deleteOneMessage(refused));
		assertEquals(1, refused.error);
	}

	private static List<Message> timeline() throws Exception {
		HContext hContext = request(ReqEnum.GET_MESSAGE_LIST);
		hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(hContext.context));
		hContext.params.put("maxId", "0");
		hContext.params.put("count", "20");
		// The same first-page request the message center makes: newest 20 messages, tagged as the
		// first load.
		hContext.params.put("tag", "firstLoad");
		Posted.await(hContext, () -> MessageInfoManager.getMessageList(hContext));
		assertEquals(0, hContext.error);
		// The list request leaves a `List<Message>` as its result.
		return (List<Message>) hContext.result;
	}

	private static List<Long> ids(List<Message> messages) {
		List<Long> ids = new ArrayList<Long>();
		for (Message message : messages) {
			ids.add(message.getId());
		}
		return ids;
	}

	private static HContext request(ReqEnum what) {
		// Every request is made on the application context under this tag.
		return new HContext(RuntimeEnvironment.getApplication(), what, "MessageInfoManagerTest");
	}
}
