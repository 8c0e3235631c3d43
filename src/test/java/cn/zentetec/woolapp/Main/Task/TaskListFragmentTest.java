package cn.zentetec.woolapp.Main.Task;

import static cn.zentetec.woolapp.Main.Task.TaskScreens.await;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.layOut;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.row;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.StubServer;
import server.TasksState;
import server.User;

/** T1 and T2: the task tab lists the server's tasks, claims a reward and reports a started task. */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {

    private static StubServer.Handle server;
    private User user;
    private RecyclerView list;
    private AppCompatActivity activity;
    private TaskListFragment fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openTaskTab() throws Exception {
        server.reset();
        user = TaskScreens.login(server, "13800002001");
        fragment = new TaskListFragment();
        activity = TaskScreens.host(fragment);
        list = fragment.getView().findViewById(R.id.ff_tk_recyclerview);
        await(() -> {
            layOut(list);
            return row(list, "每日签到") != null;
        });
    }

    private Button button(String title) {
        layOut(list);
        View row = row(list, title);
        return row == null ? null : row.findViewById(R.id.ll_tk_button);
    }

    @Test
    public void showingTheTabAgainShowsADoneTaskAndItsClaimRaisesTheCoins() throws Exception {
        assertEquals("立即开始", button("每日签到").getText().toString());
        TasksState.completeByJump(server.state(), user, 4);  // the sign-up screen's own call did it

        // the tab is left and shown again (MainTabFragment hides and shows it), which reloads the list
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        await(() -> "获得奖励".contentEquals(button("每日签到").getText()));

        button("每日签到").performClick();
        await(() -> "已完成".contentEquals(button("每日签到").getText()));
        assertEquals(100L, user.ymcoin);
        assertEquals(Long.valueOf(100), UserInfoManager.getInstance().getYmCoin());
    }

    @Test
    public void aStartedDeepLinkTaskIsReportedAndBecomesClaimable() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("woolpartner://open"));
        ResolveInfo partner = new ResolveInfo();
        partner.activityInfo = new ActivityInfo();
        partner.activityInfo.packageName = "com.example.partner";
        partner.activityInfo.name = "com.example.partner.Main";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, partner);

        button("打开活动页").performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("woolpartner://open", opened.getDataString());

        // reported 2 s after the link opened, then the list reloads
        TaskScreens.pass(Duration.ofSeconds(2));
        await(() -> "获得奖励".contentEquals(button("打开活动页").getText()));
        assertNotNull(text(row(list, "打开活动页"), "+80"));
    }
}
