/*
 * Seeds the draw page's three tasks through direct API calls and the server's task state, then
 * drives LuckDrawActivity to claim the last task and spin the wheel. Rows are read only after
 * layOut. Row 0 is the wheel, row 1 the task header and row 3 the unclaimed task. Expected
 * balances start from before and add the claimed reward and any coin prize.
 */
package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.LuckDraw.LuckDrawActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.util.TextUtil;
import server.RewardsState;
import server.TasksState;
import server.User;

/** The draw page's task claim, then a draw that stops on the server's prize and pays it. */
@RunWith(RobolectricTestRunner.class)
public class LuckDrawTest extends AppTestSupport {

    /** Does a task the way TaskApi reports it, and takes its reward. */
    private static void doTask(String taskid) throws Exception {
        Map<String, String> params = params("taskid", taskid);
        // The receive id from the first call is added to the same params for the report. It is
        // then removed, so the reward claim is sent with taskid alone.
        params.put("receiveid", call(ApiRequest.getTaskReceiveId(params)).getString("receiveid"));
        call(ApiRequest.taskReport(params));
        params.remove("receiveid");
        call(ApiRequest.receiveTaskReward(params));
    }

    @Test
    public void claimLastTaskThenDrawStopsOnServerPrize() throws Exception {
        User user = loginByPhone("13900000001");
        // of the draw page's tasks the video and the shop ones are done and paid, the sign-up one
        // is done and waits for its reward
        JSONArray daily = call(ApiRequest.getTaskList()).getJSONArray("dailytask");
        for (int i = 0; i < daily.length(); i++) {
            int jumpto = daily.getJSONObject(i).getInt("jumpto");
            if (jumpto == 11 || jumpto == 25) {
                doTask(daily.getJSONObject(i).getString("id"));
            }
        }
        TasksState.completeByJump(server.state(), user, 4);
        // Taken after the two paid tasks, so the sums below count only the claim and the prize.
        long before = user.ymcoin;
        RewardsState s = rewards();

        LuckDrawActivity activity = open(LuckDrawActivity.class).get();
        RecyclerView list = activity.findViewById(R.id.aa_ld_listView);
        idleUntil("task header", () -> {
            layOut(list);
            View header = row(list, 1);
            return header != null && text(header, R.id.ll_ld_title).equals("今日任务（2/3)");
        });
        View task = row(list, 3);
        assertEquals("获得奖励", text(task, R.id.ll_tk_button));
        // The coin text has one leading character before the number, which substring(1) drops.
        long reward = Long.parseLong(text(task, R.id.ll_tk_coin).substring(1));
        task.findViewById(R.id.ll_tk_button).performClick();
        idleUntil("task claimed", () -> {
            layOut(list);
            return text(row(list, 1), R.id.ll_ld_title).equals("今日任务（3/3)");
        });
        assertEquals(before + reward, user.ymcoin);
        // The app's cached balance is expected to equal the claimed reward alone, not the server's
        // total.
        assertEquals(reward, (long) UserInfoManager.getInstance().getYmCoin());

        row(list, 0).findViewById(R.id.startbtn).performClick();
        idleUntil("prize dialog", () -> dialog(activity, "dialog_coin") != null);

        RewardsState.Prize prize = s.of(user, server.state().now()).lastPrize;
        // Mask images are numbered from 1, so a prize at index 2 of the server's list lights
        // maskimageview3 and no other.
        int cell = s.prizes.indexOf(prize) + 1;
        View wheel = row(list, 0);
        for (int i = 1; i <= 8; i++) {
            int id = activity.getResources().getIdentifier("maskimageview" + i, "id", activity.getPackageName());
            assertEquals("cell " + i, i == cell, wheel.findViewById(id).getVisibility() == View.VISIBLE);
        }
        // the prize dialog shows what the server drew; coin prizes go to the server's balance
        View dialog = dialog(activity, "dialog_coin").getView();
        // Type 1 prizes are coins and are shown as the bare amount; any other type is shown as
        // formatted yuan followed by 元.
        String shown = prize.type == 1 ? String.valueOf(prize.amount) : TextUtil.formatYuan(prize.amount) + "元";
        assertEquals(shown, text(dialog, R.id.ff_dl_coin));
        // Only coin prizes reach the balance.
        assertEquals(before + reward + (prize.type == 1 ? prize.amount : 0), user.ymcoin);
    }
}
