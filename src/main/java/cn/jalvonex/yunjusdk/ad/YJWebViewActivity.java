/*
 * Shows a full-screen YJWebView with back, forward and close buttons, and loads the "url" intent
 * extra. A caller registers a dismiss target through the static setDissmissCallback before
 * launching. The activity holds that target weakly and, on the back key, the back button with no
 * history, or the close button, dismiss reflectively calls its public no-argument
 * webViewDidDismiss and then forgets it. onDestroy detaches and tears down the WebView.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.yunjusdk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class YJWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private Object delegate;
    /**
     * It is static so it can be set before the activity exists, and a WeakReference does not keep
     * the target from being garbage-collected.
     */
    private static WeakReference<Object> dismissCallbackWeakReference = null;

    private void dismiss() {
        // If the target was already collected, dismiss does nothing. Clearing the reference
        // afterwards makes the notification one-shot, so a back press followed by a close notifies
        // only once.
        if (dismissCallbackWeakReference !=null && dismissCallbackWeakReference.get()!=null) {
            Object callback = dismissCallbackWeakReference.get();
            try {
                Method webViewDidDismissMethod = callback.getClass().getMethod("webViewDidDismiss");
                webViewDidDismissMethod.invoke(callback);
            } catch (Exception e) {

            }
            dismissCallbackWeakReference.clear();
            dismissCallbackWeakReference = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * Each call replaces the previous target, so only the latest registration is notified.
     */
    public static void setDissmissCallback(Object callback) {
        dismissCallbackWeakReference = new WeakReference<>(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_yjweb_view);

            // The first child of the content frame is the root of the inflated layout; fitting
            // system windows pads it clear of the status bar.
            final View rootContent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (rootContent != null) {
                rootContent.setFitsSystemWindows(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            FrameLayout webViewContinaer = this.findViewById(R.id.webView_continer);
            // The WebView is created in code rather than inflated, so it goes through YJWebView's
            // context handling.
            this.webView = new YJWebView(this);
            webViewContinaer.addView(this.webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView webview_back = this.findViewById(R.id.afad_webview_back);
            ImageView webview_cancel = this.findViewById(R.id.afad_webview_cancel);
            ImageView webview_forward = this.findViewById(R.id.afad_webview_forward);

            webview_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button walks the page history first and closes the screen only when
                    // there is nothing to go back to.
                    if (webView.canGoBack()){
                        webView.goBack();
                    } else {
                        dismiss();
                        finish();
                    }
                }
            });

            webview_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoForward()){
                        webView.goForward();
                    }
                }
            });

            webview_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    finish();
                }
            });

            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            // The client is kept in a field so it stays referenced for as long as the activity
            // lives.
            this.delegate = new YJWebViewClient(this, this.webView);
            // A missing or empty url leaves a blank page.
            if (!TextUtils.isEmpty(url)) {
                this.webView.loadUrl(url);
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The view is removed from its parent before destroy(), and the field is nulled so
                // a repeated teardown skips this block.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {

        }
    }
}
