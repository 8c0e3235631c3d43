package cn.zentetec.woolapp.Main.User.Withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.NoOpRewardVideo;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WithdrawTaskStep4Activity extends WLBaseActivity
{
    private WithdrawConfig.WithdrawConfigItem item;
    private TextView amountView;

    boolean withdrawAllowed;
    int playFinished;
    int rewardVerified;
    boolean requesting;
    boolean resumed = false;
    boolean readyToSubmit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_step4);

        try
        {
            Intent intent = getIntent();
            item = (WithdrawConfig.WithdrawConfigItem)intent.getSerializableExtra("item");
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep4Activity::onCreate-error");
        }

        bindViews();
        setupData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        trySubmit();
    }

    @Override
    protected void onPause()
    {
        resumed = false;
        super.onPause();
    }

    private void bindViews()
    {
        amountView = (TextView)findViewById(R.id.aa_wd_step1_value);

        View nextButton = findViewById(R.id.aa_wd_step4_button);
        nextButton.setOnClickListener(v -> startRewardVideo());
    }

    private void setupData()
    {
        try
        {
            long amount = (long)(item.getAmount() * 1.0);
            String amountText = TextUtil.formatYuan(amount);
            amountView.setText(amountText);
        }
        catch (Exception e)
        {
            LogUtil.logError("WithdrawTaskStep4Activity::setupData-error");
        }
    }

    private void startRewardVideo()
    {
        if (requesting) return;

        requesting = true;

        // 标志位，用作回调验证
        withdrawAllowed = false;
        playFinished = -1;
        rewardVerified = -1;

        try
        {
            RewardVideoManager.requestVideo(this, new RewardVideoManager.RewardVideoCallback() {
                @Override
                public void onVideoLoading() {

                    ToastUtils.showTextToast(WithdrawTaskStep4Activity.this, "视频加载中，请稍候...");
                }

                @Override
                public void onVideoLoadResult(boolean justCreated) {
                    if (!justCreated) {
                        withdrawAllowed = false;
                        requesting = false;
                        readyToSubmit = true;
                        trySubmit();
                    }
                }

                @Override
                public void onVideoPlayFinish(boolean finish) {

                    playFinished = finish ? 1 : 0;
                }

                @Override
                public void onVideoRewardVerify(boolean verify) {

                    rewardVerified = verify ? 1 : 0;
                }

                @Override
                public void onVideoClick() {

                    NoOpRewardVideo.ignoreCallback(this);
                }

                @Override
                public void onVideoClose() {

                    // 如果提供了验证，需要判断验证是否完成
                    if (AppConfig.WLRewardType.RewardVerify == AppConfig.getInstance().getRewardType())
                    {
                        // 验证结果返回较慢时，广告关闭后仍然没有收到结果
                        if(-1 == rewardVerified)
                        {
                            if(1 == playFinished)
                            {
                                withdrawAllowed = true;
                            }
                        }
                        else if(1 == rewardVerified)
                        {
                            // 广告播放完成，并验证成功
                            withdrawAllowed = true;
                        }
                    }
                    else
                    {
                        // 不做验证的情况下，需要判断播放是否完成
                        if(1 == playFinished)
                        {
                            // 广告播放完成
                            withdrawAllowed = true;
                        }
                    }

                    requesting = false;

                    readyToSubmit = true;
                    trySubmit();
                }
            });
        }
        catch (Exception e)
        {
            LogUtil.logError(e.getMessage());
        }
    }

    private void trySubmit()
    {
        if (!resumed || !readyToSubmit) {
            return;
        }

        readyToSubmit = false;

        ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();

        try
        {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if(withdrawAllowed) {
                        final long ymCoin = item.getYmCoin();
                        long amount = item.getAmount();
                        long wid =  item.getWid();

                        HashMap<String, String> paramMap = new HashMap<String,String>();
                        paramMap.put("costcoin", String.valueOf(ymCoin));
                        paramMap.put("amount", String.valueOf(amount));
                        paramMap.put("wid", String.valueOf(wid));

                        String url = ApiRequest.withdrawWx(paramMap);
                        ApiClient.getInstance().request(url, new ApiResponseHandler.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                deductCoins(ymCoin);

                                progressHud.dismiss();
                                IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_success, "提交成功", "申请已提交，请耐心等待", "确定", "", which -> finishStep());
                            }

                            @Override
                            public void onFailure(JSONObject response, int errCode, String errMsg, Exception exception) {
                                IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_failure, "提交失败", errMsg, "确定", "", which -> {

                                    finishStep();
                                });

                                progressHud.dismiss();
                            }
                        });
                    } else {
                        progressHud.dismiss();

                        IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_failure, "提交失败", "申请提交失败，请重试", "确定", "", which -> {});
                    }
                }
            };
            timer.schedule(timerTask, 1 * 1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            progressHud.dismiss();
        }
    }

    private void finishStep()
    {
        initManager();
    }

    private void deductCoins(long coins)
    {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        userInfoManager.addYmCoin(-coins);
    }
}
