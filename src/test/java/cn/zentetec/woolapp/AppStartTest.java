/*
 * Starts MainActivity as the launcher would and follows the first screens. It covers login on a
 * new install, the main tabs for a logged-in user, the agreement dialog when the config's protocol
 * version is newer than the stored one, the exit dialog chosen by coin balance on back, and the
 * page each tab shows. Before each test, the permissions are granted and AgreementManager's static
 * dialogShown flag is cleared through reflection, because static state survives between tests in
 * one process. start opens the screen and waits until fragment_container holds a fragment.
 */
package cn.zentetec.woolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zentetec.woolapp.Main.Accounts.Home.AccountsFragment;
import cn.zentetec.woolapp.Main.Task.TaskListFragment;
import cn.zentetec.woolapp.Manager.AgreementManager;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.dialog.HomeFragment;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.login.LoginFragment;
import cn.zentetec.woolapp.my.MyFragment;
import cn.zentetec.woolapp.video.fragment.VideoFragment;
import server.User;

/** The app from its start (WoolApplication and the launcher MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Before
    public void newProcess() throws Exception {
        grantPermissions();
        // each test starts the app as a new process would: no agreement dialog shown yet
        Field shown = AgreementManager.class.getDeclaredField("dialogShown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    private MainActivity start() {
        MainActivity activity = open(MainActivity.class).get();
        // The first fragment is added by launch work on the main looper, so the container is
        // polled rather than read once.
        idleUntil("first screen", () -> shownFragment(activity, R.id.fragment_container) != null);
        return activity;
    }

    @Test
    public void newInstallReachesLoginAndLoggedInUserTheMainTabs() {
        PersistentCache.getInstance().put("VMProtocolVersionKey", "");  // no agreement taken yet
        MainActivity fresh = start();
        assertTrue(shownFragment(fresh, R.id.fragment_container) instanceof LoginFragment);
        // Waiting for the fetched protocol version and then half a second of real time gives the
        // app every chance to store a version. The key must still be empty because nobody agreed.
        idleUntil("app config", () -> "1.0.0".equals(AppConfig.getInstance().getProtocolVersion()));
        passReal(500);
        assertEquals("no consent, no stored version", "", PersistentCache.getInstance().get("VMProtocolVersionKey"));

        User user = loginByPhone("13900139000");
        // The second start is expected to show the main tabs only after the splash.
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        MainActivity again = start();
        idleUntil("main tabs after the splash", () -> shownFragment(again, R.id.fragment_container) instanceof MainTabFragment);
        assertEquals(user.uid, UserInfoManager.getInstance().getUserId());
    }

    @Test
    public void newerProtocolVersionShowsTheAgreementDialog() throws Exception {
        // The stored 1.0.0 against the server's 1.0.1 must bring up the agreement dialog, and the
        // test ends once that fragment is found.
        PersistentCache.getInstance().put("VMProtocolVersionKey", "1.0.0");
        loginByPhone("13900139001");
        server.state().appConfig.put("protocol_version", "1.0.1");
        MainActivity activity = start();
        idleUntil("agreement dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_agreement") != null);
    }

    @Test
    public void backWithManyCoinsShowsTheExitDialogAndWithFewGoesThrough() {
        User user = loginByPhone("13900139002");
        // The balance is changed on the server's user object and pulled in with fetchUserInfo. The
        // wait makes sure the app holds the new value before the screen starts.
        user.ymcoin = 3000;
        UserInfoManager.getInstance().fetchUserInfo(null);
        idleUntil("coins", () -> UserInfoManager.getInstance().getYmCoin() == 3000L);
        MainActivity rich = start();
        rich.onBackPressed();
        // With 3000 coins the back press shows the exit dialog and the activity keeps running.
        // With 2999 it finishes at once with no dialog, so the threshold lies between those two
        // values.
        idleUntil("exit dialog", () -> rich.getSupportFragmentManager().findFragmentByTag("dialog_exit") != null);
        assertFalse(rich.isFinishing());

        user.ymcoin = 2999;
        UserInfoManager.getInstance().fetchUserInfo(null);
        idleUntil("coins", () -> UserInfoManager.getInstance().getYmCoin() == 2999L);
        MainActivity poor = start();
        poor.onBackPressed();
        assertNull(poor.getSupportFragmentManager().findFragmentByTag("dialog_exit"));
        assertTrue(poor.isFinishing());
    }

    @Test
    public void eachTabOpensItsPage() {
        loginByPhone("13900139003");
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        idleUntil("main tabs", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);
        MainTabFragment tabs = (MainTabFragment) shownFragment(activity, R.id.fragment_container);
        int[] items = {R.id.tabbar_item_01, R.id.tabbar_item_02, R.id.tabbar_item_03, R.id.tabbar_item_04, R.id.tabbar_item_05};
        // pages[i] is the fragment expected for items[i], so the two arrays must keep the same
        // order.
        Class<?>[] pages = {HomeFragment.class, TaskListFragment.class, VideoFragment.class, MyFragment.class, AccountsFragment.class};
        for (int i = 0; i < items.length; i++) {
            View item = tabs.requireView().findViewById(items[i]);
            if (item.getVisibility() != View.VISIBLE) {
                continue; // tabs 2 and 3 follow the ad config
            }
            click(tabs.requireView(), items[i]);
            Fragment shown = null;
            // After each click, the last child fragment that is not hidden is taken as the page
            // shown.
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    shown = f;
                }
            }
            assertNotNull(shown);
            assertEquals(pages[i], shown.getClass());
        }
    }
}
