/*
 * Reads device and network facts (app version, identifiers, maker and model, OS version,
 * connection type and carrier) through the app context given to init. A single shared instance
 * keeps that context. Until init runs, the context is null, so each lookup that needs it fails
 * inside its try and returns null or 0. The Build values need no context. getDeviceId derives a
 * hashed id from getAndroidId.
 */
package cn.jalvonex.afclick.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息. One instance serves the reporter (which calls init) and AFClick.getDeviceId.
 */
public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private Context context;

    public static DeviceInfo getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that the shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public String getAppVersion() {
        try {
            // A missing package info and a null context both end in the catch and give null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A stable id made from the android id; null before init or when the android id is unknown.
     */
    public String getDeviceId() {
        String androidId = getAndroidId();
        if (androidId == null || androidId.isEmpty()) {
            return null;
        }
        // This is a name-based (version 3) UUID of the id's bytes in the default charset, so the
        // same android id always gives the same result.
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getAndroidId() {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public String getMac() {
        try {
            return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 0 = none or unknown, 1 = wifi, 2 = mobile.
     */
    public int getConnectType() {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A missing or unconnected network gives 0, and so does any type other than wifi or
            // mobile, such as ethernet.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 2;
                }
            }
        } catch (Exception e) {
        }
        // Exceptions, including a null context before init, also end here with 0.
        return 0;
    }

    public String getCarrier() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }
}
