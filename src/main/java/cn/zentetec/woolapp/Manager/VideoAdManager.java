/*
 * Caches one YJVideoAdvert per ad id and shows them with caller callbacks. loadAdvert creates an
 * advert for an id and starts loading it unless one is already cached; it marks the entry loaded
 * on success and removes it on failure. showCachedAdvert plays a loaded entry, and on close it
 * removes the entry and loads a fresh one for the same id. When the entry is missing or not yet
 * loaded, it reports start, unfinished play and close straight away. loadThenShow skips the cache
 * and shows a new advert as soon as it loads.
 */
package cn.zentetec.woolapp.Manager;

import android.app.Activity;

import cn.jalvonex.yunjusdk.ad.OnVideoAdvertListener;
import cn.jalvonex.yunjusdk.ad.YJVideoAdvert;

import java.util.HashMap;

public class VideoAdManager {

    public interface VideoAdCallback {
        void onVideoStart();
        void onVideoBeClick();
        void onVideoClose();
        void onVideoPlayFinish(boolean finished);
        void onVideoRewardVerify(boolean valid);
    }

    /**
     * Pairs an advert with a flag that stays false until the SDK reports a successful load.
     */
    public static class CachedAdvert {
        public YJVideoAdvert advert;
        public boolean loaded;

        public YJVideoAdvert getAdvert() {
            return advert;
        }

        public void setAdvert(YJVideoAdvert advert) {
            this.advert = advert;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Set by loadAdvert whenever it creates a new entry, and reused as the activity for reloads
     * triggered from showCachedAdvert.
     */
    public static Activity lastActivity;
    public static HashMap<String, CachedAdvert> advertCache;

    /**
     * A null id returns null. An already cached id returns its advert even if it is still loading.
     * The entry is stored before loading starts, so repeated calls during a load get the same
     * advert and start no second load.
     */
    public static YJVideoAdvert loadAdvert(final String adId, Activity activity) {
        if (advertCache == null) {
            advertCache = new HashMap<>();
        }
        if (adId == null) {
            return null;
        }
        final CachedAdvert cached = advertCache.get(adId);
        if (cached != null) {
            return cached.getAdvert();
        }
        lastActivity = activity;
        final CachedAdvert cachedAdvert = new CachedAdvert();
        cachedAdvert.setLoaded(false);
        advertCache.put(adId, cachedAdvert);
        final YJVideoAdvert advert = new YJVideoAdvert(activity);
        cachedAdvert.setAdvert(advert);
        advert.setVideoLoadListener(new OnVideoAdvertListener.OnLoadVideoAdvertListener() {
            @Override
            public void onVideoLoadSuccess() {
                System.out.println(" video videoLoadSuccess");
                cachedAdvert.loaded = true;
            }

            @Override
            public void onVideoLoadFailed(int errorCode, String errorMessage) {
                System.out.println(" video onError :" + errorMessage);
                // Removing the failed entry lets the next loadAdvert or showCachedAdvert for this
                // id try again.
                removeAdvert(adId);
            }
        });
        advert.loadVideoAdvert(adId);
        return advert;
    }

    /**
     * onVideoStart is reported before showVideoAdvert is called, and the advert's load state is
     * not checked here.
     */
    public static void showAdvert(YJVideoAdvert advert, Activity activity, final VideoAdCallback callback) {
        advert.setVideoShowListener(new OnVideoAdvertListener.OnShowVideoAdvertListener() {
            @Override
            public void onVideoBeClick() {
                if (callback != null) {
                    callback.onVideoBeClick();
                }
            }

            @Override
            public void onVideoClose() {
                if (callback != null) {
                    callback.onVideoClose();
                }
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
        if (callback != null) {
            callback.onVideoStart();
        }
        advert.showVideoAdvert(activity);
    }

    public static void removeAdvert(String adId) {
        try {
            CachedAdvert cached = advertCache.get(adId);
            if (cached != null) {
                advertCache.remove(adId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing entry reports an immediate start, unfinished play and close, then starts loading
     * for a later call. An entry that exists but is not loaded reports the same events without
     * reloading, because its load is still underway.
     */
    public static void showCachedAdvert(final String adId, Activity activity, final VideoAdCallback callback) {
        CachedAdvert cached = advertCache.get(adId);
        if (cached == null) {
            if (callback != null) {
                callback.onVideoStart();
                callback.onVideoPlayFinish(false);
                callback.onVideoClose();
            }
            loadAdvert(adId, lastActivity);
            return;
        }
        boolean loaded = cached.isLoaded();
        if (!loaded) {
            if (callback != null) {
                callback.onVideoStart();
                callback.onVideoPlayFinish(false);
                callback.onVideoClose();
            }
            return;
        }
        cached.getAdvert().setVideoShowListener(new OnVideoAdvertListener.OnShowVideoAdvertListener() {
            @Override
            public void onVideoBeClick() {
                if (callback != null) {
                    callback.onVideoBeClick();
                }
            }

            @Override
            public void onVideoClose() {
                if (callback != null) {
                    callback.onVideoClose();
                }
                // Removing and then reloading means the next call for this id finds a fresh advert
                // instead of the one that was just shown.
                removeAdvert(adId);
                loadAdvert(adId, lastActivity);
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
        if (callback != null) {
            callback.onVideoStart();
        }
        cached.getAdvert().showVideoAdvert(activity);
    }

    /**
     * The advert is never put in the cache. A load failure gives the callback the same start,
     * unfinished play and close sequence used elsewhere for an advert that cannot be shown.
     */
    public static void loadThenShow(String adId, final Activity activity, final VideoAdCallback callback) {
        final YJVideoAdvert advert = new YJVideoAdvert(activity);
        advert.setVideoLoadListener(new OnVideoAdvertListener.OnLoadVideoAdvertListener() {
            @Override
            public void onVideoLoadSuccess() {
                System.out.println(" video videoLoadSuccess");
                showAdvert(advert, activity, callback);
            }

            @Override
            public void onVideoLoadFailed(int errorCode, String errorMessage) {
                System.out.println(" video onError :" + errorMessage);
                if (callback != null) {
                    callback.onVideoStart();
                    callback.onVideoPlayFinish(false);
                    callback.onVideoClose();
                }
            }
        });
        advert.loadVideoAdvert(adId);
    }
}
