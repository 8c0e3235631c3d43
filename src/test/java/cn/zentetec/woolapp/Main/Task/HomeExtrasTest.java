package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Home.View.HomeRollView;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.dialog.HomeFragment;
import cn.zentetec.woolapp.home.MainTabFragment;

/** From the app's start: home tab task steps, winners ticker, bottom ad tiles, new-user guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest extends AppTestSupport {

    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private MainTabFragment tabs;

    @Before
    public void permissions() {
        grantPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        UserInfoManager.getInstance().setBusy(false);
    }

    /** The app started by a logged-in user: the main tabs after the splash. */
    private View startApp() {
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        screen = open(MainActivity.class);
        activity = screen.get();
        idleUntil("main tabs", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);
        tabs = (MainTabFragment) shownFragment(activity, R.id.fragment_container);
        return page(HomeFragment.class).requireView();
    }

    private Fragment page(Class<?> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The ticker's lines (both views: Robolectric's ViewAnimator shadow keeps its own shown index). */
    private static Set<String> rollTexts(HomeRollView roll) {
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < roll.getChildCount(); i++) {
            String line = text(roll.getChildAt(i), R.id.ll_hm_roll_title);
            if (!line.isEmpty()) {
                texts.add(line);
            }
        }
        return texts;
    }

    @Test
    public void stepsShowTheRedPacketTasksAndAClaimOpensTheTaskTabAtItsTask() {
        loginByPhone("13800003001");
        for (int i = 0; i < 3; i++) {  // three packets opened (two speed-ups ready the next)
            if (i > 0) {
                call(ApiRequest.redVideoCd());
                call(ApiRequest.redVideoCd());
            }
            call(ApiRequest.receiveRed());
        }
        View home = startApp();
        // task list seen once (TaskListFragment drops a jump that comes before the list's first layout)
        click(tabs.requireView(), R.id.tabbar_item_02);
        RecyclerView list = page(TaskListFragment.class).requireView().findViewById(R.id.ff_tk_recyclerview);
        idleUntil("task list", () -> list.getChildCount() > 0);
        click(tabs.requireView(), R.id.tabbar_item_01);
        View claim = home.findViewById(R.id.ff_hm_pg_btn2);
        idleUntil("step 1 claimable", () -> claim.getVisibility() == View.VISIBLE);
        assertEquals("100", text(home, R.id.ff_hm_pg_text2));
        assertEquals("再领取3个红包可获得200", text(home, R.id.ff_hm_pg_value));
        assertEquals(View.GONE, home.findViewById(R.id.ff_hm_pg_btn3).getVisibility());

        // the winners ticker rolls through the three packets opened, a new line every 2 s
        HomeRollView roll = home.findViewById(R.id.ff_hm_roll);
        List<String> winners = Arrays.asList("恭喜 用***1 成功领取 0.05元", "恭喜 用***1 成功领取 0.04元", "恭喜 用***1 成功领取 0.03元");
        Set<String> before = rollTexts(roll);
        pass(2000);
        Set<String> next = rollTexts(roll);
        next.removeAll(before);
        assertTrue(before + " " + next, !before.isEmpty() && winners.containsAll(before) && next.size() == 1 && winners.containsAll(next));

        claim.performClick();
        TaskListFragment tasks = (TaskListFragment) page(TaskListFragment.class);
        idleUntil("task tab", () -> !tasks.isHidden());
        // the step's task is near the end of the list: shown only once the list has scrolled to it
        idleUntil("scrolled to the step's task", () -> row(list, "领取3个红包") != null);
    }

    @Test
    public void bottomTilesOpenTheirTaskScreensAndANewUserGetsTheGuide() {
        loginByPhone("13800003002");
        View home = startApp();
        int[] tiles = {R.id.vv_hm_left_img, R.id.vv_hm_right_top1_img, R.id.vv_hm_right_top2_img, R.id.vv_hm_right2_img};
        String[] screens = {".LuckDrawActivity", ".DailyMarkActivity", ".InviteFriendActivity", ".PurchaseRecordHomeActivity"};
        idleUntil("ad config", () -> home.findViewById(tiles[0]).hasOnClickListeners());
        for (int i = 0; i < tiles.length; i++) {
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // earlier starts
            }
            click(home, tiles[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertTrue(screens[i] + " <- " + started, started.getComponent().getClassName().endsWith(screens[i]));
        }

        // the home tab shown again: a new user (gift not taken) gets the guide after 2 s
        click(tabs.requireView(), R.id.tabbar_item_04);
        click(tabs.requireView(), R.id.tabbar_item_01);
        idleUntil("new-user guide", () -> dialog(activity, "dialog_new") != null);

        // a rotation: the system's copy has no listener and could not be closed, so it closes itself
        screen.recreate();
        idleUntil("recreated guide closed", () -> dialog(screen.get(), "dialog_new") == null);
    }
}
