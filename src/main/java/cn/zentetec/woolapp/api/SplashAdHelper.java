/*
 * Shows a full-screen splash advert through YJSplashAdvertView and keeps the one live view in a
 * static field so it can be torn down later. showAdAndRemoveOnDismiss decodes a bottom image,
 * passes it to YJSplashAdvertView.show and wraps the caller's listener. The wrapper forwards each
 * event, adds a title image when the advert loads, and can detach and destroy the view on dismiss
 * or load failure. removeAdView runs the same teardown on demand. Because adView is shared static
 * state, a second show replaces the reference to the first view.
 */
package cn.zentetec.woolapp.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jalvonex.yunjusdk.ad.OnSplashAdvertListener;
import cn.jalvonex.yunjusdk.ad.YJSplashAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.ui.DensityUtils;

public class SplashAdHelper {

    /**
     * Holds the one splash view currently shown; it is static so removeAdView and the listener
     * callbacks can reach it, which is why the leak lint is suppressed. Null means no splash is
     * held.
     */
    @SuppressLint("StaticFieldLeak")
    static YJSplashAdvertView adView = null;

    public static void removeAdView() {
        // Teardown needs a parent to detach from. A view that was never attached, or was already
        // removed, is left alone and the field keeps its reference.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Convenience entry that always removes the view when the advert dismisses or fails to load.
     */
    public static void show(Activity activity, ViewGroup adViewGroup, OnSplashAdvertListener listener) {
        showAdAndRemoveOnDismiss(activity, adViewGroup, true, listener);
    }

    static void addTitleView() {
        addTitleImage();
    }

    /**
     * Overlays a left-aligned title image 160 dp above the bottom edge of the advert view. The
     * ConstraintLayout params only take effect if adView lays out its children as a
     * ConstraintLayout. Callers must make sure adView is non-null first.
     */
    private static void addTitleImage() {
        Context context = adView.getContext();
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = 0;
        params1.bottomMargin = DensityUtils.dpToPx(context, 160.0F);
        params1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.launch_title_left);
        ImageView imageView1 = new ImageView(context);
        imageView1.setImageBitmap(bitmap1);
        imageView1.setLayoutParams(params1);
        adView.addView(imageView1);
    }

    public static void showAdAndRemoveOnDismiss(Activity activity, ViewGroup adViewGroup, final boolean removeOnDismiss, final OnSplashAdvertListener listener) {
        if (adViewGroup == null) {
            adViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Built full width with wrap-content height before the call, because show takes the
        // finished view as an argument.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.launch_bottom);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView = YJSplashAdvertView.show(AppConstants.splashAdId, activity, adViewGroup, null, imageView, new OnSplashAdvertListener() {
                    @Override
                    public void AdDismiss() {
                        // Every forwarded event checks that adView is set, so an event delivered
                        // before show has returned and assigned the field is not passed on.
                        if (listener != null && adView != null) {
                            listener.AdDismiss();
                        }
                        // Teardown runs only when removeOnDismiss is true; otherwise the caller
                        // owns removal, for example through removeAdView.
                        if (adView != null && removeOnDismiss && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                            adView.destroy();
                            adView = null;
                        }
                    }

                    @Override
                    public void adClick() {
                        if (listener != null && adView != null) {
                            listener.adClick();
                        }
                    }

                    @Override
                    public void adLoadFailed(int i, String s) {
                        if (listener != null && adView != null) {
                            listener.adLoadFailed(i, s);
                        }
                        if (adView != null && removeOnDismiss && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                            adView.destroy();
                            adView = null;
                        }
                    }

                    @Override
                    public void adLoadSuccess() {
                        if (listener != null && adView != null) {
                            listener.adLoadSuccess();
                        }
                        if (adView != null) {
                            // The title overlay is added only after a successful load, so a view
                            // whose load failed never gets it.
                            addTitleView();
                        }
                    }

                    @Override
                    public void adShowSuccess() {
                        if (listener != null && adView != null) {
                            listener.adShowSuccess();
                        }
                    }
                }

        );


        // A null result from show means no view was created, so the caller gets AdDismiss at once,
        // the same signal a normal close sends.
        if (adView == null && listener != null) {
            listener.AdDismiss();
        }
    }
}
