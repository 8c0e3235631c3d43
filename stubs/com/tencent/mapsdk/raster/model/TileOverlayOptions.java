// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the settings of a tile overlay.
package com.tencent.mapsdk.raster.model;

public class TileOverlayOptions {

    private TileProvider tileProvider;
    private boolean visible = true;
    private float zIndex;

    public TileOverlayOptions setTileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    /** The stand-in keeps tiles in memory only, so there is no disk cache to switch. */
    public TileOverlayOptions setDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getZIndex() {
        return zIndex;
    }
}
