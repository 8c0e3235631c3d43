/*
 * Keeps one shipping contact (name, phone, address) for the local user, persisted as a single JSON
 * string under one cache key. The singleton creates one AddressInfo, which loads that string when
 * built. Each setter updates its field and rewrites the whole JSON object to the cache.
 */
package cn.zentetec.woolapp.Manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.util.TextUtil;

public class ReceivingInfoManager {
    private static volatile ReceivingInfoManager instance;
    /**
     * Built once with the singleton, so every caller of getCurrentAddress shares this instance and
     * its edits.
     */
    AddressInfo address = new AddressInfo();

    public static ReceivingInfoManager getInstance() {
        if (instance == null) {
            synchronized (ReceivingInfoManager.class) {
                if (instance == null) {
                    instance = new ReceivingInfoManager();
                }
            }
        }
        return instance;
    }

    public static AddressInfo getCurrentAddress(){
        return getInstance().getAddress();
    }

    public AddressInfo getAddress() {
        return address;
    }

    public static class AddressInfo {
        String name;
        String phone;
        String address;
        JSONObject data;



        public AddressInfo() {
            this(null, null, null);
        }

        /**
         * Fields come from the stored JSON; an empty or unparseable entry loads an empty object,
         * so data is set before any setter reaches saveField.
         */
        public AddressInfo(String name, String phone, String address) {

            try {
                String jsonString = (String) PersistentCache.getInstance().get("User_Local_ReceivingMsg_Key");
                if (TextUtil.isNotEmpty(jsonString)) {
                    JSONObject o = new JSONObject(jsonString);
                    load(o);
                } else {
                    load(new JSONObject());
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
                load(new JSONObject());
            }

        }

        /**
         * Null or empty values are not stored, so setting a field to empty changes the getter's
         * result but leaves the old value in the cache, and the next load brings it back.
         */
        private void saveField(String key,String value) {
            if(key == null || TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value)){
                return ;
            }
            try {
                data.put(key, value);

                // The full object is written each time, so the three fields stay together under
                // one key.
                PersistentCache.getInstance().put("User_Local_ReceivingMsg_Key", data.toString());
                PersistentCache.getInstance().save();
            } catch (JSONException e) {
                LogUtil.logError(e.getMessage());
            }
        }

        private void load(JSONObject data) {
            if (data == null) {
                return;
            }
            this.data = data;
            try {
                // optString gives an empty string, not null, for a missing key.
                this.name = this.data.optString("name");
                this.phone = this.data.optString("phone");
                this.address = this.data.optString("address");
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
            saveField("address",this.address);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
            saveField("name",this.name);
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
            saveField("phone",this.phone);
        }
    }
}
