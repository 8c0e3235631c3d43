package cn.jalvonex.afclick;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvonex.afclick.support.DeviceInfo;
import cn.jalvonex.afclick.support.JsonConverter;
import cn.jalvonex.afclick.support.MessagePackConfig;
import cn.jalvonex.afclick.support.PayloadEncoder;
import cn.jalvonex.afclick.util.StringUtils;
import cn.jalvonex.afclick.support.UrlBuilder;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.msgpack.MessagePack;

public class AnalyticsReporter {

    private static volatile AnalyticsReporter instance = null;

    private String appId;
    private String clientId;
    private Context context;
    private String oaid;

    private Timer timer;
    private HashMap payload;
    private HashMap user;
    private String cacheDir;
    private SharedPreferences prefs;

    private float latitude;
    private float longitude;
    private String country;
    private String province;
    private String city;
    private long lastSendTime;


    private AnalyticsReporter() {

    }

    /**
     * Tries MessagePack first and falls back to parsing the bytes as JSON text. If both fail, the
     * MessagePack error is rethrown in preference to the JSON one. On success the result is never
     * null.
     */
    public static JSONObject decodeResponse(byte[] response) {
        JSONObject object = null;
        try {
            Exception error = null;
            Object packObject = null;
            try {
                packObject = new MessagePack().read(response, MessagePackConfig.getTemplate());
            } catch (Exception e) {
                error = e;
            }

            if (packObject instanceof Map) {
                object = JsonConverter.toJson((Map) packObject);
            } else {
                try {
                    object = new JSONObject(new String(response));
                } catch (Exception e) {
                    if (error != null) {
                        // A MessagePack failure wins here because JSON was only the fallback.
                        throw error;
                    } else {
                        throw e;
                    }
                }
            }

            // Any other outcome is replaced with an empty object, so callers can call optInt
            // without a null check.
            if (!(object instanceof JSONObject)) {
                object = new JSONObject();
            }
        } catch (Exception e) {
            // The checked exception leaves undeclared; the "throw" keeps the compiler's flow
            // analysis happy.
            throw sneakyThrow(e);
        }
        return object;
    }

