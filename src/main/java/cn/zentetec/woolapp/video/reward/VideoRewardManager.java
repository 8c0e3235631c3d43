/*
 * Process-wide store for video reward state: remaining claims, completion rate and the server's
 * secondlimit, all filled from the videobox progress endpoint. setRemainCount derives the blocked
 * flag, and each flip of that flag publishes rewardStateChanged. VideoFragment reads count and
 * rate after each load and writes the rate back after each watch report.
 */
package cn.zentetec.woolapp.video.reward;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

import org.json.JSONObject;

public class VideoRewardManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile VideoRewardManager instance;

    public interface RewardListener {
        void onResult(boolean success);
    }
    // 是否已没有剩余领取次数

    private boolean blocked;
    // 奖励的剩余次数
    private int remainCount = 0;
    // 已完成度
    private int rate = 0;
    // 服务端返回的 secondlimit
    private int secondLimit;

    private VideoRewardManager() {
        // The first getInstance call therefore starts a request with no listener.
        loadRewardInfo(null);
    }

    public static VideoRewardManager getInstance() {
        if(instance == null) {
            synchronized (VideoRewardManager.class) {
                if(instance == null) {
                    instance = new VideoRewardManager();
                }
            }
        }
        return instance;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * The listener, when present, gets true after the fields are updated, or false on an error
     * reply or a thrown exception. On failure the fields are left unchanged, except that code 3034
     * sets the count to 0.
     */
    public void loadRewardInfo(final RewardListener listener) {
        try {
            String url = ApiRequest.getVideoboxProgress();
            ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    int newRemainCount = responseBody.optInt("remain_count");
                    // Goes through setRemainCount so that blocked stays in step with the new
                    // count.
                    setRemainCount(newRemainCount);
                    secondLimit = responseBody.optInt("secondlimit");
                    rate = responseBody.optInt("rate");
                    if(listener!=null) listener.onResult(true);
                }
                @Override
                public void onFailure(JSONObject responseBody, int errCode, String errMessage, Exception ex) {
                    if(errCode==3034) {//领取次数已超限
                        setRemainCount(0);
                    }
                    if(listener!=null) listener.onResult(false);
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
            if(listener!=null) listener.onResult(false);
        }
    }

    /**
     * Publishes only on an actual change. Since blocked starts false, a first count of 0
     * publishes, while a first count of 1 or more does not.
     */
    public void setBlocked(boolean blocked) {
        if(blocked == this.blocked) return;
        this.blocked = blocked;
        // 通知奖励状态变化
        EventHub.getInstance().publish(AppConstants.rewardStateChanged, null);
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
        // A count of 0 or below marks the manager blocked.
        setBlocked(remainCount < 1);
    }

    public boolean isBlocked() {
        return blocked;
    }
}
