package cn.zentetec.woolapp.Main.Task;

import static cn.zentetec.woolapp.Main.Task.TaskScreens.await;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.layOut;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.row;
import static cn.zentetec.woolapp.Main.Task.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighDetailActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighListActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighListMineActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.View.TaskHighDetailNeedValueImagesView;
import cn.zentetec.woolapp.R;
import server.StubServer;

/** T3: a high task is picked up, its proof (text and a picture) filled in and submitted for review. */
@RunWith(RobolectricTestRunner.class)
public class TaskHighTest {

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
    public void logIn() throws Exception {
        server.reset();
        TaskScreens.login(server, "13800002101");
    }

    @Test
    public void pickUpFillInAndSubmitAHighTask() throws Exception {
        TaskHighListActivity list = Robolectric.buildActivity(TaskHighListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.aa_th_recyclerview);
        await(() -> {
            layOut(rows);
            return row(rows, "下载注册体验") != null;
        });
        View task = row(rows, "下载注册体验");
        assertNotNull(text(task, "领取任务"));
        assertNotNull(text(row(rows, "试玩游戏"), "已抢光"));

        task.findViewById(R.id.ll_tkh_button).performClick();
        ShadowActivity listShadow = Shadows.shadowOf(list);
        await(() -> listShadow.peekNextStartedActivity() != null);
        Intent detailIntent = listShadow.getNextStartedActivity();

        TaskHighDetailActivity detail = Robolectric.buildActivity(TaskHighDetailActivity.class, detailIntent).setup().get();
        View form = detail.findViewById(R.id.aa_thd_needValueView);
        detail.findViewById(R.id.aa_thd_bottom_btn_submit).performClick();
        assertEquals("请填写完成证明~", TaskScreens.toast());  // nothing filled in yet: not sent
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("dialog_alert"));
        ((EditText) form.findViewById(R.id.vv_thd_sv_item1).findViewById(R.id.vv_thd_nv_edit)).setText("张三");
        ((EditText) form.findViewById(R.id.vv_thd_sv_item2).findViewById(R.id.vv_thd_nv_edit)).setText("13800002101");

        // the picture: the add slot asks the system picker, which hands back a file
        Shadows.shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskHighDetailNeedValueImagesView pictures = form.findViewById(R.id.vv_thd_sv_item4);
        pictures.findViewById(R.id.vv_thd_nv_img).performClick();
        ShadowActivity detailShadow = Shadows.shadowOf(detail);
        Intent picker = detailShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detailShadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        await(() -> pictures.getImgUrls().size() == 1);
        assertTrue(pictures.getImgUrls().get(0).startsWith("http://127.0.0.1:18080/htask/pic/"));

        detail.findViewById(R.id.aa_thd_bottom_btn_submit).performClick();
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_alert")).getDialog() != null);
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_alert");
        confirm.getDialog().findViewById(R.id.ff_al_btn_submit).performClick();
        await(detail::isFinishing);

        TaskHighListMineActivity mine = Robolectric.buildActivity(TaskHighListMineActivity.class).setup().get();
        RecyclerView mineRows = mine.findViewById(R.id.aa_thm_recyclerview);
        await(() -> {
            layOut(mineRows);
            return row(mineRows, "下载注册体验") != null;
        });
        assertNotNull(text(row(mineRows, "下载注册体验"), "审核中"));
    }
}
