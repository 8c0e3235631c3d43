// Stand-in for the Tencent location SDK's TencentLocationManager. There is no positioning here: every
// registered listener gets one fixed test position (central Beijing) on the main thread soon after it
// registers, and again after each request interval, until it is removed.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    static final double TEST_LATITUDE = 39.908823;
    static final double TEST_LONGITUDE = 116.397470;
    static final float TEST_ACCURACY = 30f;

    private static TencentLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager();
        return instance;
    }

    /** Registers (or re-registers) the listener; returns 0, as the device always can be located here. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        long interval = request.getInterval();
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                if (updates.get(listener) != this) return;
                listener.onLocationChanged(new Fix(), 0, "ok");
                handler.postDelayed(this, interval);
            }
        };
        updates.put(listener, fix);
        handler.post(fix);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable fix = updates.remove(listener);
        if (fix != null) handler.removeCallbacks(fix);
    }

    private static final class Fix implements TencentLocation {
        @Override
        public double getLatitude() { return TEST_LATITUDE; }

        @Override
        public double getLongitude() { return TEST_LONGITUDE; }

        @Override
        public float getAccuracy() { return TEST_ACCURACY; }

        @Override
        public float getBearing() { return 0f; }
    }
}
