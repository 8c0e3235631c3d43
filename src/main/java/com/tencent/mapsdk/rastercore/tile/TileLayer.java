/*
 * Keeps the tile lists the map draws and rebuilds them whenever the view or tile source changes.
 * refreshTiles picks the source, then uses computeVisibleTiles to build new tile lists for the
 * current zoom and for the zoom being left. mergeTiles moves images from the old tiles onto the
 * new ones and hands only the tiles still lacking images to the TileLoader. draw paints
 * overlayTiles, then previousTiles scaled to the current zoom, then currentTiles, and drops
 * previousTiles once every current tile has drawn. The overlays in tileOverlays are bound to every
 * tile, both existing and newly built.
 */
package com.tencent.mapsdk.rastercore.tile;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;

import com.tencent.mapsdk.raster.core.MapContext;
import com.tencent.mapsdk.raster.core.MapView;
import com.tencent.mapsdk.raster.core.MercatorPoint;
import com.tencent.mapsdk.raster.core.MercatorUtil;
import com.tencent.mapsdk.raster.core.RegionUtil;
import com.tencent.mapsdk.raster.core.ScreenProjection;
import com.tencent.mapsdk.raster.core.TileOverlay;
import com.tencent.mapsdk.raster.core.TileSourceConfig;
import com.tencent.mapsdk.raster.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 此对象管理瓦片的加载，销毁，生成。和瓦片图层叠加在一起。
 */
public class TileLayer {
	/**
	 * 当前的瓦片
	 */
	ArrayList<MapTile> overlayTiles = null;
	/**
	 * 图层上加载的瓦片
	 */
	ArrayList<MapTile> currentTiles = null;
	/**
	 * 以前的瓦片，用于在瓦片加载过程中，当变更了图层级别，用于放大缩小时候瓦片的prestrate显示
	 */
	ArrayList<MapTile> previousTiles = null;
	private MapView mapView;
	private MapContext mapEngine;
	TileLoader tileLoader;
	/**
	 * Each new MapTile gets this list in its constructor, so overlays added here also reach tiles
	 * built later.
	 */
	private List<TileOverlay> tileOverlays;

	/**
	 * Y轴的方向
	 * 0使用目前瓦片的Y轴（源Y轴）
	 * 1使用WMS之类的Y轴（Y轴翻转）
	 */
	private int yDirection = 0;
	/**
	 * Created lazily on the first draw and reused after that.
	 */
	private PaintFlagsDrawFilter drawFilter;

	/**
	 * 创建一个瓦片图层
	 *
	 * @param engine engine实例
	 */
	public TileLayer(MapContext engine) {
		this.mapEngine = engine;
		this.mapView = engine.getMapView();
		tileLoader = new TileLoader(engine);
		tileOverlays = new ArrayList<TileOverlay>();
	}

	/**
	 * 创建此图层当前所有的瓦片。
	 *
	 * @return
	 *
	 * @see #computeVisibleTiles(MercatorPoint, int, int, int, int)
	 */
	private ArrayList<MapTile> createTiles(int z) {
		MercatorPoint pc = mapView.getMapCenter();
		int viewWidth = mapView.getWidth();
		int viewHeight = mapView.getHeight();
		// Tile size is set by refreshTiles before this runs: 512 for large tiles, otherwise 256.
		int tileSize = mapEngine.getTileConfig().getTileSize();

		ArrayList<MapTile> tiles = computeVisibleTiles(pc, z, viewWidth, viewHeight, tileSize);

		return tiles;
	}

	/**
	 * 释放传入的瓦片表中的所有瓦片映射的内存
	 *
	 * @param tiles 需要释放的瓦片表
	 */
	private void releaseTiles(ArrayList<MapTile> tiles) {
		if (tiles == null) {
			return;
		}
		for (MapTile t : tiles) {
			t.release();
		}
		tiles.clear();
	}

