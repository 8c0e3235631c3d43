// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the picture of one tile from one layer (the base source, or an overlay).
package com.tencent.mapsdk.rastercore.tile;

import android.graphics.Bitmap;

import com.tencent.mapsdk.raster.core.TileOverlay;

public class TileImage {

    /** null for the base source. */
    final TileOverlay overlay;
    final Bitmap bitmap;

    TileImage(TileOverlay overlay, Bitmap bitmap) {
        this.overlay = overlay;
        this.bitmap = bitmap;
    }
}
