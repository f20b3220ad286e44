package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The dates and times the message list and the connection records show and send. */
public class TimeUtilTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** "Today" and "yesterday" are those days only, not the same day of another month. */
	@Test
	public void todayAndYesterdayAreWholeDates() {
		SimpleDateFormat text = new SimpleDateFormat("MM/dd/yyyy");
		Calendar day = Calendar.getInstance();
		assertEquals("今天", TimeUtil.getDate(text.format(day.getTime())));
		day.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("昨天", TimeUtil.getDate(text.format(day.getTime())));

		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		assertEquals((monthAgo.get(Calendar.MONTH) + 1) + "月" + monthAgo.get(Calendar.DAY_OF_MONTH) + "日",
				TimeUtil.getDate(text.format(monthAgo.getTime())));
	}

	/** Before 08:00 in GMT+8 the day's midnight is that morning's, not the one a day earlier. */
	@Test
	public void midnightOfAnEarlyMorningTime() {
		ZoneOffset east8 = ZoneOffset.ofHours(8);
		int earlyMorning = (int) ZonedDateTime.of(2026, 1, 2, 0, 30, 0, 0, east8).toEpochSecond();
		assertEquals(ZonedDateTime.of(2026, 1, 2, 0, 0, 0, 0, east8).toEpochSecond(), TimeUtil.getZeroTime(earlyMorning));
	}

	/** The device's own time, in a zone with a half-hour offset too. */
	@Test
	public void timestampsAreInTheDevicesZone() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long shown = local.parse(TimeUtil.getZeroTime()).getTime();
		assertTrue(TimeUtil.getZeroTime(), Math.abs(shown - System.currentTimeMillis()) < 5000);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), TimeUtil.getTimeData());
	}
}
