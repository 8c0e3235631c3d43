package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.video.fragment.VideoFragment;
import server.User;

/** The video tab pays a reward once its items have played long enough. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest extends AppTestSupport {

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
        User user = loginByPhone("13900000007");
        // a reward for every two seconds watched
        rewards().videoSecondLimit = 2;

        // the main tabs screen, as MainActivity shows it once the splash ad is over, with the ad
        // configuration MainActivity fetches (its "ad019" entry shows the video tab)
        AppCompatActivity main = host(new MainTabFragment());
        AdConfigManager.getInstance().fetchAds();
        idleUntil("video tab", () -> main.findViewById(R.id.tabbar_item_03).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tabbar_item_03).performClick();
        VideoFragment video = find(main.getSupportFragmentManager());
        View root = video.getView();
        idleUntil("count", () -> text(root, R.id.video_des_remaincounttext2).equals("还可领10次"));

        // each tap on the feed leaves the playing item, and the time it was watched is reported
        View feed = video.getChildFragmentManager().getFragments().get(0).getView();
        for (int i = 0; i < 5 && user.ymcoin == 0; i++) {
            passReal(1100);
            feed.performClick();
        }
        idleUntil("reward", () -> text(root, R.id.video_award_text).equals("+20"));
        assertEquals(20, user.ymcoin);
        assertEquals("还可领9次", text(root, R.id.video_des_remaincounttext1));
    }

    @Test
    public void watchTimeAddsUpOverAPause() throws Exception {
        User user = loginByPhone("13900000017");
        rewards().videoSecondLimit = 2;
        ActivityController<AppCompatActivity> screen = hostScreen(new MainTabFragment());
        AppCompatActivity main = screen.get();
        AdConfigManager.getInstance().fetchAds();
        idleUntil("video tab", () -> main.findViewById(R.id.tabbar_item_03).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tabbar_item_03).performClick();
        VideoFragment video = find(main.getSupportFragmentManager());
        idleUntil("count", () -> text(video.getView(), R.id.video_des_remaincounttext2).equals("还可领10次"));

        // two spans of the same item, with the screen paused between them, make one report
        passReal(1100);
        screen.pause().resume();
        passReal(1100);
        video.getChildFragmentManager().getFragments().get(0).getView().performClick();
        idleUntil("reward", () -> user.ymcoin == 20);
    }
}
