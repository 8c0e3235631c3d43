/*
 * Holds one draw outcome parsed from JSON: prize id, a type code and an amount. Missing fields, or
 * a null object, leave every value at 0, and a 0 type is not one of the two the activity turns
 * into a reward dialog.
 */
package cn.zentetec.woolapp.Main.LuckDraw.Model;

import cn.zentetec.woolapp.device.LogUtil;

import org.json.JSONObject;

public class LuckDrawResult {

    private int prizeId;
    private int type; // 类型：1、羊毛；2、现金
    private int amount; // 单位：羊毛为1，现金为分

    public LuckDrawResult(JSONObject jsonObj) {
        try {
            if(null == jsonObj) return;
            prizeId = jsonObj.optInt("prize_id");
            type = jsonObj.optInt("type");
            amount = jsonObj.optInt("amount");
        } catch (Exception e) {
            LogUtil.logError("LuckDrawResultInfo init error");
        }
    }

    public int getAmount() {
        return amount;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public int getType() {
        return type;
    }
}
