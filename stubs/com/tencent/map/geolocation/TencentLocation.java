// Stand-in for the Tencent location SDK's TencentLocation: one position fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    /** Accuracy radius in metres. */
    float getAccuracy();

    /** Heading in degrees clockwise from north. */
    float getBearing();
}
