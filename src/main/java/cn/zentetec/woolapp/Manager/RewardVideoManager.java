/*
 * Drives a single shared reward video through load, show and reload using static state.
 * requestVideo records the caller's callback, marks a show as pending and calls loadVideo.
 * loadVideo then creates and loads the advert, reports that loading is underway, or reports the
 * finished load result and shows. A successful load with a pending show calls showVideo, which
 * forwards the SDK's show events to the current callback. On close it resets every field and
 * starts loading the next video. cancelRequest drops the pending show and the callback but keeps
 * the advert.
 */
package cn.zentetec.woolapp.Manager;

import android.app.Activity;

import cn.jalvonex.yunjusdk.ad.OnVideoAdvertListener;
import cn.jalvonex.yunjusdk.ad.YJVideoAdvert;
import cn.zentetec.woolapp.APP.AppConstants;

public class RewardVideoManager {

    public interface RewardVideoCallback {
        void onVideoLoading();
        void onVideoLoadResult(boolean loaded);
        void onVideoPlayFinish(boolean completed);
        void onVideoRewardVerify(boolean valid);
        void onVideoClose();
        void onVideoClick();
    }

    public static YJVideoAdvert advert;
    public static boolean loading;
    public static boolean loaded;
    public static boolean showing;
    private static RewardVideoCallback callback;
    public static boolean showPending;
    /**
     * Zero means no show has started since the last clearState; otherwise it holds the time in
     * milliseconds at which showVideoAdvert was called.
     */
    private static long showStartTime;

    public static void requestVideo(Activity activity, RewardVideoCallback callback) {
        long now = System.currentTimeMillis();
        long startTime = RewardVideoManager.showStartTime;
        // A show that started more than 10 seconds ago is treated as stale
        if (now - startTime > 10000L && startTime > 0) {
            // For example, a show started at 1000 ms and a request at 12000 ms gives 11000 >
            // 10000, so all state, including the advert, is dropped and a fresh advert is created.
            clearState();
        }
        RewardVideoManager.showPending = true;
        RewardVideoManager.callback = callback;
        loadVideo(activity);
    }

    static void reset() {
        clearState();
    }

    /**
     * There are three branches: no advert creates one and starts loading it; an advert still
     * loading only reports onVideoLoading; a finished advert reports its loaded flag and shows it
     * if a show is pending.
     */
    public static void loadVideo(final Activity activity) {
        if (advert == null) {
            loading = true;
            loaded = false;
            advert = new YJVideoAdvert(activity);
            advert.setVideoLoadListener(new OnVideoAdvertListener.OnLoadVideoAdvertListener() {
                @Override
                public void onVideoLoadFailed(int errorCode, String errorMessage) {
                    System.out.println(" video onError :" + errorMessage);
                    if (callback != null) {
                        callback.onVideoLoadResult(false);
                    }
                    // Clearing advert makes the next loadVideo create a new one, and the callback
                    // is cleared too, so it gets no further events.
                    reset();
                }

                @Override
                public void onVideoLoadSuccess() {
                    System.out.println(" video videoLoadSuccess");
                    if (callback != null) {
                        callback.onVideoLoadResult(true);
                    }
                    // loaded is set after the callback runs, so code inside
                    // onVideoLoadResult(true) still sees loaded as false.
                    loaded = true;
                    loading = false;
                    if (showPending) {
                        showVideo(activity);
                    }
                }
            });
            advert.loadVideoAdvert(AppConstants.hexIdVLower);
            if (callback != null) {
                callback.onVideoLoading();
            }
            return;
        }
        if (loading) {
            if (callback != null) {
                callback.onVideoLoading();
            }
            return;
        }
        if (callback != null) {
            callback.onVideoLoadResult(loaded);
        }
        if (showPending) {
            showVideo(activity);
        }
    }

    private static void clearState() {
        advert = null;
        loading = false;
        loaded = false;
        showing = false;
        callback = null;
        showPending = false;
        showStartTime = 0;
    }

    private static void showVideo(final Activity activity) {
        // If nothing is loaded, the caller gets a failed reward, an unfinished play and a close.
        // State is then cleared and loading restarts; the callback is already null, so that reload
        // reports nothing.
        if (!loaded) {
            if (callback != null) {
                callback.onVideoRewardVerify(false);
                callback.onVideoPlayFinish(false);
                callback.onVideoClose();
            }
            clearState();
            loadVideo(activity);
            return;
        }
        // Prevents attaching listeners and showing a second time while a show is in progress.
        if (showing) {
            return;
        }
        showing = true;
        advert.setVideoShowListener(new OnVideoAdvertListener.OnShowVideoAdvertListener() {
            @Override
            public void onVideoBeClick() {
                if (callback != null) {
                    callback.onVideoClick();
                }
            }

            @Override
            public void onVideoClose() {
                if (callback != null) {
                    callback.onVideoClose();
                }
                // Resetting and then loading preloads the next video with no callback or pending
                // show, so it stays ready until the next requestVideo.
                reset();
                loadVideo(activity);
            }

            @Override
            public void onVideoPlayFinish(boolean completed) {
                if (callback != null) {
                    callback.onVideoPlayFinish(completed);
                }
            }

            @Override
            public void onVideoRewardVerify(boolean isValid) {
                if (callback != null) {
                    callback.onVideoRewardVerify(isValid);
                }
            }
        });
        advert.showVideoAdvert(activity);
        // Recorded after the show call; requestVideo uses this time to spot a show that never
        // closed.
        showStartTime = System.currentTimeMillis();
    }

    public static void cancelRequest() {
        showPending = false;
        callback = null;
    }
}
