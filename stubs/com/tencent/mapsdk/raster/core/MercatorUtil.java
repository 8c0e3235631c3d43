// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: spherical Mercator maths (world half-width 20037508.34 m, 256 px tiles at level 0).
package com.tencent.mapsdk.raster.core;

public class MercatorUtil {

    static final double HALF_WORLD = 20037508.34;

    public static double getMetersPerPixel(int level) {
        return 2 * HALF_WORLD / (256 * Math.pow(2, level));
    }

    public static MercatorPoint fromLatLng(double lat, double lng) {
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
        return new MercatorPoint(lng * HALF_WORLD / 180, y * HALF_WORLD / 180);
    }
}
