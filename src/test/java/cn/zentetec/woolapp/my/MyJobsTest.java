/*
 * Checks the My page and the logout in settings against the server. The first test changes the
 * server's coin values after login and hosts MyFragment alone in an activity, so the figures on
 * screen come from the page's own refresh. The second test opens MainActivity on the main tabs,
 * logs out in SettingActivity, and waits for MainActivity to switch back to the login fragment.
 */
package cn.zentetec.woolapp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.User.Setting.SettingActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.WithdrawActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.login.LoginFragment;
import server.User;

/** The My page and settings' logout. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest extends AppTestSupport {

    @Before
    public void permissions() {
        grantPermissions();
    }

    @Test
    public void myPageShowsTheUserAndRefreshesTheCoinsFromTheServer() {
        User user = loginByPhone("13900139001");
        user.ymcoin = 25000;
        user.todayYmcoin = 300;
        AppCompatActivity host = host(new MyFragment());
        // The hosted MyFragment is the host's only fragment, so index 0 is it.
        View my = host.getSupportFragmentManager().getFragments().get(0).requireView();

        assertEquals(user.nickname, text(my, R.id.my_username));
        assertEquals("邀请码：" + user.inviteCode, text(my, R.id.my_invitecode));
        // 25000 only appears after the page reads from the server, because it was set after login.
        idleUntil("refreshed coins", () -> "25000".equals(text(my, R.id.my_userinfo_coin)));
        // The assessment is the coins divided by 10000: 25000 / 10000 gives 2.50.
        assertEquals("约(2.50)元", text(my, R.id.my_userinfo_coinassessment));
        assertEquals("300", text(my, R.id.my_userinfo_todaycoin));

        click(my, R.id.my_item_02);
        // getNextStartedActivity consumes the intent, so the next check sees only the intent
        // started from the settings button.
        assertEquals(WithdrawActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        click(my, R.id.my_settingbtn);
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutInSettingsReturnsToTheLoginScreen() {
        loginByPhone("13900139002");
        // The device is marked installed before MainActivity opens, unlike the new-install start
        // in LoginJobsTest.
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        MainActivity main = open(MainActivity.class).get();
        idleUntil("main tabs", () -> shownFragment(main, R.id.fragment_container) instanceof MainTabFragment);

        SettingActivity settings = open(SettingActivity.class).get();
        click(settings, R.id.aa_st_logout);
        // Logout finishes the settings screen and clears the login state before these checks run,
        // with no waiting in between.
        assertTrue(settings.isFinishing());
        assertEquals("退出登录成功", lastToast());
        assertTrue(!UserInfoManager.getInstance().isLoggedIn());
        // MainActivity stays alive and puts the login fragment back in its container.
        idleUntil("login screen", () -> shownFragment(main, R.id.fragment_container) instanceof LoginFragment);
    }
}
