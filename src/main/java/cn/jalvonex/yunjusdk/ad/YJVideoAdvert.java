/*
 * Wraps a video ad implementation that is created by reflection from the class
 * SdkManager.getVideoAdClass returns, and sends load and show requests to it through methods
 * looked up by name. The constructor passes this wrapper to that implementation as its second
 * argument, and the public on* methods below relay outcomes to the two app listeners. If
 * construction fails, videoAd stays null, and loadVideoAdvert and showVideoAdvert report failure
 * at once. Those failure paths call the listeners without a null check, so set the listeners
 * before loading or showing.
 */
package cn.jalvonex.yunjusdk.ad;

import android.app.Activity;

import cn.jalvonex.yunjusdk.core.SdkManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class YJVideoAdvert {

    /**
     * Reflected ad instance; it is null when construction failed, and load and show treat that as
     * an initialization failure.
     */
    Object videoAd;

    OnVideoAdvertListener.OnLoadVideoAdvertListener  loadVideoAdvertListener;
    OnVideoAdvertListener.OnShowVideoAdvertListener  showVideoAdvertListener;

    public YJVideoAdvert(Activity activity) {
        try {
            Class videoAdClass = SdkManager.getVideoAdClass();
            // The constructor must take exactly (Activity, Object); if no such constructor exists,
            // the lookup throws and is caught below.
            Constructor videoAdConstructor = videoAdClass.getDeclaredConstructor(Activity.class, Object.class);
            videoAd = videoAdConstructor.newInstance(activity, this);
        } catch (Exception e) {
            // A missing class, a missing constructor or a throwing constructor all end here and
            // leave videoAd null.
            System.out.println("初始化Video广告失败");
        }
    }

    public void setVideoLoadListener(OnVideoAdvertListener.OnLoadVideoAdvertListener listener){
        this.loadVideoAdvertListener = listener;
    }

    public void setVideoShowListener(OnVideoAdvertListener.OnShowVideoAdvertListener listener){
        this.showVideoAdvertListener = listener;
    }

    public void loadVideoAdvert(String key){
        if (videoAd == null) {
            // Code 1 means the ad instance was never created; code 2 below means the reflective
            // load call failed.
            loadVideoAdvertListener.onVideoLoadFailed(1,"初始化失败");
            return;
        }
        try {
            // getMethod finds only public methods, so the implementation must expose a public
            // loadVideoAd(String).
            Method loadVideoAdMethod = videoAd.getClass().getMethod("loadVideoAd", String.class);
            loadVideoAdMethod.invoke(videoAd, key);
        } catch (Exception e) {
            System.out.println("加载Video广告失败");
            loadVideoAdvertListener.onVideoLoadFailed(2,"加载广告失败");
        }
    }

    public void showVideoAdvert(Activity activity){
        // A null activity is reported the same way as a missing ad: as an unfinished play through
        // onVideoPlayFinish(false).
        if (videoAd == null || activity == null) {
            showVideoAdvertListener.onVideoPlayFinish(false);
        } else {
            try {
                Method showVideoAdMethod = videoAd.getClass().getMethod("showVideoAd", Activity.class);
                showVideoAdMethod.invoke(videoAd, activity);
            } catch (Exception e) {
                System.out.println("Video广告播放失败");
                showVideoAdvertListener.onVideoPlayFinish(false);
            }
        }
    }


    /**
     * Only code 100 counts as loaded; every other code is passed to the listener with its message.
     */
    public void onAdLoad(int type, int code, String message) {
        if (code == 100) {
            if (this.loadVideoAdvertListener != null) {
                this.loadVideoAdvertListener.onVideoLoadSuccess();
            }
        } else {
            if (this.loadVideoAdvertListener!=null) {
                this.loadVideoAdvertListener.onVideoLoadFailed(code, message);
            }
        }
    }

    public void onAdShow(int code, String message) {

    }

    public void onVideoPlayFinish(boolean isPlayFinish, int code, String message) {
        // A callback that arrives while no show listener is set is dropped.
        if (this.showVideoAdvertListener != null) {
            this.showVideoAdvertListener.onVideoPlayFinish(isPlayFinish);
        }
    }

    public void onAdDidClose() {
        if (this.showVideoAdvertListener != null) {
            this.showVideoAdvertListener.onVideoClose();
        }
    }

    public void onAdWillClose() {

    }

    public void onAdClicked() {
        if (this.showVideoAdvertListener != null) {
            this.showVideoAdvertListener.onVideoBeClick();
        }
    }

    public void onVideoRewardVerify(boolean verify) {
        if (this.showVideoAdvertListener != null) {
            this.showVideoAdvertListener.onVideoRewardVerify(verify);
        }
    }

}
