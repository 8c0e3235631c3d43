/*
 * Shows the invite-friends list and handles its two actions. Invite builds an encrypted share URL
 * and opens a share dialog; choosing the QR channel opens the QR screen, and when supportReport is
 * set a completed share reports the task. Reward plays a rewarded video, and the video callbacks
 * decide whether the reward was earned. Once the video is closed, the claim waits until the
 * activity is resumed (the resumed flag, cleared in onStop) before calling the reward API and
 * refreshing the list. loading, pendingReward, rewardGranted and the two tri-state flags are
 * shared between the video callbacks, claimReward and the lifecycle methods.
 */
package cn.zentetec.woolapp.Main.Task;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Dialog.ShareDialog;
import cn.zentetec.woolapp.Main.QRCode.QRCodeActivity;
import cn.zentetec.woolapp.Main.Task.adapter.InviteAdapter;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.Main.Web.WebActivity;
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

import crypto.core.aes.codec.util.CryptoUtil;

import java.util.Date;

import org.json.JSONObject;

public class InviteFriendActivity extends AppCompatActivity {
    InviteAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Set when a reward attempt starts and cleared on video load failure or on close, so taps made
     * meanwhile are ignored.
     */
    boolean loading = false;
    long rewardCoin;

    /**
     * Marks a closed video whose claim has not yet been processed. claimReward clears it, so each
     * closed video is claimed at most once.
     */
    boolean pendingReward;
    /**
     * True from onResume until onStop. Claims are made only while it is true.
     */
    boolean resumed;
    boolean rewardGranted;
    /**
     * -1 until the player reports, then 1 if playback finished or 0 if it did not.
     */
    int playFinished;
    /**
     * -1 until a reward verification arrives, then 1 for verified or 0 for rejected.
     */
    int rewardVerifyState;

    String taskId;
    /**
     * Read from the intent with a default of false. When true, a completed share reports taskId as
     * done.
     */
    boolean supportReport;
    /**
     * The share link carries the same encrypted "userId_seconds" token as the QR screen. If
     * encryption throws, the dialog is never shown.
     */
    private void share() {
        String baseScanUrl = AppConstants.shareUrl;
        String toDecode = UserInfoManager.getInstance().getUserId() + "_" + (new Date().getTime() / 1000);
        String toEncode = "";
        try {
            toEncode = CryptoUtil.encrypt(toDecode, AppConstants.signKey);
        }
        catch (Exception e) {
            ToastUtils.showTextToast(this, "分享失败");
            return;
        }
        String scanUrl = baseScanUrl + "?uid_code=" + toEncode;

        ShareDialog.ShareData shareData = new ShareDialog.ShareData();
        shareData.title = getString(R.string.share_content_title);
        shareData.text = getString(R.string.share_content_text);
        shareData.titleUrl = scanUrl;
        shareData.imageUrl = "http://cdn.app.example/img/client/share_logo.png";
        ShareDialog.showDialog(getSupportFragmentManager(), shareData, new ShareDialog.ShareListener() {
            @Override
            public void onShareComplete() {
                // Only reported when the launching intent asked for it.
                if (supportReport){
                    TaskApi.reportTask(taskId);
                }
            }
            @Override
            public void onTypeSelected(int type) {
                onShareChannel(type);
            }
        });
    }
    /**
     * Only channel 3 is handled here; other channels are left to the share dialog itself.
     */
    private void onShareChannel(int shareChannel) {
        // channel 3 is the QR code channel
        if (3 == shareChannel) {
            Intent intent = new Intent(this, QRCodeActivity.class);
            startActivity(intent);
        }
    }

