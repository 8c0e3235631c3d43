/*
 * Models one category node read from a JSON object, with its id, title, icon id, type, weight,
 * parent id and an optional list of child categories. fromJson fills the fields and builds the
 * children recursively. It stamps each child with this item's id as its parent and this item's
 * title as its link, then sorts the children by weight. toJson writes the fields back and leaves
 * out zero and empty values. CategoryManager uses TYPE_PRIMARY and TYPE_SECONDARY to split
 * top-level items into its two lists.
 */
package cn.zentetec.woolapp.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryItem {
    private int cateId;
    private String title;
    private int iconId;
    private int weight;
    private int type;
    private int superCateId;
    /**
     * Null when the JSON had no sub_list array; otherwise it holds the children in ascending
     * weight order.
     */
    private ArrayList<CategoryItem> subList;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    /**
     * fromJson never reads this from an item's own JSON and toJson never writes it; fromJson sets
     * it on each child to the parent's title.
     */
    private String link;

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSuperCateId(int superCateId) {
        this.superCateId = superCateId;
    }

    public int getCateId() {
        return cateId;
    }

    public String getLink() {
        return link;
    }

    public int getIconId() {
        return iconId;
    }

    public int getSuperCateId() {
        return superCateId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ArrayList<CategoryItem> getSubList() {
        return subList;
    }

    public int getWeight() {
        return weight;
    }

    public void setSubList(ArrayList<CategoryItem> subList) {
        this.subList = subList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Missing keys default to 0 or null. Parsing writes fields in place, so an exception partway
     * leaves earlier fields updated. subList keeps its previous value in that case, because the
     * new list is only assigned after the loop finishes.
     */
    public void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        try {
            cateId = obj.optInt("cate_id", 0);
            title = obj.optString("title", null);
            iconId = obj.optInt("icon_id", 0);
            type = obj.optInt("type", 0);
            weight = obj.optInt("weight", 0);
            superCateId = obj.optInt("super_cate_id",0);
            JSONArray subs = obj.optJSONArray("sub_list");
            if (subs != null) {
                ArrayList<CategoryItem> sub_list = new ArrayList<>();
                for (int i = 0; i < subs.length(); ++i) {
                    JSONObject o = subs.getJSONObject(i);
                    CategoryItem item = new CategoryItem();
                    item.fromJson(o);
                    // Overrides any super_cate_id in the child's own JSON, so a child's parent id
                    // always matches the enclosing cate_id; for example, cate_id 7 gives each
                    // child superCateId 7.
                    item.setSuperCateId(cateId);
                    // The child's link becomes the parent's title, which is null if the parent
                    // JSON had none.
                    item.setLink(title);
                    sub_list.add(item);
                }
                sortSubList(sub_list);
                subList = sub_list;
            }
        } catch (Exception e) {
        }
    }

    public void sortSubList(ArrayList<CategoryItem> subLst) {
        if (subLst != null && subLst.size() > 0) {
            Collections.sort(subLst, new WeightComparator());
        }
    }

    /**
     * Zero ids, types and weights, and null or empty titles, are left out, which round-trips with
     * fromJson's defaults of 0 and null. link is never written. Returns null only if building the
     * object throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            if (cateId != 0) {
                obj.put("cate_id", cateId);
            }
            if (title != null && !title.isEmpty()) {
                obj.put("title", title);
            }
            if (iconId != 0) {
                obj.put("icon_id", iconId);
            }
            if (type != 0) {
                obj.put("type", type);
            }
            if (weight != 0) {
                obj.put("weight", weight);
            }
            if (subList != null && subList.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < subList.size(); ++i) {
                    CategoryItem item = subList.get(i);
                    JSONObject o = item.toJson();
                    // A child whose own serialization failed is skipped rather than written as
                    // null.
                    if (o != null) {
                        arr.put(o);
                    }
                }
                obj.put("sub_list", arr);
            }
            if (superCateId != 0){
                obj.put("super_cate_id",superCateId);
            }

            return obj;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ascending by weight, so weights 3 and 5 put 3 first. Weights of 0 or below count as 0, so
     * they compare as equal to each other and come before positive weights.
     */
    public static class WeightComparator implements Comparator<CategoryItem> {
        @Override
        public int compare(CategoryItem item1, CategoryItem item2) {
            return Integer.compare(Math.max(item1.weight, 0), Math.max(item2.weight, 0));
        }
    }
}
