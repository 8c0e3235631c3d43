/*
 * Splash ad events: load result, show, click and dismissal.
 */
package cn.jalvonex.yunjusdk.ad;

/**
 * 开屏广告回调
 */
public interface OnSplashAdvertListener {

    void adLoadSuccess();

    void adShowSuccess();

    void adClick();

    void adLoadFailed(int code, String message);

    void AdDismiss();
}
