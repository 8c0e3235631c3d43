/*
 * Starts MainActivity as a new install and drives its LoginFragment through the phone-code and
 * WeChat paths against the server. Each test first checks that the login fragment is shown, then
 * waits for MainTabFragment to replace it in fragment_container. It then compares the server's
 * users and codes with what UserInfoManager and the My tab show. The third test stores a
 * remembered phone in PersistentCache before the activity opens and checks what the code form
 * shows.
 */
package cn.zentetec.woolapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.my.MyFragment;
import server.User;

/** Phone login and WeChat login, from the app's start on a new install. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

    @Before
    public void permissions() {
        grantPermissions();
    }

    private static View loginScreen(MainActivity activity) {
        // Fails at once if anything other than the login fragment is in the container.
        assertTrue(shownFragment(activity, R.id.fragment_container) instanceof LoginFragment);
        return shownFragment(activity, R.id.fragment_container).requireView();
    }

    @Test
    public void phoneLoginRefusesAWrongNumberThenShowsTheMainTabsWithTheCoins() {
        MainActivity activity = open(MainActivity.class).get();
        View login = loginScreen(activity);
        click(login, R.id.ff_lg_bottom_button);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ff_lg_code_login).getVisibility());

        // The malformed number 2380013800 is refused in the app: a toast is shown and no code
        // reaches the server's map.
        setText(login, R.id.ff_lg_code_edit_phone, "2380013800");
        click(login, R.id.ff_lg_code_button_time);
        assertEquals("请输入正确的手机号", lastToast());
        assertTrue(server.state().codes.isEmpty());

        setText(login, R.id.ff_lg_code_edit_phone, "13800138000");
        click(login, R.id.ff_lg_code_button_time);
        idleUntil("code sent", () -> server.state().codes.containsKey("13800138000"));
        setText(login, R.id.ff_lg_code_edit_num, server.state().codes.get("13800138000"));
        // The submit button is checked as enabled after the code is typed and before the tap.
        assertTrue(login.findViewById(R.id.ff_lg_code_submit).isEnabled());
        click(login, R.id.ff_lg_code_submit);
        idleUntil("main tabs", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);

        User user = server.state().userByTel("13800138000");
        assertEquals(user.uid, UserInfoManager.getInstance().getUserId());
        // The server's balance changes after login, so 4321 can only appear on the My tab if the
        // tab reads it from the server.
        user.ymcoin = 4321;
        MainTabFragment tabs = (MainTabFragment) shownFragment(activity, R.id.fragment_container);
        click(tabs.requireView(), R.id.tabbar_item_04);
        // The My tab is a child fragment of MainTabFragment, so it is found by type in that
        // fragment's child manager.
        View my = tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get().requireView();
        idleUntil("coins on the My tab", () -> "4321".equals(text(my, R.id.my_userinfo_coin)));
        assertEquals(user.nickname, text(my, R.id.my_username));
    }

    @Test
    public void weChatLoginThroughShareSdkShowsTheMainTabs() {
        MainActivity activity = open(MainActivity.class).get();
        View login = loginScreen(activity);
        int before = server.state().users.size();
        click(login, R.id.ff_lg_wx_submit);
        idleUntil("main tabs", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);

        // WeChat login on a new install creates exactly one server user.
        assertEquals(before + 1, server.state().users.size());
        // The server's users map is keyed by uid, so the uid the app stored finds the new user.
        User user = server.state().users.get(UserInfoManager.getInstance().getUserId());
        assertTrue(!user.openid.isEmpty());
        assertEquals(user.openid, UserInfoManager.getInstance().getOpenId());
    }

    @Test
    public void aNumberTypedOverTheRememberedOneGetsTheCode() {
        PersistentCache.getInstance().put("kKeyLastLoginPhone", "13800000009");
        View login = loginScreen(open(MainActivity.class).get());
        click(login, R.id.ff_lg_bottom_button);
        // The remembered number is shown masked, keeping the first three and last four digits:
        // 13800000009 becomes 138****0009.
        assertEquals("138****0009", text(login, R.id.ff_lg_code_edit_phone));

        setText(login, R.id.ff_lg_code_edit_phone, "13911112222");
        click(login, R.id.ff_lg_code_button_time);
        idleUntil("code sent", () -> server.state().codes.containsKey("13911112222"));
        // The code went to the typed number, not to the remembered one that was shown in the
        // field.
        assertTrue(!server.state().codes.containsKey("13800000009"));
    }
}
