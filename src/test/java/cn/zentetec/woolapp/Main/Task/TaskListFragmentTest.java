/*
 * Robolectric tests of the task tab, each starting from a freshly hosted TaskListFragment after a
 * login and a wait for the sign-in row. button lays the list out again on every call and returns
 * the row's action button, so tests can read its label as the list reloads. The first test marks
 * the sign-in task done on the server. Hiding and showing the fragment then reloads the list, and
 * a claim pays 100 coins. The second test registers a handler for a deep link, taps the task that
 * opens it and waits for the report that makes the task claimable.
 */
package cn.zentetec.woolapp.Main.Task;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.TasksState;
import server.User;

/** The task tab lists the server's tasks, claims a reward and reports a started task. */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest extends AppTestSupport {

    private User user;
    private RecyclerView list;
    private AppCompatActivity activity;
    private TaskListFragment fragment;

    @Before
    public void openTaskTab() throws Exception {
        user = loginByPhone("13800002001");
        fragment = new TaskListFragment();
        activity = host(fragment);
        list = fragment.getView().findViewById(R.id.ff_tk_recyclerview);
        idleUntil("tasks", () -> {
            layOut(list);
            return row(list, "每日签到") != null;
        });
    }

    /**
     * Lays the list out first so that rows reloaded from the server are bound; returns null when
     * no row carries that title.
     */
    private Button button(String title) {
        layOut(list);
        View row = row(list, title);
        return row == null ? null : row.findViewById(R.id.ll_tk_button);
    }

    @Test
    public void showingTheTabAgainShowsADoneTaskAndItsClaimRaisesTheCoins() throws Exception {
        assertEquals("立即开始", button("每日签到").getText().toString());
        // The server now holds this task as done, but the list on screen still shows the old state
        // until it reloads.
        TasksState.completeByJump(server.state(), user, 4);  // the sign-up screen's own call did it

        // the tab is left and shown again (MainTabFragment hides and shows it), which reloads the list
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        // contentEquals compares with the CharSequence from getText without converting it to a
        // String.
        idleUntil("claimable", () -> "获得奖励".contentEquals(button("每日签到").getText()));

        button("每日签到").performClick();
        idleUntil("claimed", () -> "已完成".contentEquals(button("每日签到").getText()));
        // The claim pays 100 coins, and both the server's record and the client's balance show it.
        assertEquals(100L, user.ymcoin);
        assertEquals(Long.valueOf(100), UserInfoManager.getInstance().getYmCoin());
    }

    @Test
    public void aStartedDeepLinkTaskIsReportedAndBecomesClaimable() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("woolpartner://open"));
        // A handler for the link is registered with the shadow package manager, so the intent
        // resolves to an activity.
        ResolveInfo partner = new ResolveInfo();
        partner.activityInfo = new ActivityInfo();
        partner.activityInfo.packageName = "com.example.partner";
        partner.activityInfo.name = "com.example.partner.Main";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, partner);

        button("打开活动页").performClick();
        // Robolectric records the start instead of launching the target, so the intent's data can
        // be read back.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("woolpartner://open", opened.getDataString());

        // reported 2 s after the link opened, then the list reloads
        pass(2000);
        idleUntil("reported", () -> "获得奖励".contentEquals(button("打开活动页").getText()));
        // The row now also shows the +80 reward text.
        assertNotNull(shownText(row(list, "打开活动页"), "+80"));
    }
}