    private void openRulePage() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.toolbar_right_text_ruler));

        String loadURL = AppConstants.inviteUrl;
        intent.putExtra("url", loadURL);

        startActivity(intent);
    }
    /**
     * Both a null response and a failed call clear the adapter with null, and each shows a toast.
     */
    private void loadInviteInfo(){
        ApiClient.getInstance2().get2(ApiRequest.getInviteInfo(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    adapter.setData(response);
                }
                else {
                    adapter.setData(null);
                    ToastUtils.showTextToast(InviteFriendActivity.this, "获取信息失败");
                }
            }

            @Override
            public void onFailure(JSONObject response, int code, String msg, Exception e) {
                adapter.setData(null);
                ToastUtils.showTextToast(InviteFriendActivity.this, msg);
            }
        });
    }

    private void initToolbar(){
        CMToolbar toolbar = (CMToolbar) findViewById(R.id.aa_if_toolbar);
        toolbar.setToolbarListener(new CMToolbar.ToolbarListener() {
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
                openRulePage();
            }
        });
    }


    /**
     * supportReport stays false when the extra is absent.
     */
    private void readIntentExtras(){
        try {
            taskId = "-1";
            Intent intent = getIntent();
            taskId = intent.getStringExtra("taskId");
            supportReport = intent.getBooleanExtra("supportReport",false);
        }catch (Exception e){
            LogUtil.logError("LuckDrawActivity-onCreate:error");
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.aa_if_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new InviteAdapter();
        adapter.setListener(new InviteAdapter.InviteListener(){

            @Override
            public void onInvite() {
                share();
            }

            @Override
            public void onReward(long coin) {
                // Guards against a second tap starting another video while one is loading or
                // playing.
                if (loading) {
                    return;
                }
                loading = true;
                // Per-attempt state is reset, so flags from an earlier video cannot grant this
                // reward.
                rewardGranted = false;
                playFinished = -1;
                rewardVerifyState = -1;

                // The button's coin amount is kept for the success toast in claimReward, because
                // the claim response is not read for it.
                rewardCoin = coin;
                final ProgressHud progressHud = new ProgressHud(InviteFriendActivity.this);
                progressHud.show();

                RewardVideoManager.requestVideo(InviteFriendActivity.this, new RewardVideoManager.RewardVideoCallback(){
                    @Override
                    public void onVideoLoadResult(boolean success) {
                        progressHud.dismiss();
                        // On a successful load, loading stays true until onVideoClose clears it.
                        if (!success) {
                            loading = false;
                            ToastUtils.showTextToast(InviteFriendActivity.this, "领取奖励失败,请稍后重试");
                        }
                    }

                    @Override
                    public void onVideoLoading() {
                        ToastUtils.showTextToast(InviteFriendActivity.this, "视频加载中，请稍候...");
                    }

                    @Override
                    public void onVideoClick() {
                        NoOpRewardVideo.ignoreCallback(this);
                    }

                    @Override
                    public void onVideoPlayFinish(boolean finished) {
                        playFinished = finished ? 1 : 0;
                    }

                    @Override
                    public void onVideoClose() {
                        // In RewardVerify mode a reported verification decides the result and
                        // overrides playback: verify 0 with playFinished 1 grants nothing. Only
                        // when no verification arrived (-1) does a finished play, 1, grant the
                        // reward. In other modes, playback alone decides.
                        if (AppConfig.WLRewardType.RewardVerify == AppConfig.getInstance().getRewardType()) {
                            if (rewardVerifyState != -1) {
                                if (1 == rewardVerifyState) {
                                    rewardGranted = true;
                                }
                            }
                            else {
                                if (1 == playFinished) {
                                    rewardGranted = true;
                                }
                            }
                        }
                        else {
                            if (1 == playFinished) {
                                rewardGranted = true;
                            }
                        }

                        // loading is released before the claim, so a new attempt may start while
                        // the claim request is in flight.
                        loading = false;

                        // The claim is marked pending and tried at once. If the activity has been
                        // stopped, claimReward returns and onResume completes the claim later.
                        pendingReward = true;
                        claimReward();
                    }

                    @Override
                    public void onVideoRewardVerify(boolean verify) {
                        rewardVerifyState = verify ? 1 : 0;
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs only when resumed and pendingReward are both true, and it clears pendingReward first so
     * the claim is processed once. An ungranted reward only shows the failure toast. A successful
     * response refreshes the list and shows rewardCoin when it is positive.
     */
    protected void claimReward(){
        if (!resumed || !pendingReward) {
            return;
        }
        pendingReward = false;

        if (!rewardGranted) {
            ToastUtils.showTextToast(InviteFriendActivity.this, "领取奖励失败,请稍后重试");
            return;
        }

        ApiClient.getInstance2().get2(ApiRequest.receiveInviteReward(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null){
                    adapter.setData(response);
                    if (rewardCoin > 0){
                        ToastUtils.showCoinToast(InviteFriendActivity.this, rewardCoin);
                    }
                } else {
                    ToastUtils.showTextToast(InviteFriendActivity.this, "领取奖励失败,请稍后重试");
                }
            }

            @Override
            public void onFailure(JSONObject response, int code, String msg, Exception e) {
                ToastUtils.showTextToast(InviteFriendActivity.this, msg);
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitefriend);
        readIntentExtras();
        initRecyclerView();
        initToolbar();
        loadInviteInfo();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any video request still pending so its callbacks do not reach this finished
        // activity.
        RewardVideoManager.cancelRequest();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set before claimReward so a claim deferred while the activity was stopped is processed
        // now.
        resumed = true;
        claimReward();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop, not onPause, so a video that only pauses the activity does not defer
        // the claim.
        resumed = false;
    }
}
