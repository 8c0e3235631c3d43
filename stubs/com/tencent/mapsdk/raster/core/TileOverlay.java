// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: a tile overlay on the map's tile layer.
package com.tencent.mapsdk.raster.core;

import com.tencent.mapsdk.raster.model.TileOverlayOptions;

public class TileOverlay {

    private final MapContext map;
    private final TileOverlayOptions options;

    public TileOverlay(MapContext map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getTileLayer().removeOverlay(this);
    }
}
