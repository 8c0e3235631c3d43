/*
 * Parses one task's detail JSON object into a serializable value, with a nested MTaskHighNeedItem
 * that records which input entries the task asks for. Both constructors return early on a null
 * object, leaving Java defaults. They log any exception instead of rethrowing it, so a partly
 * filled object is still produced. Fields are read with opt calls, so a missing key yields a
 * default instead of throwing. Only remainSecond has a setter.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.Model;

import cn.zentetec.woolapp.device.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable so the whole object can travel as an Intent extra; the nested needValue type
 * implements Serializable as well, since it is one of the fields.
 */
public class MTaskHighInfo implements Serializable {

    long tid;
    long hid;
    String title;
    String desc;
    long ymReward;
    String iconUrl;
    String pageUrl;
    int type;
    String taskFlow;
    int remainCount;
    int remainSecond;
    int status;
    long beginTime;
    long endTime;
    MTaskHighNeedItem needValue;

    /**
     * Keys are lowercase in the JSON, e.g. "ymreward" fills ymReward and "pageurl" fills pageUrl;
     * type defaults to 1, and the count, seconds, time and status fields default to 0 when absent.
     */
    public MTaskHighInfo(JSONObject json) {
        if (json == null) return;

        try {
            tid = json.optLong("tid");
            hid = json.optLong("hid");
            title = json.optString("title");
            desc = json.optString("desc");
            ymReward = json.optLong("ymreward");
            iconUrl = json.optString("iconurl");
            pageUrl = json.optString("pageurl");
            type = json.optInt("type", 1);
            taskFlow = json.optString("taskflow");
            remainCount = json.optInt("remaincount", 0);
            remainSecond = json.optInt("remainsecond", 0);
            status = json.optInt("status");
            beginTime = json.optLong("begintime", 0);
            endTime = json.optLong("endtime", 0);
            // A missing or non-object "needvalue" still yields a needValue object built from null,
            // so whenever this line runs getNeedValue() is not null.
            needValue = new MTaskHighNeedItem(json.optJSONObject("needvalue"));
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getHid() {
        return hid;
    }

    public MTaskHighNeedItem getNeedValue() {
        return needValue;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getRemainSecond() {
        return remainSecond;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getTid() {
        return tid;
    }

    public long getYmReward() {
        return ymReward;
    }

    public String getTaskFlow() {
        return taskFlow;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter; every other field is fixed by the constructor.
     */
    public void setRemainSecond(int remainSecond) {
        this.remainSecond = remainSecond;
    }

    /**
     * Each of name, tel and custom is read from a JSON array whose index 0 is the value and index
     * 1 the hint, while piclist uses only index 0. A flag is true exactly when its array exists
     * and is non-empty.
     */
    public static class MTaskHighNeedItem implements Serializable {
        boolean nameFlag;
        String name;
        String nameHint;
        boolean telFlag;
        String tel;
        String telHint;
        boolean customFlag;
        String custom;
        String customHint;
        boolean picListFlag;
        String picList;
        boolean hidden;

        public MTaskHighNeedItem(JSONObject json) {
            // With a null object every flag stays false and hidden also stays false, so hidden is
            // true only when a needvalue object is present but holds none of the four arrays.
            if (json == null) return;

            try {
                JSONArray nameArray = json.optJSONArray("name");
                if (nameArray != null && nameArray.length() > 0) {
                    nameFlag = true;
                    name = nameArray.optString(0);
                    // optString(1) gives an empty string when the array has a single element, e.g.
                    // ["x"] sets name to x and nameHint to empty.
                    nameHint = nameArray.optString(1);
                } else {
                    nameFlag = false;
                }
                JSONArray telArray = json.optJSONArray("tel");
                if (telArray != null && telArray.length() > 0) {
                    telFlag = true;
                    tel = telArray.optString(0);
                    telHint = telArray.optString(1);
                } else {
                    telFlag = false;
                }
                JSONArray customArray = json.optJSONArray("custom");
                if (customArray != null && customArray.length() > 0) {
                    customFlag = true;
                    custom = customArray.optString(0);
                    customHint = customArray.optString(1);
                } else {
                    customFlag = false;
                }
                JSONArray picListArray = json.optJSONArray("piclist");
                if (picListArray != null && picListArray.length() > 0) {
                    picListFlag = true;
                    picList = picListArray.optString(0);
                } else {
                    picListFlag = false;
                }
                // Computed after all four flags are set; e.g. only "tel" present gives telFlag
                // true and hidden false.
                hidden = !nameFlag && !telFlag && !customFlag && !picListFlag;
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public boolean isHidden() {
            return hidden;
        }

        public String getCustom() {
            return custom;
        }

        public String getCustomHint() {
            return customHint;
        }

        public String getName() {
            return name;
        }

        public String getNameHint() {
            return nameHint;
        }

        public String getPicList() {
            return picList;
        }

        public String getTel() {
            return tel;
        }

        public String getTelHint() {
            return telHint;
        }

        public boolean isCustomFlag() {
            return customFlag;
        }

        public boolean isNameFlag() {
            return nameFlag;
        }

        public boolean isPicListFlag() {
            return picListFlag;
        }

        public boolean isTelFlag() {
            return telFlag;
        }
    }
}
