/*
 * Wraps one transaction entry read from a JSON object, keeping its amount, description, order
 * number, change type and record time and exposing them through getters.
 */
package cn.zentetec.woolapp.Main.Transaction.model;

import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import org.json.JSONObject;

public class TransactionRecord {
    private String amount;
    private String description;
    private String orderNo;
    private int changeType;
    private long recordTime;

    /**
     * A null object returns early and leaves every field at its default: null strings and zero for
     * the change type and time. A missing key gives the opt* default instead of an error, and any
     * exception that does occur is only logged.
     */
    public TransactionRecord(JSONObject obj) {
        if (obj == null) {
            return;
        }

        try {
            orderNo = obj.optString("");
            changeType = obj.optInt("change_type");
            amount = obj.optString("");
            description = obj.optString("desc");
            recordTime = obj.optLong("recordtime");
        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }
    }

    public int getChangeType() {
        return changeType;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Falls back to "0" whenever TextUtil.isNotEmpty rejects the stored amount, so callers always
     * get a non-empty amount string.
     */
    public String getAmount(){
        return TextUtil.isNotEmpty(amount)?amount:"0";
    }
}
