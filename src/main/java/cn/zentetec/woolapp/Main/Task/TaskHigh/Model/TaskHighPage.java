/*
 * Parses a task list response: each element of its "list" array becomes a TaskHighPageItem. Each
 * item turns its remaining seconds into an absolute deadline in milliseconds at parse time.
 * Exceptions are logged, and the page keeps whatever items were added before the failure.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.Model;

import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskHighPage {

    List<TaskHighPageItem> items = new ArrayList<>();

    public TaskHighPage(JSONObject json) {
        if (json == null) return;

        try {
            JSONArray array = json.optJSONArray("list");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for a non-object element; the item constructor
                    // then returns early, so the entry still takes a slot with default fields such
                    // as status 0.
                    items.add(new TaskHighPageItem(array.optJSONObject(i)));
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public List<TaskHighPageItem> getItems() {
        return items;
    }


    public static class TaskHighPageItem {

        long tid;
        String title;
        String desc;
        long ymReward;
        String iconUrl;
        int remainCount;
        long remainSecond;
        long beginTime;
        long endTime;
        int status;
        long deadline; // 倒计时截止日期
        boolean expired; // 剩余时间统计结束

        public TaskHighPageItem(JSONObject json) {
            if (json == null) return;
            try {
                tid = json.optLong("tid");
                json.optLong("hid");
                title = json.optString("title");
                desc = json.optString("desc");
                ymReward = json.optLong("ymreward");
                iconUrl = json.optString("iconurl");
                remainCount = json.optInt("remaincount", 0);
                remainSecond = json.optLong("remainsecond");
                beginTime = json.optLong("begintime", 0);
                endTime = json.optLong("endtime", 0);
                // Status defaults to 2 when the key is missing, unlike the detail model, which
                // defaults it to 0.
                status = json.optInt("status", 2);
                expired = remainSecond <= 0;
                // The deadline is the current wall-clock time plus the remaining seconds in
                // milliseconds, e.g. remainSecond 90 parsed at time T gives T + 90000; a value of
                // 0 or less gives a deadline at or before now and also sets expired.
                deadline = new Date().getTime() + remainSecond * 1000;
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public long getBeginTime() {
            return beginTime;
        }

        /**
         * Only updates the stored seconds; deadline and expired are not recomputed here.
         */
        public void setRemainSecond(long remainSecond) {
            this.remainSecond = remainSecond;
        }

        public void setExpired(boolean expired) {
            this.expired = expired;
        }

        public String getDesc() {
            return desc;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getRemainCount() {
            return remainCount;
        }

        public long getDeadline() {
            return deadline;
        }

        public int getStatus() {
            return status;
        }

        public long getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public long getYmReward() {
            return ymReward;
        }

        public boolean isExpired() {
            return expired;
        }
    }
}
