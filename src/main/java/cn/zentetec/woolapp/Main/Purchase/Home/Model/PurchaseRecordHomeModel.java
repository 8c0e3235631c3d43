/*
 * Parses the "list" array of a goods response into serializable items. Each item holds goods
 * details and a countdown. At construction the countdown is turned into an absolute end time in
 * milliseconds, and items with no time left are marked paused.
 */
package cn.zentetec.woolapp.Main.Purchase.Home.Model;

import cn.zentetec.woolapp.device.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseRecordHomeModel {

	/**
	 * Serializable so an item can travel as an Intent extra.
	 */
	public static class PurchaseRecordHomeItem implements Serializable {
		int goodsId;
		String name;
		String icon;
		long amount;
		long ymCost;
		long remainSecond;	// 剩余的秒数
		int status;
		long beginTime;		// 开始时间
		/**
		 * 是否暂停
		 */
		boolean pause;
		/**
		 * 倒计时结束时间
		 */
		long remainSecondTimestamp;

		public PurchaseRecordHomeItem(JSONObject object) {
			if (object == null) {
				return;
			}
			try {
				goodsId = object.optInt("goods_id");
				name = object.optString("title");
				icon = object.optString("icon");
				amount = object.optLong("amount");
				ymCost = object.optLong("ymcost");
				remainSecond = object.optLong("remainsecond");
				status = object.optInt("status");
				// The server gives seconds; this stores milliseconds.
				beginTime = object.optLong("begintime") * 1000;
				// Zero or negative remaining time starts the item in the paused state.
				pause = remainSecond <= 0;
				// 结束的时间戳
				long timestamp = System.currentTimeMillis();
				// Example: remainsecond 90 gives an end time 90000 ms after construction.
				timestamp += remainSecond * 1000;
				remainSecondTimestamp = timestamp;
			} catch (Exception e) {
				LogUtil.logError(e.getMessage());
			}
		}

		public long getAmount() {
			return amount;
		}

		/**
		 * Changes only remainSecond; the end timestamp and pause keep their values.
		 */
		public void setRemainSecond(long remainSecond) {
			this.remainSecond = remainSecond;
		}

		public long getBeginTime() {
			return beginTime;
		}

		public int getGoodsId() {
			return goodsId;
		}

		public String getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}

		public long getRemainSecondTimestamp() {
			return remainSecondTimestamp;
		}

		public int getStatus() {
			return status;
		}

		public long getYmCost() {
			return ymCost;
		}

		public boolean isPause() {
			return pause;
		}

		public void setPause(boolean pause) {
			this.pause = pause;
		}
	}

	/**
	 * Left as an empty list unless the response holds at least one entry.
	 */
	private List<PurchaseRecordHomeItem> items = new ArrayList<>();

	public PurchaseRecordHomeModel(JSONObject object) {
		if (object == null) {
			return;
		}
		try {
			JSONArray array = object.optJSONArray("list");
			// When "list" is absent, calling length throws, the catch logs it, and items stays
			// empty.
			if (array.length() > 0) {
				List<PurchaseRecordHomeItem> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i ++) {
					JSONObject object1 = array.optJSONObject(i);
					PurchaseRecordHomeItem item = new PurchaseRecordHomeItem(object1);
					list.add(item);
				}
				this.items = list;
			}
		} catch (Exception e) {
			LogUtil.logError(e.getMessage());
		}
	}

	public List<PurchaseRecordHomeItem> getItems() {
		return items;
	}
}
