/*
 * Opens the daily pool page against the stub server's rewards state, which each test seeds
 * directly. It then checks the server's balances and pools as well as the app's cached coins,
 * toasts and dialogs. Pools are keyed by day from the server's clock, so yesterday and today are
 * both derived from server.state().now().
 */
package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.DailyMark.DailyMarkActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.RewardsState;
import server.StubServer;
import server.User;

/** Yesterday's share claimed after a reward video, today's pool joined, a join refused, a join without the server. */
@RunWith(RobolectricTestRunner.class)
public class DailyMarkTest extends AppTestSupport {

    @Test
    public void shareClaimedByVideoThenTodayJoined() throws Exception {
        User user = loginByPhone("13900000002");
        user.involvedMark = true;
        RewardsState s = rewards();
        LocalDate today = RewardsState.day(server.state().now());
        RewardsState.Pool yesterday = s.pool(today.minusDays(1));
        // Yesterday's pool holds this user's payment and one from another uid; the claim below
        // expects 200 coins from it.
        yesterday.paid.put(user.uid, 100L);
        yesterday.paid.put("100999", 300L);

        DailyMarkActivity a = open(DailyMarkActivity.class).get();
        idleUntil("claim button", () -> a.findViewById(R.id.aa_dm_btn_get).getVisibility() == View.VISIBLE);
        // The click goes to aa_dm_btn while the claim view is visible, and that is what starts the
        // reward video.
        a.findViewById(R.id.aa_dm_btn).performClick();
        // the reward video plays to its end in the ad SDK's player, then closes
        idleUntil("coin dialog", () -> {
            // Each poll moves the clock a second on, so the video can play to its end and close
            // before the dialog is looked for.
            pass(1000);
            return dialog(a, "dialog_coin") != null;
        });
        assertEquals("200", text(dialog(a, "dialog_coin").getView(), R.id.ff_dl_coin));
        assertEquals(200, user.ymcoin);

        // "继续报名瓜分今日奖池" joins at the regular price
        dialog(a, "dialog_coin").getView().findViewById(R.id.ff_dl_agree).performClick();
        idleUntil("joined", () -> a.findViewById(R.id.aa_dm_btn).isSelected());
        assertEquals("报名成功", lastToast());
        // Joining costs 100: the server balance goes from 200 to 100, the app's cached balance
        // follows, and today's pool records 100 for this uid.
        assertEquals(100, user.ymcoin);
        assertEquals(100L, (long) UserInfoManager.getInstance().getYmCoin());
        assertEquals(Long.valueOf(100), s.pool(today).paid.get(user.uid));
    }

    @Test
    public void joinWithTooFewCoinsIsRefused() throws Exception {
        User user = loginByPhone("13900000006");
        // the app still shows 50 coins that were spent elsewhere; the server holds none
        UserInfoManager.getInstance().setYmCoin(50);

        DailyMarkActivity a = open(DailyMarkActivity.class).get();
        idleUntil("price", () -> text(a, R.id.aa_dm_btn_text).equals("花费 10 100 羊毛"));
        a.findViewById(R.id.aa_dm_btn).performClick();
        idleUntil("refusal", () -> dialog(a, "dialog_normal") != null);
        View shown = dialog(a, "dialog_normal").getView();
        assertEquals("羊毛不足", text(shown, R.id.ff_dl_title));
        assertEquals("再赚 10 羊毛即可报名", text(shown, R.id.ff_dl_msg));
        // The refusal leaves today's pool empty and the server balance at 0.
        assertTrue(rewards().pool(RewardsState.day(server.state().now())).paid.isEmpty());
        assertEquals(0, user.ymcoin);
    }

    @Test
    public void joinWithTheServerDownShowsTheFailure() throws Exception {
        User user = loginByPhone("13900000007");
        // Server and app both hold 500 coins, so the failure can only come from the stopped
        // server.
        user.ymcoin = 500;
        UserInfoManager.getInstance().setYmCoin(500);
        DailyMarkActivity a = open(DailyMarkActivity.class).get();
        idleUntil("price", () -> text(a, R.id.aa_dm_btn_text).equals("花费 10 100 羊毛"));
        // The server is stopped only after the price has loaded, so just the join request fails.
        server.stop();
        try {
            a.findViewById(R.id.aa_dm_btn).performClick();
            idleUntil("failure shown", () -> "网络连接失败，请稍后重试".equals(lastToast()));
            assertFalse(a.isFinishing());
        } finally {
            // Restarting in finally means server again holds a running instance even when an
            // assertion above fails.
            server = StubServer.start(18080);
        }
    }
}
