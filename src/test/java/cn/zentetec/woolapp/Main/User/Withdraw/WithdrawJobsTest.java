/*
 * Exercises the withdrawal screens against the server. withdrawer logs in by phone, sets the
 * server-side coin balance and binds a WeChat account. Each test then opens WithdrawActivity,
 * waits for its quota list to load and drives a quota through submission. The assertions compare
 * the server User's ymcoin and withdrawn flag with the balance cached in UserInfoManager and with
 * what the records list or the result dialogs show. The quota helpers pull the nested quota
 * RecyclerView out of the page's outer RecyclerView, and scroll a card into view before returning
 * it.
 */
package cn.zentetec.woolapp.Main.User.Withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Task.InviteFriendActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import server.User;

/** A withdrawal through the reward video, the records list, and a quota beyond the coins. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest extends AppTestSupport {

    @Before
    public void permissions() {
        grantPermissions();
    }

    /** A phone user with WeChat bound and the given coins, known to the app. */
    private static User withdrawer(String tel, long coins) {
        User user = loginByPhone(tel);
        // Coins are set on the server's record, not in the app; the app only sees them after it
        // reads from the server.
        user.ymcoin = coins;
        // The bind reply is fed to UserInfoManager so the app knows the WeChat binding without the
        // bind screen; the openid is built from the phone to keep each test's account distinct.
        UserInfoManager.getInstance().updateFromJson(call(ApiRequest.bindAccount(
                params("way", "2", "openid", "openid-" + tel, "unionid", "", "wxname", "提现用户"))));
        return user;
    }

    private static RecyclerView quotas(View root) {
        RecyclerView page = root.findViewById(R.id.aa_wd_recycleView);
        // The quota list sits inside an item of the outer list, so this returns null until that
        // item is bound.
        return page.findViewById(R.id.ll_wd_quota_recyclerview);
    }

    private static boolean quotasLoaded(View root) {
        // Loaded means the nested list exists and its adapter holds four quotas; the null check
        // comes first because the inner list may not exist yet.
        return quotas(root) != null && quotas(root).getAdapter().getItemCount() == 4;
    }

    /** The card of the index-th quota, scrolled into view. */
    private static View quota(View root, int index) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled and the test waits until the holder exists.
        quotas(root).scrollToPosition(index);
        idleUntil("quota card", () -> quotas(root).findViewHolderForAdapterPosition(index) != null);
        return quotas(root).findViewHolderForAdapterPosition(index).itemView;
    }

    @Test
    public void aQuotaWithdrawnAfterTheVideoLowersTheCoinsAndIsListed() {
        User user = withdrawer("13600136001", 5000);
        WithdrawActivity activity = open(WithdrawActivity.class).get();
        View root = activity.getWindow().getDecorView();
        idleUntil("quotas", () -> quotasLoaded(root));
        // With 5000 coins and the default quota selected, the button shows the plain submit label.
        assertEquals(activity.getString(R.string.withdraw_btn_submit), text(root, R.id.aa_wd_btn_submit_text));

        click(root, R.id.aa_wd_btn_submit);
        // The server balance drops by 3000 (5000 to 2000) first, and the app's cached balance is
        // awaited separately because it follows later.
        idleUntil("withdrawal", () -> user.ymcoin == 2000);
        idleUntil("coins on screen", () -> UserInfoManager.getInstance().getYmCoin() == 2000);
        assertTrue(user.withdrawn);

        click(root, R.id.ll_wd_footer);
        View list = openStarted(activity, WithdrawListActivity.class).get().getWindow().getDecorView();
        RecyclerView records = list.findViewById(R.id.aa_wd_list_recyclerview);
        // Two children: a header with the withdrawn total at position 0 and one record cell at
        // position 1.
        idleUntil("records", () -> records.getChildCount() == 2);
        assertEquals("¥0.30元", text(records.getChildAt(0), R.id.ll_wd_list_header_value));
        assertEquals("申请提现0.30元", text(records.getChildAt(1), R.id.ll_wd_cell_title));
        // The record cell shows the 3000 coins debited as -3000, with a pending status.
        assertEquals("-3000", text(records.getChildAt(1), R.id.ll_wd_cell_value));
        assertEquals("处理中", text(records.getChildAt(1), R.id.ll_wd_cell_status));
    }

    @Test
    public void aQuotaBeyondTheCoinsIsRefused() {
        // 12000 coins do not cover the quota at index 2.
        User user = withdrawer("13600136002", 12000);
        WithdrawActivity activity = open(WithdrawActivity.class).get();
        View root = activity.getWindow().getDecorView();
        idleUntil("quotas", () -> quotasLoaded(root));

        // The screen offers tasks instead of a withdrawal the coins don't cover.
        click(quota(root, 2), R.id.ll_wd_quota_content);
        // The label switches to the task text, and the button then starts InviteFriendActivity
        // instead of submitting.
        assertEquals(activity.getString(R.string.withdraw_btn_task), text(root, R.id.aa_wd_btn_submit_text));
        click(root, R.id.aa_wd_btn_submit);
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a stale balance the app offers it, and the server refuses.
        UserInfoManager.getInstance().setYmCoin(60000);
        click(quota(root, 2), R.id.ll_wd_quota_content);
        click(root, R.id.aa_wd_btn_submit);
        // The dialog fragment and its view must both exist before requireView below is called.
        idleUntil("refusal", () -> dialog(activity, "dialog_normal") != null && dialog(activity, "dialog_normal").getView() != null);
        View dialog = dialog(activity, "dialog_normal").requireView();
        assertEquals("提交失败", text(dialog, R.id.ff_dl_title));
        assertEquals("羊毛不足，无法提现", text(dialog, R.id.ff_dl_msg));
        // Neither balance moves: the server keeps 12000 and the app keeps the 60000 set above.
        assertEquals(12000, user.ymcoin);
        assertEquals(60000, (long) UserInfoManager.getInstance().getYmCoin());
    }

    /** Taps the ad (the stand-in network's picture) in the given ad view. */
    private static void tapAd(android.app.Activity activity, int adId) {
        View ad = activity.findViewById(adId);
        // The ad's picture is a shown TextView with a click listener; the test waits until it has
        // been rendered inside the ad view.
        idleUntil("ad shown", () -> adPicture(ad) != null);
        // performClick returns true only when a click listener ran, so this checks that the tap
        // was handled.
        assertTrue(adPicture(ad).performClick());
    }

    private static View adPicture(View view) {
        return find(view, v -> v instanceof TextView && v.isShown() && v.hasOnClickListeners());
    }

    @Test
    public void theGuidedQuotaIsWithdrawnAfterItsFourSteps() {
        User user = withdrawer("13600136003", 15000);
        WithdrawActivity activity = open(WithdrawActivity.class).get();
        View root = activity.getWindow().getDecorView();
        idleUntil("quotas", () -> quotasLoaded(root));
        // The quota at index 1 takes the guided path: submitting opens the four step screens
        // instead of withdrawing at once.
        click(quota(root, 1), R.id.ll_wd_quota_content);
        click(root, R.id.aa_wd_btn_submit);

        WithdrawTaskStep1Activity step1 = openStarted(activity, WithdrawTaskStep1Activity.class).get();
        assertEquals("0.70", text(step1, R.id.aa_wd_step1_value));
        tapAd(step1, R.id.aa_wd_step1_ad2);
        WithdrawTaskStep2Activity step2 = openStarted(step1, WithdrawTaskStep2Activity.class).get();
        tapAd(step2, R.id.aa_wd_step2_ad1);
        WithdrawTaskStep3Activity step3 = openStarted(step2, WithdrawTaskStep3Activity.class).get();
        click(step3, R.id.aa_wd_step3_button);
        // Step 3 starts the next screen only after its splash ad ends; peekNextStartedActivity
        // does not consume the intent, so openStarted can still take it.
        idleUntil("splash ad over", () -> shadowOf(step3).peekNextStartedActivity() != null);
        WithdrawTaskStep4Activity step4 = openStarted(step3, WithdrawTaskStep4Activity.class).get();
        // No coins are taken before step 4 submits.
        assertEquals(15000, user.ymcoin);

        click(step4, R.id.aa_wd_step4_button);
        // 15000 down to 5000: this quota costs 10000 coins.
        idleUntil("withdrawal", () -> user.ymcoin == 5000);
        idleUntil("success", () -> dialog(step4, "dialog_normal") != null && dialog(step4, "dialog_normal").getView() != null);
        View dialog = dialog(step4, "dialog_normal").requireView();
        assertEquals("提交成功", text(dialog, R.id.ff_dl_title));
        click(dialog, R.id.ff_dl_agree);
        // Agreeing on the result dialog finishes all four step screens, not only the last one.
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing() && step4.isFinishing());
        assertEquals(5000, (long) UserInfoManager.getInstance().getYmCoin());
    }
}
