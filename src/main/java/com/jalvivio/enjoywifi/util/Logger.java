/*
 * Wraps android.util.Log with a static level gate and a simple stopwatch. Each level method, with
 * or without a Throwable, forwards to the matching Log call only when LOG_LEVEL is strictly
 * greater than that level's constant. start() stores a timestamp in a shared static field, and
 * end() later reads it to log the elapsed time in a chosen unit.
 */
package com.jalvivio.enjoywifi.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Logger {

    /**
     * These values matter only in comparison with LOG_LEVEL: with LOG_LEVEL 6, VERBOSE 5, DEBUG 4,
     * WARN 2 and ERROR 1 pass the check, while INFO 8 does not, so i() prints nothing.
     */
    private static final int VERBOSE = 5;
    private static final int DEBUG   = 4;
    private static final int INFO    = 8;
    private static final int WARN    = 2;
    private static final int ERROR   = 1;

    /**
     * Each check is a strict greater-than, so a value above 8 lets every level through and a value
     * of 1 or less blocks them all.
     */
    private static int LOG_LEVEL = 6;

    public static void v(String tag, String msg){
        if(LOG_LEVEL>VERBOSE)
            Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL>VERBOSE)
            Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg){
        if(LOG_LEVEL>DEBUG)
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL>DEBUG)
            Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg){
        if(LOG_LEVEL>INFO)
            Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL>INFO)
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg){
        if(LOG_LEVEL>WARN)
            Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL>WARN)
            Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg){
        if(LOG_LEVEL>ERROR)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL>ERROR)
            Log.e(tag, msg, tr);
    }

    /**
     * There is only one start mark, so timings cannot nest: a second start() before end() moves
     * the mark for both.
     */
    private static long time;

    public static void start() {
        time = System.nanoTime();
    }

    /**
     * Must follow start(); without it time is 0 and the elapsed value is the raw System.nanoTime
     * reading.
     */
    public static void end(String TAG, TimeUnit tu) {
        long t = System.nanoTime() - time;
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append(" Time is ");
        switch (tu) {
            case NANOSECONDS:
                sb.append(timeUnit.toNanos(t)).append(" nanoseconds");
                break;
            case MICROSECONDS:
                // Each conversion truncates, so 2,500,000 ns with MILLISECONDS leaves t at 2.
                t = timeUnit.toMicros(t);
                sb.append(timeUnit.toNanos(t)).append(" microseconds");
                break;
            case MILLISECONDS:
                t = timeUnit.toMillis(t);
                sb.append(timeUnit.toNanos(t)).append(" milliseconds");
                break;
            case SECONDS:
                t = timeUnit.toSeconds(t);
                sb.append(timeUnit.toNanos(t)).append(" seconds");
                break;
            case MINUTES:
                t = timeUnit.toMinutes(t);
                sb.append(timeUnit.toNanos(t)).append(" minutes");
                break;
            case HOURS:
                t = timeUnit.toHours(t);
                sb.append(timeUnit.toNanos(t)).append(" hours");
                break;
            case DAYS:
                t = timeUnit.toDays(t);
                sb.append(timeUnit.toNanos(t)).append(" days");
                break;
        }
        // The tag is followed directly by t, so tag "Load" and t 2 give "Load2"; it is logged at
        // INFO priority without the LOG_LEVEL check.
        Log.i(TAG, TAG + t);
    }
}
