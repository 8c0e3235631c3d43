package com.tencent.mapsdk.rastercore.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mapsdk.raster.core.MapContext;
import com.tencent.mapsdk.raster.core.MercatorUtil;
import com.tencent.mapsdk.raster.model.TileOverlayOptions;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** TileLayer fills the view with tiles from the tile providers; TrafficLayer lays its tiles over them. */
@RunWith(RobolectricTestRunner.class)
public class TileLayerTest {

    @Test
    public void tilesFromProvidersFillTheViewAndTrafficOverlays() {
        MapContext map = new MapContext(RuntimeEnvironment.getApplication());
        View view = map.getMapView();
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        Set<String> asked = new HashSet<>();
        map.getTileLayer().addOverlay(new TileOverlayOptions().setTileProvider((x, y, z) -> {
            asked.add(z + "/" + x + "/" + y);
            return null;
        }));
        map.getMapController().setZoom(12);
        map.getMapController().setCenter(MercatorUtil.fromLatLng(39.9042, 116.4074));   // Beijing: Tencent's own tiles
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        assertFalse(map.getTileLayer().draw(canvas));            // nothing loaded yet
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(map.getTileLayer().draw(canvas));
        assertEquals(MapTile.MapSource.TENCENT, map.getTileConfig().getSource());
        // Beijing lies 117 px into its level-12 tile across and 21 px down, so 600x400 px show 3 columns by 2 rows
        assertEquals(6, map.getTileLayer().currentTiles.size());
        assertTrue(asked.contains("12/3372/1552"));            // the tile under Beijing

        TrafficLayer traffic = new TrafficLayer(map);
        traffic.setEnabled(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (MapTile tile : map.getTileLayer().currentTiles) {
            assertEquals(3, tile.getImages().size());             // base, test overlay, traffic
        }
        assertTrue(map.getTileLayer().draw(canvas));
    }
}
