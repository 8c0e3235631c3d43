/*
 * Backs a RecyclerView that is used to reorder categories by dragging. setData stores the list and
 * the type. onBindViewHolder shows the title and the icon, and hands the holder to dragStarter
 * when a finger touches down on the handle. onItemMove and onItemSwiped change the same list that
 * getItems returns, so a caller reads the new order from there. While a row is being dragged, the
 * holder's state callbacks tint it grey, and they clear the tint afterwards.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch.ItemActionCallback;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch.ItemMoveListener;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch.ItemStateCallback;
import cn.zentetec.woolapp.category.CategoryItem;

import java.util.ArrayList;
import java.util.Collections;

/**

该类用在排序设置时

*/
public class CategoryReorderAdapter extends RecyclerView.Adapter<CategoryReorderAdapter.CategoryViewHolder> implements ItemMoveListener {

    // 变量部分
    Activity activity;
    ArrayList<CategoryItem> items;
    CategoryTypeEnum.CategoryType type;

    /**
     * Receives the holder when a drag should start; it is supplied by the caller of the
     * constructor.
     */
    private final ItemActionCallback dragStarter;

    public CategoryReorderAdapter(Activity activity,ItemActionCallback adapter){

        this.dragStarter = adapter;
        this.activity = activity;

    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemStateCallback {

        public final ImageView icon;
        public final TextView text;
        public final ImageView handle;

        public CategoryViewHolder(View itemView){

            super(itemView);

            this.icon = itemView.findViewById(R.id.lic_sort_icon);
            this.text = itemView.findViewById(R.id.lic_sort_text);
            this.handle = itemView.findViewById(R.id.lic_sort_handle);

        }

        /**
         * Shows a light grey background while the row is picked up.
         */
        @Override
        public void onSelectedState() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Resets to transparent when the pick-up ends, so a reused holder does not keep the grey
         * tint.
         */
        @Override
        public void onClearState() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_category_sort, parent, false);
        return new CategoryViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {

        try {

            final CategoryItem item = items.get(position);

            holder.text.setText(item.getTitle());
            holder.handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The masked action strips the pointer index bits, so the check matches only
                    // the first finger going down.
                    final int action = MotionEventCompat.getActionMasked(motionEvent);
                    if (action == MotionEvent.ACTION_DOWN){
                        dragStarter.onItemAction(holder);
                    }
                    // Returning false leaves the touch unconsumed, so other handlers still get it.
                    return false;
                }
            });

            // Items with a parent get circle shapes and top-level items get squares; any type
            // other than pay uses the second colour variant.
            if (item.getSuperCateId() != 0){

                if (type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                    holder.icon.setBackgroundResource(R.drawable.shape_category_circle1);
                }else {
                    holder.icon.setBackgroundResource(R.drawable.shape_category_circle2);
                }

            }else {

                if (type == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                    holder.icon.setBackgroundResource(R.drawable.shape_category_square1);
                }else {
                    holder.icon.setBackgroundResource(R.drawable.shape_category_square2);
                }

            }

            // The icon is found by name, "acc_category_icon_" plus the icon id, among the mipmap
            // resources, as in the expandable adapter.
            String drawName = "acc_category_icon_" + item.getIconId();
            int id = activity.getResources().getIdentifier(drawName, "mipmap", activity.getPackageName());
            holder.icon.setImageResource(id);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<CategoryItem> getItems(){
        return items;
    }

    public void setData(ArrayList<CategoryItem> items, CategoryTypeEnum.CategoryType type){

        try {

            this.items = items;
            this.type = type;
            notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps the two entries; for example, dragging the item at 2 onto 3 exchanges items 2 and
        // 3 in the list that getItems returns.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;

    }

    @Override
    public void onItemSwiped(int position) {

        // Removes the entry from the shared list itself, so the removal shows in getItems too.
        items.remove(position);
        notifyItemRemoved(position);

    }

}
