package com.jalvivio.enjoywifi.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	/*
	 * 根据日期字符串获取 今天/昨天/前天，其余显示为 M月d日
	 */
	public static String getDate(String time) {
		// The pattern is created on each call, so concurrent callers never share one formatter
		// instance.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				new Locale("zh"));
		// Date(String) parses through the legacy Date.parse and throws IllegalArgumentException if
		// the text cannot be parsed.
		String date = sdf.format(new Date(time));
		String month = date.substring(5, 7);
		String day = date.substring(8, 10);
		Calendar calendar = Calendar.getInstance();

		// The whole date is compared with today, yesterday and the day before, so a date of an
		// earlier month or year never reads as one of them.
		int daysAgo = -1;
		for (int i = 0; i <= 2 && daysAgo < 0; i++) {
			if (sdf.format(calendar.getTime()).equals(date)) {
				daysAgo = i;
			}
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		String result;
		switch (daysAgo) {
		case 0:
			result = "今天";
			break;
		case 1:
			result = "昨天";
			break;
		case 2:
			result = "前天";
			break;

		default:
			StringBuilder sb = new StringBuilder();
			sb.append(Integer.parseInt(month)).append("月");
			sb.append(Integer.parseInt(day)).append("日");
			result = sb.toString();
			break;
		}
		return result;
	}

	public static String getTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", new Locale(
				"zh"));
		long seconds = Long.valueOf(time);
		// The input is in seconds and is scaled to milliseconds, e.g. "1500000000" becomes
		// 1500000000000. Non-numeric text throws NumberFormatException.
		return sdf.format(new Date(seconds * (long) 1000));
	}

	public static String getYear(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy", new Locale("zh"));
		return sdf.format(new Date(time));
	}

	/*
	 * 1 一分钟之内 “刚刚” 2 一小时之内 “***分钟之前” 3 24小时之内且是今天的时间 “今天14:21”
	 * 4 24小时之内但不是今天 “***小时之前” 5 超过24小时 “yyyy年MM月dd日 HH:mm”
	 */

	public static String getTime(int time) {
		long current = System.currentTimeMillis();
		// The difference is in seconds. A time in the future gives a negative value and shows
		// "刚刚".
		int difference = (int) (current / (long) 1000 - time);
		String s;

		if (difference < 60) {
			s = "刚刚";

		} else if (difference < 60 * 60) {
			s = difference / 60 + "分钟之前";

		} else if (difference < 60 * 60 * 24) {
			long zeroTime = getZeroTime((int) (current / (long) 1000));
			if (time > zeroTime) {// 今天
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale(
						"zh"));
				long seconds = Long.valueOf(time);
				return "今天" + (sdf.format(new Date(seconds * (long) 1000)));
			} else {// 以前
				s = difference / (60 * 60) + "小时之前";
			}

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
					new Locale("zh"));
			long seconds = Long.valueOf(time);
			s = (sdf.format(new Date(seconds * (long) 1000)));
		}

		return s;
	}

	/**
	 * Takes milliseconds, unlike getTime(int), which takes seconds. An int argument selects the
	 * seconds overload.
	 */
	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		return sdf.format((new Date(time)));

	}

	/**
	 * A remaining time in milliseconds as hours, minutes and seconds, with no wrap at a day:
	 * 5,400,000 gives "01:30:00" and 90,000,000 (25 hours) gives "25:00:00".
	 */
	public static String getHms(long millis) {
		return String.format(Locale.US, "%02d:%02d:%02d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60);
	}

	public static String getTimeData() {
		Date date = new Date();
		String time;

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		TimeZone zone = dateFormat.getTimeZone();
		// Minutes holds the whole offset, e.g. UTC+8 gives Hours 8, Minutes 480 and the id
		// "GMT+8:00"; UTC+5:30 gives "GMT+5:30".
		int Minutes = zone.getOffset(date.getTime()) / (1000 * 60);
		int Hours = Minutes / 60;

		String str = Hours >= 0 ? "+" + Hours : "" + Hours;

		zone = TimeZone.getTimeZone("GMT" + str + ":" + String.format(Locale.US, "%02d", Math.abs(Minutes % 60)));

		dateFormat.setTimeZone(zone);

		time = dateFormat.format(date);

		return time;
	}

	// 秒级时间戳对应的零点（按东八区偏移计算）
	public static long getZeroTime(int time) {
		int t = time + (8 * 60 * 60);

		// t is the time moved to GMT+8, so t % 86400 is the seconds since that zone's midnight.
		// Worked example: time 176400 gives t 205200, and 205200 % 86400 is 32400, so the result
		// is 144000.
		long t1 = time - (t % (24 * 60 * 60));

		return t1;
	}

	public static String getZeroTime() {
		Date date = new Date();
		String time;

		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		TimeZone zone = dateFormat.getTimeZone();
		int Minutes = zone.getOffset(date.getTime()) / (1000 * 60);
		int Hours = Minutes / 60;

		String str = Hours >= 0 ? "+" + Hours : "" + Hours;

		zone = TimeZone.getTimeZone("GMT" + str + ":" + String.format(Locale.US, "%02d", Math.abs(Minutes % 60)));

		dateFormat.setTimeZone(zone);

		time = dateFormat.format(date);

		return time;
	}

}
