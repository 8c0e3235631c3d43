/*
 * Loads the app's generated resources under Robolectric and checks one real layout end to end. A
 * plain Activity takes the app theme and the login layout, then its timer button is clicked and
 * polled, with the main looper drained between checks, until the label turns into the seconds
 * countdown.
 */
package cn.zentetec.woolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.zentetec.woolapp.Main.Common.CustomView.CMTimerButton;

/** The resource package that aapt linked loads under Robolectric: the app's login layout inflates and its timer button runs. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void loginLayoutInflatesAndItsTimerButtonCountsDown() throws Exception {
        // setup() drives the activity through create, start and resume, so it has a window before
        // the layout is set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so the layout's themed attributes resolve when it
        // inflates.
        activity.setTheme(R.style.AppTheme);
        assertTrue(activity.getString(R.string.api_base_url).startsWith("http://127.0.0.1:"));

        activity.setContentView(R.layout.fragment_login);
        CMTimerButton button = activity.findViewById(R.id.ff_lg_code_button_time);
        assertEquals("获取验证码", button.getText().toString());

        button.performClick();
        // The countdown label appears only after posted work runs. The loop sleeps briefly and
        // idles the main looper each round, and gives up after five seconds so the assertions
        // below report the last label seen.
        long end = System.currentTimeMillis() + 5000;
        while (!button.getText().toString().endsWith("秒") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The first countdown value is 60, and the button must be disabled while it counts.
        assertEquals("60秒", button.getText().toString());
        assertFalse(button.isEnabled());
    }
}
