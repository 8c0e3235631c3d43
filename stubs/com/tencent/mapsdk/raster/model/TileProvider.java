// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: gives the picture of one tile.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public interface TileProvider {
    /** The tile's bitmap, or null when there is none. */
    Bitmap getTile(int x, int y, int zoom);
}