	/**
	 * 将para中的瓦片位图映射和tiles进行合并。位图映射都会被转移，图源中不存在或para中不存在的瓦片会被销毁，图源中存在并且para中也存在的瓦片会将映射合并到新瓦片并保留para中的瓦片。
	 * </p>
	 *
	 * @param tiles  加载出来的瓦片合并参数，如果其表的瓦片没有映射，则放入resultTiles。并将para表中的瓦片映射移除。
	 * @param para   参数，如果para表存在tiles表中的瓦片，并且有瓦片映射，则映射转移。
	 * @param result 结果
	 */
	private void mergeTiles(ArrayList<MapTile> tiles, ArrayList<MapTile> para, ArrayList<MapTile> result) {
		// Tiles that match a tile in para take over its images and remove it from para, so the
		// caller's list shrinks. Tiles in result are the ones with no earlier images, or whose
		// applyImages returned true; refreshTiles passes them to the loader. Any para tiles left
		// unmatched still hold their images, so they are released and para is emptied.
		if (tiles == null || tiles.size() == 0) {
			return;
		}
		for (int i = 0; i < tiles.size(); i++) {
			MapTile mt = tiles.get(i);
			if (mt == null) {
				continue;
			}
			List<TileImage> overlays = null;
			if (para != null && para.size() > 0) {
				for (int j = 0; j < para.size(); j++) {
					MapTile mtpara = para.get(j);
					if (mtpara.equals(mt)) {
						overlays = mtpara.getImages();
						para.remove(j);
						break;
					}
				}
			}
			if (overlays == null || (mt.applyImages(overlays))) {
				if (result != null) {
					result.add(mt);
				}
			}
		}
		// 释放
		if (para != null) {
			for (MapTile t : para) {
				if (t != null && t.getImages() != null) {
					// A failed release is ignored so that the other leftover tiles still get
					// released.
					try {
						t.release();
					} catch (Exception e) {
						continue;
					}
				}
			}
			para.clear();
		}
	}

	/**
	 * 为传递的所有瓦片新增一个泪滴
	 *
	 * @param tiles 瓦片
	 */
	private void bindOverlay(List<MapTile> tiles, TileOverlay overlay) {
		if (tiles == null) {
			return;
		}
		for (MapTile t : tiles) {
			t.addOverlay(overlay);
		}
	}

	/**
	 * 绘制tiles中的瓦片
	 *
	 * @param canvas
	 * @param tiles
	 * @return
	 */
	private boolean drawTiles(Canvas canvas, ArrayList<MapTile> tiles) {
		// Scales the canvas around the screen center so tiles from another level fill the right
		// area. For example, at view level 10 with tiles of level 9 and a fractional scale of 1.0,
		// the scale is 2^(10−9)·1.0 = 2. Large tiles take one off the view level, which matches
		// refreshTiles.
		double deltaZoom = mapView.getCurrentZoom().getScale();
		PointF pf = mapView.getScreenCenter();
		boolean sucess = true;
		if (tiles != null && tiles.size() > 0) {
			int z = tiles.get(0).getZoom();
			int currentZ = mapView.getCurrentZoom().getLevel();
			if (mapEngine.getTileConfig().isLargeTile()) {
				currentZ -= 1;
			}
			double scale = Math.pow(2d, currentZ - z);
			scale *= deltaZoom;
			if (scale != 1) {
				Matrix mtx = new Matrix();
				canvas.save();
				mtx.reset();
				mtx.postScale((float) scale, (float) scale, pf.x, pf.y);
				canvas.concat(mtx);
			}
			try {
				for (int i = 0; i < tiles.size(); i++) {
					MapTile t = tiles.get(i);
					// The method returns false if any tile fails to draw or an exception is
					// thrown. draw uses that result to decide whether to keep the fallback tiles.
					if (t != null && !t.draw(canvas)) {
						sucess = false;
					}
				}
			} catch (Throwable e) {
				sucess = false;
			}

			// Paired with the save above, so later lists are drawn with the unscaled canvas.
			if (scale != 1) {
				canvas.restore();
			}
		}
		return sucess;
	}

	/**
	 * The switch covers WORLD, TENCENT and SATELLITE, and any other source gives −1.
	 */
	public int getSourceId(MapTile.MapSource source) {
		switch (source) {
		case WORLD:
			return TileSourceConfig.getWorldSourceId();
		case TENCENT:
			return TileSourceConfig.getTencentSourceId();
		case SATELLITE:
			return TileSourceConfig.getSatelliteSourceId();
		default:
			return -1;
		}
	}

