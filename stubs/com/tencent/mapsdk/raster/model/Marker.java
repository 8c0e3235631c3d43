// Stand-in for the Tencent raster map SDK's Marker: an image pinned to a position on the map.
package com.tencent.mapsdk.raster.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private LatLng position;
    private float rotation;

    /** Made by the map; onChange asks the map to redraw. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public LatLng getPosition() { return position; }

    /** Turns the image clockwise by the given degrees. */
    public void setRotation(float degrees) {
        rotation = degrees;
        onChange.run();
    }

    public float getRotation() { return rotation; }

    public MarkerOptions getOptions() { return options; }
}
