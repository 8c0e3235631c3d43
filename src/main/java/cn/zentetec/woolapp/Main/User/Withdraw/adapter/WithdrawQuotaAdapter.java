/*
 * Shows withdraw options as selectable cards, one per WithdrawConfigItem, and keeps the selected
 * position. setData replaces the list and selection and redraws. A tap on a card makes it the
 * selection, redraws every card so only one shows as selected, then reports the position to the
 * OnQuotaSelectedListener. Each card shows the amount in yuan, the coin price, an optional
 * description and, for type 2, an activity image.
 */
package cn.zentetec.woolapp.Main.User.Withdraw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawQuotaAdapter extends RecyclerView.Adapter {
    List<WithdrawConfig.WithdrawConfigItem> items = new ArrayList<>();
    private OnQuotaSelectedListener listener;
    int selectedPosition;

    public WithdrawQuotaAdapter() {
    }

    public void setListener(OnQuotaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a raw List and stores it without checking element types; a null list later yields zero
     * cards.
     */
    public void setData(List items , int position) {
        try {
            selectedPosition = position;
            this.items = items;
            this.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        int len = 0;
        try {
            // A null list throws here, is logged, and the count stays 0.
            len = items.size();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return len;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        QuotaViewHolder quotaViewHolder = (QuotaViewHolder) holder;
        quotaViewHolder.bind(items.get(position));
        quotaViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the card is bound; notifyDataSetChanged rebinds all
                // cards so the previously selected one clears.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        // Selection state is set on every bind, since a recycled holder may still show a previous
        // card's state.
        quotaViewHolder.setSelected(selectedPosition == position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuotaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_quota_item, parent, false));
    }

    public interface OnQuotaSelectedListener {
        void onSelect(int index);
    }

    static class QuotaViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundView;
        ImageView selectedView;
        ImageView activityView;
        TextView moneyView;
        TextView woolView;
        TextView desView;
        LinearLayout contentView;
        WithdrawConfig.WithdrawConfigItem item;

        QuotaViewHolder(View itemView) {
            super(itemView);
            backgroundView = (ImageView) itemView.findViewById(R.id.ll_wd_quota_background);
            selectedView = (ImageView) itemView.findViewById(R.id.ll_wd_quota_selected);
            activityView = (ImageView) itemView.findViewById(R.id.ll_wd_quota_activity);
            moneyView = (TextView) itemView.findViewById(R.id.ll_wd_quota_text_money);
            woolView = (TextView) itemView.findViewById(R.id.ll_wd_quota_text_wool);
            desView = (TextView) itemView.findViewById(R.id.ll_wd_quota_des);
            contentView = (LinearLayout) itemView.findViewById(R.id.ll_wd_quota_content);
        }

        public void bind(WithdrawConfig.WithdrawConfigItem item) {
            try {
                this.item = item;
                // The amount goes through formatYuan with 元 appended, and the price is the coin
                // count between 售价： and 羊毛.
                String tmp = TextUtil.formatYuan(this.item.getAmount());
                tmp += "元";
                moneyView.setText(tmp);
                tmp = "售价：";
                tmp += this.item.getYmCoin();
                tmp += "羊毛";
                woolView.setText(tmp);
                // An empty description hides the view; a null one throws, so the catch also skips
                // the activity image update.
                if(this.item.getCashdes().equals("")){
                    desView.setVisibility(View.GONE);
                }
                else{
                    desView.setVisibility(View.VISIBLE);
                    desView.setText(this.item.getCashdes());
                }
                // Only type 2 shows the activity image.
                activityView.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        protected void setSelected(boolean isSelected) {
            // The background's selected state and the check image both follow isSelected.
            backgroundView.setSelected(isSelected);
            selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

    }
}