	/**
	 * 返回给定原点处瓦片的屏幕坐标<br>
	 * 若该瓦片在屏幕上不可见则返回null
	 *
	 * @param tx          图源级别的X轴 tile
	 * @param ty          图源级别的Y轴 tile
	 * @param originTx    图源级别的当前地图原点X轴 tile
	 * @param originTy    图源级别的当前地图原点Y轴 tile
	 * @param oppositeLoc 当前地图原点所在location
	 * @param width       屏幕宽度
	 * @param height      屏幕高度
	 * @param tileSize    瓦片大小
	 * @param currentZ    当前图层的级别
	 * @return
	 */
	PointF calcTileScreenPoint(int tx, int ty, int originTx, int originTy, PointF oppositeLoc, int width, int height,
			int tileSize, int currentZ) {
		PointF pf = new PointF();
		// Indices outside 0..2^z−1 are off the map. At z=2, for example, only 0 to 3 is valid.
		if (tx < 0 || ty < 0 || tx >= Math.pow(2d, currentZ) || ty >= Math.pow(2d, currentZ)) {
			return null;
		}
		// Offsets in whole tiles from the origin tile's screen point. With the origin at (100,
		// 50), a size of 256 and tx = originTx+1, x is 356. When yDirection is 1, rows run the
		// other way.
		pf.x = oppositeLoc.x + (tx - originTx) * tileSize;
		if (this.yDirection == 0) {
			pf.y = oppositeLoc.y + (ty - originTy) * tileSize;
		} else if (this.yDirection == 1) {
			pf.y = oppositeLoc.y - (ty - originTy) * tileSize;
		}
		// 判断瓦片是否在中心范围内
		if (pf.x + tileSize <= 0 || pf.x >= width || pf.y + tileSize <= 0 || pf.y >= height) {
			return null;
		} else {
			return pf;
		}
	}

	/**
	 * 将一个泪滴加入到图层中。以后图层加载的新瓦片都会绑定此泪滴
	 *
	 * @param options 泪滴参数
	 * @return 加载的泪滴
	 */
	public TileOverlay addOverlay(TileOverlayOptions options) {
		TileOverlay o = new TileOverlay(mapEngine, options);
		tileOverlays.add(o);
		// Binds the overlay to tiles that already exist, so they show it without being rebuilt.
		bindOverlay(currentTiles, o);
		bindOverlay(overlayTiles, o);
		bindOverlay(previousTiles, o);
		mapEngine.refreshTiles(false, false);
		return o;
	}

