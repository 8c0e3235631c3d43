/*
 * Banner ad view that stores its size and auto-refresh settings and passes them by reflection to
 * the platform banner view. The base constructor calls commonInit before these fields are set, so
 * stored values reach the platform view either directly from the setters or when commonInit runs
 * again from loadAdvertSource.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jalvonex.yunjusdk.core.SdkManager;

/**
 * 横幅广告. Its size and refresh are kept and given to the advert view once it exists.
 */
public class YJBannerAdvertView extends YJBasicAdvertView {

    /**
     * 横幅广告尺寸; the ordinal is sent to the advert class.
     */
    public enum BannerAdType {
        Banner_AD_TYPE_320x50,
        Banner_AD_TYPE_70x70
    }

    private BannerAdType bannerAdType;
    private boolean autoRefresh;

    public YJBannerAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void commonInit() {
        super.commonInit();
        // At construction this is still null, so the size is only replayed on a later run of
        // commonInit.
        if (bannerAdType != null) {
            setBannerAdType(bannerAdType);
        }
        setAutoRefresh(autoRefresh);
    }

    @Override
    protected Class getAdvertViewClass() {
        return SdkManager.getBannerAdvertClass();
    }

    public void setBannerAdType(BannerAdType bannerAdType) {
        this.bannerAdType = bannerAdType;
        try {
            // With no advert view yet, getClass throws and the exception is swallowed, so the
            // value is only stored. Banner_AD_TYPE_320x50 is sent as 0 and Banner_AD_TYPE_70x70 as
            // 1.
            advertView.getClass().getMethod("setBannerAdType", int.class).invoke(advertView, bannerAdType.ordinal());
        } catch (Exception e) {
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        try {
            // Same pattern as the size: the value is stored even when no platform view exists to
            // receive it.
            advertView.getClass().getMethod("setAutoRefresh", boolean.class).invoke(advertView, autoRefresh);
        } catch (Exception e) {
        }
    }
}
