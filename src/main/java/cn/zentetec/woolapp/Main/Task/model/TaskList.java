/*
 * Turns the task-list JSON into one flat, ordered row list for a list view. Rows come in three
 * parts: optional summary header rows, then the novice section, then the daily section. Every
 * position-based method maps an absolute position through those sizes in that order. While
 * parsing, the constructor also records each task's report support, whether every task so far has
 * status 3, and the gift state, and it inserts ad rows among the daily tasks. The nested ListItem
 * subclasses tell row kinds apart by an integer type code.
 */
package cn.zentetec.woolapp.Main.Task.model;

import android.util.Log;

import cn.jalvonex.yunjusdk.ad.YJStreamAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskList {

    /**
     * Taken from "novice_remain_day". The novice section is built only when this is above zero,
     * and the value also appears in that section's hint.
     */
    private int noviceRemainDays = 0;

    private List<ListItem> headerItems = new ArrayList<ListItem>();

    private List<ListItem> noviceItems = new ArrayList<ListItem>();

    private List<ListItem> dailyItems = new ArrayList<ListItem>();

    /**
     * Maps "key_<taskId>" to supportReport for every parsed task in both sections. When an id
     * appears twice, the later entry (a daily one) overwrites the earlier.
     */
    private Map<String, Boolean> rewardStates = new HashMap<String, Boolean>();

    /**
     * Starts true and stays true only if every parsed task has status 3, or if no tasks were
     * parsed.
     */
    private boolean firstTaskDone = true;

    private boolean giftAvailable = false;

    public TaskList(JSONObject json, AdConfigManager.AdItem headerAd) {
        if (headerAd != null) {
            // Header items exist only when headerAd is given. A null json still keeps this header.
            headerItems.add(new TaskSummaryHeader(headerAd.getPicUrl(), headerAd.getJumpTo()));
        }

        if (json == null) {
            return;
        }

        // Shared by both loops. It becomes true at the first task whose status is not 3, which
        // freezes firstTaskDone at false. Example: statuses 3,3,1,3 give true, true, false, and
        // the value then stays false.
        boolean isFirstTask = false;

        try {
            noviceRemainDays = json.optInt("novice_remain_day");

            if (noviceRemainDays > 0) {
                JSONArray noviceTaskJson = json.optJSONArray("novicetask");

                // If "novicetask" is absent, optJSONArray returns null and the length call throws.
                // The catch logs this and leaves noviceItems empty. A throw part-way through the
                // loop also discards the rows gathered so far, because they are assigned only
                // after the loop, but rewardStates entries already added remain.
                if (noviceTaskJson.length() > 0) {
                    List<ListItem> items = new ArrayList<ListItem>();
                    items.add(new SectionHeader("新手任务", true, "限时" + noviceRemainDays + "天"));

                    for (int i = 0; i < noviceTaskJson.length(); ++i) {
                        TaskItem item = new TaskItem(noviceTaskJson.optJSONObject(i));
                        items.add(item);
                        rewardStates.put("key_" + item.taskId, item.isSupportReport());

                        if (!isFirstTask) {
                            firstTaskDone = item.getStatus() == 3;
                            isFirstTask = !firstTaskDone;
                        }

                        // Only a novice task with id 6 sets the gift flag, and it is true when
                        // that task's status is 1.
                        if (item.getTaskId() == 6) {
                            giftAvailable = item.getStatus() == 1;
                        }
                    }
                    noviceItems = items;
                }
            }
        } catch (Exception e) {
            Log.e("MTaskList", "remain");
        }

        try {
            JSONArray dailyJson = json.optJSONArray("dailytask");

            if (dailyJson.length() > 0) {
                List<ListItem> items = new ArrayList<ListItem>();
                items.add(new SectionHeader("今日任务", false, null));

                AdConfigManager.AdItem threeImageAd = AdConfigManager.getInstance().findAd("ad029");

                // When "ad029" is missing or its isShow is zero or less, this starts out true, so
                // no three-image row is added anywhere.
                boolean threeImageAdShown = (threeImageAd == null || threeImageAd.getIsShow() <= 0);

                boolean streamAdShown = false;

                boolean bannerAdShown = false;

                for (int i = 0; i < dailyJson.length(); ++i) {
                    TaskItem item = new TaskItem(dailyJson.optJSONObject(i));
                    items.add(item);
                    rewardStates.put("key_" + item.taskId, item.isSupportReport());

                    if (!isFirstTask) {
                        firstTaskDone = item.getStatus() == 3;
                        isFirstTask = !firstTaskDone;
                    }

                    // Ads go right after the 3rd task (stream, type 2), the 10th (banner, type 3)
                    // and the 20th (three-image, type 5).
                    if (i == 2) {
                        items.add(new AdItem(2, AppConstants.TASK_STREAM_AD_ID, YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM));
                        streamAdShown = true;
                    }

                    if (i == 9) {
                        items.add(new AdItem(3, AppConstants.TASK_BANNER_AD_ID));
                        bannerAdShown = true;
                    }

                    if (i == 19 && !threeImageAdShown) {
                        items.add(new AdItem(5, AppConstants.TASK_THREE_IMAGE_AD_ID, YJStreamAdvertView.YJStreamShowType.IT_IMG_THREE));
                        threeImageAdShown = true;
                    }
                }

                // With fewer tasks, any missing ads are added at the end in the order stream,
                // banner, three-image. Example with 5 tasks: section header, t0, t1, t2, stream,
                // t3, t4, banner, then three-image if enabled.
                if (!streamAdShown) {
                    items.add(new AdItem(2, AppConstants.TASK_STREAM_AD_ID, YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM));
                }

                if (!bannerAdShown) {
                    items.add(new AdItem(3, AppConstants.TASK_BANNER_AD_ID));
                }

                if (!threeImageAdShown) {
                    items.add(new AdItem(5, AppConstants.TASK_THREE_IMAGE_AD_ID,YJStreamAdvertView.YJStreamShowType.IT_IMG_THREE));
                }

                dailyItems = items;
            }
        } catch (Exception e) {
            Log.e("MTaskList", "daily");
        }
    }

    public List<ListItem> getDailyItems() {
        return dailyItems;
    }

    /**
     * The position is absolute and must land on a TaskItem. A header or ad row makes the cast
     * throw ClassCastException.
     */
    public void updateItem(JSONObject dataJson, int position) {
        ListItem item = getItem(position);
        ((TaskItem) item).updateFromJson(dataJson);
    }

    /**
     * Every header row counts as the end of its own section. Example with 1 header, 4 novice rows
     * and 10 daily rows: positions 0, 4 and 14 return true.
     */
    public boolean isSectionEndPosition(int position) {

        if (position < getHeaderItems().size()) {
            return true;
        }

        if (position < getNoviceItems().size() + getHeaderItems().size()) {
            return position == getNoviceItems().size() + getHeaderItems().size() - 1;
        }

        return position == getDailyItems().size() + getNoviceItems().size() + getHeaderItems().size() - 1;
    }

    /**
     * Subtracts the sizes of earlier parts. With 1 header, 4 novice and 10 daily rows, position 3
     * is novice index 2 and position 7 is daily index 2.
     */
    public ListItem getItem(int position) {

        List<ListItem> items;

        if (position < getHeaderItems().size()) {
            return getHeaderItems().get(position);
        }

        if (position < getNoviceItems().size() + getHeaderItems().size()) {
            items = getNoviceItems();
            position -= getHeaderItems().size();
        } else {
            items = getDailyItems();
            position -= getNoviceItems().size();
            position -= getHeaderItems().size();
        }

        return items.get(position);
    }

    public List<ListItem> getHeaderItems() {
        return headerItems;
    }

    /**
     * Indexes count the section-header and ad rows in each list. The daily loop runs even after a
     * novice match, so a daily match wins. Example: 1 header, 4 novice rows, match at daily index
     * 3 gives 3 + 1 + 4 = 8. Returns -1 when there is no match.
     */
    public int findPositionByTaskId(int taskId) {
        boolean inDailyList = false;
        int matchIndex = -1;
        for (int i = 0; i < getNoviceItems().size(); ++i) {
            ListItem item = getNoviceItems().get(i);
            if (item instanceof TaskItem) {
                TaskItem taskItem = (TaskItem) item;
                if (taskItem.getTaskId() == taskId) {
                    matchIndex = i;
                    break;
                }
            }
        }

        for (int i = 0; i < getDailyItems().size(); ++i) {
            ListItem item = getDailyItems().get(i);
            if (item instanceof TaskItem) {
                TaskItem taskItem = (TaskItem) item;
                if (taskItem.getTaskId() == taskId) {
                    matchIndex = i;
                    inDailyList = true;
                    break;
                }
            }
        }

        if (matchIndex < 0) {
            return matchIndex;
        }

        return matchIndex + getHeaderItems().size() + (inDailyList ? getNoviceItems().size() : 0);
    }

    public List<ListItem> getNoviceItems() {
        return noviceItems;
    }

    public Map<String, Boolean> getRewardStates() {
        return rewardStates;
    }

    public int getCount() {
        try {
            return getHeaderItems().size() + getNoviceItems().size() + getDailyItems().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isGiftAvailable() {
        return giftAvailable;
    }

    public boolean isFirstTaskDone() {
        return firstTaskDone;
    }

    /**
     * Type codes used here are: 0 section header, 1 task, 2 stream ad, 3 banner ad, 4 summary
     * header, 5 three-image ad.
     */
    public static class ListItem {

        protected int type;

        public int getType() {
            return type;
        }
    }

    /**
     * In this file it is built from the header ad's picture URL as the title and its jump value as
     * the count.
     */
    public static class TaskSummaryHeader extends ListItem {

        private String title;

        private int count;

        public TaskSummaryHeader(String title, int count) {
            type = 4;
            this.count = count;
            this.title = title;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class SectionHeader extends ListItem {
        private String title;
        private boolean collapsible;
        private String hint;

        public SectionHeader(String title, boolean collapsible, String info) {
            this.title = title;
            this.hint = info;
            this.collapsible = collapsible;
            type = 0;
        }

        public String getHint() {
            return hint;
        }

        public String getTitle() {
            return title;
        }

        public boolean isCollapsible() {
            return collapsible;
        }
    }

    /**
     * showType stays null when the two-argument constructor is used, which is how banner rows are
     * built. The shown flag is only stored here for callers to set and read.
     */
    public static class AdItem extends ListItem {
        private String adSlotId;

        private boolean shown = false;

        YJStreamAdvertView.YJStreamShowType showType;

        public AdItem(int type, String adSlotId) {
            this.type = type;
            this.adSlotId = adSlotId;
        }

        public AdItem(int type, String adSlotId, YJStreamAdvertView.YJStreamShowType adShowType) {
            this.type = type;
            this.adSlotId = adSlotId;
            this.showType = adShowType;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public YJStreamAdvertView.YJStreamShowType getShowType() {
            return showType;
        }

        public String getAdSlotId() {
            return adSlotId;
        }

        public boolean isShown() {
            return shown;
        }
    }

    public static class TaskItem extends ListItem {
        private long cycleTime;

        private String desc;

        private String downloadUrl;

        long expireTime;

        private int jumpTo;

        private boolean keepClick;

        private int receivedCount;

        private int rewardCount;

        boolean ready;

        private int showTime;

        private int status;

        private boolean supportReport;

        private String title;

        private int validCount;

        private int taskId;

        private long ymReward;

        private String url;

        /**
         * With null JSON the type is still 1, but ready stays false, numbers are zero and strings
         * are null.
         */
        public TaskItem(JSONObject json) {
            type = 1;
            if (json == null) {
                return;
            }

            try {
                taskId = json.optInt("id");
                title = json.optString("title");
                desc = json.optString("desc");
                json.optInt("type");
                ymReward = json.optLong("ymreward");
                jumpTo = json.optInt("jumpto");
                url = json.optString("url");
                status = json.optInt("status");
                rewardCount = json.optInt("rewardcount");
                receivedCount = json.optInt("receivedcount");
                validCount = json.optInt("validcount");
                // Defaults to 10 when "showtime" is missing, and is forced to 10 whenever jumpTo
                // is 999.
                showTime = json.optInt("showtime", 10);
                downloadUrl = json.optString("downloadurl");
                keepClick = json.optInt("keepclick") == 1;
                cycleTime = json.optLong("cycletime", 0);
                supportReport = json.optInt("support_report") == 1;

                if (jumpTo == 999) {
                    showTime = 10;
                }

                // Set only after every field has been read without an exception.
                ready = true;
                expireTime = 0;
            } catch (Exception e) {
                Log.e("MTaskList-item", "TaskItem");
            }
        }

        public void setReceivedCount(int count) {
            receivedCount = count;
        }

        /**
         * Sets ready when no time remains, so zero or a negative value counts as ready.
         */
        public void updateReadyState(long remainTime) {
            ready = remainTime <= 0;
        }

        /**
         * Missing keys become 0 through optInt. A null JSON throws on the first read, which is
         * logged, so no field changes.
         */
        public void updateFromJson(JSONObject json) {
            try {
                setRewardCount(json.optInt("rewardcount"));
                setReceivedCount(json.optInt("receivedcount"));
                setValidCount(json.optInt("validcount"));
                setStatus(json.optInt("status"));
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        public long getCycleTime() {
            return cycleTime;
        }

        public void setRewardCount(int count) {
            rewardCount = count;
        }

        /**
         * Stores an absolute time in milliseconds, so 30 seconds gives now + 30000. It does not
         * change ready; updateReadyState does that.
         */
        public void startCooldown(long seconds) {
            expireTime = new Date().getTime() + seconds * 1000;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDesc() {
            return desc;
        }

        public void setValidCount(int count) {
            validCount = count;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getJumpTo() {
            return jumpTo;
        }

        public int getReceivedCount() {
            return receivedCount;
        }

        public int getRewardCount() {
            return rewardCount;
        }

        public int getShowTime() {
            return showTime;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getValidCount() {
            return validCount;
        }

        public long getYmReward() {
            return ymReward;
        }

        public boolean isKeepClick() {
            return keepClick;
        }

        public boolean isReady() {
            return ready;
        }

        public boolean isSupportReport() {
            return supportReport;
        }
    }
}
