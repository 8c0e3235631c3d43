/*
 * Parses a daily check-in JSON payload into coin totals, a status code, a participation flag and a
 * list of recent per-day rewards, with each reward entry parsed by the nested DayReward. All
 * parsing happens once in the constructors, and the getters only return the stored values.
 */
package cn.zentetec.woolapp.Main.DailyMark.data;

import android.util.Log;

import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMarkData {

    long allAmount;
    long noviceYmcoin;
    long ymcoin;
    int isInvolvedMark;
    int status;
    List<DayReward> nearRewards;

    public DailyMarkData(JSONObject data) {
        // With null data every field keeps its default and nearRewards stays null, so
        // getNearRewards then returns null rather than an empty list.
        if (data == null) return;
        nearRewards = new ArrayList<>();
        try {
            // "allamount" is read as a string and then parsed. If it is missing or not a number,
            // parseLong throws, the catch below logs it, and every later field, including the
            // reward list, keeps its default.
            allAmount = Long.parseLong(data.optString("allamount"));
            noviceYmcoin = data.optLong("novice_ymcoin");
            ymcoin = data.optLong("ymcoin");
            isInvolvedMark = data.optInt("is_involved_mark");
            status = data.optInt("status");
            JSONArray lists = data.optJSONArray("near");
            if (lists != null) {
                for (int i = 0; i < lists.length(); i++) {
                    nearRewards.add(new DayReward(lists.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Log.e("DailyMarkData", "data");
        }
    }

    public long getAllAmount() {
        return allAmount;
    }

    public List<DayReward> getNearRewards() {
        return nearRewards;
    }

    /**
     * novice_ymcoin
     */
    public long getNoviceYmcoin() {
        return noviceYmcoin;
    }

    /**
     * 状态
     */
    public int getStatus() {
        return status;
    }

    public long getYmcoin() {
        return ymcoin;
    }

    /**
     * 参与本期
     */
    public boolean isInvolvedMark() {
        // Only the exact value 1 counts as involved; 0, 2 or a missing key all give false.
        return isInvolvedMark == 1;
    }


    public static class DayReward {

        long day;
        long rewardCoin;

        public DayReward(JSONObject data) {
            if (data == null) return;
            try {
                day = data.optLong("day");
                rewardCoin = data.optLong("rewardcoin");
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        public long getDayMillis() {
            // The stored day is in seconds and is multiplied up to milliseconds, so for example
            // 86400 becomes 86400000.
            return day * 1000;
        }

        public long getRewardCoin() {
            return rewardCoin;
        }
    }

}
