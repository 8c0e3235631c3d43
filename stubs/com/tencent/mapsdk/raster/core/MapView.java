// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the view the tile layer draws on.
package com.tencent.mapsdk.raster.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

public class MapView extends View {

    private final MapContext map;
    private MercatorPoint mapCenter = new MercatorPoint(0, 0);
    private Zoom zoom = new Zoom(10);

    MapView(Context context, MapContext map) {
        super(context);
        this.map = map;
    }

    public MercatorPoint getMapCenter() {
        return mapCenter;
    }

    void setMapCenter(MercatorPoint center) {
        this.mapCenter = center;
    }

    public Zoom getCurrentZoom() {
        return zoom;
    }

    void setZoom(int level) {
        this.zoom = new Zoom(level);
    }

    public PointF getScreenCenter() {
        return new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.getTileLayer().draw(canvas);
    }

    /** A whole zoom level; the stand-in has no pinch, so the scale within the level is 1. */
    public static class Zoom {
        private final int level;

        Zoom(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public double getScale() {
            return 1;
        }
    }
}
