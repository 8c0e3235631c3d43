/*
 * Parses the draw-info JSON into a status, task counts, a task list and a prize list. When the
 * ad005 ad config is shown, an ad row is inserted into the task list. Parsing stops at the first
 * exception, which is logged and swallowed. Fields already filled are kept, and the lists stay
 * non-null.
 */
package cn.zentetec.woolapp.Main.LuckDraw.Model;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckDrawInfo {

    private DrawStatus status;
    private int needCompleteNum;
    private int completedNum;
    private List<TaskList.ListItem> taskList;
    private List<DrawPrize> prizeList;

    public LuckDrawInfo(JSONObject jsonObj) {
        taskList = new ArrayList<>();
        prizeList = new ArrayList<>();
        // These defaults remain only when the JSON is null; with an object present, optInt gives 0
        // for a missing field.
        needCompleteNum = 1;
        completedNum = 0;

        try {
            if (null == jsonObj) return;
            int statusVal = jsonObj.optInt("status");
            // Maps the number by enum ordinal, so it relies on constants keeping the declared
            // order 0, 1, 2. A number outside that range throws, which ends parsing with status
            // still null and both lists empty.
            status = DrawStatus.values()[statusVal];

            needCompleteNum = jsonObj.optInt("need_complete_num");
            completedNum = jsonObj.optInt("completed_num");

            JSONArray tTaskArray = jsonObj.optJSONArray("task_list");
            // optJSONArray returns null when task_list is absent, so the call throws here and the
            // prize list is never read.
            if (tTaskArray.length() > 0) {
                AdConfigManager.AdItem ready = AdConfigManager.getInstance().findAd("ad005");
                // adSelected starts true when there is no config or it is not shown, so no ad row
                // is added. Otherwise one ad row is added exactly once.
                boolean adSelected = ready == null || ready.getIsShow() <= 0;
                for (int index = 0; index < tTaskArray.length(); ++index) {
                    JSONObject itemObj = tTaskArray.optJSONObject(index);
                    taskList.add(new TaskList.TaskItem(itemObj));
                    // The ad goes after the third task: five tasks give T0 T1 T2 Ad T3 T4, so the
                    // ad sits at list index 3.
                    if (index == 2 && !adSelected) {
                        adSelected = true;
                        taskList.add(new TaskList.AdItem(3, AppConstants.hexIdJLower));
                    }
                }
                // With fewer than three tasks the ad is appended at the end; two tasks give T0 T1
                // Ad. An empty task array gets no ad.
                if (!adSelected) {
                    taskList.add(new TaskList.AdItem(3, AppConstants.hexIdJLower));
                }
            }

            JSONArray tPrizeArray = jsonObj.optJSONArray("prize_list");
            if (tPrizeArray.length() > 0) {
                for (int index = 0; index < tPrizeArray.length(); ++index) {
                    prizeList.add(new DrawPrize(tPrizeArray.optJSONObject(index)));
                }
            }

        } catch (Exception e) {
            LogUtil.logError("DrawInfo-Main:error");
        }
    }

    public int getCompletedNum() {
        return completedNum;
    }

    /**
     * position indexes the combined list, ad rows included. An ad row is left unchanged, and an
     * out-of-range position is caught and logged.
     */
    public void updateTaskItemAtPosition(JSONObject json, int position) {
        try {
            TaskList.ListItem item = taskList.get(position);
            if (item instanceof TaskList.TaskItem) {
                TaskList.TaskItem task = (TaskList.TaskItem)item;
                task.updateFromJson(json);
            }
        } catch (Exception e) {
            LogUtil.logError("LuckDrawInfo::updateTaskItemAtPosition-error");
        }
    }

    public DrawStatus getStatus() {
        return status;
    }

    public int getNeedCompleteNum() {
        return needCompleteNum;
    }

    public List<DrawPrize> getPrizeList() {
        return prizeList;
    }

    public List<TaskList.ListItem> getTaskList() {
        return taskList;
    }

    /**
     * Keeps only the prize id and icon URL string from each prize_list entry. Missing fields read
     * as 0 and an empty string.
     */
    public static class DrawPrize {
        private long prizeId;
        private String icon;

        DrawPrize(JSONObject jsonObj) {
            try {
                if(null == jsonObj) return;
                prizeId = jsonObj.optLong("prize_id");
                int type = jsonObj.optInt("type");
                icon = jsonObj.optString("icon");
            } catch (Exception e) {
                LogUtil.logError("DrawInfo-LDPrizeData:error");
            }
        }

        public String getIcon() {
            return icon;
        }

        public long getPrizeId() {
            return prizeId;
        }
    }

    public enum DrawStatus {
        CannotDraw(0),
        CanDraw(1),
        Drawed(2);

        private int value;
        DrawStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
