/*
 * Frame layout that wraps a platform advert view created by reflection and passes load, show and
 * click results to one listener. The platform class comes from getAdvertViewClass, and subclasses
 * add settings through reflected setters. The public onAdLoad, onAdShow and onAdClicked methods
 * are where results enter. If the SDK is not ready at construction, loadAdvertSource tries again.
 * destroy drops the view, so a later load builds a new one.
 */
package cn.jalvonex.yunjusdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;

import cn.jalvonex.yunjusdk.core.SdkManager;

import java.lang.reflect.Method;

/**
 * Holds the platform's advert view (made from getAdvertViewClass() once the SDK is ready) and
 * passes its callbacks to the YJADCallBackListener.
 */
public class YJBasicAdvertView extends FrameLayout {

    protected Object advertView;
    private Activity activity;
    private YJADCallBackListener yjADListener;

    public YJBasicAdvertView(@NonNull Context context) {
        super(context);
        commonInit();
    }

    public YJBasicAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public YJBasicAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YJBasicAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit();
    }

    /**
     * Creates the advert view when the SDK is ready. Runs again from loadAdvertSource when the
     * SDK was not ready at construction.
     */
    protected void commonInit() {
        // Only state 1 (ready) builds a view, and an existing view is kept, so repeated calls
        // never build a second one.
        if (advertView != null || SdkManager.getState() != 1) {
            return;
        }
        try {
            // The platform class needs a (Context, Object) constructor, which receives this
            // wrapper as its second argument. Any failure, including a null class, leaves
            // advertView null.
            advertView = getAdvertViewClass().getConstructor(Context.class, Object.class).newInstance(getContext(), this);
            addView((View) advertView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            advertView = null;
        }
    }

    /**
     * The base class returns null, so a plain YJBasicAdvertView never builds a platform view.
     */
    protected Class getAdvertViewClass() {
        return null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setYjADListener(YJADCallBackListener listener) {
        this.yjADListener = listener;
    }

    public void loadAdvertSource(String adId) {
        if (advertView == null) {
            commonInit();
        }
        try {
            // This looks up loadAd(String, Activity). activity stays null unless setActivity was
            // called.
            Method method = advertView.getClass().getMethod("loadAd", String.class, Activity.class);
            method.invoke(advertView, adId, activity);
        } catch (Exception e) {
            // A still-null advert view or a missing loadAd method ends here and is reported as
            // load code 103.
            onAdLoad(0, 103, "广告初始化失败");
        }
    }

    public void destroy() {
        if (advertView == null) {
            return;
        }
        try {
            advertView.getClass().getMethod("destroy").invoke(advertView);
        } catch (Exception e) {
        }
        // The view is removed even when the platform destroy call failed, and clearing the field
        // lets loadAdvertSource build a new one.
        removeView((View) advertView);
        advertView = null;
    }

    public void onAdLoad(int platform, int code, String errmsg) {
        if (yjADListener == null) {
            return;
        }
        // Code 100 means success. Any other code, such as 103, goes to adLoadFailed with its
        // message. The platform argument is not used.
        if (code == 100) {
            yjADListener.adLoadSuccess();
        } else {
            yjADListener.adLoadFailed(code, errmsg);
        }
    }

    public void onAdShow(int code, String errmsg) {
        // Show results other than 100 are dropped, so the listener hears only of success.
        if (code == 100 && yjADListener != null) {
            yjADListener.adShowSuccess();
        }
    }

    public void onAdClicked() {
        if (yjADListener != null) {
            yjADListener.adClick();
        }
    }
}
