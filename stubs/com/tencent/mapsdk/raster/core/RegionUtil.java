// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: named regions as latitude/longitude boxes.
package com.tencent.mapsdk.raster.core;

public class RegionUtil {

    private static final RegionUtil instance = new RegionUtil();

    public static RegionUtil getInstance() {
        return instance;
    }

    /** Only "china" is known; other names give null. */
    public Region getRegion(String name) {
        return "china".equals(name) ? new Region(18.1, 73.4, 53.6, 135.1) : null;
    }

    public static boolean contains(MercatorPoint point, Region region) {
        if (point == null || region == null) {
            return false;
        }
        MercatorPoint min = MercatorUtil.fromLatLng(region.minLat, region.minLng);
        MercatorPoint max = MercatorUtil.fromLatLng(region.maxLat, region.maxLng);
        return point.getX() >= min.getX() && point.getX() <= max.getX()
                && point.getY() >= min.getY() && point.getY() <= max.getY();
    }

    public static class Region {
        final double minLat, minLng, maxLat, maxLng;

        Region(double minLat, double minLng, double maxLat, double maxLng) {
            this.minLat = minLat;
            this.minLng = minLng;
            this.maxLat = maxLat;
            this.maxLng = maxLng;
        }
    }
}
