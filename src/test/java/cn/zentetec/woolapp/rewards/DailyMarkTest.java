package cn.zentetec.woolapp.rewards;

import static cn.zentetec.woolapp.rewards.RewardsTestSupport.await;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.latestToast;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.login;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.rewards;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.Main.DailyMark.DailyMarkActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.RewardsState;
import server.StubServer;
import server.User;

/** R2: yesterday's share claimed after a reward video, today's pool joined, a join refused. */
@RunWith(RobolectricTestRunner.class)
public class DailyMarkTest {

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
    public void resetState() {
        server.reset();
    }

    private static DialogFragment dialog(DailyMarkActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void shareClaimedByVideoThenTodayJoined() throws Exception {
        User user = login(server, "13900000002");
        user.involvedMark = true;
        RewardsState s = rewards(server);
        LocalDate today = RewardsState.day(server.state().now());
        RewardsState.Pool yesterday = s.pool(today.minusDays(1));
        yesterday.paid.put(user.uid, 100L);
        yesterday.paid.put("100999", 300L);

        DailyMarkActivity a = Robolectric.buildActivity(DailyMarkActivity.class).setup().get();
        await(() -> a.findViewById(R.id.aa_dm_btn_get).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.aa_dm_btn).performClick();
        // the reward video plays to its end in the ad SDK's player, then closes
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return dialog(a, "dialog_coin") != null;
        }, 20000);
        assertEquals("200", text(dialog(a, "dialog_coin").getView(), R.id.ff_dl_coin));
        assertEquals(200, user.ymcoin);

        // "继续报名瓜分今日奖池" joins at the regular price
        dialog(a, "dialog_coin").getView().findViewById(R.id.ff_dl_agree).performClick();
        await(() -> a.findViewById(R.id.aa_dm_btn).isSelected());
        assertEquals("报名成功", latestToast());
        assertEquals(100, user.ymcoin);
        assertEquals(100L, (long) UserInfoManager.getInstance().getYmCoin());
        assertEquals(Long.valueOf(100), s.pool(today).paid.get(user.uid));
    }

    @Test
    public void joinWithTooFewCoinsIsRefused() throws Exception {
        User user = login(server, "13900000006");
        // the app still shows 50 coins that were spent elsewhere; the server holds none
        UserInfoManager.getInstance().setYmCoin(50);

        DailyMarkActivity a = Robolectric.buildActivity(DailyMarkActivity.class).setup().get();
        await(() -> text(a.findViewById(android.R.id.content), R.id.aa_dm_btn_text).equals("花费 10 100 羊毛"));
        a.findViewById(R.id.aa_dm_btn).performClick();
        await(() -> dialog(a, "dialog_normal") != null);
        View shown = dialog(a, "dialog_normal").getView();
        assertEquals("羊毛不足", text(shown, R.id.ff_dl_title));
        assertEquals("再赚 10 羊毛即可报名", text(shown, R.id.ff_dl_msg));
        assertTrue(rewards(server).pool(RewardsState.day(server.state().now())).paid.isEmpty());
        assertEquals(0, user.ymcoin);
    }
}
