package cn.zentetec.woolapp.Main.Task;

import static cn.zentetec.woolapp.Main.Task.TaskScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.Main.ADAbout.WLADActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import server.StubServer;

/** T6: the ad task screen shows its ad, and a tap on it reports the task. */
@RunWith(RobolectricTestRunner.class)
public class AdTaskTest {

    private static StubServer.Handle server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        server.reset();
        TaskScreens.login(server, "13800002301");
    }

    /** The ad's picture: the shown text view inside the ad container. */
    private static TextView creative(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = creative(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int validCount(String taskId) throws Exception {
        JSONObject list = TaskScreens.call(ApiRequest.getTaskList());
        JSONArray daily = list.getJSONArray("dailytask");
        for (int i = 0; i < daily.length(); i++) {
            if (taskId.equals(daily.getJSONObject(i).optString("id"))) {
                return daily.getJSONObject(i).getInt("validcount");
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    @Test
    public void tappingTheAdReportsTheTask() throws Exception {
        Intent intent = new Intent().putExtra("taskId", "14").putExtra("jumpTo", 13).putExtra("supportReport", true);
        WLADActivity screen = Robolectric.buildActivity(WLADActivity.class, intent).setup().get();
        ViewGroup content = screen.findViewById(R.id.aa_tad_content);
        await(() -> creative(content) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aa_tad_hand).getVisibility());
        assertEquals(0, validCount("14"));
        assertFalse(screen.isFinishing());

        creative(content).performClick();
        await(screen::isFinishing);
        assertEquals(1, validCount("14"));
    }
}
