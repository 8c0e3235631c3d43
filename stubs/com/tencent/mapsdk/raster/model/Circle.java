// Stand-in for the Tencent raster map SDK's Circle: a circle of a radius in metres around a position.
package com.tencent.mapsdk.raster.model;

public class Circle {
    private final CircleOptions options;
    private final Runnable onChange;
    private LatLng center;
    private double radius;

    /** Made by the map; onChange asks the map to redraw. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public LatLng getCenter() { return center; }

    /** Radius in metres. */
    public void setRadius(double metres) {
        radius = metres;
        onChange.run();
    }

    public double getRadius() { return radius; }

    public CircleOptions getOptions() { return options; }
}
