package cn.zentetec.woolapp.Main.User.Withdraw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jalvonex.yunjusdk.ad.OnSplashAdvertListener;
import cn.jalvonex.yunjusdk.ad.YJSplashAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.util.TextUtil;

public class WithdrawTaskStep3Activity extends WLBaseActivity
{
    private TextView valueView;
    RelativeLayout contentLayout;
    private WithdrawConfig.WithdrawConfigItem item;
    private YJSplashAdvertView splashAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_step3);

        try
        {
            Intent intent = getIntent();
            item = (WithdrawConfig.WithdrawConfigItem)intent.getSerializableExtra("item");
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep3Activity::onCreate-error");
        }

        bindViews();
        setupData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeSplashAd();
    }

    private void bindViews()
    {
        valueView = (TextView)findViewById(R.id.aa_wd_step1_value);

        contentLayout = (RelativeLayout)findViewById(R.id.aa_wd_step3_content);

        View nextButton = findViewById(R.id.aa_wd_step3_button);
        nextButton.setOnClickListener(v -> showSplashAd());
    }

    private void showSplashAd()
    {
        // 显示之前进行loading
        ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();

        try
        {
            String scrId = AppConstants.splashAdId;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.launch_bottom);
            ImageView imageView = new ImageView(this.getBaseContext(),null);
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            splashAd = YJSplashAdvertView.show(scrId,this, contentLayout, null, imageView, new OnSplashAdvertListener()
            {
                @Override
                public void AdDismiss() {
                    navigateToStep4();
                }

                @Override
                public void adShowSuccess() {
                    progressHud.dismiss();
                }

                @Override
                public void adClick() {
                    navigateToStep4();
                }

                @Override
                public void adLoadSuccess() {

                }

                @Override
                public void adLoadFailed(int i, String s) {
                    progressHud.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep3Activity::showSplashAd-error");
            progressHud.dismiss();
        }
    }

    private void setupData()
    {
        try
        {
            long amount = (long)(item.getAmount() * 0.9);
            String amountText = TextUtil.formatYuan(amount);
            valueView.setText(amountText);
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep3Activity::setupData-error");
        }
    }

    private void navigateToStep4()
    {
        removeSplashAd();
        Intent intent = new Intent(this,WithdrawTaskStep4Activity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    private void removeSplashAd()
    {
        try {
            if (null != splashAd) {
                if (splashAd.getParent() != null) {
                    ((ViewGroup) splashAd.getParent()).removeView(splashAd);
                    splashAd.destroy();
                    splashAd = null;
                }
            }
        } catch ( Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }
}
