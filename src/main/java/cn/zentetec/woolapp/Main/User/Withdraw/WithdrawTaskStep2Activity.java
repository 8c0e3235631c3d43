package cn.zentetec.woolapp.Main.User.Withdraw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jalvonex.yunjusdk.ad.YJADCallBackListener;
import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class WithdrawTaskStep2Activity extends WLBaseActivity
                                               implements YJADCallBackListener
{
    private GifImageView tap1;
    private GifImageView tap2;
    private TextView valueView;
    YJBannerAdvertView bannerAd1;
    YJBannerAdvertView bannerAd2;
    private WithdrawConfig.WithdrawConfigItem item;

    private Timer timer;
    private TimerTask timerTask;

    // Alternates the tap hint between the two banners, one step per timer tick
    @SuppressLint("HandlerLeak")
    private Handler tapHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try
            {
                if(stepIndex > 1)
                {
                    stepIndex = 0;
                }

                if(stepIndex == 0)
                {
                    tap1.setVisibility(View.VISIBLE);
                    tap1.setImageResource(R.mipmap.ad_hand_tap);

                    tap2.setVisibility(View.INVISIBLE);
                }

                else
                {
                    tap1.setVisibility(View.INVISIBLE);

                    tap2.setVisibility(View.VISIBLE);
                    tap2.setImageResource(R.mipmap.ad_hand_tap);
                }

                stepIndex ++;
            }
            catch (Exception e)
            {
                LogUtil.logError(e.toString());
            }
        }
    };

    public void startTimer()
    {
        timer = new Timer();
        int periodSeconds = 1;
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                tapHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, periodSeconds * 1000);
    }

    int stepIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_step2);

        try
        {
            Intent intent = getIntent();
            item = (WithdrawConfig.WithdrawConfigItem)intent.getSerializableExtra("item");
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep2Activity::onCreate-error");
        }

        bindViews();
        setupData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadAds();
        cancelTimer();
        startTimer();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        cancelTimer();
    }

    private void cancelTimer()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void bindViews()
    {
        valueView = (TextView)findViewById(R.id.aa_wd_step1_value);

        tap1 = (GifImageView)findViewById(R.id.aa_wd_step2_tap1);
        tap1.setVisibility(View.INVISIBLE);
        bannerAd1 = (YJBannerAdvertView)findViewById(R.id.aa_wd_step2_ad1);
        bannerAd1.setYjADListener(this);

        tap2 = (GifImageView)findViewById(R.id.aa_wd_step2_tap2);
        tap2.setVisibility(View.INVISIBLE);
        bannerAd2 = (YJBannerAdvertView)findViewById(R.id.aa_wd_step2_ad2);
        bannerAd2.setYjADListener(this);
    }

    private void loadAds()
    {
        bannerAd1.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        bannerAd1.loadAdvertSource(AppConstants.bannerAdId);

        bannerAd2.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        bannerAd2.loadAdvertSource(AppConstants.bannerAdId);
    }

    private void setupData()
    {
        try
        {
            long amount = (long)(item.getAmount() * 0.8);
            String amountText = TextUtil.formatYuan(amount);
            valueView.setText(amountText);
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep2Activity::setupData-error");
        }

    }

    private void navigateToStep3()
    {
        Intent intent = new Intent(this,WithdrawTaskStep3Activity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    @Override
    public void adShowSuccess() {

    }

    @Override
    public void adClick() {
        navigateToStep3();
    }

    @Override
    public void adLoadSuccess() {

    }

    @Override
    public void adLoadFailed(int i, String s) {

    }
}
