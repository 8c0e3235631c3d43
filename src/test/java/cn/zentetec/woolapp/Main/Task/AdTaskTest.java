/*
 * Robolectric test of the ad task screen, run as a user logged in before each test. The test opens
 * the ad screen for task 14 with report extras and waits until a visible text view shows in the ad
 * container. It checks that the hand pointer is shown and the server's count for task 14 is still
 * 0, then taps the creative. It expects the screen to finish and the count to reach 1. validCount
 * reads that count back from the server's task list through call.
 */
package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.ADAbout.WLADActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;

/** The ad task screen shows its ad, and a tap on it reports the task. */
@RunWith(RobolectricTestRunner.class)
public class AdTaskTest extends AppTestSupport {

    @Before
    public void logIn() throws Exception {
        loginByPhone("13800002301");
    }

    /** The ad's picture: the shown text view inside the ad container. */
    private static View creative(View view) {
        // Returns the first visible TextView under the container, or null while the ad has not
        // rendered yet, which is what the wait in the test polls on.
        return find(view, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE);
    }

    /**
     * Scans the "dailytask" array of the server's task list for the row whose id matches and
     * returns its "validcount"; a missing task throws an AssertionError, so it fails the test
     * instead of reading as 0.
     */
    private static int validCount(String taskId) throws Exception {
        JSONObject list = call(ApiRequest.getTaskList());
        JSONArray daily = list.getJSONArray("dailytask");
        for (int i = 0; i < daily.length(); i++) {
            // optString gives an empty string for a row without an id, so such rows never match a
            // real task id.
            if (taskId.equals(daily.getJSONObject(i).optString("id"))) {
                return daily.getJSONObject(i).getInt("validcount");
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    @Test
    public void tappingTheAdReportsTheTask() throws Exception {
        Intent intent = new Intent().putExtra("taskId", "14").putExtra("jumpTo", 13).putExtra("supportReport", true);
        WLADActivity screen = open(WLADActivity.class, intent).get();
        ViewGroup content = screen.findViewById(R.id.aa_tad_content);
        idleUntil("ad", () -> creative(content) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aa_tad_hand).getVisibility());
        // The count starts at 0 here, so the 1 read after the tap shows that the tap alone caused
        // exactly one report.
        assertEquals(0, validCount("14"));
        assertFalse(screen.isFinishing());

        creative(content).performClick();
        // Waiting for the screen to finish comes first, so the count is read only after the tap's
        // handling has run.
        idleUntil("screen closed", screen::isFinishing);
        assertEquals(1, validCount("14"));
    }
}
