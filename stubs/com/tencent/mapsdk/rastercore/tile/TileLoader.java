// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: loads tiles' pictures from their tile providers on the main thread, then redraws the map.
package com.tencent.mapsdk.rastercore.tile;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mapsdk.raster.core.MapContext;
import com.tencent.mapsdk.raster.core.TileOverlay;
import com.tencent.mapsdk.raster.core.TileProviderFactory;
import com.tencent.mapsdk.raster.model.TileProvider;

import java.util.ArrayList;
import java.util.List;

public class TileLoader {

    private final MapContext map;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<MapTile> pending = new ArrayList<>();
    private final Runnable loadPending = this::loadPending;

    public TileLoader(MapContext map) {
        this.map = map;
    }

    public void load(ArrayList<MapTile> tiles) {
        pending.addAll(tiles);
        main.removeCallbacks(loadPending);
        main.post(loadPending);
    }

    public void clear() {
        pending.clear();
        main.removeCallbacks(loadPending);
    }

    private void loadPending() {
        for (MapTile tile : pending) {
            List<TileImage> images = new ArrayList<>();
            images.add(new TileImage(null, picture(TileProviderFactory.create(map, tile.source), tile)));
            for (TileOverlay overlay : tile.overlays) {
                images.add(new TileImage(overlay, picture(overlay.getOptions().getTileProvider(), tile)));
            }
            tile.applyImages(images);
        }
        pending.clear();
        map.getMapView().invalidate();
    }

    private static Bitmap picture(TileProvider provider, MapTile tile) {
        return provider == null ? null : provider.getTile(tile.x, tile.y, tile.z);
    }
}
