/*
 * Follows one rewarded video started from GetWoolDialog and decides, when it closes, whether the
 * red packet is doubled. The SDK writes play-finish and reward-verify results into shared
 * one-element arrays. On close these are judged according to the reward type captured when the
 * video was requested. A yes calls HomeFragment.doubleReward with the dialog, the doubling ID and
 * the base coins; a no shows a failure toast. Closing or a failed load resets
 * DoubleDialogCallback's claimed flag so the user can try again.
 */
package cn.zentetec.woolapp.dialog;

import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.NoOpRewardVideo;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.ui.ToastUtils;

class VideoAdCallback implements RewardVideoManager.RewardVideoCallback {
    final DoubleDialogCallback parent;
    /**
     * Each array holds -1 until reported, then 0 for no or 1 for yes.
     */
    final int[] videoPlayed;
    final int[] rewardVerified;
    final AppConfig.WLRewardType rewardType;
    final GetWoolDialog dialog;

    VideoAdCallback(DoubleDialogCallback parent, int[] videoPlayed, int[] rewardVerified, AppConfig.WLRewardType rewardType, GetWoolDialog dialog) {
        this.parent = parent;
        this.videoPlayed = videoPlayed;
        this.rewardVerified = rewardVerified;
        this.rewardType = rewardType;
        this.dialog = dialog;
    }

    @Override
    public void onVideoClick() {
        // A click on the ad changes neither the play flag nor the verify flag.
        NoOpRewardVideo.ignoreCallback(this);
    }

    @Override
    public void onVideoClose() {
        // Reset first, so the dialog accepts another video request whatever the result.
        this.parent.claimed[0] = false;
        boolean shouldDouble = false;

        // Verification decides only when it is the configured rule and the SDK actually reported
        // it. For example, with RewardVerify, rewardVerified -1 and videoPlayed 1, the reward is
        // still doubled. With rewardVerified 0 and videoPlayed 1, it is not.
        if (AppConfig.WLRewardType.RewardVerify == this.rewardType && this.rewardVerified[0] != -1) {
            shouldDouble = this.rewardVerified[0] == 1;
        } else {
            shouldDouble = this.videoPlayed[0] == 1;
        }

        if (shouldDouble) {
            // The base coins travel along because doubleReward credits the server amount plus this
            // base.
            this.parent.parent.fragment.doubleReward(this.dialog, this.parent.doubleId, this.parent.rewardCoin);
        } else {
            ToastUtils.showTextToast(this.parent.parent.activity, "红包翻倍失败，请稍后重试");
        }
    }

    @Override
    public void onVideoLoading() {
        ToastUtils.showTextToast(this.parent.parent.activity, "视频加载中，请稍候...");
    }

    @Override
    public void onVideoLoadResult(boolean success) {
        if (!success) {
            // A failed load frees the dialog for another try; success changes nothing until close.
            this.parent.claimed[0] = false;
            ToastUtils.showTextToast(this.parent.parent.activity, "红包翻倍失败，请稍后重试");
        }
    }

    @Override
    public void onVideoPlayFinish(boolean played) {
        // Overwritten on each report, so the last report before close decides.
        this.videoPlayed[0] = !played ? 0 : 1;
    }

    @Override
    public void onVideoRewardVerify(boolean verified) {
        this.rewardVerified[0] = verified ? 1 : 0;
    }
}
