package cn.zentetec.woolapp.rewards;

import static cn.zentetec.woolapp.rewards.RewardsTestSupport.await;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.login;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.rewards;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.video.fragment.VideoFragment;
import server.StubServer;
import server.User;

/** R5: the video tab pays a reward once its items have played long enough. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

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

    private static VideoFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof VideoFragment) {
                return (VideoFragment) f;
            }
            VideoFragment inner = find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void watchedItemsEarnCoins() throws Exception {
        User user = login(server, "13900000007");
        // a reward for every two seconds watched
        rewards(server).videoSecondLimit = 2;

        // not a new install, so the app opens on its main tabs after the splash ad
        DeviceInfo.markInstalled(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.tabbar_item_03) != null
                && main.findViewById(R.id.tabbar_item_03).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tabbar_item_03).performClick();
        VideoFragment video = find(main.getSupportFragmentManager());
        View root = video.getView();
        // off Wi-Fi the tab first asks whether to play over the mobile network
        Fragment ask = main.getSupportFragmentManager().findFragmentByTag("dialog_normal");
        if (ask != null) {
            ((DialogFragment) ask).getView().findViewById(R.id.ff_dl_agree).performClick();
        }
        await(() -> text(root, R.id.video_des_remaincounttext2).equals("还可领10次"));

        // each tap on the feed leaves the playing item, and the time it was watched is reported
        View feed = video.getChildFragmentManager().getFragments().get(0).getView();
        for (int i = 0; i < 5 && user.ymcoin == 0; i++) {
            RewardsTestSupport.idle(1100);
            feed.performClick();
        }
        await(() -> text(root, R.id.video_award_text).equals("+20"));
        assertEquals(20, user.ymcoin);
        assertEquals("还可领9次", text(root, R.id.video_des_remaincounttext1));
    }
}
