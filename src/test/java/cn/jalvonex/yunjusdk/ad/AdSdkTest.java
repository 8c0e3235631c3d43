/*
 * Drives the ad SDK's splash, rewarded video and banner under Robolectric. Each listener callback
 * is recorded as a string in events, and the sequence is compared after the main looper runs. Each
 * test gets a fresh activity and, since JUnit makes a new instance per test, an empty events list.
 * The video and banner tests build the activity each ad started from its intent and check what
 * that activity shows.
 */
package cn.jalvonex.yunjusdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.jalvonex.yunjusdk.R;

/** The ad SDK's views and video against the ad platform that SdkManager found (set up by WoolApplication). */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views put into it can be
        // shown and clicked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void splashShowsAndSkipDismisses() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        YJSplashAdvertView splash = YJSplashAdvertView.show("splash", activity, parent, null, new View(activity),
                new OnSplashAdvertListener() {
                    public void adLoadSuccess() { events.add("load"); }
                    public void adShowSuccess() { events.add("show"); }
                    public void adClick() { events.add("click"); }
                    public void adLoadFailed(int code, String message) { events.add("fail " + code); }
                    public void AdDismiss() { events.add("dismiss"); }
                });
        assertSame(parent, splash.getParent());
        // Loading and showing run in posted work, so those callbacks appear only after the main
        // looper is idled.
        idle();
        assertEquals(List.of("load", "show"), events);

        ArrayList<View> skip = new ArrayList<>();
        // Collects views under the splash whose text matches and clicks the first one; an empty
        // result fails the test at get(0). Dismiss is checked without idling, so it must be
        // reported inside the click.
        splash.findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        assertEquals(List.of("load", "show", "dismiss"), events);
    }

    @Test
    public void rewardedVideoPlaysInPlayerAndVerifiesReward() {
        YJVideoAdvert video = new YJVideoAdvert(activity);
        video.setVideoLoadListener(new OnVideoAdvertListener.OnLoadVideoAdvertListener() {
            public void onVideoLoadSuccess() { events.add("load"); }
            public void onVideoLoadFailed(int code, String message) { events.add("fail " + code); }
        });
        video.setVideoShowListener(new OnVideoAdvertListener.OnShowVideoAdvertListener() {
            public void onVideoBeClick() { events.add("click"); }
            public void onVideoClose() { events.add("close"); }
            public void onVideoPlayFinish(boolean finished) { events.add("finish " + finished); }
            public void onVideoRewardVerify(boolean verify) { events.add("reward " + verify); }
        });
        video.loadVideoAdvert("video");
        idle();
        // Before showVideoAdvert only the load callback may have fired.
        assertEquals(List.of("load"), events);

        video.showVideoAdvert(activity);
        // Showing does not play in place: it starts YJVideoAdActivity, whose intent Robolectric
        // records instead of launching.
        Intent player = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(YJVideoAdActivity.class.getName(), player.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(YJVideoAdActivity.class, player).setup().get().findViewById(R.id.root_view));
        // Advances the looper clock 15 seconds so the playback runs out. The callbacks must then
        // arrive in the order finish, reward, close, each with true.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of("load", "finish true", "reward true", "close"), events);
    }

    @Test
    public void bannerLoadsAndItsClickOpensLandingPage() {
        YJBannerAdvertView banner = new YJBannerAdvertView(activity, null);
        activity.setContentView(banner);
        banner.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        banner.setYjADListener(new YJADCallBackListener() {
            public void adShowSuccess() { events.add("show"); }
            public void adClick() { events.add("click"); }
            public void adLoadSuccess() { events.add("load"); }
            public void adLoadFailed(int code, String message) { events.add("fail " + code); }
        });
        banner.loadAdvertSource("banner");
        idle();
        assertEquals(List.of("load", "show"), events);

        // The click callback and the landing page start are both checked without idling, so both
        // must happen inside the click.
        clickable(banner).performClick();
        assertEquals(List.of("load", "show", "click"), events);
        Intent landing = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(YJWebViewActivity.class.getName(), landing.getComponent().getClassName());
        YJWebViewActivity page = Robolectric.buildActivity(YJWebViewActivity.class, landing).setup().get();
        ViewGroup container = page.findViewById(R.id.webView_continer);
        // The landing WebView is expected as the container's first child, and it must have loaded
        // the url that the intent carries.
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(landing.getStringExtra("url"), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the view itself if clickable, otherwise the first clickable
     * descendant in child order, or null. A null result would make the caller's performClick
     * throw.
     */
    private static View clickable(View view) {
        if (view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