	/**
	 * 计算z级别下pc为中心点的当前屏幕大小width，height下，在瓦片tileSize下的瓦片表<br>
	 * 瓦片表以pc为中心依序排列。
	 *
	 * @param pc       中心点
	 * @param z        zoom级别
	 * @param width    屏幕宽度
	 * @param height   屏幕高度
	 * @param tileSize 瓦片大小
	 * @return <br>
	 */
	public ArrayList<MapTile> computeVisibleTiles(MercatorPoint pc, int z, int width, int height, int tileSize) {
		// Large tiles use the meters-per-pixel of one level deeper, because refreshTiles has
		// already lowered z by one for them.
		double mpp = MercatorUtil.getMetersPerPixel(z + (mapEngine.getTileConfig().isLargeTile() ? 1 : 0));
		MapTile.MapSource source = mapEngine.getTileConfig().getSource();
		// 求一个z级别下的拥有相同经纬度的tilex和tiley的点
		int cx = (int) ((pc.getX() + 20037508.34) / (mpp * tileSize));
		double ox = cx * tileSize * mpp - 20037508.34;
		int cy;
		double oy;
		if (this.yDirection == 0) {
			cy = (int) ((20037508.34 - pc.getY()) / (mpp * tileSize));
			oy = 20037508.34 - cy * tileSize * mpp;

		} else if (this.yDirection == 1) {
			cy = (int) ((pc.getY() - 20037508.34) / (mpp * tileSize));
			oy = (cy + 1) * tileSize * mpp;
		} else {
			cy = 0;
			oy = 0;
		}
		MercatorPoint originOfIndexMap = new MercatorPoint(ox, oy);
		PointF originScreenPoint = ScreenProjection.toScreenPoint(originOfIndexMap, pc, mapView.getScreenCenter(), mpp);
		MapTile originTile = new MapTile(mapEngine, cx, cy, z, this.getSourceId(source), source, tileOverlays);
		originTile.setScreenPoint(originScreenPoint);
		ArrayList<MapTile> mapTileList = new ArrayList<MapTile>();
		mapTileList.add(originTile);

		// 向左右上下的方向试探性的一圈圈的添加瓦片编号
		int n = 1;
		// Adds rings of tiles at distance n around the center tile. The top and bottom rows
		// include the corners, and the side columns skip them. The loop stops at the first ring
		// with no visible tile, so the list is ordered from the center outward.
		while (true) {
			boolean next = false;

			// y-n是一直不变的，而x在变化,所以x为方向，而y取相反的结果
			for (int x = cx - n; x <= cx + n; x++) {

				int ty = cy + n;
				PointF p = calcTileScreenPoint(x, ty, cx, cy, originScreenPoint, width, height, tileSize, z);
				if (p != null) {
					next = true;
					MapTile mt = new MapTile(mapEngine, x, ty, z, this.getSourceId(source), source, tileOverlays);
					mt.setScreenPoint(p);
					mapTileList.add(mt);
				}

				ty = cy - n;
				p = calcTileScreenPoint(x, ty, cx, cy, originScreenPoint, width, height, tileSize, z);
				if (p != null) {
					next = true;
					MapTile mt = new MapTile(mapEngine, x, ty, z, this.getSourceId(source), source, tileOverlays);
					mt.setScreenPoint(p);
					mapTileList.add(mt);
				}
			}

			// The range excludes cy±n, because those rows were already added with their corners
			// above.
			for (int y = cy + n - 1; y > cy - n; y--) {
				int tx;
				PointF p;
				tx = cx + n;
				p = calcTileScreenPoint(tx, y, cx, cy, originScreenPoint, width, height, tileSize, z);
				if (p != null) {
					next = true;
					MapTile mt = new MapTile(mapEngine, tx, y, z, this.getSourceId(source), source, tileOverlays);
					mt.setScreenPoint(p);
					mapTileList.add(mt);
				}

				tx = cx - n;
				p = calcTileScreenPoint(tx, y, cx, cy, originScreenPoint, width, height, tileSize, z);
				if (p != null) {
					next = true;
					MapTile mt = new MapTile(mapEngine, tx, y, z, this.getSourceId(source), source, tileOverlays);
					mt.setScreenPoint(p);
					mapTileList.add(mt);
				}

			}

			if (!next) {
				break;
			} else {
				n++;
			}
		}

		return mapTileList;
	}

	/**
	 * 清除当前图层的所有瓦片
	 */
	public void clearTiles() {
		releaseTiles(overlayTiles);
		releaseTiles(currentTiles);
		releaseTiles(previousTiles);
		// The loader is also cleared, so a pending load does not bring back tiles this method has
		// released.
		tileLoader.clear();
	}

