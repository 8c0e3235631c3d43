/*
 * Robolectric tests of the home tab, each hosting a bare HomeFragment through openHomeTab after a
 * login and location permissions granted in setup. openHomeTab fills the shared screen, activity
 * and home fields, so it must run before readyPacket or any view lookup. Two tests drive a red
 * packet: the first opens one and doubles it with a video, and the second sets up server state
 * with calls made before the tab opens, then uses a video to bring the packet forward. The map
 * test checks re-centring on the located position, then the place sent with the collector's
 * records after the screen returns to the front.
 */
package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.tencentmap.mapsdk.map.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Home.View.HomeRedPacket;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.dialog.HomeFragment;
import server.CollectorApi;
import server.User;

/** The home tab's red packet (opened, shown, doubled by a video, sped up) and the position on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {

    /**
     * Server-side record of the logged-in user; its ymcoin is checked next to the client's own
     * balance in UserInfoManager.
     */
    private User user;
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity activity;
    private View home;

    @Before
    public void logIn() throws Exception {
        user = loginByPhone("13800002401");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Leaves home null until it runs, so every test calls it before looking anything up.
     */
    private void openHomeTab() {
        HomeFragment fragment = new HomeFragment();
        screen = hostScreen(fragment);
        activity = screen.get();
        home = fragment.getView();
    }

    /**
     * Checks the eleven slot ids in order and returns the first packet whose state is 3, the state
     * these tests wait on before tapping get; null means none is in that state yet, which
     * idleUntil keeps polling on.
     */
    private HomeRedPacket readyPacket() {
        int[] ids = {R.id.ly_hm_re_red_packet_1, R.id.ly_hm_re_red_packet_2, R.id.ly_hm_re_red_packet_3,
                R.id.ly_hm_re_red_packet_4, R.id.ly_hm_re_red_packet_5, R.id.ly_hm_re_red_packet_6,
                R.id.ly_hm_re_red_packet_7, R.id.ly_hm_re_red_packet_8, R.id.ly_hm_re_red_packet_9,
                R.id.ly_hm_re_red_packet_10, R.id.ly_hm_re_red_packet_11};
        for (int id : ids) {
            HomeRedPacket packet = home.findViewById(id);
            // The null check skips a slot id that the inflated layout does not contain.
            if (packet != null && packet.getState() == 3) {
                return packet;
            }
        }
        return null;
    }

    @Test
    public void aRedPacketIsOpenedShownAndDoubledByAVideo() throws Exception {
        openHomeTab();
        idleUntil("red packet", () -> readyPacket() != null);
        // The tip counts the packets left for today; it should drop from 10 to 9 after one
        // opening.
        assertEquals("今日还可领取10个红包", text(home, R.id.ff_hm_content_tips));

        readyPacket().findViewById(R.id.ly_hm_re_get).performClick();
        idleUntil("dialog", () -> dialog(activity, "dialog_get_wool") != null);
        View content = dialog(activity, "dialog_get_wool").getView();
        // Waits for the dialog's coin text to read 300, the amount the doubling below turns into
        // 600.
        idleUntil("coins shown", () -> "300".equals(text(content, R.id.ff_hm_get_content_top_coin)));
        assertEquals("今日还可领取9个红包", text(home, R.id.ff_hm_content_tips));

        // the get button counts down, then gives way to the video button
        View video = content.findViewById(R.id.ff_hm_get_content_btn_video);
        idleUntil("video button", () -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        // Advances the clock 16 s so the reward video plays to its end before the doubled balance
        // is checked.
        pass(16000);
        // Long.valueOf(600).equals(...) is false instead of throwing while getYmCoin is still
        // null, so the wait can poll before the balance loads; 300 doubled gives 600.
        idleUntil("doubled", () -> Long.valueOf(600).equals(UserInfoManager.getInstance().getYmCoin()));
        // The server's record is doubled too, not only the client's cached balance.
        assertEquals(600L, user.ymcoin);
        idleUntil("dialog closed", () -> dialog(activity, "dialog_get_wool") == null);
        assertNull(dialog(activity, "dialog_get_wool"));
    }

    @Test
    public void aPacketSpedUpToReadyShowsAtOnceAndOpens() throws Exception {
        call(ApiRequest.receiveRed());  // the first packet taken: the next one is 600 s away
        call(ApiRequest.redVideoCd());  // 300 s
        openHomeTab();
        // The grow panel is visible only while the next packet is still counting down, which is
        // the state this test sets up.
        idleUntil("countdown", () -> home.findViewById(R.id.ff_hm_content_grow).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ff_hm_content_grow_button_video).performClick();
        // The video plays out over 16 s; afterwards the packet is expected to be ready and shown
        // at once.
        pass(16000);
        idleUntil("packet", () -> readyPacket() != null);
        readyPacket().findViewById(R.id.ly_hm_re_get).performClick();
        idleUntil("dialog", () -> dialog(activity, "dialog_get_wool") != null);

        // a rotation: the system's copy has no amount or listener, so it closes
        screen.recreate();
        idleUntil("recreated copy closed", () -> dialog(screen.get(), "dialog_get_wool") == null);
    }

    @Test
    public void locateMeShowsThePositionOnTheMapAndSendsItsPlace() throws Exception {
        openHomeTab();
        MapView map = home.findViewById(R.id.ff_hm_map_view);
        // Zoom 18 marks the located view; the map is then zoomed out to 11 so that the next 18 can
        // only come from the locate button.
        idleUntil("located", () -> map.getMap().getZoomLevel() == 18);  // located once the map has loaded
        map.getMap().setZoom(11);
        home.findViewById(R.id.ff_hm_content_btn_location).performClick();
        idleUntil("located again", () -> map.getMap().getZoomLevel() == 18);
        // The centre must match the located point to 1e-6 degrees.
        assertEquals(39.908823, map.getMap().getMapCenter().getLatitude(), 1e-6);
        assertEquals(116.397470, map.getMap().getMapCenter().getLongitude(), 1e-6);

        // the fix's place, from the geocoder, goes with the records sent when the app comes back to the front
        screen.pause().stop();
        screen.start().resume();
        idleUntil("place sent", () -> {
            // Looks through every batch the collector server received and returns true at the
            // first device block whose city matches; the province and latitude asserts inside it
            // fail the test at once if they do not match, and the latitude uses a looser 1e-4
            // tolerance.
            for (JSONObject batch : CollectorApi.batches(server.state())) {
                JSONObject device = batch.optJSONObject("device");
                if (device != null && "北京市".equals(device.optString("city"))) {
                    assertEquals("北京市", device.optString("province"));
                    assertEquals(39.908823, device.optDouble("lat"), 1e-4);
                    return true;
                }
            }
            return false;
        });
    }
}
