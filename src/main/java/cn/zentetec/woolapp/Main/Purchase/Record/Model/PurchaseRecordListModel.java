/*
 * Builds a purchase record from one JSON object of order data, copying each field with org.json's
 * opt getters so that missing keys fall back to 0 or an empty string instead of throwing. The
 * numeric status is also mapped once to a PurchaseRecordStatus constant. The source object is kept
 * so toJsonString can hand it back as text.
 */
package cn.zentetec.woolapp.Main.Purchase.Record.Model;

import cn.zentetec.woolapp.device.LogUtil;

import org.json.JSONObject;

public class PurchaseRecordListModel {
    public PurchaseRecordListModel(JSONObject obj) {
        // A null object leaves every field at its default, including a null statusEnum and a null
        // json.
        if (obj == null) {
            return;
        }
        try {
            orderId = obj.optLong("order_id");
            icon = obj.optString("icon");
            title = obj.optString("title");
            exchangeTime = obj.optLong("exchangetime");
            ymCost = obj.optLong("ymcost");
            status = obj.optInt("status");
            // Derived once here; getStatusEnum returns this stored value and does not re-read
            // status.
            statusEnum = parseStatus(status);
            postInfo1 = obj.optString("postinfo1");
            postInfo2 = obj.optString("postinfo2");
            contactName = obj.optString("contact_name");
            contactPhone = obj.optString("contact_phone");
            contactAddr = obj.optString("contact_addr");
            desc = obj.optString("desc");

            // Stored last, so the object is kept only when every step before it completed.
            this.json = obj;
        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }
    }

    /**
     * 解析状态
     */
    private PurchaseRecordStatus parseStatus(int status) {
        // Only 1 to 4 have their own constants; 0, a missing status (read as 0) and any other
        // number, negative ones included, map to Preparing.
        if (status == 1) {
            // 已发货
            return PurchaseRecordStatus.SendOut;
        } else if (status == 2) {
            // 待领取
            return PurchaseRecordStatus.ToBeCollected;
        } else if (status == 3) {
            // 已签收
            return PurchaseRecordStatus.Sign;
        } else if (status == 4) {
            // 已关闭
            return PurchaseRecordStatus.Close;
        } else {
            // 准备中
            return PurchaseRecordStatus.Preparing;
        }
    }

    private long orderId; // 订单ID
    private String icon; // 图标
    private String title; // 标题
    private long exchangeTime; // 兑换时间
    private long ymCost; // 消耗量
    private int status; // 状态 0:准备中 1：已发货 2：待领取 3：已签收 4: 订单关闭
    private String postInfo1; // 邮寄信息1
    private String postInfo2; // 邮寄信息2
    private String contactName; // 收货人姓名
    private String contactPhone; // 收货人电话
    private String contactAddr; // 收货人地址
    private String desc; // 描述

    private PurchaseRecordStatus statusEnum;

    /**
     * Original object, returned as text by toJsonString.
     */
    private JSONObject json;

    public String getContactAddr() {
        return contactAddr;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public long getYmCost() {
        return ymCost;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPostInfo1() {
        return postInfo1;
    }

    public String getPostInfo2() {
        return postInfo2;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public PurchaseRecordStatus getStatusEnum() {
        return statusEnum;
    }

    public String getTitle() {
        return title;
    }

    public String toJsonString() {
        // Returns null when json was never set, as after a null constructor argument, because the
        // resulting exception is swallowed.
        String str = null;
        try {
            str = json.toString();
        } catch (Throwable ignore) {
        }
        return str;
    }

    /**
     * 状态
     */
    public enum PurchaseRecordStatus {
        /**
         * Each constant's value matches the status number that parseStatus maps to it.
         */
        Preparing(0), // 准备中
        SendOut(1), // 已发货
        ToBeCollected(2), // 待领取
        Sign(3), // 已签收
        Close(4); // 已关闭

        private int value;

        PurchaseRecordStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
