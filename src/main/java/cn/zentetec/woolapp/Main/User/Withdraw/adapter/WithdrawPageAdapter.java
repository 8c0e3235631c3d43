/*
 * Lays out a fixed three-row page: a header with the user's coin balance, a row holding the
 * selectable withdraw options, and a footer, where each row's position equals its view type 0, 1
 * or 2. setConfig supplies the options and the preselected index and redraws. The header reads its
 * values from the UserInfoManager singleton on every bind. Taps on the header's bottom area, on an
 * option and on the footer are forwarded to the PageListener given to setListener, when one is
 * set.
 */
package cn.zentetec.woolapp.Main.User.Withdraw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.Withdraw.Model.WithdrawConfig;
import cn.zentetec.woolapp.Main.User.Withdraw.quota.QuotaViewHolder;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

public class WithdrawPageAdapter extends RecyclerView.Adapter {
    /**
     * Receives the page's three user actions; onQuotaSelected gets the option's position in the
     * config list.
     */
    public interface PageListener {
        void onHeaderClick();

        void onQuotaSelected(int index);

        void onFooterClick();
    }


    /**
     * Only setConfig changes this index; a tap on an option is reported through the listener
     * without updating it.
     */
    int selectedIndex;
    WithdrawConfig config;
    private PageListener listener;

    public WithdrawPageAdapter() {
    }

    public void setConfig(WithdrawConfig config, int index) {
        this.config = config;
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count does not depend on config, so all three rows are shown even before
        // setConfig.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)  {
            return 0;
        } else if (1 == position) {
            return 1;
        } else if (2 == position) {
            return 2;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind();
            // The click handler is set again on each bind and reads listener at click time, so a
            // listener set after binding is still used.
            headerViewHolder.bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });
        }
        else if (1 == position) {
            final QuotaViewHolder quotaHolder = (QuotaViewHolder) holder;
            // Without a config the option row keeps whatever data it was given before.
            if (config != null) {
                quotaHolder.updateData(config.getItems(), selectedIndex);
            }
            quotaHolder.setItemListener(new WithdrawQuotaAdapter.OnQuotaSelectedListener() {
                @Override
                public void onSelect(int index) {
                    if (listener != null) {
                        listener.onQuotaSelected(index);
                    }
                    // After the listener is told, the option list scrolls to the tapped position.
                    quotaHolder.scrollToPosition(index);

                }
            });
        }

        else if (2 == position) {
            FooterViewHolder footerView = (FooterViewHolder) holder;
            // Footer taps go to onFooterClick.
            footerView.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFooterClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_header, parent, false));
        }
        else if (1 == viewType) {
            return new QuotaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_quota, parent, false));
        }

        else if (2 == viewType) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_footer, parent, false));
        }
        return null;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView totalView;
        TextView moneyView;
        RelativeLayout bottomView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            totalView = (TextView) itemView.findViewById(R.id.ll_wd_header_text_total);
            moneyView = (TextView) itemView.findViewById(R.id.ll_wd_header_text_money);
            ImageView btnSelectedView = (ImageView) itemView.findViewById(R.id.ll_wd_header_btn_selected);
            bottomView = (RelativeLayout) itemView.findViewById(R.id.ll_wd_header_bottom);
        }

        void bind() {
            try {
                UserInfoManager manager = UserInfoManager.getInstance();
                Long ymCoin = manager.getYmCoin();
                totalView.setText(String.valueOf(ymCoin));
                // Coins convert at 10000 per yuan: 25000 coins give 2.5, formatted as 2.50 and
                // shown as 约2.50元.
                double tmp = Long.valueOf(ymCoin) / 10000.0;
                String money = String.format("%.2f", tmp);
                moneyView.setText(String.format("约%s元", money));
                String wxName = manager.getWxName();
                // The bottom area, whose tap calls onHeaderClick, is shown only when
                // TextUtil.isNotEmpty rejects the name from getWxName.
                bottomView.setVisibility(TextUtil.isNotEmpty(wxName) ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                // Any failure is logged and leaves the views with whatever text was set before it.
                LogUtil.logError(e.getMessage());
            }
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout footerView;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerView = (RelativeLayout) itemView.findViewById(R.id.ll_wd_footer);
        }
    }

}
