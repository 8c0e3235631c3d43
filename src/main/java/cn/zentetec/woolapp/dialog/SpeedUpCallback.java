/*
 * Handles reward-video events for a speed-up on behalf of a HomeFragment, writing play and
 * verification results into the fragment's fields. When the video closes, it clears claiming and
 * uses those fields to decide between calling requestSpeedUp and showing a failure toast. A failed
 * load also clears claiming and shows the same toast.
 */
package cn.zentetec.woolapp.dialog;

import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.NoOpRewardVideo;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.ui.ToastUtils;

class SpeedUpCallback implements RewardVideoManager.RewardVideoCallback {
    final HomeFragment owner;

    SpeedUpCallback(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoClick() {
        NoOpRewardVideo.ignoreCallback(this);
    }

    @Override
    public void onVideoLoadResult(boolean isSuccess) {
        if (!isSuccess) {
            owner.claiming = false;
            ToastUtils.showTextToast(owner.getContext(), "红包加速失败，请稍后重试");
        }
    }

    @Override
    public void onVideoClose() {
        owner.claiming = false;

        boolean shouldSpeedUp;

        // In reward-verify mode, the verification result decides once it has arrived; a
        // rewardStatus of -1 means none arrived, so the play-finish flag decides instead. For
        // example, verify mode with rewardStatus 0 fails even after a full play, while
        // rewardStatus -1 with rewardIndex 1 succeeds.
        if (AppConfig.WLRewardType.RewardVerify == AppConfig.getInstance().getRewardType() && owner.rewardStatus != -1) {
            shouldSpeedUp = owner.rewardStatus == 1;
        } else {
            shouldSpeedUp = owner.rewardIndex == 1;
        }

        if (shouldSpeedUp) {
            owner.requestSpeedUp();
        } else {
            ToastUtils.showTextToast(owner.getContext(), "红包加速失败，请稍后重试");
        }
    }

    @Override
    public void onVideoLoading() {
        ToastUtils.showTextToast(owner.getContext(), "视频加载中，请稍候...");
    }

    @Override
    public void onVideoPlayFinish(boolean isFinish) {
        // 1 marks a full play; onVideoClose reads it whenever the verification result is not used.
        owner.rewardIndex = isFinish ? 1 : 0;
    }

    @Override
    public void onVideoRewardVerify(boolean rewardVerify) {
        owner.rewardStatus = rewardVerify ? 1 : 0;
    }
}
