package cn.jalvonex.yunjusdk.ad;

/**
 * 广告回调 (stream, banner and interstitial ads)
 */
public interface YJADCallBackListener {

    void adShowSuccess();

    void adClick();

    void adLoadSuccess();

    void adLoadFailed(int code, String message);
}
