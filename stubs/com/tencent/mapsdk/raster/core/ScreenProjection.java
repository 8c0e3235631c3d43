// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: Mercator metres to screen pixels (screen y grows downward).
package com.tencent.mapsdk.raster.core;

import android.graphics.PointF;

public class ScreenProjection {

    public static PointF toScreenPoint(MercatorPoint point, MercatorPoint center, PointF screenCenter, double metersPerPixel) {
        return new PointF((float) (screenCenter.x + (point.getX() - center.getX()) / metersPerPixel),
                (float) (screenCenter.y - (point.getY() - center.getY()) / metersPerPixel));
    }
}
