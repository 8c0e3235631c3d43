/*
 * Fills a four-slot banner with ad pictures and turns taps on them into callbacks. The constructor
 * inflates the layout and grabs four GIF image views. loadAds then looks up the entries "ad002",
 * "ad003", "ad036" and "ad004" in AdConfigManager, one per slot. For each entry that is present
 * and flagged as shown, it loads the picture URL with Glide and attaches a click handler. That
 * handler passes the entry's jump value to whichever listener is registered at the time of the
 * tap.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.Utility.UI.Layout.APXMRatioLayout;
import cn.zentetec.woolapp.device.LogUtil;

import com.bumptech.glide.Glide;

import pl.droidsonroids.gif.GifImageView;

public class HomeBottomView extends APXMRatioLayout {

    /**
     * Receives the getJumpTo() value of the tapped ad entry; the view does not interpret it.
     */
    public interface OnAdClickListener {
        void onAdClick(int ad);
    }

    /**
     * Read inside each click lambda at tap time, so a listener set after loadAds still receives
     * clicks; while null, taps do nothing.
     */
    private OnAdClickListener adListener;

    GifImageView leftImage;
    GifImageView rightTopImage1;
    GifImageView rightTopImage2;
    GifImageView rightImage2;

    public HomeBottomView(Context context) {
        this(context, null);
    }

    public HomeBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public HomeBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this view must come before initViews, otherwise findViewById would return
        // null for every slot.
        View.inflate(context, R.layout.view_home_bottom, this);

        // The ratio is handed to the parent ratio layout as a fixed value; it is not derived from
        // the loaded pictures.
        this.setPicRatio(2.1176472F);

        initViews();
    }

    private void initViews() {
        leftImage = findViewById(R.id.vv_hm_left_img);
        rightTopImage1 = findViewById(R.id.vv_hm_right_top1_img);
        rightTopImage2 = findViewById(R.id.vv_hm_right_top2_img);
        rightImage2 = findViewById(R.id.vv_hm_right2_img);
    }

    /**
     * Each slot is handled on its own: a missing entry or a getIsShow() of 0 or less leaves that
     * image and its click handler untouched. Calling this again re-queries the config and replaces
     * the handlers for the shown slots.
     */
    public void loadAds() {

        // Catches failures outside the per-image loads, such as from the config lookup; such a
        // failure skips every slot after the one where it happened.
        try {
            AdConfigManager.AdItem leftAd = AdConfigManager.getInstance().findAd("ad002");
            if (leftAd != null) {
                if (leftAd.getIsShow() > 0) {
                    // A failing image load is only logged, so the click handler below is still
                    // attached even when no picture appears.
                    try {
                        Glide.with(this).load(leftAd.getPicUrl()).into(leftImage);
                    } catch (Exception ee) {
                        LogUtil.logError(ee.toString());
                    }
                    leftImage.setOnClickListener(v -> {
                        if (adListener != null)
                            adListener.onAdClick(leftAd.getJumpTo());
                    });
                }
            }

            AdConfigManager.AdItem rightTopAd1 = AdConfigManager.getInstance().findAd("ad003");
            if (rightTopAd1 != null) {
                if (rightTopAd1.getIsShow() > 0) {
                    try{
                        Glide.with(this).load(rightTopAd1.getPicUrl()).into(rightTopImage1);
                    }catch (Exception ee)
                    {
                        LogUtil.logError(ee.toString());
                    }

                    rightTopImage1.setOnClickListener(v -> {
                        if (adListener != null)
                            adListener.onAdClick(rightTopAd1.getJumpTo());
                    });
                }
            }

            AdConfigManager.AdItem rightTopAd2 = AdConfigManager.getInstance().findAd("ad036");
            if (rightTopAd2 != null) {
                if (rightTopAd2.getIsShow() > 0) {
                    try{
                        Glide.with(this).load(rightTopAd2.getPicUrl()).into(rightTopImage2);
                    }catch (Exception ee)
                    {
                        LogUtil.logError(ee.toString());
                    }

                    rightTopImage2.setOnClickListener(v -> {
                        if (adListener != null)
                            adListener.onAdClick(rightTopAd2.getJumpTo());
                    });
                }
            }

            AdConfigManager.AdItem rightAd2 = AdConfigManager.getInstance().findAd("ad004");
            if (rightAd2 != null) {
                if (rightAd2.getIsShow() > 0) {
                    try{
                        Glide.with(this).load(rightAd2.getPicUrl()).into(rightImage2);
                    }catch (Exception ee)
                    {
                        LogUtil.logError(ee.toString());
                    }
                    rightImage2.setOnClickListener(v -> {
                        if (adListener != null)
                            adListener.onAdClick(rightAd2.getJumpTo());
                    });
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * May be called before or after loadAds, because the handlers look this field up only when a
     * tap happens.
     */
    public void setOnClickBottomADListener(OnAdClickListener l) {
        this.adListener = l;
    }
}
