/*
 * Shows a full-screen splash advert over a caller's parent view and keeps at most one live
 * instance in a static field. show builds the view, places the placeholder bitmap and asks the SDK
 * class for an ad view by reflection. A three-second timer reports failure if no ad view has
 * arrived by then. The public on* methods forward results to OnSplashAdvertListener and clear the
 * static instance on failure or dismissal, so a later show can build a new one. destroy releases
 * the timer, the bitmap and the SDK view.
 */
package cn.jalvonex.yunjusdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jalvonex.yunjusdk.R;
import cn.jalvonex.yunjusdk.core.SdkManager;
import cn.jalvonex.yunjusdk.util.DisplayUtils;
import cn.jalvonex.yunjusdk.util.Logger;
import cn.jalvonex.yunjusdk.util.MainThreadExecutor;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class YJSplashAdvertView extends ConstraintLayout{


    /**
     * Holds the instance currently on screen. While it is non-null, show returns it instead of
     * building another.
     */
    private static YJSplashAdvertView splashAdvertView;

    /**
     * 广告视图
     */
    private ViewGroup adView;

    /**
     * 开屏广告时长
     */
    private int duration;

    /**
     * 开屏广告加载超时
     */
    private int timeout;

    /**
     * 开屏广告监听器
     */
    private OnSplashAdvertListener advertListener;

    /**
     * 第一次打开一直显示闪屏
     */
    private static boolean firstShow = true;

    /**
     * Set from the ad type reported by onAdLoad. onAdShow adds the skip button only when it equals
     * 1.
     */
    private int platform;

    private boolean successShow;

    private Bitmap placeholderBitmap;

    private String tagkey;

    private View bottomView;

    protected ConstraintLayout contentView;

    protected ImageView adImageView;

    private Button skipButton;

    /**
     * Started in initAdvertView. loadAdView, cleartimer and destroy each cancel it and set it to
     * null, so the failure report never fires once an ad view exists or the instance is dropped.
     */
    private Timer timer;


    private YJSplashAdvertView(Context context) {
        super(context);
        initAdvertView();
    }

    private YJSplashAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdvertView();
    }

    private YJSplashAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdvertView();
    }

    /**
     * 加载开屏广告视图
     * \return 广告视图，加载失败时返回 null
     */
    private ViewGroup loadAdView(String tagkey,Activity activity,View view,int timeout){
        // Returns null without calling the SDK while its state is not 1. On the first show the
        // placeholder is still displayed.
        if(SdkManager.getState() != 1) {
            return null;
        }
        try{
            Class spClass = SdkManager.getSplashAdvertClass();
            ViewGroup viewgroup = null;
            if(spClass != null){
                // Calls the SDK class's static show(String, Activity, View, int, Object) and
                // passes this view as the last argument. setAccessible lets a non-public declared
                // method be called too.
                Method loadAdMethod = spClass.getDeclaredMethod("show",String.class,Activity.class,View.class,int.class,Object.class);
                loadAdMethod.setAccessible(true);
                viewgroup = (ViewGroup)loadAdMethod.invoke(null,tagkey, activity,view, timeout,YJSplashAdvertView.this);
                // adView is assigned before the null check, so a null result also clears any
                // earlier view.
                adView = viewgroup;
            }
            if(viewgroup == null){
                return null;
            }
            // Once an ad view exists, the three-second failure timer is no longer needed.
            if(timer != null){
                timer.purge();
                timer.cancel();
                timer = null;
            }
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Each successful load adds another full-size child to contentView after the
            // placeholder image. update calls this again on the same instance.
            contentView.addView(viewgroup , params);
            return  viewgroup;
        }catch (Exception e){
            Logger.logError("splash ad load exception", e);
        }
        return null;
    }



    public static YJSplashAdvertView show(@NonNull String tagkey, @NonNull Activity activity, @NonNull ViewGroup parent, @NonNull Bitmap placeholderBitmap, int duration, OnSplashAdvertListener advertListener) {
        // Delegates with no bottom view and a timeout of 0.
        return show(tagkey,activity, parent,placeholderBitmap, null, 0, advertListener);
    }

    /**
     * 显示开屏广告
     *
     */
    public static YJSplashAdvertView show(@NonNull String tagkey, @NonNull Activity activity, @NonNull ViewGroup parent, @NonNull Bitmap placeholderBitmap, View bottomView, int timeout, OnSplashAdvertListener advertListener) {
        // A repeated call while a splash is live returns the same instance and ignores the new
        // arguments.
        if(splashAdvertView != null){
            return splashAdvertView;
        }
        try{
            splashAdvertView = new YJSplashAdvertView(activity);
            splashAdvertView.advertListener = advertListener;
            splashAdvertView.placeholderBitmap = placeholderBitmap;
            splashAdvertView.timeout = timeout;
            splashAdvertView.bottomView = bottomView;
            splashAdvertView.tagkey = tagkey;

            splashAdvertView.adView = splashAdvertView.loadAdView(tagkey,activity, bottomView, timeout);
            // The first call in the process attaches the view even when no ad view loaded, so the
            // placeholder shows. Later calls attach it only when loading produced an ad view. For
            // example, while the SDK state is not 1, the first call shows the placeholder and the
            // second reports 103 and returns null.
            if(YJSplashAdvertView.firstShow == true || splashAdvertView.adView != null) {
                if(placeholderBitmap != null){
                    splashAdvertView.adImageView.setImageBitmap(placeholderBitmap);
                }
                parent.addView(splashAdvertView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                firstShow = false;
            }else{
                // Code 103 marks a failed load on a later call. The timer is cancelled and the
                // static slot cleared so the next show starts fresh.
                advertListener.adLoadFailed(103,"开屏广告初始化失败");
                splashAdvertView.cleartimer();
                splashAdvertView = null;
            }
        }catch (Exception e){
            Logger.logError("splash ad init exception", e);
            // Any exception leaves no stored instance, so show returns null.
            splashAdvertView = null;
        }
        return splashAdvertView;
    }

    public static YJSplashAdvertView show(@NonNull String tagkey, @NonNull Activity activity, @NonNull ViewGroup parent, @NonNull Bitmap placeholderBitmap, View bottomView, OnSplashAdvertListener advertListener) {
        return show(tagkey,activity, parent, placeholderBitmap, bottomView, 0, advertListener);
    }


    public static YJSplashAdvertView show(@NonNull String tagkey, @NonNull Activity activity, @NonNull ViewGroup parent, @NonNull Bitmap placeholderBitmap, OnSplashAdvertListener advertListener) {
        return show(tagkey,activity, parent,placeholderBitmap, null, advertListener);
    }

    /**
     * Runs on the main thread three seconds after construction. It reports code 102 only if no ad
     * view has been set by then.
     */
    private void timerTrigger() {
        if(adView == null) {
            advertListener.adLoadFailed(102,"开屏广告初始化失败");
        }
    }

    /**
     * Retries loading for the live instance with the arguments show saved. The view was built with
     * an Activity context, so the cast holds.
     */
    public static void update() {
        if(splashAdvertView != null){
            splashAdvertView.loadAdView(splashAdvertView.tagkey,(Activity)(splashAdvertView.getContext()), splashAdvertView.bottomView, splashAdvertView.timeout);
        }
    }

    protected void initAdvertView() {
        contentView = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams contentViewParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, contentViewParams);


        adImageView = new ImageView(getContext());
        // Uses a fixed id where View.generateViewId is unavailable, which is below API 17.
        int id = 8888;
        if(Build.VERSION.SDK_INT>=17){
            id = View.generateViewId();
        }
        adImageView.setId(id);
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ConstraintLayout.LayoutParams imgParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.addView(adImageView, imgParams);

        skipButton = new Button(getContext());
        skipButton.setTextColor(Color.WHITE);
        skipButton.setPadding(0,0,0,0);
        skipButton.setText("跳过");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        skipButton.setPadding(0,0,0,0);
        int statusBarHeight = 0;
        // Reads the platform's status bar height dimension. getIdentifier returns 0 when it is
        // absent, and statusBarHeight then stays 0.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        }

        skipButton.setBackgroundResource(R.drawable.shape_launch_skip_background);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(30));
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Places the 60x30 dp skip button just below the status bar, or 20 dp from the top when
        // the height is unknown.
        layoutParams.topMargin = statusBarHeight <= 0 ? DisplayUtils.dpToPx(20) : statusBarHeight;
        layoutParams.rightMargin = DisplayUtils.dpToPx(10);
        skipButton.setLayoutParams(layoutParams);

        // The button is created here, but only onAdShow adds it to contentView.
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adView != null){
                    try{
                        // Asks the SDK ad view to dismiss itself by reflection and ignores any
                        // failure.
                        Method dismissAdMethod = adView.getClass().getMethod("dismiss");
                        dismissAdMethod.invoke(adView);
                    }catch (Exception e){
                    }
                }
            }
        });
        // Starts the timer for every new view, including one that show later discards; show calls
        // cleartimer on that path.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's background thread, so the check is posted to the
                // main thread before it reads adView and calls the listener.
                MainThreadExecutor.getInstance().post(new MainThreadExecutor.Task() {
                    @Override
                    public void run() {
                        timerTrigger();
                    }
                });
            }
        }, 3000);
    }

    private void cleartimer(){
        if(timer != null){
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    public void splashAdDuration(int duration){
        this.duration = duration;
    }

    /**
     * Clears the static instance first so show can build a new one, then cancels the timer. It
     * recycles the placeholder bitmap, so the caller must not draw that bitmap afterwards. The
     * reflective destroy runs only while the SDK state is 1.
     */
    public void destroy() {
        splashAdvertView = null;
        if(timer != null){
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if(placeholderBitmap != null && placeholderBitmap.isRecycled() == false){
            placeholderBitmap.recycle();
        }
        if(SdkManager.getState() != 1) {
            return;
        }
        try{
            Method destroyAdMethod = adView.getClass().getMethod("destroy");
            destroyAdMethod.invoke(adView);
        }catch (Exception e){
        }
    }

    public void onAdLoad(int adType,int code,String errmsg){
        platform = adType;
        // 100 is the success code. Any other code cancels the timer, drops the static instance and
        // passes the code and message to the listener.
        if(code == 100){
            if(advertListener != null){
                advertListener.adLoadSuccess();
            }
        }else{
            cleartimer();
            splashAdvertView = null;
            if(advertListener != null){
                advertListener.adLoadFailed(code,errmsg);
            }
        }
    }

    public void onAdShow(int code,String errmsg){
        // On a show failure the instance is dropped, but the listener is not told.
        if(code == 100){
            successShow = true;
            if(platform == 1){
                contentView.addView(skipButton);
            }
            if(advertListener != null){
                advertListener.adShowSuccess();
            }
        }else{
            cleartimer();
            splashAdvertView = null;
        }
    }

    public void onAdClicked(){
        if(advertListener != null){
            advertListener.adClick();
        }
    }

    /**
     * Dismissal ends the splash: the timer stops and the static slot is cleared before the
     * listener receives AdDismiss.
     */
    public void onAdDismiss(){
        cleartimer();
        splashAdvertView = null;
        if(advertListener != null){
            advertListener.AdDismiss();
        }
    }

    public void onAdWillClose() {
    }

    /**
     * Treated as a dismissal, so the listener receives AdDismiss.
     */
    public void onAdDidClose() {
        onAdDismiss();
    }
}
