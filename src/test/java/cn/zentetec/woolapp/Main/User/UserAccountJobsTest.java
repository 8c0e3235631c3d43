/*
 * Drives the account screens end to end under Robolectric against the server reached through
 * server.state(). Each test logs a user in through AppTestSupport helpers, opens an activity, and
 * taps and types through its views. It then waits with idleUntil for the asynchronous reply before
 * checking three places: the server's User record, the text on screen, and the copy cached in
 * UserInfoManager. Each test uses its own phone number, so users and codes left by one test can't
 * satisfy another test's waits.
 */
package cn.zentetec.woolapp.Main.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.User.Bind.ChangeBindWXInfoActivity;
import cn.zentetec.woolapp.Main.User.Bind.UserAccountBindActivity;
import cn.zentetec.woolapp.Main.User.Bind.UserChangePhoneNumActivity;
import cn.zentetec.woolapp.Main.User.EditInfo.UserEditInfoActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import server.User;

/** The nickname, WeChat binding, the phone change and changing the bound WeChat. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest extends AppTestSupport {

    @Before
    public void permissions() {
        grantPermissions();
    }

    @Test
    public void nicknameChangesOnTheServerAndOnScreen() {
        User user = loginByPhone("13700137001");
        UserEditInfoActivity activity = open(UserEditInfoActivity.class).get();
        View root = activity.getWindow().getDecorView();
        // Before any edit the screen shows the nickname the server assigned at login, read from
        // the same User object the server later changes.
        assertEquals(user.nickname, text(root, R.id.username_text));

        click(root, R.id.usernamerow);
        // The tap shows a dialog fragment tagged dialog_nikeName; requireView fails the test at
        // once if its view was not created by the click.
        View dialog = dialog(activity, "dialog_nikeName").requireView();
        setText(dialog, R.id.ff_st_nike_name, "羊毛达人");
        click(dialog, R.id.ff_st_submit);
        // The update goes through the server asynchronously, so the test waits on the screen text
        // instead of asserting right after the tap, then checks that the server-side User changed
        // too and not only the label.
        idleUntil("new nickname", () -> "羊毛达人".equals(text(root, R.id.username_text)));
        assertEquals("羊毛达人", user.nickname);
        assertEquals("更新昵称成功", lastToast());
    }

    @Test
    public void weChatBindsThroughShareSdk() {
        User user = loginByPhone("13700137002");
        UserAccountBindActivity activity = open(UserAccountBindActivity.class).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("13700137002", text(root, R.id.phonerow_text));
        // A phone user starts with no WeChat bound, so the row is empty; the wait below relies on
        // that empty text to detect the bind.
        assertEquals("", text(root, R.id.weixinrow_text));

        click(root, R.id.weixinrow);
        idleUntil("WeChat name", () -> !text(root, R.id.weixinrow_text).isEmpty());
        assertTrue(!user.openid.isEmpty());
        assertEquals(user.wxname, text(root, R.id.weixinrow_text));
        // The openid has to reach UserInfoManager as well as the server record.
        assertEquals(user.openid, UserInfoManager.getInstance().getOpenId());
    }

    @Test
    public void aWeChatUserBindsAPhoneWithACode() {
        User user = loginByWeChat("openid-phone-test", "微信用户");
        UserAccountBindActivity bind = open(UserAccountBindActivity.class).get();
        click(bind, R.id.phonerow);
        // openStarted takes the activity that the tap on the phone row asked to start and builds
        // it, so the flow follows the app's own navigation.
        UserChangePhoneNumActivity change = openStarted(bind, UserChangePhoneNumActivity.class).get();
        View root = change.getWindow().getDecorView();

        setText(root, R.id.aa_bd_code_edit_phone, "13700137003");
        click(root, R.id.aa_bd_code_button_time);
        // The code is read back from the server's codes map, keyed by phone, once the send request
        // has reached it.
        idleUntil("code sent", () -> server.state().codes.containsKey("13700137003"));
        setText(root, R.id.aa_bd_code_edit_num, server.state().codes.get("13700137003"));
        click(root, R.id.aa_bd_code_submit);
        // The screen finishes itself after a successful bind, and that is what the wait keys on.
        idleUntil("bound", change::isFinishing);

        assertEquals("绑定成功", lastToast());
        assertEquals("13700137003", user.tel);
        // userByTel finding the same uid shows the phone was added to the WeChat user rather than
        // to a new account.
        assertEquals(user.uid, server.state().userByTel("13700137003").uid);
        assertEquals("13700137003", UserInfoManager.getInstance().getPhone());
    }

    @Test
    public void weChatChangesToAnotherAccountWithACodeSentToTheBoundPhone() {
        User user = loginByPhone("13700137004");
        // The old WeChat account is bound by calling the API directly (way 2 with an openid) and
        // the reply is fed to UserInfoManager, so the change screen starts from a bound state
        // without the bind UI.
        UserInfoManager.getInstance().updateFromJson(call(ApiRequest.bindAccount(
                params("way", "2", "openid", "openid-old-test", "unionid", "", "wxname", "旧微信"))));
        ChangeBindWXInfoActivity activity = open(ChangeBindWXInfoActivity.class).get();
        View root = activity.getWindow().getDecorView();

        click(root, R.id.changewx_button_time);
        // No number is typed: the code goes to the phone already bound, 13700137004.
        idleUntil("code sent", () -> server.state().codes.containsKey("13700137004"));
        setText(root, R.id.changewx_edit_code, server.state().codes.get("13700137004"));
        click(root, R.id.changewx_submit2);
        idleUntil("changed", activity::isFinishing);

        assertTrue(!user.openid.isEmpty() && !"openid-old-test".equals(user.openid));
        assertEquals(user.openid, UserInfoManager.getInstance().getOpenId());
        // After the change the old openid no longer maps to any uid on the server.
        assertTrue(!server.state().uidByWx.containsKey("openid-old-test"));
    }
}
