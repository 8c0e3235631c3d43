package cn.zentetec.woolapp.Main.Task;

import static cn.zentetec.woolapp.Main.Task.TaskScreens.await;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.layOut;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.StubServer;
import server.User;

/** T4 and T5: the invite page shows the code and claims the friends' reward; an invite code is bound. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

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
    public void resetServer() {
        server.reset();
    }

    @Test
    public void anEmptyCodeIsRefusedAndTheInvitersCodeIsBoundWithItsTaskReward() throws Exception {
        User inviter = server.state().newUser();
        User user = TaskScreens.login(server, "13800002201");
        InviteCodeActivity screen = Robolectric.buildActivity(InviteCodeActivity.class,
                new Intent().putExtra("taskId", "2")).setup().get();

        screen.findViewById(R.id.aa_ic_submit).performClick();
        assertEquals("邀请码/手机号不正确", TaskScreens.toast());
        TaskScreens.pass(Duration.ofSeconds(1));
        assertEquals("", user.invitedByUid);

        ((EditText) screen.findViewById(R.id.aa_ic_num)).setText(inviter.inviteCode);
        screen.findViewById(R.id.aa_ic_submit).performClick();
        await(screen::isFinishing);
        assertEquals(inviter.uid, user.invitedByUid);
        assertEquals(300L, user.ymcoin);
        assertEquals(Long.valueOf(300), UserInfoManager.getInstance().getYmCoin());
    }

    @Test
    public void theInvitePageShowsTheCodeAndTheFriendAndClaimsTheRewardAfterAVideo() throws Exception {
        User user = TaskScreens.login(server, "13800002202");
        User friend = server.state().newUser();
        friend.nickname = "小红";
        try (InputStream in = new URL("http://127.0.0.1:18080/api/invitedByUser?uid=" + friend.uid + "&token="
                + friend.token + "&invite_code=" + user.inviteCode).openStream()) {
            in.readAllBytes();
        }

        InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.aa_if_recyclerview);
        await(() -> {
            layOut(list);
            return row(list, "小红") != null;
        });
        TextView code = list.findViewById(R.id.ll_if_text_invite_code);
        assertEquals("我的邀请码：" + user.inviteCode, code.getText().toString());
        assertEquals("1000", ((TextView) list.findViewById(R.id.ll_if_text_total_yesterday)).getText().toString());

        list.findViewById(R.id.ll_if_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(list.findViewById(R.id.ll_if_btn_get).isEnabled());
        list.findViewById(R.id.ll_if_btn_get).performClick();
        TaskScreens.pass(Duration.ofSeconds(16));  // the reward video plays to its end
        await(() -> user.ymcoin == 1000);
        await(() -> {
            layOut(list);
            return !list.findViewById(R.id.ll_if_btn_get).isEnabled();
        });
        assertNotNull(row(list, "小红"));
        assertFalse(list.findViewById(R.id.ll_if_btn_get).isEnabled());
    }
}
