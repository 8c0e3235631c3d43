/*
 * Provides a reusable grid adapter that inflates one layout per cell, lets a subclass fill each
 * cell through convert, and then draws a selection frame on the cell whose position matches the
 * selected one. getView obtains a GridViewHolder stored as the cell view's tag, so recycled views
 * reuse their holder and its cache of looked-up child views. Every inflated layout needs a
 * grid_item_markimg image view, because the frame is set on each bind.
 */
package cn.zentetec.woolapp.Main.User.EditInfo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.image.transform.CircleCropTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public abstract class GridAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;
    private int layoutId;
    /**
     * Starts at 0, so the first cell shows the marked frame until setSelectedPosition is called.
     */
    private int selectedPosition;

    public GridAdapter(ArrayList<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every visible cell so the old selection loses its frame and the new one gains
        // it.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Reached only for positions below getCount, so with a null list it is not called.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = GridViewHolder.obtain(parent.getContext(), convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        // Runs after convert so the frame always reflects the selection, even on a recycled view
        // that was marked before.
        holder.setMarked(position == selectedPosition);
        return holder.getItemView();
    }

    public abstract void convert(GridViewHolder holder, T item);

    public static class GridViewHolder {

        private SparseArray<View> views = new SparseArray<View>();
        private View itemView;
        private int position;

        private GridViewHolder(Context context, ViewGroup parent, int layoutId) {
            final View itemView = LayoutInflater.from(context)
                    .inflate(layoutId, parent, false);
            itemView.setTag(this);

            this.itemView = itemView;
        }

        public static GridViewHolder obtain(Context context, View convertView,
                                            ViewGroup parent, int layoutId, int position) {
            GridViewHolder holder = null;

            if (convertView == null) {
                holder = new GridViewHolder(context, parent, layoutId);
            } else {
                // A recycled view carries the holder set as its tag in the constructor, so its
                // cached child lookups stay valid.
                holder = (GridViewHolder) convertView.getTag();
                holder.itemView = convertView;
            }

            holder.position = position;
            return holder;
        }

        public View getItemView() {
            return this.itemView;
        }

        public <B extends View> B findView(int viewId) {
            View view = views.get(viewId);
            // Each id goes through findViewById once; later calls read the SparseArray cache.
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }

            return (B) view;
        }

        public GridViewHolder loadImage(String url) {
            try {
                ImageView imageView = findView(R.id.grid_item_img);
                ((RequestBuilder) Glide.with(itemView)
                        .load(url)
                        .transform(new CircleCropTransformation()))
                        .into(imageView);
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }

            return this;
        }

        public void setMarked(boolean marked) {
            ImageView markImageView = findView(R.id.grid_item_markimg);
            markImageView.setImageResource(marked ? R.mipmap.userhead_frame_markimg : R.mipmap.userhead_frame_img);
        }
    }
}
