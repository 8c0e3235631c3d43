/*
 * Turns a JSON object's "config" array into a list of WithdrawConfigItem entries, each built from
 * one array element, and hands them out by index or as the whole list. Items read missing keys as
 * org.json defaults (0, false or empty string), and parse errors are logged instead of thrown, so
 * a bad response still yields a usable object.
 */
package cn.zentetec.woolapp.Main.User.Withdraw.Model;

import cn.zentetec.woolapp.device.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawConfig {
    List<WithdrawConfigItem> items;

    public WithdrawConfig(JSONObject config){
        try {
            // The list is created before the null check, so a null config still gives an empty
            // list instead of null.
            items = new ArrayList<>();
            if (config == null) {
                return;
            }
            final JSONArray finalResults = config.optJSONArray("config");

            if ((finalResults != null) && (finalResults.length() > 0)) {
                for (int i = 0; i < finalResults.length(); i++) {
                    WithdrawConfigItem item = new WithdrawConfigItem(finalResults.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A failing element ends the loop; items added before it stay in the list.
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Clamps the index into range: with three items, 5 becomes 2 and -1 becomes 0. With no items
     * the clamped index is -1 and items.get throws IndexOutOfBoundsException.
     */
    public WithdrawConfigItem getItem(int index) {
        if (index >= items.size()) {
            index = items.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return items.get(index);
    }

    public List<WithdrawConfigItem> getItems() {
        return items;
    }

    public static class WithdrawConfigItem implements Serializable {
        long wid;
        int type;
        long ymCoin;
        long amount;
        String cashdes;
        boolean need_guide;
        String begintime;

        public WithdrawConfigItem(JSONObject config){
            // A null config leaves every field at its Java default: 0, false or null.
            if (config == null) {
                return;
            }
            try {
                wid = config.optLong("wid");
                type = config.optInt("type");
                ymCoin = config.optLong("ymcoin");
                amount = config.optLong("amount");
                cashdes = config.optString("title");
                // True only when need_guide is exactly 1; a missing key reads as 0 and gives
                // false.
                need_guide = (config.optInt("need_guide", 0) == 1);
                begintime = config.optString("begintime");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public long getAmount() {
            return amount;
        }

        public String getBeginTime() {
            return begintime;
        }

        public String getCashdes() {
            return cashdes;
        }

        public int getType() {
            return type;
        }

        public long getWid() {
            return wid;
        }

        public long getYmCoin() {
            return ymCoin;
        }

        public boolean isNeedGuide() {
            return need_guide;
        }
    }
}
