/*
 * Accepts a reward-video callback and does nothing with it.
 */
package cn.zentetec.woolapp.Manager;

public final class NoOpRewardVideo {
    public static void ignoreCallback(RewardVideoManager.RewardVideoCallback callback) {
    }
}
