package cn.zentetec.woolapp.Main.Task;

import static cn.zentetec.woolapp.Main.Task.TaskScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.tencent.tencentmap.mapsdk.map.MapView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.zentetec.woolapp.Main.Home.View.HomeRedPacket;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.dialog.HomeFragment;
import server.StubServer;
import server.User;

/** H1 and H3: the home tab's red packet (opened, shown, doubled by a video) and the position on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static StubServer.Handle server;
    private User user;
    private AppCompatActivity activity;
    private View home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openHomeTab() throws Exception {
        server.reset();
        user = TaskScreens.login(server, "13800002401");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeFragment fragment = new HomeFragment();
        activity = TaskScreens.host(fragment);
        home = fragment.getView();
    }

    private HomeRedPacket readyPacket() {
        int[] ids = {R.id.ly_hm_re_red_packet_1, R.id.ly_hm_re_red_packet_2, R.id.ly_hm_re_red_packet_3,
                R.id.ly_hm_re_red_packet_4, R.id.ly_hm_re_red_packet_5, R.id.ly_hm_re_red_packet_6,
                R.id.ly_hm_re_red_packet_7, R.id.ly_hm_re_red_packet_8, R.id.ly_hm_re_red_packet_9,
                R.id.ly_hm_re_red_packet_10, R.id.ly_hm_re_red_packet_11};
        for (int id : ids) {
            HomeRedPacket packet = home.findViewById(id);
            if (packet != null && packet.getState() == 3) {
                return packet;
            }
        }
        return null;
    }

    @Test
    public void aRedPacketIsOpenedShownAndDoubledByAVideo() throws Exception {
        await(() -> readyPacket() != null);
        assertEquals("今日还可领取10个红包", ((TextView) home.findViewById(R.id.ff_hm_content_tips)).getText().toString());

        readyPacket().findViewById(R.id.ly_hm_re_get).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_get_wool") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_get_wool");
        View content = dialog.getView();
        await(() -> "300".contentEquals(((TextView) content.findViewById(R.id.ff_hm_get_content_top_coin)).getText()));
        assertEquals("今日还可领取9个红包", ((TextView) home.findViewById(R.id.ff_hm_content_tips)).getText().toString());

        // the get button counts down, then gives way to the video button
        View video = content.findViewById(R.id.ff_hm_get_content_btn_video);
        await(() -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        TaskScreens.pass(Duration.ofSeconds(16));
        await(() -> Long.valueOf(600).equals(UserInfoManager.getInstance().getYmCoin()));
        assertEquals(600L, user.ymcoin);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_get_wool") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_get_wool"));
    }

    @Test
    public void locateMeShowsThePositionOnTheMap() throws Exception {
        MapView map = home.findViewById(R.id.ff_hm_map_view);
        await(() -> map.getMap().getZoomLevel() == 18);  // located once the map has loaded
        map.getMap().setZoom(11);
        home.findViewById(R.id.ff_hm_content_btn_location).performClick();
        await(() -> map.getMap().getZoomLevel() == 18);
        assertEquals(39.908823, map.getMap().getMapCenter().getLatitude(), 1e-6);
        assertEquals(116.397470, map.getMap().getMapCenter().getLongitude(), 1e-6);
    }
}
