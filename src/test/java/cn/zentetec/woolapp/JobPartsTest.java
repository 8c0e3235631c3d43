/*
 * Runs three scenarios through the app's screens with the AppTestSupport helpers. The first
 * changes the avatar from settings through the edit-info and head-select screens. The second
 * shares an invite to WeChat, then opens the QR code screen from the same share dialog. The third
 * toggles three state holders and watches the bottom tab marks. Each test logs in first, and each
 * later screen is reached through openStarted from the screen that launched it, so every step
 * depends on the one before.
 */
package cn.zentetec.woolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zentetec.woolapp.Main.QRCode.QRCodeActivity;
import cn.zentetec.woolapp.Main.Task.InviteFriendActivity;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Main.User.EditInfo.UserEditInfoActivity;
import cn.zentetec.woolapp.Main.User.EditInfo.UserHeadSelectActivity;
import cn.zentetec.woolapp.Main.User.Setting.SettingActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.dialog.HomeFragment;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.video.reward.VideoRewardManager;
import server.User;

/** Parts no other test reaches: the avatar change, share and QR code, the tab marks. */
@RunWith(RobolectricTestRunner.class)
public class JobPartsTest extends AppTestSupport {

    @Test
    public void avatarPickedFromEditInfoIsStored() {
        User user = loginByPhone("13900139101");
        SettingActivity settings = open(SettingActivity.class).get();
        RecyclerView rows = settings.findViewById(R.id.aa_st_recyclerview);
        // Rows exist only after layout, so the list is laid out before row 1 is clicked.
        layOut(rows);
        row(rows, 1).performClick();  // 编辑资料
        UserEditInfoActivity edit = openStarted(settings, UserEditInfoActivity.class).get();
        click(edit, R.id.userheadrow);
        UserHeadSelectActivity heads = openStarted(edit, UserHeadSelectActivity.class).get();
        GridView grid = heads.findViewById(R.id.grid_photo);
        layOut(grid);
        // performItemClick takes the child view, its position and its id. Position 2 is the third
        // picture, which is why the stored url must end with head_03.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shownText(heads.getWindow().getDecorView(), "确定").performClick();
        // The save is awaited through the head-select screen finishing, and only then are the user
        // object and the UserInfoManager copy compared.
        idleUntil("avatar saved", heads::isFinishing);
        assertTrue(user.iconurl.endsWith("D2_head_03.png"));
        assertEquals(user.iconurl, UserInfoManager.getInstance().getIconUrl());
    }

    @Test
    public void inviteSharesAndShowsTheQrCode() {
        loginByPhone("13800002212");
        InviteFriendActivity screen = open(InviteFriendActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.aa_if_recyclerview);
        // The invite button lives in a list row that appears only after the data arrives, so the
        // list is laid out again on each check until the button can be found.
        idleUntil("header", () -> {
            layOut(list);
            return list.findViewById(R.id.ll_if_button_invite) != null;
        });
        View invite = list.findViewById(R.id.ll_if_button_invite);
        invite.performClick();
        // The short pass lets the share dialog attach before it is looked up by its tag.
        pass(100);
        dialog(screen, "dialog_share").getView().findViewById(R.id.ff_sh_type1).performClick();  // WeChat
        // Success of the WeChat share is read only from the toast text it leaves.
        idleUntil("shared", () -> "分享成功".equals(lastToast()));

        // The same invite button is pressed again, so a fresh share dialog is opened for the QR
        // code choice.
        invite.performClick();
        pass(100);
        dialog(screen, "dialog_share").getView().findViewById(R.id.ff_sh_type3).performClick();  // QR code
        ImageView code = openStarted(screen, QRCodeActivity.class).get().findViewById(R.id.aa_qr_code);
        // The cast fails if the QR screen holds no BitmapDrawable, and the assert fails if that
        // drawable has no bitmap.
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
    }

    @Test
    public void tabMarksFollowTheirEvents() {
        // Permissions and the installed mark are set before MainActivity opens, and the test then
        // waits until MainTabFragment is the fragment shown in the container.
        grantPermissions();
        loginByPhone("13800002214");
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        MainActivity main = open(MainActivity.class).get();
        idleUntil("main tabs", () -> shownFragment(main, R.id.fragment_container) instanceof MainTabFragment);
        Fragment tabs = shownFragment(main, R.id.fragment_container);
        View view = tabs.requireView();
        // HomeFragment is searched among MainTabFragment's child fragments, not the activity's,
        // and get() throws if none is there.
        HomeFragment home = (HomeFragment) tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();

        // each mark shows while its condition is false
        home.setPendingRefresh(true);
        TaskManager.getInstance().setTaskEnabled(true);
        VideoRewardManager.getInstance().setBlocked(true);
        // With all three conditions true every mark is gone. Clearing them one at a time ties each
        // mark to one holder: 02 to TaskManager, 03 to VideoRewardManager, 01 to the home refresh
        // flag.
        assertEquals(View.GONE, view.findViewById(R.id.tabbar_mark_01).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tabbar_mark_02).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tabbar_mark_03).getVisibility());
        TaskManager.getInstance().setTaskEnabled(false);
        // The marks are read right after each setter with no idling, so each setter has to update
        // the views at once.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabbar_mark_02).getVisibility());
        VideoRewardManager.getInstance().setBlocked(false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabbar_mark_03).getVisibility());
        home.setPendingRefresh(false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabbar_mark_01).getVisibility());
    }
}
