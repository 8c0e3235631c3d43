/*
 * Feeds an ExpandableListView with categories: each group header shows one top-level category, and
 * its sub-categories are packed four to a child row. setData stores the group list and builds
 * childrenByGroup, keyed by group index as a string. getChildrenCount, getChild and
 * notifyChildClick all cut that list into blocks of four, so child row r covers sub-items 4r to
 * 4r+3. Click handlers bound in getGroupView and getChildView go through notifyHeaderIconClick,
 * notifyMoreClick and notifyChildClick to the optional CategoryActionListener. The display flags
 * (fromSource, iconClickable, selectionMode, selectedId) are read only while binding, so changing
 * them shows only after the list rebinds.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**

该类用于展示分类项目

*/
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    // 变量部分
    Activity activity;
    /**
     * Top-level categories in display order; a group position is an index into this list.
     */
    ArrayList<CategoryItem> groups;
    /**
     * Passed back in every listener call, and picks between the pay and income background shapes.
     */
    CategoryTypeEnum.CategoryType type;

    /**
     * Stays null until setListener is called; every notify method checks for null before calling
     * it.
     */
    CategoryActionListener listener;

    /**
     * Callbacks that receive the adapter's current type together with the category that was
     * tapped.
     */
    public interface CategoryActionListener {

        // 点击一级分类的图标
        void onHeaderClick(CategoryTypeEnum.CategoryType type, CategoryItem item);
        // 点击一级分类的更多按钮
        void onMoreClick(CategoryTypeEnum.CategoryType type, CategoryItem item);
        // 点击二级分类
        void onChildClick(CategoryTypeEnum.CategoryType type, CategoryItem item);

    }

    // 一级分类图标是否可点击
    boolean iconClickable;

    // 是否为选中模式
    boolean selectionMode;
    // 当前选中项的分类ID
    int selectedId;

    // 用于来源区分
    CategoryTypeEnum.CategoryFromSource fromSource;

    // 存放分类项，其中key为父类项的groupPosition的String类型
    HashMap<String, ArrayList<CategoryItem>> childrenByGroup;

    /**
     * Starts with header icons not clickable, no listener and selection mode off; fromSource,
     * groups and childrenByGroup stay null until they are set.
     */
    public CategoryExpandableAdapter(Activity activity) {

        this.activity = activity;

        this.iconClickable = false;

        this.listener = null;

        this.selectionMode = false;
        // Compared against getCateId when selectionMode is on; it changes only through
        // setSelectedId or a child click in selection mode.
        this.selectedId = -100;

    }

    /**
     * Accepts null, which turns off all callbacks.
     */
    public void setListener(CategoryActionListener listener){
        this.listener = listener;
    }

    public int getSelectedId(){
        return this.selectedId;
    }

    /**
     * Like the other setters here, this only stores the value and does not call
     * notifyDataSetChanged, so rows already on screen keep their look until the list rebinds them.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
    }

    public void setSelectedId(int selectedId){
        this.selectedId = selectedId;
    }

    /**
     * Read in getGroupView to decide whether the header icon area gets a click listener.
     */
    public void setIconClickable(boolean isClickable){
        this.iconClickable = isClickable;
    }

    /**
     * Category_FROM_EDIT shows the icon marks on headers and child slots; Category_FROM_DEFAULT
     * shows the header more button.
     */
    public void setFromSource(CategoryTypeEnum.CategoryFromSource from){
        this.fromSource = from;
    }

    /**
     * 设置展示数据
     * */
    public void setData(ArrayList<CategoryItem> items, CategoryTypeEnum.CategoryType type){

        // If items is null, groups.size() throws and the exception is caught here; groups is then
        // null, so getGroupCount falls back to 0.
        try {

            this.groups = items;
            this.type = type;

            // Rebuilt on every call so that no sub-lists from earlier data remain.
            this.childrenByGroup = new HashMap<String, ArrayList<CategoryItem>>();
            for (int i = 0; i < groups.size(); i++){
                ArrayList<CategoryItem> tmpItems = groups.get(i).getSubList();
                // The key format ""+i must match the ""+groupPosition lookups in getChild,
                // getChildrenCount and notifyChildClick.
                childrenByGroup.put(""+i,tmpItems);
            }

            notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        try {

            final ArrayList<CategoryItem> items = this.childrenByGroup.get(""+groupPosition);

            // Each child row holds up to four sub-items. For example, with 10 sub-items and
            // childPosition 2, startP is 8 and endP is 11, which is clamped to 9, so items 8 and 9
            // are returned.
            int startP = childPosition * 4;
            int endP = startP + 3;

            if (endP > items.size() - 1){
                endP = items.size() - 1;
            }

            ArrayList<CategoryItem> result = new ArrayList<>();
            for (int i = startP; i <= endP; i++){
                result.add(items.get(i));
            }
            // The result is a new list of at most four items; any exception, such as a group with
            // no entry, gives null instead.
            return result;

        }catch (Exception e){
            return null;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the row index alone, so it repeats across groups; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {

            View returnItem;

            // Inflate only when there is no recycled view to reuse.
            if (convertView == null){

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_category_row, parent, false);

            }
            returnItem = convertView;

            // A new holder is made on every bind, and the click listeners are attached again with
            // the current positions, so a recycled row reports its new group and row.
            final ChildRowHolder holder = new ChildRowHolder();

            // item1 放置各种图标和数据
            // 其中当模式满足为 CategoryFromSource.Category_FROM_EDIT 时，会加一个mark
            holder.item1Layout = returnItem.findViewById(R.id.lh_item1);
            holder.item1Icon = returnItem.findViewById(R.id.lh_item1_icon);
            holder.item1Text = returnItem.findViewById(R.id.lh_item1_text);
            // The slot index (0 to 3) is passed as itemPosition; notifyChildClick turns it into
            // childPosition * 4 + slot.
            holder.item1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyChildClick(groupPosition,childPosition,0);
                }
            });

            holder.item1Mark = returnItem.findViewById(R.id.lh_item1_icon_mark);
            // The mark follows fromSource on every bind; otherwise a recycled row would keep a
            // mark set for another source.
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_EDIT){
                holder.item1Mark.setVisibility(View.VISIBLE);
            }else {
                holder.item1Mark.setVisibility(View.INVISIBLE);
            }

            // item2
            holder.item2Layout = returnItem.findViewById(R.id.lh_item2);
            holder.item2Icon = returnItem.findViewById(R.id.lh_item2_icon);
            holder.item2Text = returnItem.findViewById(R.id.lh_item2_text);
            holder.item2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyChildClick(groupPosition,childPosition,1);
                }
            });

            holder.item2Mark = returnItem.findViewById(R.id.lh_item2_icon_mark);
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_EDIT){
                holder.item2Mark.setVisibility(View.VISIBLE);
            }else {
                holder.item2Mark.setVisibility(View.INVISIBLE);
            }

            // item3
            holder.item3Layout = returnItem.findViewById(R.id.lh_item3);
            holder.item3Icon = returnItem.findViewById(R.id.lh_item3_icon);
            holder.item3Text = returnItem.findViewById(R.id.lh_item3_text);
            holder.item3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyChildClick(groupPosition,childPosition,2);
                }
            });

            holder.item3Mark = returnItem.findViewById(R.id.lh_item3_icon_mark);
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_EDIT){
                holder.item3Mark.setVisibility(View.VISIBLE);
            }else {
                holder.item3Mark.setVisibility(View.INVISIBLE);
            }

            // item4
            holder.item4Layout = returnItem.findViewById(R.id.lh_item4);
            holder.item4Icon = returnItem.findViewById(R.id.lh_item4_icon);
            holder.item4Text = returnItem.findViewById(R.id.lh_item4_text);
            holder.item4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyChildClick(groupPosition,childPosition,3);
                }
            });

            holder.item4Mark = returnItem.findViewById(R.id.lh_item4_icon_mark);
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_EDIT){
                holder.item4Mark.setVisibility(View.VISIBLE);
            }else {
                holder.item4Mark.setVisibility(View.INVISIBLE);
            }

            returnItem.setTag(holder);

            // Fills each of the four slots from this row's block; getChild has already clamped the
            // block to the sub-items that exist.
            ArrayList<CategoryItem> items = (ArrayList<CategoryItem>) getChild(groupPosition, childPosition);
            for (int i = 0; i < 4; i++){

                // A slot past the end of the block is made INVISIBLE rather than GONE, so it keeps
                // its space in the row and the filled slots stay in place.
                if (i <= items.size() - 1){

                    CategoryItem item = items.get(i);

                    // The icon is found by name, "acc_category_icon_" plus the icon id, among the
                    // mipmap resources; getIdentifier returns 0 when no such resource exists.
                    String drawName = "acc_category_icon_" + item.getIconId();
                    int id = activity.getResources().getIdentifier(drawName, "mipmap", activity.getPackageName());

                    switch (i){
                        case 0:
                            holder.item1Layout.setVisibility(View.VISIBLE);
                            holder.item1Icon.setImageResource(id);
                            holder.item1Text.setText(item.getTitle());

                            // Set both backgrounds on each bind so that a recycled slot drops the
                            // selection look of the item it showed before.
                            applyIconBackground(item, holder.item1Icon);
                            applyItemBackground(item, holder.item1Layout);
                            break;
                        case 1:
                            holder.item2Layout.setVisibility(View.VISIBLE);
                            holder.item2Icon.setImageResource(id);
                            holder.item2Text.setText(item.getTitle());

                            applyIconBackground(item, holder.item2Icon);
                            applyItemBackground(item, holder.item2Layout);
                            break;
                        case 2:
                            holder.item3Layout.setVisibility(View.VISIBLE);
                            holder.item3Icon.setImageResource(id);
                            holder.item3Text.setText(item.getTitle());

                            applyIconBackground(item, holder.item3Icon);
                            applyItemBackground(item, holder.item3Layout);
                            break;
                        case 3:
                            holder.item4Layout.setVisibility(View.VISIBLE);
                            holder.item4Icon.setImageResource(id);
                            holder.item4Text.setText(item.getTitle());

                            applyIconBackground(item, holder.item4Icon);
                            applyItemBackground(item, holder.item4Layout);
                            break;
                    }

                }else {

                    // Hide the empty slot explicitly; a recycled row may have shown an item here
                    // before.
                    switch (i){
                        case 0:
                            holder.item1Layout.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            holder.item2Layout.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.item3Layout.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            holder.item4Layout.setVisibility(View.INVISIBLE);
                            break;
                    }

                }

            }

        }catch (Exception e){
            // Any failure while binding is only logged, and the possibly half-bound convertView is
            // still returned.
            e.printStackTrace();
        }

        return convertView;

    }

    /**
     * Turns a (group, row, slot) click back into a sub-list index. For example, row 2, slot 1
     * gives 2 * 4 + 1 = 9. An index outside the sub-list is ignored.
     */
    public void notifyChildClick(int groupPosition, int childPosition, int itemPosition){

        try {

            final ArrayList<CategoryItem> items = this.childrenByGroup.get(""+groupPosition);
            if (items == null) return;

            int index = childPosition * 4 + itemPosition;

            if (items.size() > index){

                CategoryItem item = items.get(index);

                // In selection mode the tapped id becomes the selection, and the whole list is
                // refreshed so that the old and new selected items redraw. The listener is still
                // called afterwards.
                if (selectionMode){
                    selectedId = item.getCateId();
                    notifyDataSetChanged();
                }

                if (listener != null){
                    listener.onChildClick(type,item);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Picks the icon background from three things: whether the item is top-level or a child,
     * whether it is the current selection, and the pay/income type.
     */
    public void applyIconBackground(CategoryItem item, ImageView icon){

        int drawID;

        // Items with superCateId 0 get the square shapes; the item with category id 100000 is
        // handled separately below, even when its superCateId is 0.
        if (item.getSuperCateId() == 0 && item.getCateId() != 100000){

            // 一级分类
            if (selectionMode && selectedId == item.getCateId() && this.type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                drawID = R.drawable.shape_category_square3;
            }else if (selectionMode && selectedId == item.getCateId() && this.type == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME){
                drawID = R.drawable.shape_category_square4;
            }else if (this.type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                drawID = R.drawable.shape_category_square1;
            }else if (this.type == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME){
                drawID = R.drawable.shape_category_square2;
            }else {
                // For a type that is neither pay nor income, the method returns without touching
                // the background.
                return;
            }

        }else {

            if (item.getCateId() == 100000){
                // 分类ID为100000时使用透明背景和固定图标
                if (item.getCateId() == 100000){
                    // This item gets a transparent background and a fixed icon, which replaces the
                    // icon getChildView set by name.
                    icon.setBackgroundColor(activity.getResources().getColor(R.color.colortransparence));
                    icon.setImageResource(R.mipmap.acc_category_icon_100000);
                }
                return;
            }else {
                // 子分类
                if (selectionMode && selectedId == item.getCateId() && this.type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                    drawID = R.drawable.shape_category_circle3;
                }else if (selectionMode && selectedId == item.getCateId() && this.type == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME){
                    drawID = R.drawable.shape_category_circle4;
                }else if (this.type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                    drawID = R.drawable.shape_category_circle1;
                }else if (this.type == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME){
                    drawID = R.drawable.shape_category_circle2;
                }else {
                    return;
                }
            }

        }

        // Reached only when one of the branches above picked drawID; every branch that did not
        // pick one has already returned.
        icon.setBackgroundResource(drawID);

    }

    /**
     * Highlights the whole slot when it is the current selection. Otherwise the background is
     * cleared, which resets recycled slots.
     */
    public void applyItemBackground(CategoryItem item, LinearLayout ll){

        if (selectionMode && selectedId == item.getCateId()){
            ll.setBackgroundResource(R.drawable.shape_category_selectbg);
        }else {
            ll.setBackground(null);
        }

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        try {

            final ArrayList<CategoryItem> items = this.childrenByGroup.get(""+groupPosition);
            if (items == null) return 0;

            // Rows are the ceiling of size / 4. For example, 10 items give 2 full rows plus 1
            // partial row, so 3 rows; 8 items give exactly 2.
            int rows = items.size() / 4;
            if (items.size() % 4 > 0){
                rows += 1;
            }

            return rows;

        }catch (Exception e){
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // Returns null for a bad position or before setData; the notify methods rely on this
            // null check.
            return groups.get(groupPosition);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        try {
            // Gives 0 before setData has stored a list, so an empty list shows nothing instead of
            // crashing.
            return groups.size();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        try {

            View returnItem;

            // Inflate only when there is no recycled header view to reuse.
            if (convertView == null){

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_header_category_header, parent, false);

            }
            returnItem = convertView;

            // As with child rows, a new holder is made and the listeners are set again on every
            // bind, so each listener captures the current groupPosition.
            HeaderViewHolder holder = new HeaderViewHolder();
            holder.arrow = returnItem.findViewById(R.id.lh_header_arrow);
            holder.icon = returnItem.findViewById(R.id.lh_header_icon);

            holder.iconMark = returnItem.findViewById(R.id.lh_header_icon_mark);
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_EDIT){
                holder.iconMark.setVisibility(View.VISIBLE);
            }else {
                holder.iconMark.setVisibility(View.INVISIBLE);
            }

            holder.iconLayout = returnItem.findViewById(R.id.lh_header_icon_layout);
            // When iconClickable is false the icon area is made not clickable, so taps on it do
            // not reach a click listener.
            if (iconClickable){

                holder.iconLayout.setClickable(true);
                holder.iconLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHeaderIconClick(groupPosition);
                    }
                });

            }else {
                holder.iconLayout.setClickable(false);
            }

            holder.moreButton = returnItem.findViewById(R.id.lh_header_btn_more);
            // The more button shows only for the default source; other sources, including a null
            // fromSource, hide it.
            if (fromSource == CategoryTypeEnum.CategoryFromSource.Category_FROM_DEFAULT){

                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyMoreClick(groupPosition);
                    }
                });

            }else {
                holder.moreButton.setVisibility(View.INVISIBLE);
            }

            holder.text = returnItem.findViewById(R.id.lh_header_text);

            returnItem.setTag(holder);

            CategoryItem item = this.groups.get(groupPosition);

            holder.text.setText(item.getTitle());

            // The arrow image follows the expanded state that the list passes in on every bind.
            if (isExpanded){
                holder.arrow.setBackgroundResource(R.mipmap.acc_category_unfold_icon_02);
            }else {
                holder.arrow.setBackgroundResource(R.mipmap.acc_category_unfold_icon_01);
            }

            // The header background depends only on type and ignores the selection; any type other
            // than pay gets the income shape.
            if (type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                holder.icon.setBackgroundResource(R.drawable.shape_category_square1);
            }else {
                holder.icon.setBackgroundResource(R.drawable.shape_category_square2);
            }

            String drawName = "acc_category_icon_" + item.getIconId();
            int id = activity.getResources().getIdentifier(drawName, "mipmap", activity.getPackageName());
            holder.icon.setImageResource(id);

        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;

    }

    /**
     * Looks up the tapped group through getGroup and forwards it with the current type; a missing
     * group is ignored.
     */
    public void notifyHeaderIconClick(int groupPosition){

        try {

            CategoryItem item = (CategoryItem)getGroup(groupPosition);
            if (item == null) return;

            if (listener!= null){
                listener.onHeaderClick(type,item);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Works like notifyHeaderIconClick but calls onMoreClick; it is wired only when the more
     * button is visible.
     */
    public void notifyMoreClick(int groupPosition){

        try {

            CategoryItem item = (CategoryItem)getGroup(groupPosition);
            if (item == null) return;

            if (listener!= null){
                listener.onMoreClick(type,item);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, not tied to the data, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are never selectable as a whole; each of the four slots handles its own taps
        // through its own click listener.
        return false;
    }

    /**
     * Holds the header views for a single bind; it is filled again each time getGroupView runs.
     */
    class HeaderViewHolder {
        ImageView arrow;
        FrameLayout iconLayout;
        ImageView icon;
        Button moreButton;
        TextView text;

        // 来源为 Category_FROM_EDIT 时显示的标记
        ImageView iconMark;
    }

    /**
     * Holds the views for the four slots of one child row; slots 1 to 4 match itemPosition 0 to 3
     * in notifyChildClick.
     */
    class ChildRowHolder{

        LinearLayout item1Layout;
        ImageView item1Icon;
        TextView item1Text;

        // 来源为 Category_FROM_EDIT 时显示的标记
        ImageView item1Mark;

        LinearLayout item2Layout;
        ImageView item2Icon;
        TextView item2Text;

        // 来源为 Category_FROM_EDIT 时显示的标记
        ImageView item2Mark;

        LinearLayout item3Layout;
        ImageView item3Icon;
        TextView item3Text;

        // 来源为 Category_FROM_EDIT 时显示的标记
        ImageView item3Mark;

        LinearLayout item4Layout;
        ImageView item4Icon;
        TextView item4Text;

        // 来源为 Category_FROM_EDIT 时显示的标记
        ImageView item4Mark;

    }

}
