/*
 * Turns a JSON response with a "list" array into roll items for CMRollView. Each item gets a
 * display title that congratulates a masked contact name on redeeming a goods title.
 */
package cn.zentetec.woolapp.Main.Purchase.Home.Model;

import cn.zentetec.woolapp.Main.Common.CustomView.CMRollView;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRollModel {

	/**
	 * Stays empty when "list" is missing or empty, or when parsing throws.
	 */
	List<CMRollView.RollItem> rollItems = new ArrayList<>();

	public List<CMRollView.RollItem> getRollItems() {
		return rollItems;
	}

	public ExchangeRollModel(JSONObject object) {
		try {
			JSONArray array = object.optJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i ++) {
					JSONObject object1 = array.optJSONObject(i);
					ExchangeRollItem item = new ExchangeRollItem(object1);
					rollItems.add(item);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e.getMessage());
		}
	}

	public static class ExchangeRollItem extends CMRollView.RollItem {

		String contactName;
		String goodsTitle;

		public ExchangeRollItem(JSONObject object) {
			if (object == null) {
				return;
			}
			try {
				goodsTitle = object.optString("title");
				contactName = object.optString("contact_name");
			} catch (Exception e) {
				LogUtil.logError(e.getMessage());
			}
			try {
				// If contact_name is null, maskName throws here, and the catch leaves the title
				// and items unset.
				String name = maskName(getContactName());
				String str = "恭喜 " + name + " 成功兑换 " + getGoodsTitle();
				List<String> items = new ArrayList<>();
				// The masked name comes first and the goods title second.
				items.add(name);
				items.add(getGoodsTitle());
				setTitle(str);
				setItems(items);
			} catch (Exception e) {
				LogUtil.logError(e.getMessage());
			}
		}

		// 保留首尾字符，中间用星号遮挡
		private String maskName(String name) {
			String formatStr = TextUtil.repeat("*", 3);
			// With "ab" the result is "a***". With "a" or "" the name is returned unchanged. With
			// "abcd" the result is "a***d".
			if (name.length() == 2) {
				formatStr = name.substring(0, 1) + formatStr;
			} else if (name.length() <= 2) {
				formatStr = name;
			} else {
				formatStr = name.substring(0, 1) + formatStr + name.substring(name.length() - 1, name.length());
			}
			return formatStr;
		}

		public String getContactName() {
			return contactName;
		}

		public String getGoodsTitle() {
			return goodsTitle;
		}
	}
}