	/**
	 * 刷新图层上的瓦片
	 *
	 * @param forceUpdate 是否在级别相同时也强制更新
	 * @param ignoreSource 是否忽略图片源的判断和切换
	 */
	public void refreshTiles(boolean ignoreSource, boolean forceUpdate) {
		// Map type 2 selects satellite. The world source is used only if it is enabled, the level
		// is above 7 and the center is outside the "china" region. Otherwise TENCENT is used. On a
		// switch, the old tiles are released so mergeTiles cannot pass their images to tiles from
		// the new source.
		if (!ignoreSource) {
			MapTile.MapSource targetSource = MapTile.MapSource.TENCENT;
			if (mapEngine.getMapType() == 2) {
				targetSource = MapTile.MapSource.SATELLITE;
			} else if (TileSourceConfig.isWorldSourceEnabled() && mapView.getCurrentZoom().getLevel() > 7 && !isChinaRegion()) {
				targetSource = MapTile.MapSource.WORLD;
			}
			if (mapEngine.getTileConfig().getSource() != targetSource) {
				mapEngine.getTileConfig().setSource(targetSource);
				releaseTiles(currentTiles);
				releaseTiles(previousTiles);
			}
		}
		mapEngine.getTileConfig().setTileSize(mapEngine.getTileConfig().isLargeTile() ? 512 : 256);
		ArrayList<MapTile> tiles = null, temp1 = null, temp2 = null;
		// A 512-pixel tile covers the area of four 256-pixel tiles one level deeper, so large
		// tiles are requested one level lower.
		int z = mapView.getCurrentZoom().getLevel() - (mapEngine.getTileConfig().isLargeTile() ? 1 : 0);
		ArrayList<MapTile> loadedTiles = currentTiles != null && currentTiles.size() > 0 ? currentTiles : null;
		int currentZ = loadedTiles != null ? loadedTiles.get(0).getZoom() : -1;
		int deltaZ = currentZ - z;
		// If tiles exist, currentZ is the level of the loaded tiles; if none exist, it is −1. On a
		// one-level change, for example from 9 to 10, the old current tiles become previousTiles
		// and are drawn scaled while level 10 loads. Returning to the level held in previousTiles
		// reuses those tiles as currentTiles.
		if (deltaZ != 0 || forceUpdate) {
			int prevZ = previousTiles != null && previousTiles.size() > 0 ? previousTiles.get(0).getZoom() : -1;
			if (z == prevZ && prevZ != -1) {
				currentTiles = previousTiles;
			}
			if (Math.abs(deltaZ) == 1) {
				previousTiles = loadedTiles;
			}
		}
		// 合并变更前后缩放级别切换的瓦片
		tiles = new ArrayList<MapTile>();
		temp1 = previousTiles;
		if (temp1 != null && temp1.size() > 0) {
			// The fallback list is rebuilt at its own level for the new view. It gets images only
			// from the tiles it replaces, and nothing is queued for loading, because result is
			// null.
			temp2 = createTiles(previousTiles.get(0).getZoom());
			mergeTiles(temp2, previousTiles, null);
			previousTiles = temp2;
		}
		// 合并变更前后相同缩放级别瓦片
		temp1 = createTiles(z);
		// Only tiles in view that do not yet have images are collected into tiles and sent to the
		// loader.
		mergeTiles(temp1, currentTiles, tiles);
		currentTiles = temp1;
		tileLoader.load(tiles);
		// 请求立刻刷新界面
		mapEngine.getMapView().invalidate();
	}

	/**
	 * 绘制此图层上所有的图块和泪滴
	 *
	 * @param canvas
	 * @return
	 */
	public boolean draw(Canvas canvas) {
		drawTiles(canvas, overlayTiles);
		drawTiles(canvas, previousTiles);

		if (drawFilter == null) {
			// Clears FILTER_BITMAP_FLAG for the current tiles. The filter is reset afterwards so
			// it does not affect later drawing on the canvas.
			drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		}
		canvas.setDrawFilter(drawFilter);
		boolean ret = drawTiles(canvas, currentTiles);
		canvas.setDrawFilter(null);
		// Once every current tile has drawn, the scaled fallback tiles are no longer needed.
		// Otherwise they stay and are drawn again next frame.
		if (ret) {
			if (previousTiles != null) {
				previousTiles.clear();
			}
			return true;
		}
		return false;

	}

	/**
	 * 解除绑定的泪滴
	 *
	 * @param overlay 泪滴
	 * @return true若删除成功
	 */
	public boolean removeOverlay(TileOverlay overlay) {
		boolean ok = tileOverlays.remove(overlay);
		if (ok) {
			unbindOverlay(currentTiles, overlay);
			unbindOverlay(overlayTiles, overlay);
			unbindOverlay(previousTiles, overlay);
		}
		// Refreshes even when the overlay was not found.
		mapEngine.refreshTiles(false, false);
		return ok;
	}

	public boolean isChinaRegion() {
		return RegionUtil.contains(mapEngine.getMapController().getCenter(), RegionUtil.getInstance().getRegion("china"));
	}

	/**
	 * 去除绑定的泪滴
	 *
	 * @param tiles   瓦片列表
	 * @param overlay 泪滴
	 */
	private void unbindOverlay(List<MapTile> tiles, TileOverlay overlay) {
		if (tiles == null) {
			return;
		}
		for (MapTile t : tiles) {
			t.removeOverlay(overlay);
		}
	}
}