    /**
     * Returns null both for null input and for any serialization failure.
     */
    public static byte[] serialize(Serializable obj) {
        if (obj == null) return null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            return bo.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or non-numeric input gives 0 instead of throwing.
     */
    private int parseInt(String src) {
        int value = 0;
        try {
            value = Integer.parseInt(src);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReporter.class) {
                if (instance == null) {
                    AnalyticsReporter created = new AnalyticsReporter();
                    // The timer and the payload map are created here, once per process. This is
                    // why payload exists even before init runs.
                    created.startTimer();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Cached records from earlier failed sends come first, then newly drained ones.
     */
    public ArrayList collectRecords() {
        ArrayList records = new ArrayList();
        ArrayList cacheRecords = loadRecords();
        if (cacheRecords != null && cacheRecords.size() > 0) {
            records.addAll(cacheRecords);
        }
        ArrayList _records = EventTracker.getInstance().drainRecords();
        if (_records != null && _records.size() > 0) {
            records.addAll(_records);
        }
        return records;
    }

    /**
     * Requires init to have set the context, otherwise this throws on a null context.
     */
    public void setLocation(float latitude, float longitude,
                            String country, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.province = province;
        this.city = city;

        if (prefs == null) {
            prefs = context.getSharedPreferences("afclick_cache_key", 0);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // 190 marks an unset coordinate
        if (this.latitude != 190) {
            editor.putFloat("AFSLatitude", this.latitude);
        }
        if (this.longitude != 190) {
            editor.putFloat("AFSLongitude", this.longitude);
        }
        if (this.country != null) {
            editor.putString("AFSCountryName", this.country);
        }
        if (this.province != null) {
            editor.putString("AFSProvinceName", this.province);
        }
        if (this.city != null) {
            editor.putString("AFSCityName", this.city);
        }
        editor.commit();

        // Rebuilt so the next send carries the new location.
        buildPayload();
    }

    /**
     * Empty or unchanged values are ignored, so a repeat OAID does not rewrite prefs or the
     * payload. Needs prefs from init; otherwise the exception is caught and logged.
     */
    public void setOaid(String oaid) {
        try {
            if (TextUtils.isEmpty(oaid)) {
                return;
            }
            if (oaid.equals(this.oaid)) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AFSOaidCache", oaid);
            editor.commit();
            this.oaid = oaid;
            buildPayload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null appId nothing is set up. With a null app there is no context, so loadState fails
     * and the exception is caught.
     */
    public void init(String appId, String cId, Application app) {
        if (appId == null) {
            return;
        }

        try {
            this.appId = appId;
            if (cId != null) {
                this.clientId = cId;
            }

            // Starts the clock for send's 9 second wait while no OAID is known.
            lastSendTime = new Date().getTime();
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (app != null && app instanceof Application) {
                app.registerActivityLifecycleCallbacks(
                        ActivityLifecycleTracker.getInstance());
                Context context = app.getApplicationContext();
                this.context = context;
                deviceInfo.init(context);
                prefs = context.getSharedPreferences("afclick_cache_key", 0);
                cacheDir = context.getCacheDir().getAbsolutePath();

                ActivityLifecycleTracker.addListener(new ActivityLifecycleTracker.ActivityStateListener() {
                    @Override
                    public void onAppForeground(Activity activity) {
                        EventTracker.getInstance().resumeSession();
                        PhoneReceiver.trackCalls = false;
                    }

                    @Override
                    public void onAppBackground(Activity activity) {
                        EventTracker.getInstance().endSession();
                        PhoneReceiver.trackCalls = true;
                    }
                });
            }

            // Must follow the prefs assignment above, because loadState reads the cached location
            // and OAID from them.
            loadState();
            EventTracker.getInstance().recordNewUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole user map. Age and gender go through StringUtils.toNumber before being
     * stored.
     */
    public synchronized void setUser(String uid, String age, String gender) {
        HashMap userInfo = new HashMap();
        if (!StringUtils.isEmpty(uid)) {
            userInfo.put("uid", uid);
        }
        if (!StringUtils.isEmpty(age)) {
            userInfo.put("age", StringUtils.toNumber(age));
        }
        if (!StringUtils.isEmpty(gender)) {
            userInfo.put("gender", StringUtils.toNumber(gender));
        }

        if (userInfo.size() > 0) {
            this.user = userInfo;
            payload.put("user", userInfo);
        } else {
            this.user = null;
            payload.remove("user");
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * When a user map already exists it is modified in place, so earlier age and gender stay.
     */
    public synchronized void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        HashMap userInfo = new HashMap();
        if (user != null) {
            userInfo = user;
        }
        userInfo.put("uid", userId);
        payload.put("user", userInfo);
        this.user = userInfo;
    }

    /**
     * Overwrites the cache with exactly this list rather than appending. Null deletes the file.
     * Synchronized because the timer, send callbacks and persistRecords can all call it.
     */
    public synchronized void saveRecords(ArrayList records) {
        File file = new File(cacheDir, "SendData.txt");

        try {
            if (records != null) {
                byte[] bytes = serialize(records);
                if (bytes != null) {
                    FileOutputStream fso = new FileOutputStream(file);
                    try {
                        fso.write(bytes);
                    } finally {
                        fso.close();
                    }
                }
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file gives an empty list, never null.
     */
    public synchronized ArrayList loadRecords() {
        File file = new File(cacheDir, "SendData.txt");
        ArrayList results = new ArrayList();

        if (file.exists()) {
            try {
                byte[] data;
                try (FileInputStream instream = new FileInputStream(file)) {
                    // available() is used as the file length so the whole file is read in one call.
                    data = new byte[instream.available()];
                    instream.read(data);
                }

                ByteArrayInputStream bi = new ByteArrayInputStream(data);
                ObjectInputStream oi = new ObjectInputStream(bi);
                Object obj = oi.readObject();
                if (obj != null && obj instanceof ArrayList) {
                    results = (ArrayList) obj;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    public void startTimer() {
        payload = new HashMap();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                send();
            }
        };

        // First run after 2 minutes (2 × 60 × 1000 = 120000 ms), then every 2 minutes.
        timer.schedule(task, 2 * 60 * 1000L, 2 * 60 * 1000L);
    }

    /**
     * Rebuilds the app and device sections from current state. The user section is only re-added
     * when set.
     */
    public synchronized void buildPayload() {
        HashMap appInfo = new HashMap();
        HashMap deviceInfo = new HashMap();

        if (appId != null) {
            appInfo.put("appid", parseInt(appId));
        }
        if (clientId != null) {
            appInfo.put("cid", parseInt(clientId));
        }
        String version = DeviceInfo.getInstance().getAppVersion();
        if (!TextUtils.isEmpty(version)) {
            appInfo.put("appver", version);
        }
        appInfo.put("sdkver", "1.1.2");

        DeviceInfo dInfo = DeviceInfo.getInstance();
        String did = DeviceInfo.getInstance().getDeviceId();
        if (did != null && !did.isEmpty()) {
            deviceInfo.put("did", did);
        }
        String manufacturer = dInfo.getManufacturer();
        if (manufacturer != null && !manufacturer.isEmpty()) {
            deviceInfo.put("manufacturer", manufacturer);
        }
        String device = dInfo.getDeviceModel();
        if (device != null && !device.isEmpty()) {
            deviceInfo.put("device", device);
        }
        String androidid = dInfo.getAndroidId();
        if (androidid != null && !androidid.isEmpty()) {
            deviceInfo.put("androidid", androidid);
        }
        String imei = dInfo.getImei();
        // imei and mac are always present, as empty strings when unknown. Other fields are left
        // out when empty.
        if (imei == null) {
            imei = "";
        }
        String mac = dInfo.getMac();
        if (mac == null) {
            mac = "";
        }

        deviceInfo.put("imei", imei.trim());
        Log.i("AFSASendHelp", "imei：" + imei.trim());
        deviceInfo.put("mac", mac.trim());

        if (!TextUtils.isEmpty(oaid)) {
            deviceInfo.put("oaid", this.oaid);
        }

        String osver = dInfo.getOsVersion();
        if (osver != null && !osver.isEmpty()) {
            deviceInfo.put("osver", osver);
        }
        deviceInfo.put("connecttype", dInfo.getConnectType());
        String carrier = dInfo.getCarrier();
        if (carrier != null && !carrier.isEmpty()) {
            deviceInfo.put("carrier", carrier);
        }

        if (country != null) {
            deviceInfo.put("country", country);
        }
        if (province != null) {
            deviceInfo.put("province", province);
        }
        if (city != null) {
            deviceInfo.put("city", city);
        }
        // Coordinates still at the 190 sentinel are left out.
        if (latitude != 190) {
            deviceInfo.put("lat", latitude);
        }
        if (longitude != 190) {
            deviceInfo.put("lng", longitude);
        }

        if (this.user != null) {
            payload.put("user", this.user);
        }
        payload.put("app", appInfo);
        payload.put("device", deviceInfo);
    }

    public void requestOaid() {
        try {
            if (this.oaid == null) {
                // Fall back to sending without OAID if none arrives within 10 seconds
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 10 s is longer than send's 9 s gate, so this fallback send is not
                            // skipped for a missing OAID.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The payload is rebuilt and sent on the main thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                buildPayload();
                                send();
                            }
                        });
                    }
                });
                thread.start();
            }

            MdidSdkHelper.InitSdk(context, true,
                    new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean b, IdSupplier idSupplier) {
                            if (null == idSupplier) {
                                return;
                            }

                            String oaid = idSupplier.getOAID();
                            if (null != oaid && !oaid.isEmpty()) {
                                // setOaid persists the value and rebuilds the payload before the
                                // field is set.
                                setOaid(oaid);
                                AnalyticsReporter.this.oaid = oaid;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves drained in-memory records into the file cache together with the records already there.
     */
    public void persistRecords() {
        ArrayList records = collectRecords();
        saveRecords(records);
    }

    public void send() {
        try {
            long currentTime = new Date().getTime();
            // Without an OAID, sending is held back for the first 9 s after init.
            if (this.oaid == null) {
                if (currentTime - lastSendTime < 9 * 1000) {
                    return;
                }
            }

            // Drained records now live only in this list. Every failure path below writes them
            // back to the cache.
            ArrayList records = collectRecords();
            if (records.size() == 0) {
                return;
            }

            HashMap request = new HashMap();
            synchronized (this) {
                request.putAll(payload);
            }
            request.put("records", records);

            HashMap<String, String> params = new HashMap<>();
            byte[] data = null;

            String type = null;
            // JSON mode marks itself with json=1 in the URL; otherwise the body is MessagePack.
            if (ReportConfig.getInstance().isEncodeJson()) {
                JSONObject jsonObject = JsonConverter.toJson(request);
                String message = jsonObject.toString();
                if (message.length() > 0) {
                    data = message.getBytes();
                }
                type = "application/json; charset=utf-8";
                params.put("json", "1");
            } else {
                MessagePack pack = new MessagePack();
                byte[] buf = pack.write(request);
                if (buf != null && buf.length > 0) {
                    data = buf;
                }
                type = "application/x-www-form-urlencoded";
            }


            MediaType mType = MediaType.parse(type);
            String url = UrlBuilder.build(ReportConfig.getInstance().getRecordUrl(), params, data);

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .followRedirects(true)
                    .build();

            String body = PayloadEncoder.encode("YOUR_AES_KEY_16B", data);

            RequestBody requestBody = RequestBody.create(mType, body.getBytes());
            Request req = new Request.Builder().url(url).post(requestBody).build();
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The cache is overwritten with this batch, which already includes the records
                    // cached before.
                    saveRecords(records);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            saveRecords(records);
                            response.body().close();
                            return;
                        }

                        byte[] resBytes = response.body().bytes();
                        JSONObject object = decodeResponse(resBytes);
                        int c = object.optInt("c");
                        // Only a body code of 200 counts as delivered and clears the cache. An
                        // HTTP success with any other code keeps the records.
                        if (c == 200) {
                            saveRecords(null);
                            return;
                        } else {
                            saveRecords(records);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveRecords(records);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadState() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("afclick_cache_key", 0);
        }

        // Defaults match the sentinels used elsewhere: 190 for coordinates, null for names and
        // OAID.
        latitude = prefs.getFloat("AFSLatitude", 190);
        longitude = prefs.getFloat("AFSLongitude", 190);
        country = prefs.getString("AFSCountryName", null);
        province = prefs.getString("AFSProvinceName", null);
        city = prefs.getString("AFSCityName", null);
        oaid = prefs.getString("AFSOaidCache", null);

        // The OAID SDK is only queried when no OAID is cached from an earlier run.
        if (oaid == null) {
            requestOaid();
        }
        buildPayload();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
