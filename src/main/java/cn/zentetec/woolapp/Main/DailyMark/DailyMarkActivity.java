/*
 * Runs the daily sign-up screen: it loads the day's pool information from the server, renders the
 * pool total, recent rewards and a single action button, and reacts to button clicks according to
 * a status code. Status 1 plays a reward video and then claims the reward. Status 2 spends coins
 * to sign up, and status 4 does the same at a new-user price shown beside the struck-through
 * normal price. The reward claim is delayed through the pendingClaim and resumed flags until the
 * video has closed and the activity is in the foreground again. Each finished server action
 * reloads the data, which recomputes the button state.
 */
package cn.zentetec.woolapp.Main.DailyMark;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMRollTextView;
import cn.zentetec.woolapp.Main.DailyMark.data.DailyMarkData;
import cn.zentetec.woolapp.Main.Dialog.CoinDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.NoOpRewardVideo;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.api.CalendarHelper;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class DailyMarkActivity extends AppCompatActivity {

    RelativeLayout tipsContent;
    ImageView tipsIcon;

    RelativeLayout button;
    LinearLayout buttonContent;
    TextView getButton;
    TextView buttonText;

    TextView rewardText;

    CMRollTextView totalText;

    DailyMarkData data;

    /**
     * 按钮状态：0 禁用，1 看视频领取奖励，2 花费羊毛报名，3 已报名，4 以新用户花费报名（原价划线）
     */
    int status = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dailymark);
        bindViews();
        setListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any video request still in flight so its callbacks do not reach a destroyed
        // activity.
        RewardVideoManager.cancelRequest();
    }

    /**
     * claimReward runs only when both flags are true; if the video closes while the activity is
     * not in the foreground, onResume makes the claim later.
     */
    boolean resumed = false;
    boolean pendingClaim = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        claimReward();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Clears pendingClaim before doing anything else, so each video close leads to at most one
     * claim request, whether it is sent or refused.
     */
    private void claimReward() {
        if (!this.resumed || !this.pendingClaim) {
            return;
        }
        this.pendingClaim = false;
        if (!this.rewardEligible) {
            ToastUtils.showTextToast(this, "领取奖励失败,请稍后重试");
            return;
        }
        final ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();
        ApiClient.getInstance2().get2(ApiRequest.dailymarkReceive(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A failure to add the calendar reminder is only logged and does not block
                    // crediting the reward.
                    CalendarHelper.getInstance().addSignInReminder(DailyMarkActivity.this);
                }
                catch (Exception ex) {
                    String str = ex.getMessage();
                    LogUtil.logError(str);
                }
                try {
                    if (null != jsonObject) {
                        long rewardCoin = jsonObject.optLong("rewardcoin");
                        // Adds the server's reward to the locally stored balance rather than
                        // replacing it.
                        UserInfoManager.getInstance().addYmCoin(rewardCoin);

                        CoinDialogFragment.showCoin(
                                getSupportFragmentManager(),
                                R.mipmap.logo_coin,
                                "成功领取奖励",
                                String.valueOf(rewardCoin),
                                "羊毛",
                                "继续报名瓜分今日奖池",
                                new CoinDialogFragment.CoinActionListener() {
                                    @Override
                                    public void onAgree() {
                                        // Agreeing goes straight on to sign-up with the updated
                                        // balance; closing just refreshes the screen.
                                        involve();
                                    }

                                    @Override
                                    public void onClose() {
                                        loadData();
                                    }
                                }
                        );
                    }
                    else {
                        ToastUtils.showTextToast(DailyMarkActivity.this, "领取成功");
                        loadData();
                    }
                }
                catch (Exception ex) {
                    String str = ex.getMessage();
                    LogUtil.logError(str);
                    ToastUtils.showTextToast(DailyMarkActivity.this, "领取成功");
                    loadData();
                }
                progressHud.dismiss();
            }

            @Override
            public void onError(JSONObject jsonObject, int code, String message, Exception exception) {
                ToastUtils.showFailToast(DailyMarkActivity.this);
                progressHud.dismiss();
            }
        });
    }

    /**
     * Sets the button for the given status; finalYmCoin is the normal price and noviceYmCoin the
     * new-user price used only by status 4.
     */
    private void updateButtonState(int status, long finalYmCoin, long noviceYmCoin) {
        this.status = status;

        String finalYmCoinStr;
        if (0 == finalYmCoin) {
            finalYmCoinStr = "0";
        } else {
            finalYmCoinStr = String.valueOf(finalYmCoin);
        }

        try {
            // Tips and their animation are reset first, so only status 4 shows them.
            tipsIcon.clearAnimation();
            tipsIcon.setVisibility(View.GONE);
            tipsContent.setVisibility(View.GONE);

            if (4 == this.status) {
                String noviceYmCoinStr = "";
                if (0 == noviceYmCoin) {
                    noviceYmCoinStr = "";
                } else {
                    noviceYmCoinStr = String.valueOf(noviceYmCoin);
                }

                List<String> textArray = new ArrayList<>();
                textArray.add(noviceYmCoinStr);

                String ymCoinUnit = "羊毛";
                // Builds "花费 <new-user price> <normal price> 羊毛", e.g. "花费 10 100 羊毛", where the
                // new-user price is colored red and the normal price is struck through.
                String strFmt = "花费 " + noviceYmCoinStr + " " + finalYmCoinStr + " " + ymCoinUnit;

                // lastIndexOf finds the normal price even when its digits also appear earlier: in
                // "花费 100 10 羊毛" the first "10" is at 3, but the span has to start at 7.
                int index = strFmt.lastIndexOf(finalYmCoinStr);
                int finalYmCoinLen = finalYmCoinStr.length();

                SpannableStringBuilder ssb = TextUtil.buildClickableText(strFmt, textArray, getResources().getColor(R.color.colorRed));
                ssb.setSpan(new StrikethroughSpan(), index, index + finalYmCoinLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                buttonText.setText(ssb);

                buttonContent.setVisibility(View.VISIBLE);
                getButton.setVisibility(View.GONE);
                button.setEnabled(true);

                tipsIcon.setVisibility(View.VISIBLE);

                Animation animation;
                try {
                    // Swings the icon from 0 to 10 degrees around its bottom center;
                    // CycleInterpolator(3) makes three swings in the 2 s, and the listener starts
                    // it again 3 s after it ends.
                    animation = new RotateAnimation(0f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                    animation.setInterpolator(new CycleInterpolator(3));
                    animation.setDuration(2000);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new LoopAnimationListener(this, animation));

                    tipsIcon.startAnimation(animation);
                }
                catch (Exception ex) {
                    String str = ex.getMessage();
                    LogUtil.logError(str);
                }

                tipsContent.setVisibility(View.VISIBLE);
            } else if (2 == status) {
                buttonContent.setVisibility(View.VISIBLE);
                getButton.setVisibility(View.GONE);
                button.setEnabled(true);

                List<String> textArray = new ArrayList<>();
                textArray.add(finalYmCoinStr);
                String strFmt = "花费 " + finalYmCoin + " 羊毛";
                buttonText.setText(TextUtil.buildClickableText(strFmt,
                        textArray,
                        getResources().getColor(R.color.colorRed)));
            } else if (1 == status) {
                buttonContent.setVisibility(View.GONE);
                getButton.setVisibility(View.VISIBLE);
                button.setEnabled(true);
            } else if (3 == status) {
                buttonContent.setVisibility(View.GONE);
                getButton.setVisibility(View.GONE);
                // Marks the button as selected and leaves its enabled state as it was.
                button.setSelected(true);
            } else if (0 == status) {
                buttonContent.setVisibility(View.GONE);
                getButton.setVisibility(View.GONE);
                button.setEnabled(false);
            }
        }
        catch (Exception ex) {
            String str = ex.getMessage();
            LogUtil.logError(str);
        }
    }

    private void bindData(DailyMarkData data) {
        this.data = data;
        try {
            totalText.setCMText(String.valueOf(this.data.getAllAmount()));
            if (this.data.getNearRewards() != null) {
                String text = "";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                for (int i = 0; i < this.data.getNearRewards().size(); i++) {
                    DailyMarkData.DayReward reward = (DailyMarkData.DayReward) this.data.getNearRewards().get(i);
                    // One line per recent reward, with its date in the device time zone; no
                    // newline follows the last line.
                    text += simpleDateFormat.format(new Date(reward.getDayMillis())) + " 参与奖励发放 " + reward.getRewardCoin() + "羊毛 / 人";
                    if (i < this.data.getNearRewards().size() - 1) {
                        text += "\n";
                    }
                }
                rewardText.setText(text);
            }

            int newStatus = this.data.getStatus();
            long finalYmCoin = this.data.getYmcoin();
            long noviceYmCoin = 0;

            // A user who has never signed up is offered the new-user price, so status 2 becomes 4.
            if (!this.data.isInvolvedMark()) {
                if (newStatus == 2) {
                    newStatus = 4;
                    noviceYmCoin = this.data.getNoviceYmcoin();
                }
            }

            this.updateButtonState(newStatus, finalYmCoin, noviceYmCoin);
        }
        catch (Exception ex) {
            String str = ex.getMessage();
            LogUtil.logError(str);
        }
    }

    //报名
    private void involve() {
        try {
            if (data != null) {
                // The price is the new-user price until the user has signed up once, the same rule
                // bindData uses.
                final long ymCoin = this.data.getYmcoin();
                long finalYmCoin = ymCoin;
                if (!this.data.isInvolvedMark()) {
                    finalYmCoin = this.data.getNoviceYmcoin();
                }
                // Checks the local balance first; e.g. a balance of 30 against a cost of 50 shows
                // "再赚 20 羊毛即可报名" and sends no request.
                if (UserInfoManager.getInstance().getYmCoin() < finalYmCoin) {
                    long diffCoin = finalYmCoin - UserInfoManager.getInstance().getYmCoin();

                    String description = "再赚 " + (diffCoin) + " 羊毛即可报名";
                    IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_failure, "羊毛不足", description, "去赚羊毛", "我知道了", new IconDialog.ClickListener() {
                        @Override
                        public void onButtonClick(int index) {
                            // Button 0 ("去赚羊毛") leaves this screen.
                            if (index == 0) {
                                finish();
                            }
                        }
                    });

                    return;
                }
                final ProgressHud progressHud = new ProgressHud(this);
                progressHud.show();

                final String finalYmCoinStr = String.valueOf(finalYmCoin);
                ApiClient.getInstance2().get2(ApiRequest.dailymarkInvolve(new HashMap<String, String>() {
                    {
                        put("costcoin", finalYmCoinStr);
                    }
                }), new ApiResponseHandler.Callback2() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (null != jsonObject) {
                                long ymCoin = jsonObject.optLong("ymcoin");
                                // Replaces the local balance with the server's value after it has
                                // taken the fee.
                                UserInfoManager.getInstance().setYmCoin(ymCoin);
                            }
                        }
                        catch (Exception ex) {
                            String str = ex.getMessage();
                            LogUtil.logError(str);
                        }
                        loadData();
                        CalendarHelper.getInstance().addDailyReminder(DailyMarkActivity.this);
                        progressHud.dismiss();
                        ToastUtils.showTextToast(DailyMarkActivity.this, "报名成功");
                    }

                    @Override
                    public void onError(JSONObject jsonObject, int code, String message, Exception exception) {
                        // The server may report how many coins are missing; in that case the same
                        // shortage dialog is shown, otherwise its message.
                        long lackCoin = jsonObject.optLong("lackcoin");
                        if (lackCoin > 0) {
                            String description = "再赚 " + (lackCoin) + " 羊毛即可报名";
                            IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_failure, "羊毛不足", description, "去赚羊毛", "我知道了", new IconDialog.ClickListener() {
                                @Override
                                public void onButtonClick(int index) {
                                    if (index == 0) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showTextToast(DailyMarkActivity.this, message);
                        }
                        // Reloads on any error, so the button reflects the server's current state.
                        loadData();
                        progressHud.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
            ToastUtils.showTextToast(this, "报名成失败");
        }
    }

    /**
     * Fetches the day's info and binds it; every call shows its own progress dialog until the
     * response arrives.
     */
    private void loadData() {
        final ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();
        ApiClient.getInstance2().get2(ApiRequest.getDailymarkInfo(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (null != jsonObject) {
                    bindData(new DailyMarkData(jsonObject));
                } else {
                    ToastUtils.showTextToast(DailyMarkActivity.this, "获取数据失败");
                }
                progressHud.dismiss();
            }

            @Override
            public void onError(JSONObject jsonObject, int code, String message, Exception exception) {
                ToastUtils.showTextToast(DailyMarkActivity.this, message);
                progressHud.dismiss();
            }
        });
    }

    private void onButtonClick() {
        int cur = this.status;
        // Statuses 0 and 3 have no action.
        if (cur == 1) {
            this.showRewardVideo();
        } else if (cur == 4 || cur == 2) {
            this.involve();
        }
    }

    boolean videoRequesting;
    boolean rewardEligible;
    /**
     * Tri-state result from the video callbacks: -1 not reported, 0 no, 1 yes.
     */
    int playFinished;
    int rewardVerified;

    private void showRewardVideo() {
        // Ignores taps while a video request is in progress and resets the result flags for this
        // attempt.
        if (this.videoRequesting) return;
        this.videoRequesting = true;
        this.rewardEligible = false;
        this.playFinished = -1;
        this.rewardVerified = -1;
        RewardVideoManager.requestVideo(this, new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onVideoLoadResult(boolean success) {
                // A failed load clears the request flag so the user can try again.
                if (!success) {
                    videoRequesting = false;
                    ToastUtils.showTextToast(DailyMarkActivity.this, "领取失败，请重试");
                }
            }

            @Override
            public void onVideoPlayFinish(boolean finished) {
                playFinished = finished ? 1 : 0;
            }

            @Override
            public void onVideoRewardVerify(boolean verified) {
                rewardVerified = verified ? 1 : 0;
            }

            @Override
            public void onVideoClose() {
                // With the RewardVerify reward type and a reported verification, only a positive
                // verification counts; otherwise a finished playback makes the reward eligible.
                if (AppConfig.WLRewardType.RewardVerify == AppConfig.getInstance().getRewardType() && DailyMarkActivity.this.rewardVerified != -1) {
                    if (DailyMarkActivity.this.rewardVerified == 1) {
                        DailyMarkActivity.this.rewardEligible = true;
                    }
                } else if (DailyMarkActivity.this.playFinished == 1) {
                    DailyMarkActivity.this.rewardEligible = true;
                }
                videoRequesting = false;
                // Requests the claim; it runs now if the activity is resumed, or else from
                // onResume.
                pendingClaim = true;
                claimReward();
            }

            @Override
            public void onVideoLoading() {
                ToastUtils.showTextToast(DailyMarkActivity.this, "视频加载中，请稍候...");
            }

            @Override
            public void onVideoClick() {
                NoOpRewardVideo.ignoreCallback(this);
            }
        });
    }

    private void setListeners() {
        // One listener serves every state; onButtonClick chooses the action from status.
        button.setOnClickListener(v -> onButtonClick());
    }

    private void bindViews() {
        try {
            totalText = findViewById(R.id.aa_dm_text_total);
            // Shows zeros in the counter until the real total arrives.
            totalText.setCMText("000000000");
            tipsContent = findViewById(R.id.aa_dm_tips_content);
            tipsIcon = findViewById(R.id.aa_dm_tips);
            button = findViewById(R.id.aa_dm_btn);
            buttonContent = findViewById(R.id.aa_dm_btn_content);
            getButton = findViewById(R.id.aa_dm_btn_get);
            buttonText = findViewById(R.id.aa_dm_btn_text);
            rewardText = findViewById(R.id.aa_dm_text_view);
        }
        catch (Exception ex) {
            String str = ex.toString();
            LogUtil.logError(str);
        }
    }
}
