/*
 * Tests CalendarHelper against a ContentProvider registered under CalendarContract.AUTHORITY. The
 * provider keeps the calendars, events and reminders tables in an in-memory SQLite database. The
 * helper's inserts and queries go through the resolver into that database, and the tests then read
 * it directly with rawQuery through the static db field. setUp registers the provider before each
 * test, and onCreate builds a new database each time, so rows do not carry over from one test to
 * the next.
 */
package cn.zentetec.woolapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

/** The reminders reach the device calendar through the CalendarContract provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    /** The device's calendar provider: its three tables in an in-memory SQLite database. */
    public static class CalendarStore extends ContentProvider {
        /**
         * Static so the test methods can read the database the provider instance created; each
         * onCreate replaces it.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow CalendarContract's; SQLiteDatabase.insert returns -1 if the
            // helper's values name a column missing here.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
                    + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
                    + " visible INTEGER, sync_events INTEGER, calendar_timezone TEXT)");
            // deleted defaults to 0, so rows inserted without that column still read as not
            // deleted.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT, eventTimezone TEXT, hasAlarm INTEGER,"
                    + " deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The query string is dropped and the new row id appended, so the helper gets back a
            // URI like .../calendars/1, or -1 appended if the insert failed.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // update and delete report zero rows and change nothing, so only inserts reach the
            // database.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
    }

    private static int count(String table) {
        // Counts rows directly in the database, without going through the provider.
        Cursor c = CalendarStore.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void coinExpiryReminderIsWrittenOnceWithItsAlert() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        CalendarHelper.getInstance().insertEvent(app, 7);
        // the config arrives again on the next start: the same reminder is not written twice
        CalendarHelper.getInstance().insertEvent(app, 7);

        // Expected start time: seven days from now at 10:00:00.000 local time, where seven is the
        // days argument passed to insertEvent.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 7);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        Cursor e = CalendarStore.db.rawQuery("SELECT e._id, e.title, e.dtstart, c.visible FROM events e"
                + " JOIN calendars c ON c._id = e.calendar_id", null);
        // The join with calendars finds exactly one event, so the second insertEvent wrote nothing
        // and the event belongs to an existing calendar row.
        assertEquals(1, e.getCount());
        e.moveToFirst();
        assertEquals("羊毛即将过期", e.getString(1));
        assertEquals(expected.getTimeInMillis(), e.getLong(2));
        // The calendar holding the event is marked visible.
        assertEquals(1, e.getInt(3));
        long eventId = e.getLong(0);
        e.close();

        Cursor r = CalendarStore.db.rawQuery("SELECT event_id, minutes FROM reminders", null);
        assertEquals(1, r.getCount());
        r.moveToFirst();
        // The single reminder points at that event's id.
        assertEquals(eventId, r.getLong(0));
        r.close();

        // the daily sign-in reminder repeats every day until its end
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarHelper.getInstance().addSignInReminder(activity);
        Cursor s = CalendarStore.db.rawQuery("SELECT rrule FROM events WHERE title = ?", new String[]{"羊毛签到提醒"});
        assertTrue(s.moveToFirst());
        // The sign-in event carries a daily recurrence rule that ends on a set date.
        assertTrue(s.getString(0).startsWith("FREQ=DAILY;UNTIL="));
        s.close();
        // Both helpers together leave one calendar row: the sign-in reminder reuses the calendar
        // created for the expiry reminder.
        assertEquals(1, count("calendars"));
    }

    @Test
    public void nothingIsWrittenWithoutTheCalendarPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the calendar permissions neither helper writes anything, not even a calendar
        // row.
        CalendarHelper.getInstance().insertEvent(app, 7);
        CalendarHelper.getInstance().addDailyReminder(activity);
        assertEquals(0, count("events"));
        assertEquals(0, count("calendars"));
    }
}
