/*
 * Shows a web page in a WebView below a custom toolbar. onCreate sets the layout and status bar
 * colour, then initViews binds the toolbar and WebView and configures the WebView. Only after that
 * does loadPage read the "title" and "url" extras from the launching Intent, since it uses both
 * fields. The toolbar's left item and the hardware back key both step back through the WebView
 * history before anything else happens. The pause, resume and destroy lifecycle calls are passed
 * on to the WebView.
 */
package cn.zentetec.woolapp.Main.Web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.StatusBarUtil;
import cn.zentetec.woolapp.util.ColorUtil;

public class WebActivity extends WLBaseActivity {

    WebView webView;
    CMToolbar toolbar;

    /**
     * Any exception while reading the extras or loading is logged with a fixed message, and the
     * page is left empty.
     */
    private void loadPage() {
        try {
            Intent intent = getIntent();
            toolbar.setTitleText(intent.getStringExtra("title"));
            webView.loadUrl(intent.getStringExtra("url"));

        } catch (Exception e) {
            LogUtil.logError("WebActivity-setupData:Error");
        }
    }

    private void initViews() {
        toolbar = (CMToolbar) findViewById(R.id.aa_web_toolbar);

        toolbar.setToolbarListener(new CMToolbar.ToolbarListener() {
            @Override
            public void onRightItemClick() {

            }

            // Returns true only when it stepped back in the page history. Otherwise it returns
            // false.
            @Override
            public boolean onLeftItemClick() {
                // 返回键
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onLeft2ItemClick() {
                return false;
            }
        });

        webView = (WebView) findViewById(R.id.aa_web);
        WebSettings webSettings = webView.getSettings();
        configureWebSettings(webSettings);
        // Setting a plain WebViewClient keeps navigations inside this WebView instead of handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
    }


    public void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);// 支持Js
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);// 启用或禁用DOM存储API，默认情况下禁用
        settings.setDatabaseEnabled(false);
        // Together with the wide viewport, this opens pages zoomed out to fit their full width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);// 将图片调整到合适webview的大小
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式

        // setMixedContentMode exists only from API 21, so the check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        StatusBarUtil.setStatusBarColor(this, ColorUtil.getColor2(this,R.color.colorStatusDark));

        initViews();

        loadPage();//获取信息
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base class has finished its own teardown.
        webView.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back in the page history first. Once there is no history, the key falls through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
