/*
 * Supplies the grid cells for picking a category icon. setData stores the icon ids, the pay or
 * income type and a shape code; getView then inflates or reuses a cell, paints its background and
 * loads its image. A tap runs onItemClick, which records the tapped icon's id as the selection,
 * redraws the grid so only the matching cell gets a selected background, and passes the id to the
 * registered listener. setSelectedPosition can preset the selection before the grid is drawn.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Edit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.R;

public class CategoryIconAdapter extends BaseAdapter {

    CategoryTypeEnum.CategoryType categoryType;
    Activity activity;
    private int[] iconIds;
    /**
     * Holds an icon id, not a list index: onItemClick stores iconIds[position] here, and
     * applyIconBackground compares it with each cell's id. Starting at -1 leaves every cell
     * unhighlighted unless some icon id is itself -1.
     */
    int selectedPosition;
    /**
     * Shape code from setData: 1 picks the square background drawables and 2 the circle ones; any
     * other value leaves backgrounds unchanged.
     */
    int shape;
    OnIconSelectedListener listener;

    public interface OnIconSelectedListener{

        void onIconSelected(int iconId);
    }

    public CategoryIconAdapter(Activity a) {
        activity = a;
        selectedPosition = -1;
    }

    /**
     * The grid is refreshed before the listener is told, so the new highlight is already
     * requested. For example, tapping position 2 of {5, 8, 11} stores and reports 11. An
     * out-of-range position is caught and only printed.
     */
    private void onItemClick(final int position){
        try {
            selectedPosition = iconIds[position];
            notifyDataSetChanged();
            if(listener!=null){
                listener.onIconSelected(selectedPosition);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 设置被选中的icon背景样式, 根据分类, 类型判断
     */
    public void applyIconBackground(int iconId, FrameLayout layout){
        // Chooses one of eight drawables from three inputs: whether this cell's id equals the
        // selection, the shape code, and the type. Selected cells get the variants numbered 3 and
        // 4, the others 1 and 2. If shape or type match no case, the method returns early, so a
        // reused cell keeps whatever background it last had.
        int resId;
        if(selectedPosition == iconId){
            if(shape == 1 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                resId = R.drawable.shape_category_square3;
            }else if(shape == 1 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                resId = R.drawable.shape_category_square4;
            }else if(shape == 2 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                resId = R.drawable.shape_category_circle3;
            }else if(shape == 2 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                resId = R.drawable.shape_category_circle4;
            }else{
                return;
            }
        }else {
            if (shape == 1 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                resId = R.drawable.shape_category_square1;
            } else if (shape == 1 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                resId = R.drawable.shape_category_square2;
            } else if (shape == 2 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                resId = R.drawable.shape_category_circle1;
            } else if (shape == 2 && categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                resId = R.drawable.shape_category_circle2;
            } else {
                return;
            }
        }

        layout.setBackgroundResource(resId);
    }

    /**
     * 设置icon点击事件
     */
    public void setOnIconSelectedListener(OnIconSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Replaces all three inputs together and refreshes the grid. The array reference is kept as
     * given, and the current selection is not reset.
     */
    public void setData(final int[] iconIds, CategoryTypeEnum.CategoryType type, int shape){

        try {
            this.iconIds = iconIds;

            this.shape = shape;

            categoryType = type;

            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        try{
            // A null array, as before the first setData, gives an empty grid.
            return iconIds != null? iconIds.length: 0;
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed icon id, or null when the index is out of range or no data is set.
        try {
            return iconIds[position];
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final IconViewHolder holder;

            // A new cell is inflated only when no recycled view is offered; its two child views
            // are looked up once and kept in the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(
                        R.layout.list_item_acc_categoryedit_icon, parent, false);

                holder = new IconViewHolder();

                holder.layout = (FrameLayout) convertView
                        .findViewById(R.id.liaci_layout);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.liaci_icon);

                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            // 复用的视图需要绑定当前位置
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

            final int iconId = iconIds[position];

            applyIconBackground(iconId, holder.layout);

            // The image is found at run time by mipmap name, e.g. id 12 looks up
            // acc_category_icon_12; getIdentifier returns 0 when no such resource exists.
            final String resName = "acc_category_icon_" + iconId;
            int id = activity.getResources().getIdentifier(resName, "mipmap", activity.getPackageName());
            holder.icon.setImageResource(id);
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    class IconViewHolder {

        FrameLayout layout;
        ImageView icon;
    }
}
