/*
 * Supplies the fixed three rows of the about list: a first row showing the app version, and two
 * rows that carry the privacy and service URLs from AppConstants. Each bind fills a
 * SettingViewHolder, hides the divider under the last row and attaches a click handler. That
 * handler passes the row's AboutItem to the registered OnItemClickListener, except at position 0,
 * so tapping the version row does nothing.
 */
package cn.zentetec.woolapp.Main.User.About.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.User.About.model.AboutItem;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.ui.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.SettingViewHolder> {
    private List<AboutItem> items;
    private OnItemClickListener listener;

    public AboutAdapter(Context context) {
        items = new ArrayList<>();

        String versionName = "" + PermissionUtils.getAppVersionName(context);

        // The version row must stay at position 0, because the click guard in onBindViewHolder
        // skips that position.
        items.add(new AboutItem("", null, versionName, false));
        items.add(new AboutItem("", AppConstants.privacyUrl));
        items.add(new AboutItem("", AppConstants.serviceUrl));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        holder.bind(items.get(position));

        // Only the last row hides its divider: with three items, position 2 gives 2 + 1 == 3.
        if (position + 1 == items.size()) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Read from the holder after bind, so the click handler captures the item of this binding.
        // A recycled holder gets a new listener on its next bind.
        final  AboutItem item = holder.item;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound. Position 0, the
                // version row, never reaches the listener, and nothing happens when no listener
                // has been set.
                if (listener != null && position != 0) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting, parent, false);
        return new SettingViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(AboutItem item);
    }

    static class SettingViewHolder extends RecyclerView.ViewHolder {
        AboutItem item;
        TextView titleText;
        ImageView divider;
        TextView rightText;
        ImageView arrow;

        public SettingViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.ll_st_title);
            divider = itemView.findViewById(R.id.ll_st_line);
            rightText = itemView.findViewById(R.id.ll_st_right_text);
            arrow = itemView.findViewById(R.id.ll_st_arrow);
        }

        public void bind(AboutItem item) {
            this.item = item;

            titleText.setText(item.getTitle());
            rightText.setText(item.getRightText());

            // INVISIBLE keeps the arrow's slot in the layout. The arrow width and the text's right
            // margin are therefore set to 0 when the item has no arrow, and to 8 and 5 when it
            // does, through DensityUtils.
            arrow.setVisibility(item.hasArrow() ? View.VISIBLE : View.INVISIBLE);

            DensityUtils.setRightMargin(rightText, item.hasArrow() ? 5 : 0);
            DensityUtils.setWidth(arrow, item.hasArrow() ? 8 : 0);
        }
    }
}
