// Stand-in for the Tencent raster map SDK's MapView: a view with no map tiles that draws a plain grid
// in Web Mercator around the map's centre at its zoom level, with the map's circles (radius in metres)
// and markers (image, anchor, rotation) where they belong. The map counts as loaded once laid out.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class MapView extends View {
    private static final double EARTH_RADIUS = 6378137.0;
    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public TencentMap getMap() { return map; }

    boolean isLoaded() { return loaded; }

    /** Runs the task on the main thread after the current call returns. */
    void postToMain(Runnable task) { handler.post(task); }

    public void onResume() { invalidate(); }

    /** No tiles are loaded here, so there is nothing to stop. */
    public void onPause() { }

    public void onStop() { }

    public void onDestroy() { map.clear(); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && right > left && bottom > top) {
            loaded = true;
            handler.post(map::notifyLoaded);
        }
    }

    /** Size of the whole world in pixels at the current zoom level. */
    private double worldSize() {
        return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.getZoomLevel());
    }

    private PointF world(LatLng p) {
        double lat = Math.max(-85.0, Math.min(85.0, p.getLatitude()));
        double sin = Math.sin(Math.toRadians(lat));
        double size = worldSize();
        double x = (p.getLongitude() + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    /** Screen position of a point, relative to this view. */
    private PointF toScreen(LatLng p) {
        PointF c = world(map.getMapCenter());
        PointF w = world(p);
        return new PointF(getWidth() / 2f + w.x - c.x, getHeight() / 2f + w.y - c.y);
    }

    private float metresToPixels(double metres, LatLng at) {
        double metresPerPixel = Math.cos(Math.toRadians(at.getLatitude())) * 2 * Math.PI * EARTH_RADIUS / worldSize();
        return (float) (metres / metresPerPixel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFEDEAE2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFD0CCC0);
        float step = 64f * getResources().getDisplayMetrics().density;
        PointF c = world(map.getMapCenter());
        float offX = (getWidth() / 2f - c.x) % step;
        float offY = (getHeight() / 2f - c.y) % step;
        for (float x = offX; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = offY; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);

        for (Circle circle : map.getCircles()) {
            if (circle.getCenter() == null) continue;
            PointF p = toScreen(circle.getCenter());
            float r = metresToPixels(circle.getRadius(), circle.getCenter());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getOptions().getFillColor());
            canvas.drawCircle(p.x, p.y, r, paint);
            if (circle.getOptions().getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getOptions().getStrokeWidth());
                paint.setColor(circle.getOptions().getStrokeColor());
                canvas.drawCircle(p.x, p.y, r, paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            MarkerOptions o = marker.getOptions();
            Bitmap bitmap = o.getIcon() == null ? null : o.getIcon().getBitmap(getContext());
            canvas.save();
            canvas.rotate(marker.getRotation(), p.x, p.y);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * o.getAnchorU(), p.y - bitmap.getHeight() * o.getAnchorV(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF2D7CF6);
                canvas.drawCircle(p.x, p.y, 6f * getResources().getDisplayMetrics().density, paint);
            }
            canvas.restore();
        }
    }
}
