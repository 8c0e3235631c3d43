package cn.jalvonex.afclick;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import org.msgpack.annotation.NotNullable;

import cn.jalvonex.afclick.support.DeviceInfo;

/**
 * AFClick 接口类
 *
 */
public class AFClick {
    /**
     * 注册 SDK 并绑定应用
     *
     * @param application 应用实例
     * @param key         应用 Key
     */
    public static void registerAppKey(@NonNull Application application, @NonNull String key, @NotNullable  String serverUrl) {
        // The reporter is initialised before ReportConfig is first created, because the config
        // constructor starts a host check whose success calls the reporter's send.
        AnalyticsReporter.getInstance().init(key, null, application);
        // Called only for its side effect. First access reads the cached host and starts checking
        // the given server, then the built-in hosts.
        ReportConfig.serverUrl = serverUrl;
        ReportConfig.getInstance();
    }

    /**
     * 获取设备 ID（如有）
     */
    @Nullable
    public static String getDeviceId() {
        return DeviceInfo.getInstance().getDeviceId();
    }

    /**
     * 通过 userid 标记活跃用户
     *
     * @param userid 用户 id
     */
    public static void trackActiveAccount(@NonNull String userid) {
        // Null or empty ids are dropped and no record is added.
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        EventTracker.getInstance().addActiveAccount(userid);
    }

    /**
     * 通过 userid 标记新用户
     */
    public static void trackNewAccount(@NonNull String userid) {
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        EventTracker.getInstance().addNewAccount(userid);
    }

    /**
     * 统计自定义事件
     *
     * @param eventid 事件 ID
     */
    public static void trackEvent(@NonNull String eventid) {
        trackEvent(eventid, null);
    }

    /**
     * 统计自定义事件
     *
     * @param eventid  事件 ID
     * @param property 用户自定义事件属性
     */
    public static void trackEvent(@NonNull String eventid, @Nullable HashMap property) {
        // Only null is ignored here; an empty event id still gets recorded.
        if (eventid == null) {
            return;
        }
        EventTracker.getInstance().addEvent(eventid, property);
    }

    /**
     * 统计具有一定时间长度的自定义事件开始
     *
     * @param eventid 事件 ID
     */
    public static void trackEventBegin(@Nullable String eventid) {
        if (eventid == null) {
            return;
        }
        // The event id doubles as the primary key, so the matching end call must be trackEventEnd
        // with the same id.
        trackEventBegin(eventid, eventid, null);
    }

    /**
     * 统计具有一定时间长度的自定义事件开始
     */
    public static void trackEventBegin(@Nullable String eventId, @Nullable String primaryKey, HashMap property) {
        // Begin and end are paired by "eventId-primaryKey", so both must be non-null and identical
        // on the two calls.
        if (eventId == null || primaryKey == null) {
            return;
        }
        EventTracker.getInstance().beginEvent(eventId, primaryKey, property);
    }

    /**
     * 统计具有一定时间长度的自定义事件结束
     *
     * @param eventid 事件 ID
     */
    public static void trackEventEnd(@Nullable String eventid) {
        if (eventid == null) {
            return;
        }
        // This only closes an event begun with the one-argument trackEventBegin, since both use
        // the id as the key.
        trackEventEnd(eventid, eventid, null);

    }

    /**
     * 统计具有一定时间长度的自定义事件结束
     */
    public static void trackEventEnd(@Nullable String eventId, @Nullable String primaryKey, HashMap property) {
        if (eventId == null || primaryKey == null) {
            return;
        }
        EventTracker.getInstance().endEvent(eventId, primaryKey, property);
    }

    /**
     * 用户地图（经纬度）
     */
    public static void setLocationInfo(float lat, float lng, String nation, String province, String city) {
        AnalyticsReporter.getInstance().setLocation(lat, lng, nation, province, city);

    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(@NonNull String nickname, @Nullable String gender, @Nullable String extra) {
        AnalyticsReporter.getInstance().setUser(nickname, extra, gender);
    }

    /**
     * 上传字节解析为JSON格式
     */
    public static void encodeWithJson(boolean encodeJson) {
        ReportConfig.getInstance().setEncodeJson(encodeJson);
    }

    /**
     * 日志开关（当前不生效）
     */
    public static void showLog(boolean showLog) {
        ReportConfig.getInstance().setShowLog(showLog);
    }

}
