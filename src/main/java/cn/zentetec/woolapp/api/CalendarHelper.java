package cn.zentetec.woolapp.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.util.DateUtil;

/**
 * Writes the app's reminders into the device calendar through the CalendarContract provider: the
 * coin expiry, the daily sign-in and the next day's pool check-in. Each event gets an alert at its
 * start. An event with the same title and start that is already there is not written again.
 * Without the calendar permissions nothing is written.
 */
public class CalendarHelper {
    private static final String CALENDAR_NAME = "羊毛";
    private static final String COIN_TITLE = "羊毛即将过期";
    private static final String SIGN_IN_TITLE = "羊毛签到提醒";
    private static final String DAILY_TITLE = "羊毛打卡提醒";
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final int SIGN_IN_DAYS = 30;

    private static volatile CalendarHelper instance;

    private CalendarHelper() {
    }

    public static CalendarHelper getInstance() {
        if (instance == null) {
            synchronized (CalendarHelper.class) {
                if (instance == null) {
                    instance = new CalendarHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reminds the user, coinValidTime days from today at 10:00, that coins earned today expire.
     * A coinValidTime of 0 or less (the config's default -1) means coins do not expire: no event.
     */
    public void insertEvent(Context context, int coinValidTime) {
        if (coinValidTime <= 0) {
            return;
        }
        addEvent(context, COIN_TITLE, "今天获得的羊毛将在" + coinValidTime + "天后过期，记得去提现",
                dayAt(coinValidTime, 10), null);
    }

    /**
     * A daily sign-in reminder at 09:00 from tomorrow on, for SIGN_IN_DAYS days.
     */
    public void addSignInReminder(Activity activity) {
        long start = dayAt(1, 9);
        String rule = "FREQ=DAILY;UNTIL=" + DateUtil.formatIcalDateTimeUtc(start + (SIGN_IN_DAYS - 1) * DAY);
        addEvent(activity, SIGN_IN_TITLE, "每天签到领羊毛", start, rule);
    }

    /**
     * Tomorrow at 08:00: check in to share the pool joined today.
     */
    public void addDailyReminder(Activity activity) {
        addEvent(activity, DAILY_TITLE, "今天记得打卡，瓜分奖池", dayAt(1, 8), null);
    }

    /**
     * Milliseconds of hour:00 local time, days after today.
     */
    private static long dayAt(int days, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private void addEvent(Context context, String title, String description, long start, String rule) {
        if (!PermissionUtils.hasCalendarPermissions(context)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            long calendarId = findCalendar(resolver);
            if (calendarId < 0) {
                calendarId = createCalendar(context);
            }
            if (calendarId < 0 || hasEvent(resolver, title, start)) {
                return;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            if (rule == null) {
                event.put(CalendarContract.Events.DTEND, start + HOUR);
            } else {
                // A repeating event has a duration instead of an end.
                event.put(CalendarContract.Events.DURATION, "PT1H");
                event.put(CalendarContract.Events.RRULE, rule);
            }
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            LogUtil.logError("CalendarHelper-addEvent " + e.getMessage());
        }
    }

    /**
     * The first visible calendar the app may write to, or -1.
     */
    private static long findCalendar(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ? AND "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * A local calendar of the app's own, for a device that has none; its id or -1.
     */
    private static long createCalendar(Context context) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF5A3C);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        Uri created = context.getContentResolver().insert(uri, values);
        return created == null ? -1 : ContentUris.parseId(created);
    }

    private static boolean hasEvent(ContentResolver resolver, String title, long start) {
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ? AND "
                        + CalendarContract.Events.DELETED + " = ?",
                new String[]{title, String.valueOf(start), "0"}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
