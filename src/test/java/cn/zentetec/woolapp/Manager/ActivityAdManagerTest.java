/*
 * Checks how ActivityAdManager prompts for permissions on a plain Robolectric activity, using the
 * shadow's last requested permission as the record of what was asked. A call to resetBusy marks a
 * new resume, and between resets only one group request goes out, so the order of showFirst,
 * showSecond and resetBusy matters. Requests are compared with assertSame, so an unchanged result
 * means no new request was made.
 */
package cn.zentetec.woolapp.Manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** One permission group is asked per resume, and each group at most once per process. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdManagerTest {

    @Test
    public void asksOneGroupPerResumeAndEachGroupOnce() {
        ActivityAdManager manager = ActivityAdManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The manager is a singleton that can carry state between tests, so the busy flag is reset
        // before the first request.
        manager.resetBusy();
        manager.showFirst(activity);
        ShadowActivity.PermissionsRequest calendar = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                calendar.requestedPermissions);

        // same resume: the location group waits
        manager.showSecond(activity);
        // The same request object means showSecond issued nothing while the resume was still busy.
        assertSame(calendar, shadow.getLastRequestedPermission());

        manager.resetBusy();
        manager.showSecond(activity);
        ShadowActivity.PermissionsRequest location = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                location.requestedPermissions);

        // calendar was refused once: not asked again in this process
        manager.resetBusy();
        manager.showFirst(activity);
        // Robolectric leaves the calendar group ungranted after its request, which counts as
        // refused: showFirst asks nothing and reports the group as not shown.
        assertSame(location, shadow.getLastRequestedPermission());
        assertFalse(manager.isFirstShown(activity));

        // a group already granted is not asked
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        manager.resetBusy();
        manager.showThird(activity);
        assertSame(location, shadow.getLastRequestedPermission());
        // With storage and phone-state already granted, showThird issues no request yet still
        // reports the third group as shown.
        assertTrue(manager.isThirdShown(activity));
    }
}
