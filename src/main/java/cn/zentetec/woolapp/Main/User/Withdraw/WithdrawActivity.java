/*
 * Runs the withdrawal screen: it loads the list of withdrawal amounts from the server, lets the
 * user pick one, and decides from the bound account and coin balance whether the main button binds
 * an account, submits, or sends the user to earn more. A submit first plays a reward video; the
 * video callbacks set rewarded and pendingSubmit, and submitWithdraw only sends the request while
 * the activity is resumed, so a result that arrives in the background is sent on the next
 * onResume. After a successful request the balance is lowered locally and the config is reloaded.
 */
package cn.zentetec.woolapp.Main.User.Withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Task.InviteFriendActivity;
import cn.zentetec.woolapp.Main.User.Bind.UserAccountBindActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.Main.User.Withdraw.adapter.WithdrawPageAdapter;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.Manager.AdConfigManager;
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
import java.util.Map;

import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {

    CMToolbar toolbar;

    RecyclerView recyclerView;
    WithdrawPageAdapter adapter;

    LinearLayout submitButton;
    TextView submitText;
    ImageView submitIcon;

    YJBannerAdvertView bannerAd;

    /**
     * Null until the first loadConfig succeeds; replaced on every successful reload.
     */
    WithdrawConfig config;
    /**
     * Index into the config items, set by the page adapter's quota callback and clamped on read by
     * getSelectedIndex.
     */
    int selectedIndex = 0;

    /**
     * True while a reward video request is in progress; blocks a second request from repeated
     * taps.
     */
    boolean adRunning;
    boolean rewarded;
    /**
     * playFinished and rewardVerified use -1 for no callback yet, 0 for false and 1 for true, and
     * are reset to -1 before each video.
     */
    int playFinished;
    int rewardVerified;
    /**
     * True between onResume and onStop; submitWithdraw sends nothing outside that window.
     */
    boolean resumed = false;
    /**
     * Set when a video ends or fails to load, and cleared by submitWithdraw once it acts, so each
     * video leads to at most one request or failure dialog.
     */
    boolean pendingSubmit = false;

    private int getSelectedIndex() {
        // Clamps the stored index into the current list and writes it back, because a reload can
        // shrink the list. Example: with 3 items and index 5 it becomes 2; a negative index
        // becomes 0.
        if (selectedIndex >= config.getItems().size()) {
            selectedIndex = config.getItems().size() - 1;
        } else if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        return selectedIndex;
    }

    private void deductCoin(long coins) {
        // Subtracts the spent coins from the cached balance, then reloads the config so the button
        // state matches the new balance.
        UserInfoManager.getInstance().addYmCoin(-coins);
        loadConfig();
    }

    private void onConfigLoaded(WithdrawConfig config) {
        this.config = config;
        this.refreshSubmitButton();
        this.adapter.setConfig(this.config, getSelectedIndex());
    }

    private void showRewardAd() {
        if (adRunning) {
            return;
        }

        // All flags are reset per request so values from an earlier video cannot decide this one's
        // reward.
        adRunning = true;
        rewarded = false;
        playFinished = -1;
        rewardVerified = -1;

        try {
            RewardVideoManager.requestVideo(this, new RewardVideoManager.RewardVideoCallback() {

                @Override
                public void onVideoClick() {
                    NoOpRewardVideo.ignoreCallback(this);
                }

                @Override
                public void onVideoLoading() {
                    ToastUtils.showTextToast(WithdrawActivity.this, "视频加载中，请稍候...");
                }

                @Override
                public void onVideoLoadResult(boolean success) {
                    // A failed load ends the flow as unrewarded, so submitWithdraw shows the
                    // failure dialog instead of sending a request.
                    if (!success) {
                        rewarded = false;
                        adRunning = false;
                        pendingSubmit = true;
                        submitWithdraw();
                    }
                }

                @Override
                public void onVideoClose() {
                    // With the verify reward type, a received verification decides the reward; if
                    // none arrived (-1), or another type is configured, a finished playback
                    // decides it. Example: verify type, rewardVerified 0, playFinished 1 gives no
                    // reward; verify type, rewardVerified -1, playFinished 1 gives a reward.
                    if (AppConfig.WLRewardType.RewardVerify.equals(AppConfig.getInstance().getRewardType()) &&
                            -1 != rewardVerified) {
                        if (1 == rewardVerified) {
                            rewarded = true;
                        }
                    } else if (1 == playFinished) {
                        // 完整播放，可以给予奖励
                        rewarded = true;
                    }

                    adRunning = false;
                    pendingSubmit = true;
                    // If the activity is not resumed here, the pending flag keeps the submit for
                    // onResume.
                    submitWithdraw();
                }

                @Override
                public void onVideoPlayFinish(boolean finished) {
                    playFinished = finished ? 1 : 0;
                }

                @Override
                public void onVideoRewardVerify(boolean verified) {
                    rewardVerified = verified ? 1 : 0;
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    private void refreshSubmitButton() {
        try {
            // Without items the button keeps the submit label, which onSubmitClick answers by
            // reloading the config.
            if (null != this.config && null != this.config.getItems() && this.config.getItems().size() > 0) {
                try {
                    WithdrawConfig.WithdrawConfigItem config = this.config.getItem(getSelectedIndex());
                    // An empty open id shows the bind label, which onSubmitClick maps to the
                    // account binding screen.
                    boolean isOpenIdEmpty = !TextUtil.isNotEmpty(UserInfoManager.getInstance().getOpenId());
                    if (isOpenIdEmpty) {
                        this.submitText.setText(getString(R.string.withdraw_btn_bind));
                    } else {
                        long coin = config.getYmCoin();
                        // The balance must exceed the cost strictly: with a cost of 100 coins, a
                        // balance of 100 shows the task label and 101 shows submit.
                        if (coin < UserInfoManager.getInstance().getYmCoin()) {
                            this.submitText.setText(getString(R.string.withdraw_btn_submit));
                            this.submitIcon.setVisibility(View.VISIBLE);
                            // Returns early so the icon made visible here is not hidden by the
                            // line after the branches.
                            return;
                        } else {
                            this.submitText.setText(getString(R.string.withdraw_btn_task));
                        }
                    }
                    this.submitIcon.setVisibility(View.GONE);
                } catch (Exception e2) {
                    // Any failure reading the item falls back to the submit label with its icon.
                    this.submitText.setText(getString(R.string.withdraw_btn_submit));
                    this.submitIcon.setVisibility(View.VISIBLE);
                }
            } else {
                this.submitText.setText(getString(R.string.withdraw_btn_submit));
                this.submitIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.logError("提现页面 刷新按钮异常");
        }
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private void loadBanner() {
        try {
            AdConfigManager.AdItem adItem = AdConfigManager.getInstance().findAd("ad005");
            // The banner shows only when the ad005 entry exists with an isShow value above 0;
            // otherwise it is removed from layout.
            if (null != adItem && adItem.getIsShow()>0){
                this.bannerAd.setVisibility(View.VISIBLE);
                this.bannerAd.loadAdvertSource(AppConstants.withdrawBannerAdId);
            } else {
                this.bannerAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    private void loadConfig() {
        // Every call opens its own progress dialog, dismissed in both callbacks.
        final ProgressHud progress = new ProgressHud(this);
        progress.show();

        ApiClient.getInstance2().get2(ApiRequest.getWithdrawConfig(), new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A null response or a parse failure shows the load-failure toast and leaves
                    // the previous config in place.
                    if (null != response) {
                        onConfigLoaded(new WithdrawConfig(response));
                    }
                    else {
                        ToastUtils.showTextToast(WithdrawActivity.this, "获取数据失败");
                    }
                } catch (Exception e) {
                    LogUtil.logError(e.getMessage());
                    ToastUtils.showTextToast(WithdrawActivity.this, "获取数据失败");
                }

                progress.dismiss();
            }

            @Override
            public void onFailure(JSONObject response, int code, String message, Exception exception) {
                ToastUtils.showTextToast(WithdrawActivity.this, message);
                progress.dismiss();
            }
        });
    }

    private void submitWithdraw() {
        // Sends only when a video has produced a result and the activity is resumed; otherwise the
        // result waits for the next onResume.
        if (!this.resumed || !this.pendingSubmit) {
            return;
        }

        // Cleared before any work so a later onResume cannot submit the same result twice.
        this.pendingSubmit = false;

        if (!this.rewarded) {
            IconDialog.showWithClickListener(this.getSupportFragmentManager(),
                    R.mipmap.dialog_icon_failure, "提交失败", "申请提交失败，请重试", "确定", "", new IconDialog.ClickListener() {
                        @Override
                        public void onButtonClick(int index) {}
                    });

            return;
        }

        // When called from onResume this reads the config already held, since the reload started
        // there finishes later.
        WithdrawConfig.WithdrawConfigItem item = this.config.getItem(getSelectedIndex());

        final long ymCoin = item.getYmCoin();
        final long amount = item.getAmount();
        final long wid = item.getWid();

        final ProgressHud progress = new ProgressHud(this);
        progress.show();

        Map<String, String> params = new HashMap<>();
        params.put("costcoin", String.valueOf(ymCoin));
        params.put("amount", String.valueOf(amount));
        params.put("wid", String.valueOf(wid));

        ApiClient.getInstance2().get2(ApiRequest.withdrawWx(params), new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject response) {
                // Updates the cached balance before the success dialog; the failure path leaves
                // the balance untouched.
                deductCoin(ymCoin);
                progress.dismiss();
                IconDialog.showWithClickListener(WithdrawActivity.this.getSupportFragmentManager(),
                            R.mipmap.dialog_icon_success, "提交成功", "申请已提交，请耐心等待", "确定", "", new IconDialog.ClickListener() {
                                @Override
                                public void onButtonClick(int index) {}
                            });
            }

            @Override
            public void onFailure(JSONObject response, int code, String message, Exception exception) {
                IconDialog.showWithClickListener(WithdrawActivity.this.getSupportFragmentManager(),
                        R.mipmap.dialog_icon_failure, "提交失败", message, "确定", "", new IconDialog.ClickListener() {
                            @Override
                            public void onButtonClick(int index) {}
                        });
                progress.dismiss();
            }
        });
    }

    private void initListeners() {
        this.toolbar.setToolbarListener(new CMToolbar.ToolbarListener() {

            @Override
            public boolean onLeftItemClick() {
                return false;
            }

            @Override
            public boolean onLeft2ItemClick() {
                return false;
            }

            @Override
            public void onRightItemClick() {
                // Opens the withdrawal rules page in the in-app web screen.
                Intent intent = new Intent(WithdrawActivity.this, WebActivity.class);
                intent.putExtra("title", getString(R.string.toolbar_right_text_ruler));
                intent.putExtra("url", AppConstants.withdrawUrl);
                startActivity(intent);
            }
        });

        this.adapter.setListener(new WithdrawPageAdapter.PageListener() {

            @Override
            public void onHeaderClick() {
                startActivity(new Intent(WithdrawActivity.this, UserAccountBindActivity.class));
            }

            @Override
            public void onQuotaSelected(int index) {
                // Stores the picked index and relabels the button, since the cost, and so the
                // label, depends on the item.
                setSelectedIndex(index);
                refreshSubmitButton();
            }

            @Override
            public void onFooterClick() {
                startActivity(new Intent(WithdrawActivity.this, WithdrawListActivity.class));
            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });
    }

    private void initViews() {
        toolbar = (CMToolbar) findViewById(R.id.aa_wd_toolbar);

        this.recyclerView = (RecyclerView) findViewById(R.id.aa_wd_recycleView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.adapter = new WithdrawPageAdapter();
        this.recyclerView.setAdapter(this.adapter);

        this.submitButton = (LinearLayout) findViewById(R.id.aa_wd_btn_submit);
        this.submitText = (TextView) findViewById(R.id.aa_wd_btn_submit_text);
        this.submitIcon = (ImageView) findViewById(R.id.aa_wd_btn_submit_img);

        this.bannerAd = findViewById(R.id.aa_wd_banner_ad);
        this.bannerAd.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        this.bannerAd.setAutoRefresh(true);
    }

    private void onSubmitClick() {
        String text = null;
        Context context = null;

        if (!UserInfoManager.getInstance().isWithdrawLimit()) {
            // Dispatch compares the button's current label with the string resources, so the
            // labels set in refreshSubmitButton act as the button's state; any label other than
            // bind or submit falls to the task branch.
            if (getString(R.string.withdraw_btn_bind).contentEquals(submitText.getText().toString())) {
                Intent bindIntent = new Intent(this, UserAccountBindActivity.class);
                startActivity(bindIntent);
            } else if (getString(R.string.withdraw_btn_submit).contentEquals(submitText.getText().toString())) {
                // The config may not be loaded yet
                WithdrawConfig.WithdrawConfigItem item = null != this.config ? this.config.getItem(getSelectedIndex()) : null;
                if (null != item) {
                    try {
                        // Items that need a guide open the first guide step with the item instead
                        // of playing a video.
                        if (item.isNeedGuide()) {
                            Intent guidIntent = new Intent(this, WithdrawTaskStep1Activity.class);
                            guidIntent.putExtra("item", item);
                            startActivity(guidIntent);
                        } else {
                            showRewardAd();
                        }
                    } catch (Exception e) {
                        LogUtil.logError("WithdrawActivity::submitOnClick-error");
                    }
                } else {
                    // No config yet: start a load and ask the user to try again.
                    loadConfig();
                    context = this.getApplicationContext();
                    text = "请稍后尝试";
                }
            } else {
                Intent taskIntent = new Intent(this, InviteFriendActivity.class);
                startActivity(taskIntent);
            }
        } else {
            // A withdraw-limited account only gets a centered warning toast.
            context = this.getBaseContext();
            text = "系统检测到当前账号存在风险或作弊行为，暂时无法提现";
        }

        if (null != text) {
            ToastUtils.showCenterToast(context, text);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        initViews();
        initListeners();

        // Config is still null here, so the button starts with the submit label until the first
        // load in onResume.
        refreshSubmitButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any reward video request still running when the screen is destroyed.
        RewardVideoManager.cancelRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;

        loadBanner();

        // The config reloads on every resume, picking up balance or binding changes made on other
        // screens, and then any video result held while away is submitted.
        loadConfig();
        submitWithdraw();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared in onStop, so a video callback arriving while the screen is hidden only sets
        // pendingSubmit.
        this.resumed = false;
    }
}
