package cn.jalvonex.yunjusdk.ad;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the landing page's links inside its own WebView.
 */
public class YJWebViewClient extends WebViewClient {

    public YJWebViewClient(Activity activity, WebView webView) {
        webView.setWebViewClient(this);
    }
}
