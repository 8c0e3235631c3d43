/*
 * Holds the app-wide category tree in a lazily created singleton. fetchCategories requests the
 * category list and, on success, hands its list array to parseCategories. parseCategories splits
 * top-level items into weight-sorted primary and secondary lists and indexes each item and its
 * first-level children by id for findById. loaded becomes true only after a successful fetch, and
 * reset clears it along with both lists. The network callback writes these fields and the getters
 * read them without locking.
 */
package cn.zentetec.woolapp.category;

import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static CategoryManager cmgr = null;
    private boolean loaded = false;

    private ArrayList<CategoryItem> secondary = null;
    private ArrayList<CategoryItem> primary = null;

    /**
     * Keys are the decimal string of cateId; for example, id 12 is stored under "12".
     */
    private HashMap<String, CategoryItem> itemsMap = null;

    //单例，不允许外部创建实例
    private CategoryManager() {
    }

    private void sortByWeight(ArrayList<CategoryItem> lst) {
        if (lst != null && lst.size() > 0) {
            Collections.sort(lst, new CategoryItem.WeightComparator());
        }
    }

    public static CategoryManager getInstance() {
        if (cmgr == null) {
            synchronized (CategoryManager.class) {
                if (cmgr == null) {
                    cmgr = new CategoryManager();
                }
            }
        }
        return cmgr;
    }

    public CategoryItem findById(int cateId) {
        try {
            // Before any successful parse itemsMap is null; the resulting exception is caught and
            // null is returned, just as for an unknown id.
            return itemsMap.get("" + cateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //重置加载状态和分类列表
    public void reset() {
        // itemsMap is not cleared, so findById keeps answering from the last parse until the next
        // one.
        loaded = false;
        secondary = null;
        primary = null;
    }

    //获取分类信息
    public void fetchCategories(String need_init, final LoadCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("need_init", need_init);
            String url = ApiRequest.getCategoryInfo(params);
            ApiClient.getInstance().request(url, new ApiResponseHandler.JsonCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    JSONArray arr = data.optJSONArray("list");
                    // Parsing finishes before loaded is set and before the callback runs, so a
                    // callback that receives true can read the new lists.
                    parseCategories(arr);

                    loaded = true;
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onFailure(JSONObject errData, int status, String errMessage, Exception e) {
                    // Failure leaves loaded and the previous lists untouched.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseCategories(JSONArray arr) {
        // An empty or missing array clears both lists and the id map but leaves loaded unchanged.
        if (arr == null || arr.length() == 0) {
            secondary = null;
            primary = null;
            itemsMap = null;
            return;
        }
        try {
            ArrayList<CategoryItem> secondaryTmp = new ArrayList<>();
            ArrayList<CategoryItem> firstTmp = new ArrayList<>();
            HashMap<String, CategoryItem> mapTmp = new HashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                CategoryItem item = new CategoryItem();
                item.fromJson(obj);
                if (item.getType() == CategoryItem.TYPE_PRIMARY) {
                    firstTmp.add(item);
                } else if (item.getType() == CategoryItem.TYPE_SECONDARY) {
                    secondaryTmp.add(item);
                }
                // Every item is indexed whatever its type, so items that are neither primary nor
                // secondary can still be found by id. With duplicate ids the later item overwrites
                // the earlier one. Only one level of children is indexed.
                mapTmp.put("" + item.getCateId(), item);
                ArrayList<CategoryItem> l = item.getSubList();
                if (l != null && l.size() > 0) {
                    for (int j = 0; j < l.size(); ++j) {
                        CategoryItem subItem = l.get(j);
                        mapTmp.put("" + subItem.getCateId(), subItem);
                    }
                }
            }
            // Results are published only after the whole array has parsed, so an exception keeps
            // the previous lists and map in place.
            sortByWeight(firstTmp);
            primary = firstTmp;
            sortByWeight(secondaryTmp);
            secondary = secondaryTmp;
            itemsMap = mapTmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface LoadCallback {
        void onResult(boolean success);
    }

    public ArrayList<CategoryItem> getPrimaryList() {
        return primary;
    }

    public ArrayList<CategoryItem> getSecondaryList() {
        return secondary;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
