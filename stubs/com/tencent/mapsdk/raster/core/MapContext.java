// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the map engine: its view, tile settings, controller and tile layer.
package com.tencent.mapsdk.raster.core;

import android.content.Context;

import com.tencent.mapsdk.rastercore.tile.MapTile;
import com.tencent.mapsdk.rastercore.tile.TileLayer;

public class MapContext {

    private final MapView mapView;
    private final TileConfig tileConfig = new TileConfig();
    private final MapController mapController = new MapController();
    private final TileLayer tileLayer;

    public MapContext(Context context) {
        mapView = new MapView(context, this);
        tileLayer = new TileLayer(this);
    }

    public MapView getMapView() {
        return mapView;
    }

    public TileConfig getTileConfig() {
        return tileConfig;
    }

    public MapController getMapController() {
        return mapController;
    }

    public TileLayer getTileLayer() {
        return tileLayer;
    }

    /** 1 = normal, 2 = satellite; nothing switches this map to satellite, so it stays normal. */
    public int getMapType() {
        return 1;
    }

    public void refreshTiles(boolean ignoreSource, boolean forceUpdate) {
        tileLayer.refreshTiles(ignoreSource, forceUpdate);
    }

    public static class TileConfig {
        private MapTile.MapSource source = MapTile.MapSource.TENCENT;
        private int tileSize = 256;

        public MapTile.MapSource getSource() {
            return source;
        }

        public void setSource(MapTile.MapSource source) {
            this.source = source;
        }

        public int getTileSize() {
            return tileSize;
        }

        public void setTileSize(int tileSize) {
            this.tileSize = tileSize;
        }

        /** The stand-in serves 256 px tiles only. */
        public boolean isLargeTile() {
            return false;
        }
    }

    public class MapController {
        public MercatorPoint getCenter() {
            return mapView.getMapCenter();
        }

        public void setCenter(MercatorPoint center) {
            mapView.setMapCenter(center);
            refreshTiles(false, false);
        }

        public void setZoom(int level) {
            mapView.setZoom(level);
            refreshTiles(false, false);
        }
    }
}
