/*
 * A WebView whose three constructors all pass the caller's context through getFixedContext. Every
 * instance is therefore built on a configuration context derived from a freshly constructed
 * Configuration.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class YJWebView extends WebView {

    public YJWebView(Context context) {
        super(getFixedContext(context));
    }

    public YJWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public YJWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    // Builds the WebView on a context with a default configuration
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }
}
