/*
 * Gathers device and app identifiers for the rest of the program and keeps several of them in
 * layered caches. IMEI and Wi-Fi MAC values live in static fields backed by PersistentCache, so a
 * value read once survives restarts and is returned when a live read fails. The device id is
 * looked up in SharedPreferences, then in a FileCache file. It is built fresh from IMEI, MAC,
 * Android ID and the current time only when both are missing. The OAID comes from preferences or
 * from an asynchronous MdidSdkHelper callback that fills oaidCache and preferences later. Failures
 * are logged through LogUtil and turned into empty, null or default results rather than thrown.
 */
package cn.zentetec.woolapp.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import cn.zentetec.woolapp.net.Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
    /**
     * Set only by getDid, so getCachedDid returns null until getDid has run at least once in this
     * process.
     */
    private static String  didCache;
    /**
     * An empty string means not loaded yet; getWifiMac reloads from PersistentCache while it is
     * empty.
     */
    private static String  macCache = "";
    /**
     * Same convention as macCache; getImei reloads from PersistentCache while this is empty.
     */
    private static String  imeiCache = "";
    /**
     * Null means preferences have not been consulted yet. getOaid sets it to an empty string while
     * a request is pending, and the SDK callback overwrites it later.
     */
    private static String  oaidCache;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws, for example on a null context.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return "1.0.0";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns an empty string only if the lookup throws; a null from the settings provider is
     * passed through unchanged.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The cached value is loaded first so it can stand in when the permission is missing, the
     * telephony call throws, or it returns empty. A new non-empty IMEI that differs from the cache
     * replaces it in memory and in PersistentCache, which is saved at once. An unchanged value
     * causes no write.
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        if (TextUtils.isEmpty(imeiCache)) {
            String imei = (String) PersistentCache.getInstance().get("imei_cache_key");
            imeiCache = TextUtils.isEmpty(imei) ? "" : imei;
        }
        String imei = imeiCache;
        try {
            // Without READ_PHONE_STATE the call is skipped and the cached value is returned as is.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = imeiCache;
        } else if (!imei.equals(imeiCache)) {
            imeiCache = imei;
            PersistentCache.getInstance().put("imei_cache_key", imei);
            PersistentCache.getInstance().save();
        }
        return imei;
    }

    /**
     * Decodes the whole stream as UTF-8 in 2048-character chunks and closes the input in finally,
     * even when a read throws. A null stream gives an empty string. Any trailing newline is kept
     * and left for truncateMac to drop.
     */
    private static String readStream(InputStream in) throws IOException {
        if (in != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads the sysfs address file only while Wi-Fi is enabled and otherwise returns an empty
     * string. An IOException propagates to getWifiMac, which ignores it.
     */
    private static String readWlanMacFile(WifiManager wifiManager) throws IOException {
        String mac = "";
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            File file = new File("/sys/class/net/wlan0/address");
            try (FileInputStream is = new FileInputStream(file)) {
                mac = readStream(is);
            }
        }
        return mac;
    }

    /**
     * Finds the interface named wlan0 and formats its hardware address as upper-case hex pairs
     * joined by colons, so bytes 0x0A, 0x1B, ... become "0A:1B:...". Returns empty when no such
     * interface exists, it has no address, or enumeration throws.
     */
    private static String readWlanMacAddress() {
        String mac = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                // Drops the trailing colon left by the loop; the length check covers an empty
                // address array.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                mac = res1.toString();
                break;
            }
        } catch (Exception ignored) {
        }
        return mac;
    }

    /**
     * Keeps the first 17 characters, the length of six colon-separated hex pairs (6×2 + 5). This
     * drops a trailing newline from the sysfs file. A null or shorter string yields an empty
     * result.
     */
    private static String truncateMac(String mac) {
        String result = "";
        if (mac instanceof String && mac.length() >= 17) {
            result = mac.substring(0, 17).trim();
        }
        return result;
    }

    /**
     * Starts from the cached MAC and replaces it with a live value when one can be read. On the
     * placeholder address the interface list is tried first and the sysfs file second. Otherwise
     * the reported address is truncated. Any exception, such as a null context, yields an empty
     * string.
     */
    @SuppressLint("HardwareIds,MissingPermission")
    public static String getWifiMac(Context context) {
        try {
            if (TextUtils.isEmpty(macCache)) {
                String mac = (String) PersistentCache.getInstance().get("mac_cache_key");
                if (!TextUtils.isEmpty(mac)) {
                    macCache = mac;
                } else {
                    macCache = "";
                }
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String mac = macCache;
            // The system hides the real address behind this placeholder, so read it from the interface instead
            if (wInfo != null && "02:00:00:00:00:00".equals(wInfo.getMacAddress())) {
                try {
                    String readMac = readWlanMacAddress();
                    if (!TextUtils.isEmpty(readMac)) {
                        mac = truncateMac(readMac);
                    } else {
                        mac = truncateMac(readWlanMacFile(wifiManager));
                    }
                } catch (Exception ignored) {
                }
            } else if (wInfo != null && wInfo.getMacAddress() != null) {
                mac = truncateMac(wInfo.getMacAddress());
            }
            // truncateMac returns empty for short or missing input, so a failed live read ends up
            // in the else branch and the cached MAC is returned instead.
            if (!TextUtils.isEmpty(mac)) {
                if (!mac.equals(macCache)) {
                    macCache = mac;
                    PersistentCache.getInstance().put("mac_cache_key", mac);
                    PersistentCache.getInstance().save();
                }
            } else {
                mac = macCache;
            }
            return mac.trim();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
            return "";
        }
    }

    /**
     * Returns the id stored by the last getDid call; the context argument is not used.
     */
    public static String getCachedDid(Context context) {
        return didCache;
    }

    /**
     * Lookup order is preferences, then the data file, then a freshly built key. An id found in
     * the file is copied into preferences, and a new key is written to both places, so later calls
     * stop at preferences. If an exception occurs, the result is whatever did held at that point,
     * and didCache keeps its old value.
     */
    public static String getDid(Context context) {
        String did = null;
        try {
            did = readDidPrefs(context);
            if (did == null) {
                did = readDidFile(context);
                if (did == null) {
                    // buildDeviceKey returns null if encoding fails. Both writes then skip it, and
                    // null is returned and cached.
                    did = buildDeviceKey(context);
                    cacheDidToFile(context, did);
                }
                saveDidPrefs(context, did);
            }
            didCache = did;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return did;
    }

    /**
     * Concatenates IMEI, MAC, Android ID and the current time in milliseconds, strips colons and
     * passes the result to Codec.encode. Because of the timestamp, calls made at different times
     * start from different input, so the id stays stable only because getDid stores it. Returns
     * null if any step throws.
     */
    public static String buildDeviceKey(Context context) {
        String code = null;
        try {
            String ids = getImei(context) + getWifiMac(context) + getAndroidId(context) + System.currentTimeMillis();
            code = ids.replace(":", "").trim();
            code = Codec.encode(code);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return code;
    }

    /**
     * Null, not an empty string, signals that no id is stored; getDid relies on that.
     */
    public static String readDidPrefs(Context context) {
        SharedPreferences prefs = PrefsProvider.getPrefs(context);
        return prefs.getString("WA_DID", null);
    }

    /**
     * FileCache returns null for an empty, unreadable or non-string file, which makes getDid build
     * a new key.
     */
    public static String readDidFile(Context context) {
        return FileCache.readString("wainfo.data");
    }

    /**
     * A null id is ignored. apply updates the in-memory preferences at once and writes to disk
     * asynchronously.
     */
    public static void saveDidPrefs(Context context, String data) {
        if (data != null) {
            SharedPreferences.Editor editor = PrefsProvider.getEditor(context);
            editor.putString("WA_DID", data);
            editor.apply();
        }
    }

    /**
     * Skips null ids; whether FileCache managed to write is not reported to the caller.
     */
    public static void cacheDidToFile(Context context, String data) {
        if (data != null && data instanceof String) {
            FileCache.writeString("wainfo.data", data);
        }
    }

    /**
     * Matches this process's pid against the running app processes. Returns null when none
     * matches, the list is null, or the lookup throws.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns an empty string when the package lookup throws.
     */
    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return packageName;
    }

    /**
     * Skips empty values and values equal to oaidCache, so repeating the cached OAID does not
     * rewrite preferences. commit writes synchronously on the calling thread.
     */
    public static void saveOaidPrefs(Context context, String oaid) {
        try {
            if (TextUtils.isEmpty(oaid)) {
                return;
            }
            if (oaid.equals(oaidCache)) {
                return;
            }
            SharedPreferences.Editor editor = PrefsProvider.getEditor(context);
            editor.putString("oaid_cache_key", oaid);
            editor.commit();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    // 0 = none/unknown, 1 = wifi, 2..4 = mobile network generation
    public static int getNetworkType(Context context) {
        // Stays 0 when there is no active network, it is not connected, it is neither Wi-Fi nor
        // mobile, or any call throws.
        int netType = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = 1;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    netType = getMobileNetworkGeneration(context);
                }
            }
            return netType;
        } catch (Exception e) {
            return netType;
        }
    }

    @SuppressLint("MissingPermission")
    private static int getMobileNetworkGeneration(Context context) {
        int generation;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            switch (telephonyManager != null ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN
                    ) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    generation = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    generation = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generation = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    generation = 0;
                    break;

            }
        } catch (Exception e) {
            return 0;
        }
        return generation;

    }


    /**
     * Preferences are consulted only while oaidCache is null, at most once per process unless the
     * callback fills it first. With nothing stored, an asynchronous SDK request starts and an
     * empty string is returned now. Later calls see the OAID only after the callback has set
     * oaidCache.
     */
    public static String getOaid(Context context) {
        if (oaidCache == null) {
            SharedPreferences prefs = PrefsProvider.getPrefs(context);
            String oaid = prefs.getString("oaid_cache_key", null);
            if (oaid == null) {
                DeviceInfo.requestOaid(context);
                oaidCache = "";
            } else {
                oaidCache = oaid;
            }
        }
        return oaidCache;
    }

    /**
     * Defaults to true when the flag was never written or preferences cannot be read;
     * markInstalled clears it.
     */
    public static boolean isNewInstall(Context context) {
        boolean newInstall;
        try {
            SharedPreferences prefs = PrefsProvider.getPrefs(context);
            newInstall = prefs.getBoolean("isNewInstall", true);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
            newInstall = true;
        }
        return newInstall;
    }

    /**
     * Stores false via apply, which updates the in-memory preferences immediately, so later
     * isNewInstall calls return false.
     */
    public static void markInstalled(Context context) {
        try {
            SharedPreferences.Editor editor = PrefsProvider.getEditor(context);
            editor.putBoolean("isNewInstall", false);
            editor.apply();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Starts the SDK lookup, whose listener may run later on another thread. A null supplier or an
     * empty OAID leaves preferences and cache unchanged. Exceptions from starting the SDK are
     * logged, not rethrown.
     */
    public static void requestOaid(final Context context) {
        try {
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    if (supplier == null) {
                        return;
                    }

                    String OAID = supplier.getOAID();

                    if (OAID != null && !OAID.isEmpty()) {
                        // Saved before oaidCache is updated, because saveOaidPrefs skips a value
                        // equal to oaidCache and would otherwise write nothing.
                        saveOaidPrefs(context, OAID);
                        oaidCache = OAID;
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }

    }
}
