package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jalvonex.yunjusdk.ad.YJVideoAdActivity;
import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.ADAbout.WLADSplashActivity;
import cn.zentetec.woolapp.Main.Common.CustomView.CMCountBar;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.home.MainTabFragment;

/** Reward videos, the splash-ad task and the web task, each started from its row on the app's task tab. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensMoreTest extends AppTestSupport {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void permissions() {
        grantPermissions();
    }

    /** The app started logged in; on the task tab, the button of the task with that title tapped. */
    private void startTaskFromTheList(String tel, String title) {
        loginByPhone(tel);
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        activity = open(MainActivity.class).get();
        idleUntil("main tabs", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);
        MainTabFragment tabs = (MainTabFragment) shownFragment(activity, R.id.fragment_container);
        click(tabs.requireView(), R.id.tabbar_item_02);
        list = tabs.requireView().findViewById(R.id.ff_tk_recyclerview);
        idleUntil("task row", () -> {
            layOut(list);
            return row(list, title) != null;
        });
        row(list, title).findViewById(R.id.ll_tk_button).performClick();
    }

    /** Done, unclaimed runs of a daily task on the server. */
    private static int validCount(String taskId) {
        JSONArray daily = call(ApiRequest.getTaskList()).optJSONArray("dailytask");
        for (int i = 0; i < daily.length(); i++) {
            JSONObject task = daily.optJSONObject(i);
            if (taskId.equals(task.optString("id"))) {
                return task.optInt("validcount");
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    /** The ad SDK's video player, once the task has started it. */
    private ActivityController<YJVideoAdActivity> player() {
        idleUntil("video player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return openStarted(activity, YJVideoAdActivity.class);
    }

    @Test
    public void theFirstVideoTapPlaysTheVideoCachedAtTheStartAndReportsTheTask() {
        startTaskFromTheList("13800003103", "看视频赚羊毛");  // task 12, jump 11: the ad cached at the start
        player();
        pass(15000);
        idleUntil("task reported", () -> validCount("12") == 1);
    }

    @Test
    public void aTapOnTheVideoReportsTheClickTaskAndAVideoClosedEarlyReportsNothing() {
        startTaskFromTheList("13800003104", "看视频点广告");  // task 13, jump 21: pays on a click
        player().get().findViewById(android.R.id.content).performClick();
        idleUntil("task reported", () -> validCount("13") == 1);
        pass(15000);

        layOut(list);
        row(list, "看视频赚羊毛").findViewById(R.id.ll_tk_button).performClick();
        player().pause().stop().destroy();  // closed after a moment
        pass(15000);
        assertEquals("视频加载中，请稍后尝试", lastToast());
        assertEquals(0, validCount("12"));
    }

    @Test
    public void theSplashAdTaskShowsItsAdThenReportsTheTask() {
        startTaskFromTheList("13800003101", "开屏广告");  // task 16, jump 16: the ad only has to be watched
        ActivityController<WLADSplashActivity> splash = openStarted(activity, WLADSplashActivity.class);
        WLADSplashActivity screen = splash.get();
        idleUntil("ad stand-in", () -> shownText(screen.findViewById(R.id.aa_ad_content), "开屏广告") != null);
        assertFalse(screen.isFinishing());
        // paused and resumed (e.g. the notification shade): no second loading dialog over the ad
        splash.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, validCount("16"));

        idleUntil("ad watched", screen::isFinishing);
        idleUntil("task reported", () -> validCount("16") == 1);
    }

    @Test
    public void theWebTaskCountsThenReportsTheTask() {
        startTaskFromTheList("13800003102", "浏览资讯");  // task 17, jump 999: 10 s on the page
        assertEquals(0, validCount("17"));
        WebActivity web = openStarted(activity, WebActivity.class).get();
        // the count bar's overlay hides after 10 s (Robolectric runs the animation out as the screen shows)
        View bar = find(web.getWindow().getDecorView(), v -> v instanceof CMCountBar);
        assertNotNull(bar);
        idleUntil("count done", () -> ((View) bar.getParent()).getVisibility() == View.GONE);
        idleUntil("task reported", () -> validCount("17") == 1);
    }
}
