/*
 * Video ad callbacks, split into the load result and the events that happen while the video is
 * shown.
 */
package cn.jalvonex.yunjusdk.ad;

/**
 * 视频广告回调
 */
public interface OnVideoAdvertListener {

    interface OnLoadVideoAdvertListener {
        void onVideoLoadSuccess();

        void onVideoLoadFailed(int code, String message);
    }

    interface OnShowVideoAdvertListener {
        void onVideoBeClick();

        void onVideoClose();

        void onVideoPlayFinish(boolean isPlayFinish);

        void onVideoRewardVerify(boolean verify);
    }
}
