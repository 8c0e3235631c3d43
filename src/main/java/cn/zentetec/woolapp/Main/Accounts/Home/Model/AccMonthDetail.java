/*
 * Parses one month's response into a budget and a list of AccMonthData records in array order.
 * "budget" defaults to -1 when the key is absent, but a null object leaves it at 0. When "list" is
 * absent, list.length() throws on null, the exception is logged and items stays empty.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.Model;

import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccMonthDetail {
    private List<AccMonthData> items;
    private long budget;

    public AccMonthDetail(JSONObject jsonObject) {
        items = new ArrayList<>();
        if (null == jsonObject)
            return;
        try {
            budget = jsonObject.optLong("budget", -1);
            JSONArray list = jsonObject.optJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                // An element that is not a JSON object throws here and ends the loop; the records
                // parsed before it are kept.
                JSONObject data = (JSONObject) list.opt(i);
                items.add(new AccMonthData(data, i));
            }
        } catch (Exception ex) {
            LogUtil.logError("AccMonthDetail-Error");
        }
    }

    public long getBudget() {
        return budget;
    }

    /**
     * An index out of range logs an error and returns null.
     */
    public AccMonthData getItem(int index) {
        try {
            return getItems().get(index);
        } catch (Exception ex) {
            LogUtil.logError("AccMonthDetail:getMonthData-error");
        }
        return null;
    }

    public void setBudget(long budget) {
        this.budget = budget;
    }

    public List<AccMonthData> getItems() {
        return items;
    }

    /**
     * compareTo orders records by record date, then by creation time, both ascending.
     */
    public static class AccMonthData implements Comparable<AccMonthData> {
        private int cateId;
        private String notes;
        private int changeType;
        private long coin;
        private int recordDate;
        private long createTime;
        private long recordId;

        AccMonthData(JSONObject jsonObject, int index) {
            updateData(jsonObject);
        }

        public int getCateId() {
            return cateId;
        }

        @Override
        public int compareTo(AccMonthData accMonthData) {
            int res = getRecordDate() - accMonthData.getRecordDate();
            if (0 == res) {
                return (int) (getCreateTime() - accMonthData.getCreateTime());
            }
            return res;
        }

        /**
         * Missing numeric keys read as 0 and a missing "notes" reads as an empty string. A null
         * object leaves the fields unchanged.
         */
        public void updateData(JSONObject jsonObject) {
            if (null == jsonObject)
                return;
            try {
                recordId = jsonObject.optLong("record_id");
                cateId = jsonObject.optInt("cate_id");
                notes = jsonObject.optString("notes");
                changeType = jsonObject.optInt("change_type");
                coin = jsonObject.optLong("coin");
                String date = jsonObject.optString("record_date");
                createTime = jsonObject.optLong("createtime");
                // Parsed last, so when "record_date" is missing or malformed the fields read
                // before it are kept and only recordDate stays at its previous value. A value in
                // the form YYYY-MM-DD becomes the integer YYYYMMDD.
                recordDate = Integer.parseInt(date.replace("-", ""));
            } catch (Exception e) {
                LogUtil.logError("AccMonthData:updateData-Error");
            }
        }

        public int getChangeType() {
            return changeType;
        }

        public long getCoin() {
            return coin;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getNotes() {
            return notes;
        }

        public int getRecordDate() {
            return recordDate;
        }

        public long getRecordId() {
            return recordId;
        }
    }
}
