/*
 * Robolectric tests of inviting, run against the local test server. The first test creates an
 * inviter on the server, checks that an empty code submitted on the invite-code screen is refused
 * and binds nothing, and checks that the inviter's code binds the user and pays 300 coins on both
 * sides. The second test opens the rules page from the toolbar. The third binds a friend to the
 * user directly over the server's HTTP API. It then checks that the invite page lists the friend,
 * shows and copies the code, and claims the reward after a video, after which the claim button is
 * disabled.
 */
package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.User;

/** The invite page shows the code and claims the friends' reward; an invite code is bound. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends AppTestSupport {

    @Test
    public void anEmptyCodeIsRefusedAndTheInvitersCodeIsBoundWithItsTaskReward() throws Exception {
        // The inviter exists only on the server; its inviteCode is what gets typed into the screen
        // below.
        User inviter = server.state().newUser();
        User user = loginByPhone("13800002201");
        InviteCodeActivity screen = open(InviteCodeActivity.class, new Intent().putExtra("taskId", "2")).get();

        screen.findViewById(R.id.aa_ic_submit).performClick();
        assertEquals("邀请码/手机号不正确", lastToast());
        // A second passes and invitedByUid is still empty, which shows that the refused submit
        // sent no binding.
        pass(1000);
        assertEquals("", user.invitedByUid);

        setText(screen, R.id.aa_ic_num, inviter.inviteCode);
        screen.findViewById(R.id.aa_ic_submit).performClick();
        idleUntil("bound", screen::isFinishing);
        // After the screen finishes, the server holds the inviter as the user's inviter and the
        // task reward of 300 coins.
        assertEquals(inviter.uid, user.invitedByUid);
        assertEquals(300L, user.ymcoin);
        assertEquals(Long.valueOf(300), UserInfoManager.getInstance().getYmCoin());
    }

    @Test
    public void theToolbarsRightItemOpensTheRules() {
        loginByPhone("13800002203");
        InviteFriendActivity screen = open(InviteFriendActivity.class).get();
        assertEquals("邀请好友", text(screen, R.id.cm_tb_title));
        WebActivity rules = openFromToolbar(screen, "规则", WebActivity.class);
        assertEquals("规则", text(rules, R.id.cm_tb_title));
        // The rules page must load the app's invite rules URL, passed in the "url" extra.
        assertEquals(AppConstants.inviteUrl, rules.getIntent().getStringExtra("url"));
    }

    @Test
    public void theInvitePageShowsTheCodeAndTheFriendAndClaimsTheRewardAfterAVideo() throws Exception {
        User user = loginByPhone("13800002202");
        User friend = server.state().newUser();
        friend.nickname = "小红";
        // Binds the friend as invited by this user directly through the server, outside the app,
        // so the invite page has a friend to list; the response is read to its end so the request
        // completes, and the stream is closed by try-with-resources.
        try (InputStream in = new URL("http://127.0.0.1:18080/api/invitedByUser?uid=" + friend.uid + "&token="
                + friend.token + "&invite_code=" + user.inviteCode).openStream()) {
            in.readAllBytes();
        }

        InviteFriendActivity screen = open(InviteFriendActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.aa_if_recyclerview);
        // layOut runs on every poll so that rows loaded since the last check are bound before the
        // lookup.
        idleUntil("friend", () -> {
            layOut(list);
            return row(list, "小红") != null;
        });
        assertEquals("我的邀请码：" + user.inviteCode, text(list, R.id.ll_if_text_invite_code));
        // Yesterday's total reads 1000, the same amount the claim later pays the user.
        assertEquals("1000", text(list, R.id.ll_if_text_total_yesterday));

        list.findViewById(R.id.ll_if_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the invite code on the clipboard.
        assertEquals(user.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(list.findViewById(R.id.ll_if_btn_get).isEnabled());
        list.findViewById(R.id.ll_if_btn_get).performClick();
        pass(16000);  // the reward video plays to its end
        // The server's balance goes from 0 to 1000 once the video ends.
        idleUntil("reward", () -> user.ymcoin == 1000);
        // The button is read after a fresh layout so that the reloaded row's state, not the stale
        // one, is checked.
        idleUntil("claimed", () -> {
            layOut(list);
            return !list.findViewById(R.id.ll_if_btn_get).isEnabled();
        });
        assertNotNull(row(list, "小红"));
        assertFalse(list.findViewById(R.id.ll_if_btn_get).isEnabled());
    }
}
