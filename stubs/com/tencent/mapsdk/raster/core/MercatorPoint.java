// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: a point in spherical Mercator metres.
package com.tencent.mapsdk.raster.core;

public class MercatorPoint {

    private final double x;
    private final double y;

    public MercatorPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
