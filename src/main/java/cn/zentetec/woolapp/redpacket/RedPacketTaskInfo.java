/*
 * Holds the server's red-packet task state: the claim counts, a countdown turned into an absolute
 * end time, the task list and a carousel of winners. The constructor runs parse and then reads the
 * carousel, while refreshCountdown later updates only the two countdown fields. Each RedTask
 * stores its reward both as the cumulative value from the server and as the step from the previous
 * task.
 */
package cn.zentetec.woolapp.redpacket;

import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketTaskInfo {
    private ArrayList<RedTask> tasks;
    private int remain; //红包剩余领取次数
    private long nextSecond; //下一个任务可领取的倒计时（秒）
    private int countLimit; //红包领取次数限制
    /**
     * Wall-clock end time in milliseconds, or 0 when nextSecond is not positive.
     */
    private long endTime; //计算出来的倒计时结束时间
    private ArrayList<WinnerItem> carousel;
    /**
     * Raw "valid" integer from the response, kept as is.
     */
    private int valid;

    public RedPacketTaskInfo(JSONObject jsonObject) {
        if(jsonObject == null) return;
        try {
            parse(jsonObject);
            // When "carousel" is absent, the exception from the loop is caught and logged, and
            // carousel stays an empty list.
            JSONArray carouselArray = jsonObject.optJSONArray("carousel");
            carousel = new ArrayList<>();
            for(int i = 0; i < carouselArray.length(); i++) {
                JSONObject obj = carouselArray.optJSONObject(i);
                WinnerItem item = new WinnerItem(obj);
                carousel.add(item);
            }
        }catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public List<WinnerItem> getCarousel() {
        return carousel;
    }

    public void parse(JSONObject jsonObject) {
        if(jsonObject == null) return;
        try {
            valid = jsonObject.optInt("valid");
            countLimit = jsonObject.optInt("countlimit");
            remain = jsonObject.optInt("remain");
            // Two seconds are added to the server's value. For example, next_second 10 gives
            // nextSecond 12 and endTime now + 12000 ms, and a value of 0 still gives 2, so endTime
            // is set.
            nextSecond = jsonObject.optLong("next_second") + 2;
            endTime = nextSecond > 0 ? new Date().getTime() + nextSecond * 1000 : 0;
            // getJSONArray throws when the list is missing, so the counts above are already
            // updated while tasks keeps its earlier value, which is null on the first parse.
            JSONArray arrayTasks = jsonObject.getJSONArray("red_task_list");

            tasks = new ArrayList<>();
            RedTask preTask = null;
            // Each task receives the previous task's rewardRedNum, and the first task receives 0.
            for(int i = 0; i < arrayTasks.length(); i++) {
                JSONObject objTask = arrayTasks.optJSONObject(i);
                RedTask task;
                if(preTask != null) {
                    task = new RedTask(objTask, preTask.getRewardRedNum());
                }else {
                    task = new RedTask(objTask, 0);
                }
                tasks.add(task);
                preTask = task;
            }
        }catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public int getCountLimit() {
        return countLimit;
    }

    /**
     * Updates only nextSecond and endTime, with the same two-second padding as parse; a null
     * argument is caught and logged.
     */
    public void refreshCountdown(JSONObject jsonObject) {
        try {
            nextSecond = jsonObject.optLong("next_second") + 2;
            endTime = nextSecond > 0 ? (new Date().getTime() + nextSecond * 1000) : 0;
        }catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public long getNextSecond() {
        return nextSecond;
    }

    public long getEndTime() {
        return endTime;
    }

    public ArrayList<RedTask> getTasks() {
        return tasks;
    }

    public int getRemain() {
        return remain;
    }

    public int getValid() {
        return valid;
    }

    public static class RedTask {
        long taskId;
        long ymReward;
        long rewardRedNum;
        long remainRedNum;
        boolean isReceived;
        long pendingReward;

        public RedTask(JSONObject jsonObject, long prevRewardRed) {
            try {
                taskId = jsonObject.optLong("taskid");
                ymReward = jsonObject.optLong("ymreward");
                rewardRedNum = jsonObject.optLong("reward_red_num");
                remainRedNum = jsonObject.optLong("remain_red_num");
                isReceived = jsonObject.optInt("isreceived") == 1;
                // Step from the previous task's cumulative reward. For example, reward_red_num
                // values of 5 and then 12 give pending rewards of 5 and 7.
                pendingReward = rewardRedNum - prevRewardRed;
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public long getPendingReward() {
            return pendingReward;
        }

        public long getRemainRedNum() {
            return remainRedNum;
        }

        public long getRewardRedNum() {
            return rewardRedNum;
        }

        public long getTaskId() {
            return taskId;
        }

        public long getYmReward() {
            return ymReward;
        }

        public boolean isReceived() {
            return isReceived;
        }
    }

    /**
     * One carousel entry; a null object leaves both fields null, while missing keys give empty
     * strings through optString.
     */
    public static class WinnerItem {
        private String nickname;
        private String amount;

        public WinnerItem(JSONObject jsonObject) {
            if(jsonObject == null) return;
            try {
                nickname = jsonObject.optString("nickname");
                amount = jsonObject.optString("amount");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public String getAmount() {
            return amount;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
