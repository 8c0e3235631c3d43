/*
 * Shows live traffic as a tile overlay on the map's TileLayer, with tiles from the TRAFFIC
 * provider. Enabling it adds the overlay and starts a RefreshTask on a Handler, which refreshes
 * the map's tiles every 60 seconds. Disabling it removes the overlay and stops the task.
 */
package com.tencent.mapsdk.rastercore.tile;

import android.os.Handler;
import android.util.Log;

import com.tencent.mapsdk.raster.core.MapContext;
import com.tencent.mapsdk.raster.core.TileOverlay;
import com.tencent.mapsdk.raster.core.TileProviderFactory;
import com.tencent.mapsdk.raster.model.TileOverlayOptions;

/**
 * 实时路况图层<br>
 */
public class TrafficLayer {


    private TileOverlay trafficOverlay;

    private boolean enabled = false;

    private RefreshTask refreshTask;

    private MapContext mapEngine;

    /**
     * The Handler is created with no arguments, so it posts to the looper of the thread that built
     * this layer, and refreshes run on that thread.
     */
    private Handler handler = new Handler();

    private float zIndex = 0;

    /**
     * 构造函数
     *
     * @param mapEngine 子图层Engine
     */
    public TrafficLayer(MapContext mapEngine) {
        this.mapEngine = mapEngine;
    }

    /**
     * 设置实时路况是否显示
     *
     * @param enable 是否显示实时路况
     */
    public void setEnabled(boolean enable) {
        // Enabling again while already enabled does nothing, so a second overlay and timer are
        // never added.
        if (enable && enabled && trafficOverlay != null) {
            return;
        }

        if (enable) {
            TileOverlayOptions mtTileOverlayOptions = new TileOverlayOptions();
            mtTileOverlayOptions.setTileProvider(TileProviderFactory.create(mapEngine, MapTile.MapSource.TRAFFIC));
            mtTileOverlayOptions.setDiskCacheEnabled(false);
            mtTileOverlayOptions.setVisible(true);
            mtTileOverlayOptions.setZIndex(zIndex);
            trafficOverlay = mapEngine.getTileLayer().addOverlay(mtTileOverlayOptions);
            refreshTask = new RefreshTask(60000);
            // Posted right away, so the first refresh happens at once and later refreshes follow
            // at the set interval.
            handler.post(refreshTask);
        } else {
            if (trafficOverlay == null) {
                return;
            }
            trafficOverlay.remove();
            trafficOverlay = null;
            // Clearing active stops a run already in progress from posting again, and
            // removeCallbacks drops any run that is still queued.
            refreshTask.setActive(false);
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }

        enabled = enable;
    }

    /**
     * 当前实时路况是否显示
     *
     * @return 当前实时路况显示模式是否开启
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 实时路况信息刷新定时器
     */
    private class RefreshTask implements Runnable {

        private int intervalMs;

        private boolean active = true;

        /**
         * 异步刷新定时器
         *
         * @param intervalMs 刷新间隔（毫秒）
         */
        public RefreshTask(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        /**
         * 设置定时器任务状态
         *
         * @param active 激活定时器
         */
        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void run() {
            mapEngine.refreshTiles(false, false);
            Log.d("aaaa", "onTencentConfigUpdate traffice");
            // 启用定时器任务
            if (active) {
                handler.postDelayed(this, intervalMs);
            }
        }
    }
}
