// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the tile sources' ids.
package com.tencent.mapsdk.raster.core;

public class TileSourceConfig {

    public static int getTencentSourceId() {
        return 0;
    }

    public static int getWorldSourceId() {
        return 1;
    }

    public static int getSatelliteSourceId() {
        return 2;
    }

    public static boolean isWorldSourceEnabled() {
        return true;
    }
}
