/*
 * Robolectric tests of high-value tasks, run as a user logged in before each test. One test checks
 * that the list's toolbar item opens the user's own tasks. The other walks one task through the
 * whole flow. It picks the task up from the list and opens the recorded detail intent by hand.
 * Submitting before any proof is filled in only shows a toast, while filled text fields stop a
 * volume key from asking anything. A picture is chosen through the system picker, uploaded and
 * shown back from the server, and after a confirmed submit the task appears in the user's own list
 * as under review.
 */
package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.PhotoBrowser.PhotoBrowserActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighDetailActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighListActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighListMineActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.View.TaskHighDetailNeedValueImagesView;
import cn.zentetec.woolapp.R;

/** A high task is picked up, its proof (text and a picture, shown back from the server) filled in and submitted for review. */
@RunWith(RobolectricTestRunner.class)
public class TaskHighTest extends AppTestSupport {

    @Before
    public void logIn() throws Exception {
        loginByPhone("13800002101");
    }

    @Test
    public void theToolbarsRightItemOpensMyTasks() {
        TaskHighListActivity list = open(TaskHighListActivity.class).get();
        assertEquals("高额任务", text(list, R.id.cm_tb_title));
        TaskHighListMineActivity mine = openFromToolbar(list, "我的任务", TaskHighListMineActivity.class);
        assertEquals("我的任务", text(mine, R.id.cm_tb_title));
    }

    @Test
    public void pickUpFillInAndSubmitAHighTask() throws Exception {
        TaskHighListActivity list = open(TaskHighListActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.aa_th_recyclerview);
        // The list loads from the server, so each poll lays it out before looking for the task
        // row.
        idleUntil("tasks", () -> {
            layOut(rows);
            return row(rows, "下载注册体验") != null;
        });
        View task = row(rows, "下载注册体验");
        // The task still open shows its pick-up label, while another row shows the sold-out label.
        assertNotNull(shownText(task, "领取任务"));
        assertNotNull(shownText(row(rows, "试玩游戏"), "已抢光"));

        task.findViewById(R.id.ll_tkh_button).performClick();
        ShadowActivity listShadow = Shadows.shadowOf(list);
        // Robolectric only records started activities, so the detail screen is opened by hand
        // below with the same intent, which keeps the extras the list put in it.
        idleUntil("detail started", () -> listShadow.peekNextStartedActivity() != null);
        Intent detailIntent = listShadow.getNextStartedActivity();

        TaskHighDetailActivity detail = open(TaskHighDetailActivity.class, detailIntent).get();
        View form = detail.findViewById(R.id.aa_thd_needValueView);
        detail.findViewById(R.id.aa_thd_bottom_btn_submit).performClick();
        // Without proof only the toast shows, and no confirm dialog opens, so nothing is sent.
        assertEquals("请填写完成证明~", lastToast());  // nothing filled in yet: not sent
        assertNull(dialog(detail, "dialog_alert"));
        setText(form.findViewById(R.id.vv_thd_sv_item1), R.id.vv_thd_nv_edit, "张三");
        setText(form.findViewById(R.id.vv_thd_sv_item2), R.id.vv_thd_nv_edit, "13800002101");
        // with proof filled in, a volume key asks nothing
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // 100 ms pass so that a dialog posted by the key press would have appeared before the
        // check.
        pass(100);
        assertNull(dialog(detail, "dialog_alert"));

        // the picture: the add slot asks the system picker, which hands back a file
        Shadows.shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskHighDetailNeedValueImagesView pictures = form.findViewById(R.id.vv_thd_sv_item4);
        pictures.findViewById(R.id.vv_thd_nv_img).performClick();
        ShadowActivity detailShadow = Shadows.shadowOf(detail);
        // The recorded request is reused in receiveResult so that the result goes back with the
        // request code the view asked for.
        Intent picker = detailShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 40 by 60 PNG is written to the cache, so the picked file can be decoded and
            // uploaded.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detailShadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // The view holds one URL only after the upload to the server has answered.
        idleUntil("picture uploaded", () -> pictures.getImgUrls().size() == 1);
        // The URL points to the local test server's upload path, so the photo browser below loads
        // the picture from the server.
        assertTrue(pictures.getImgUrls().get(0).startsWith("http://127.0.0.1:18080/htask/pic/"));
        // the uploaded picture, tapped, shows from the server in the photo browser
        pictures.findViewById(R.id.vv_thd_nv_img).performClick();
        PhotoBrowserActivity browser = openStarted(detail, PhotoBrowserActivity.class).get();
        // Waits until any ImageView in the pager has a drawable, meaning the image fetched from
        // the server has been set.
        idleUntil("picture shown", () -> find(browser.findViewById(R.id.pager), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null) != null);
        assertEquals(View.GONE, browser.findViewById(R.id.centerIv).getVisibility());

        detail.findViewById(R.id.aa_thd_bottom_btn_submit).performClick();
        // The dialog fragment can exist before its Dialog is created, so both are waited on before
        // its button is looked up.
        idleUntil("confirm dialog", () -> dialog(detail, "dialog_alert") != null && dialog(detail, "dialog_alert").getDialog() != null);
        dialog(detail, "dialog_alert").getDialog().findViewById(R.id.ff_al_btn_submit).performClick();
        idleUntil("submitted", detail::isFinishing);

        // A fresh mine screen loads the list from the server, so the review state comes from the
        // submission above.
        TaskHighListMineActivity mine = open(TaskHighListMineActivity.class).get();
        RecyclerView mineRows = mine.findViewById(R.id.aa_thm_recyclerview);
        idleUntil("my tasks", () -> {
            layOut(mineRows);
            return row(mineRows, "下载注册体验") != null;
        });
        assertNotNull(shownText(row(mineRows, "下载注册体验"), "审核中"));
    }
}
