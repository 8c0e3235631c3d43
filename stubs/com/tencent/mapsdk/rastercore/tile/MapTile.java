// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: one tile of the tile layer: its place, its layers' pictures, and drawing them.
package com.tencent.mapsdk.rastercore.tile;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.tencent.mapsdk.raster.core.MapContext;
import com.tencent.mapsdk.raster.core.TileOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapTile {

    public enum MapSource { WORLD, TENCENT, SATELLITE, TRAFFIC }

    final int x;
    final int y;
    final int z;
    final int sourceId;
    final MapSource source;
    final List<TileOverlay> overlays;
    private List<TileImage> images;
    private PointF screenPoint;

    public MapTile(MapContext map, int x, int y, int z, int sourceId, MapSource source, List<TileOverlay> overlays) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.sourceId = sourceId;
        this.source = source;
        this.overlays = new ArrayList<>(overlays);
    }

    public int getZoom() {
        return z;
    }

    public void setScreenPoint(PointF screenPoint) {
        this.screenPoint = screenPoint;
    }

    public List<TileImage> getImages() {
        return images;
    }

    /** Takes over the images; true when a layer's picture is still missing, so the tile must be loaded. */
    public boolean applyImages(List<TileImage> images) {
        this.images = images == null ? null : new ArrayList<>(images);
        return !isComplete();
    }

    public void addOverlay(TileOverlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    public void removeOverlay(TileOverlay overlay) {
        overlays.remove(overlay);
        if (images != null) {
            for (int i = images.size() - 1; i >= 0; i--) {
                if (images.get(i).overlay == overlay) {
                    images.remove(i);
                }
            }
        }
    }

    public void release() {
        images = null;
    }

    boolean isComplete() {
        if (images == null) {
            return false;
        }
        int layers = 0;
        for (TileImage image : images) {
            if (image.overlay == null || overlays.contains(image.overlay)) {
                layers++;
            }
        }
        return layers >= overlays.size() + 1;
    }

    /** Draws the base picture, then the visible overlays by z-index; false while a layer is missing. */
    public boolean draw(Canvas canvas) {
        if (images == null || screenPoint == null) {
            return false;
        }
        List<TileImage> ordered = new ArrayList<>(images);
        ordered.sort((a, b) -> Float.compare(zIndex(a), zIndex(b)));
        for (TileImage image : ordered) {
            if (image.bitmap != null && (image.overlay == null || image.overlay.getOptions().isVisible())) {
                canvas.drawBitmap(image.bitmap, screenPoint.x, screenPoint.y, null);
            }
        }
        return isComplete();
    }

    private static float zIndex(TileImage image) {
        return image.overlay == null ? Float.NEGATIVE_INFINITY : image.overlay.getOptions().getZIndex();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapTile)) {
            return false;
        }
        MapTile t = (MapTile) o;
        return t.x == x && t.y == y && t.z == z && t.sourceId == sourceId;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + z) * 31 + sourceId;
    }
}
