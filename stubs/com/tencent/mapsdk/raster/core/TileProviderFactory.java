// Stand-in for the Tencent raster map SDK internals (com.tencent.mapsdk.raster / rastercore), not served: the built-in tile sources, drawn here as plain tiles (no tile server): one colour per source; traffic is a
// transparent tile with a green road across its middle.
package com.tencent.mapsdk.raster.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.mapsdk.raster.model.TileProvider;
import com.tencent.mapsdk.rastercore.tile.MapTile;

public class TileProviderFactory {

    public static TileProvider create(final MapContext map, final MapTile.MapSource source) {
        return new TileProvider() {
            @Override
            public Bitmap getTile(int x, int y, int zoom) {
                int size = map.getTileConfig().getTileSize();
                Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tile);
                switch (source) {
                    case TRAFFIC:
                        Paint road = new Paint();
                        road.setColor(Color.rgb(0x2E, 0x7D, 0x32));
                        canvas.drawRect(0, size * 0.45f, size, size * 0.55f, road);
                        break;
                    case SATELLITE:
                        canvas.drawColor(Color.rgb(0x33, 0x55, 0x33));
                        break;
                    case WORLD:
                        canvas.drawColor(Color.rgb(0xF1, 0xE8, 0xD0));
                        break;
                    default:
                        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
                }
                return tile;
            }
        };
    }
}
