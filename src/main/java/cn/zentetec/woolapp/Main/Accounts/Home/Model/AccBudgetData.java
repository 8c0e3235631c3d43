/*
 * Keeps monthly budgets as a JSON object keyed by date string, taken from the "info" member of a
 * response. A missing object, key or number reads as -1, meaning no budget.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.Model;

import cn.zentetec.woolapp.device.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccBudgetData {
    JSONObject info;

    public AccBudgetData(JSONObject jsonObject) {
        if (null == jsonObject)
            return;
        try {
            info = jsonObject.optJSONObject("info");
        } catch (Exception ex) {
            LogUtil.logError("AccBudgetData-error");
        }
    }

    public long getBudgetForMonth(String date) {
        if (null == info)
            return -1;
        long budget = -1;
        try {
            // optLong returns the fallback -1 when the key is absent or its value is not a number.
            budget = info.optLong(date, -1);
        } catch (Exception ex) {
            LogUtil.logError("budgetForMonth:budgetForMonth-error");
        }
        return budget;
    }

    /**
     * Creates the map on the first write, so a budget can be stored even when the constructor got
     * null; writing the same date again replaces the old value.
     */
    public void updateBudget(String date, long budget) {
        if (null == info)
            info = new JSONObject();
        try {
            info.put(date, budget);
        } catch (JSONException e) {
            LogUtil.logError("AccBudgetData:updateBudget-error");
        }
    }
}
