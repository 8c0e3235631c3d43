/*
 * Feeds the settings list with three fixed entries, each pairing a title, a badge flag and the
 * fully qualified name of the activity to open. Each row hides its divider when it is last, and
 * forwards taps to an optional listener with the bound entry.
 */
package cn.zentetec.woolapp.Main.User.Setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.Setting.model.SettingItem;
import cn.zentetec.woolapp.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

    public interface OnItemClickListener {

        public void onItemClick(SettingItem item);
    }

    static class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView badgeView;
        ImageView lineView;
        SettingItem item;

        public SettingViewHolder(View containView) {
            super(containView);
            this.titleView = containView.findViewById(R.id.ll_st_title);
            this.badgeView = containView.findViewById(R.id.ll_st_badge);
            this.lineView = containView.findViewById(R.id.ll_st_line);
        }

        public void bind(SettingItem item) {
            this.item = item;
            this.titleView.setText(item.getTitle());
            // Rows with the flag off collapse the badge with GONE so it takes no space.
            this.badgeView.setVisibility(item.isBadgeShown() ? View.VISIBLE : View.GONE);
        }
    }

    private List<SettingItem> items;

    private OnItemClickListener listener;

    public SettingAdapter() {
        this.items = new ArrayList<>();
        // The third argument must name an existing activity class, because the settings screen
        // resolves it with Class.forName.
        this.items.add(new SettingItem("账号绑定", false, "cn.zentetec.woolapp.Main.User.Bind.UserAccountBindActivity"));
        this.items.add(new SettingItem("编辑资料", false, "cn.zentetec.woolapp.Main.User.EditInfo.UserEditInfoActivity"));
        this.items.add(new SettingItem("关于我们", false, "cn.zentetec.woolapp.Main.User.About.AboutActivity"));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutId = R.layout.list_item_setting;
        // The row must not be attached here; the RecyclerView adds it itself.
        boolean shouldAttachToParentImmediately = false;
        View view = layoutInflater.inflate(layoutId, viewGroup, shouldAttachToParentImmediately);
        SettingViewHolder viewHolder = new SettingViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        SettingItem item = this.items.get(position);
        holder.bind(item);

        // Example: with three entries, position 2 gives 2 + 1 == 3, so only the last row hides its
        // divider line.
        holder.lineView.setVisibility((position + 1) == this.items.size() ? View.GONE : View.VISIBLE);

        // The listener is set again on every bind so a recycled row reports the entry it now
        // shows, not the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener is called are ignored.
                if (SettingAdapter.this.listener != null) {
                    SettingAdapter.this.listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
