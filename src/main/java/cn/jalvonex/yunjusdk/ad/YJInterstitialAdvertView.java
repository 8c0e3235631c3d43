/*
 * Wraps an SDK interstitial advert view and controls its size. setInterstitialAdType sends the
 * size to that view by reflection. While SdkManager.getState() is not 1, it only stores the size
 * in a field, and commonInit replays that stored size after the base class setup.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StyleRes;

import cn.jalvonex.yunjusdk.core.SdkManager;

import java.lang.reflect.Method;

public class YJInterstitialAdvertView extends YJBasicAdvertView{

    /**
     * 插屏广告尺寸的枚举类．
     */
    public enum InterstitialAdType {
        INTERSTITIAL_AD_TYPE_640X320,
        INTERSTITIAL_AD_TYPE_600X500
    }

    /**
     * Holds a size only while the SDK state is not 1. It stays null until a size is set that way.
     */
    private InterstitialAdType interstitialAdType;

    public YJInterstitialAdvertView(@NonNull Context context) {
        super(context);
    }

    public YJInterstitialAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YJInterstitialAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YJInterstitialAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void commonInit(){
        super.commonInit();
        // Replays a stored size unless it is 640X320, which setInterstitialAdType would send as 0.
        if(interstitialAdType != InterstitialAdType.INTERSTITIAL_AD_TYPE_640X320){
            setInterstitialAdType(interstitialAdType);
        }
    }

    @Override
    protected Class getAdvertViewClass(){
        return SdkManager.getInterstitialAdvertClass();
    }


    /**
     * 设置插屏广告尺寸．
     * @param interstitialAdType 广告尺寸
     */
    public void setInterstitialAdType(InterstitialAdType interstitialAdType) {
        if(SdkManager.getState() != 1){
            this.interstitialAdType = interstitialAdType;
            return;
        }
        try{
            // Looks up a public setInterstitialAdType(int) on the runtime class of advertView. If
            // the method is missing or the call throws, the empty catch leaves the size as it was.
            Method method = advertView.getClass().getMethod("setInterstitialAdType",int.class);
            int adType = 0;
            // Maps the enum to an int code: 640X320 becomes 0 and any other value becomes 1, so
            // 600X500 is sent as 1.
            if(interstitialAdType == InterstitialAdType.INTERSTITIAL_AD_TYPE_640X320){
                adType = 0;
            }else{
                adType = 1;
            }
            method.invoke(advertView,adType);
        }catch (Exception e){
        }
    }

}
