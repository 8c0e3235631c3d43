/*
 * Listens to GetWoolDialog for one claimed red packet. Cancelling credits the base coins locally
 * and ends the claim. Asking for a video starts a rewarded video whose VideoAdCallback may later
 * double the reward through HomeFragment.doubleReward. The claimed array is shared with that video
 * callback and guards against overlapping video requests.
 */
package cn.zentetec.woolapp.dialog;

import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.ui.ToastUtils;

class DoubleDialogCallback implements GetWoolDialog.GetWoolDialogListener {
    final ClaimCallback parent;
    /**
     * Same array as ClaimCallback's isRequesting; true while a doubling video is in flight.
     */
    final boolean[] claimed;
    final String doubleId;
    final long rewardCoin;

    DoubleDialogCallback(ClaimCallback parent, boolean[] claimed, String doubleId, long rewardCoin) {
        this.parent = parent;
        this.claimed = claimed;
        this.doubleId = doubleId;
        this.rewardCoin = rewardCoin;
    }

    @Override
    public void onCancel() {
        // Drops any video request still pending, so a late load cannot start doubling after the
        // user has taken the base reward.
        RewardVideoManager.cancelRequest();
        // Only rewardCoin is credited here, e.g. 50 coins; the doubled path credits its own total
        // in doubleReward instead.
        UserInfoManager.getInstance().addYmCoin(this.rewardCoin);
        ToastUtils.showCoinToast(this.parent.activity, this.rewardCoin);
        this.parent.fragment.requesting = false;
    }

    @Override
    public void onVideoRequested(final GetWoolDialog dialog) {
        // A second tap while a video is loading or playing returns here. VideoAdCallback resets
        // the flag on close or on load failure.
        if (this.claimed[0]) {
            return;
        }
        this.claimed[0] = true;

        // -1 means the video SDK has not reported yet; VideoAdCallback writes 0 or 1 into these
        // when it hears back.
        int[] videoPlayed = {-1};
        int[] rewardVerified = {-1};
        // The reward rule is read once per request, so a config change during playback does not
        // alter how this video is judged.
        AppConfig.WLRewardType rewardType = AppConfig.getInstance().getRewardType();

        RewardVideoManager.requestVideo(this.parent.activity, new VideoAdCallback(this, videoPlayed, rewardVerified, rewardType, dialog));
        // Cleared as soon as the video is requested, so the claim view accepts taps while the
        // dialog is still open.
        this.parent.fragment.requesting = false;
    }
}
