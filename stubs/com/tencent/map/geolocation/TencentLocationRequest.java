// Stand-in for the Tencent location SDK's TencentLocationRequest: how often fixes are wanted.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000L;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Time between fixes in milliseconds. */
    public TencentLocationRequest setInterval(long millis) {
        interval = Math.max(1000L, millis);
        return this;
    }

    public long getInterval() { return interval; }
}
