// Stand-in for the Tencent raster map SDK's TencentMap: the map's camera (centre, zoom level) and the
// markers and circles on it; every change redraws the MapView that owns it.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    static final int MIN_ZOOM = 4;
    static final int MAX_ZOOM = 18;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng center = new LatLng(39.908823, 116.397470);
    private int zoom = 11;
    private OnMapLoadedListener loadedListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    /** Called once the map has been laid out and can draw; at once (posted) if that has already happened. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (view.isLoaded()) view.postToMain(this::notifyLoaded);
    }

    void notifyLoaded() {
        if (loadedListener != null) loadedListener.onMapLoaded();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, view::invalidate);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    /** Zoom level, kept between the map's smallest and largest level. */
    public void setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        view.invalidate();
    }

    public int getZoomLevel() { return zoom; }

    public void setCenter(LatLng center) {
        this.center = center;
        view.invalidate();
    }

    public LatLng getMapCenter() { return center; }

    List<Marker> getMarkers() { return markers; }

    List<Circle> getCircles() { return circles; }

    void clear() {
        markers.clear();
        circles.clear();
    }
}
