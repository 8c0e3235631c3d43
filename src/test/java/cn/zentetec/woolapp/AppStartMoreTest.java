/*
 * Starts MainActivity with the permissions granted and checks two things the app config drives at
 * launch. A newer app_version brings up an upgrade dialog whose agree button opens the download
 * url and which stays open. The coin expiry reminder is written to the calendar, here an instance
 * of CalendarHelperTest.CalendarStore that the test polls for the reminder's start time.
 */
package cn.zentetec.woolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zentetec.woolapp.api.CalendarHelperTest;

/** The forced upgrade and the coin-expiry reminder at the app's start, through the app config. */
@RunWith(RobolectricTestRunner.class)
public class AppStartMoreTest extends AppTestSupport {

    @Before
    public void permissions() {
        grantPermissions();
    }

    @Test
    public void aNewerAppVersionShowsTheUpgradeDialogWhichOpensTheDownload() throws Exception {
        // With the config naming 1.0.1, the dialog title must show V1.0.1.
        server.state().appConfig.put("app_version", "1.0.1");
        MainActivity activity = open(MainActivity.class).get();
        // The dialog fragment can exist before its view is created, so the wait checks both.
        idleUntil("upgrade dialog", () -> dialog(activity, "dialog_normal") != null && dialog(activity, "dialog_normal").getView() != null);
        View dialog = dialog(activity, "dialog_normal").requireView();
        assertEquals("新版本V1.0.1上线", text(dialog, R.id.ff_dl_title));

        click(dialog, R.id.ff_dl_agree);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.state().appConfig.getString("downloadurl"), download.getDataString());
        // forced: it stays
        assertNotNull(dialog(activity, "dialog_normal"));
    }

    @Test
    public void theAppConfigPutsTheCoinExpiryReminderInTheCalendar() {
        // Registers the store under CalendarContract's authority so that the app's inserts and
        // this test's query both reach it.
        Robolectric.setupContentProvider(CalendarHelperTest.CalendarStore.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        open(MainActivity.class);

        Calendar expected = Calendar.getInstance();  // coin_validtime (30) days on, 10:00
        expected.add(Calendar.DAY_OF_MONTH, 30);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // A one-slot array lets the polling lambda pass the start time out, since a lambda cannot
        // assign a local variable.
        long[] start = {0};
        idleUntil("reminder", () -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events.DTSTART}, CalendarContract.Events.TITLE + " = ?",
                    new String[]{"羊毛即将过期"}, null);
            // 0 means no matching event yet, which keeps the wait going.
            start[0] = c.moveToFirst() ? c.getLong(0) : 0;
            c.close();
            return start[0] != 0;
        });
        // Started on the 1st of a 31-day month, the reminder must start on the 31st at exactly
        // 10:00:00.000 local time.
        assertEquals(expected.getTimeInMillis(), start[0]);
    }
}
