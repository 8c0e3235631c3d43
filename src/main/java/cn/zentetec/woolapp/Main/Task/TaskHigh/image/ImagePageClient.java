/*
 * Makes a loaded page report its images to the app. When a page finishes loading, one script
 * collects each img element's src and sends the array to the JavaScript object named
 * imageListener. A second script makes a click on any image call openImage with that image's src.
 * JavaScript is switched on at both page start and page finish so the injected scripts can run.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ImagePageClient extends WebViewClient {

    private void injectClickHandlers(WebView view) {
        view.loadUrl("javascript:(function(){" + "var obj = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<obj.length;i++)  " + "{    obj[i].onclick=function()      {          "
                + "window.imageListener.openImage(this.src);      }  }" + "})()");
    }

    private void collectImageUrls(WebView view) {
        view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
                + "var urls = new Array(); " + "for(var i=0;i<objs.length;i++)  " + "{    " +
                "urls.push(objs[i].src);      window.imageListener.getImgUrls(urls);  }" +
                "})()");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        // The address collection is queued before the click handlers are attached.
        collectImageUrls(view);
        injectClickHandlers(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
    }
}
