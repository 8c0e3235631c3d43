/*
 * Shows a withdrawal history: one header row with the total money, followed by one row per
 * withdrawal record. WithdrawRecords parses the "allmoney" total and the "withdrawlist" array into
 * WithdrawRecordItem objects, and setRecords hands them to the adapter and redraws. Position 0 is
 * always the header, and later positions are shifted by headerCount into the records list. Each
 * cell's status code picks its label, the sign of the coin value and its colour.
 */
package cn.zentetec.woolapp.Main.User.Withdraw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawListAdapter extends RecyclerView.Adapter {
    /**
     * The header always takes position 0, so record positions are shifted by this count.
     */
    int headerCount = 1;
    WithdrawRecords listener;
    int headerPosition = 0;
    /**
     * View type 1 marks the header and 2 a record cell; onCreateViewHolder inflates the matching
     * layout.
     */
    int headerViewType = 1;
    int cellViewType = 2;

    public WithdrawListAdapter() {
    }

    /**
     * Replaces the records and redraws every row; passing null leaves only the header, which then
     * shows zero.
     */
    public void setRecords(WithdrawRecords listener) {
        this.listener = listener;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the header plus one row per record; while no records are set, reading items
        // throws, is logged, and the count stays 1. With 4 records the count is 5.
        int count = headerCount;
        try {
            count += listener.items.size();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPosition == position ? headerViewType : cellViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (headerPosition == position) {
            ListHeaderViewHolder headerViewHolder = (ListHeaderViewHolder) holder;
            headerViewHolder.bind(listener);
        } else {
            // Position 3 maps to record index 2 because the header sits at 0.
            int index = position - headerCount;
            WithdrawRecordItem item = listener.items.get(index);
            CellViewHolder cell = (CellViewHolder) holder;
            cell.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerViewType == viewType) {
            return new ListHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_list_header, parent, false));
        }
        return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_withdraw_cell, parent, false), parent.getContext());
    }

    static class CellViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView valueView;
        TextView statusView;
        WithdrawRecordItem record;
        Context context;

        CellViewHolder(@NonNull View itemView, Context mContext) {
            super(itemView);
            context = mContext;
            titleView = (TextView) itemView.findViewById(R.id.ll_wd_cell_title);
            dateView = (TextView) itemView.findViewById(R.id.ll_wd_cell_date);
            valueView = (TextView) itemView.findViewById(R.id.ll_wd_cell_value);
            statusView = (TextView) itemView.findViewById(R.id.ll_wd_cell_status);
            ImageView lineView = (ImageView) itemView.findViewById(R.id.ll_wd_cell_line);
        }

        @SuppressLint("SimpleDateFormat")
        public void bind(WithdrawRecordItem record) {
            this.record = record;
            // Fields are cleared first so a record that fails to parse shows blanks instead of the
            // recycled row's old text.
            titleView.setText("");
            dateView.setText("");
            valueView.setText("");
            statusView.setText("");
            try {
                // Type 2 gets the first title, any other type the second; the formatted amount and
                // 元 are appended.
                String title = (this.record.type == 2 ? "现金抽奖 自动提现" : "申请提现");
                // amount is a string, so a non-numeric or null value throws here and the rest of
                // the row stays blank.
                String tmp = TextUtil.formatYuan(Long.parseLong(this.record.amount));
                tmp += "元";
                title += tmp;
                titleView.setText(title);

                // withdrawtime is in seconds while Date needs milliseconds, so 1600000000 becomes
                // 1600000000000.
                long longDate = Long.parseLong(this.record.withdrawTime) * 1000;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                TimeZone localTimeZone = TimeZone.getDefault();
                formatter.setTimeZone(localTimeZone);
                Date date = new Date(longDate);
                String strDate = formatter.format(date);
                dateView.setText(strDate);

                String strValue = this.record.ymCoin;
                // Codes 1, 2, 3 and 7 show as in progress with a minus sign, 4 and 6 as failed
                // with a plus sign in the green list colour, and 5 as succeeded with a minus sign;
                // any other code keeps the in-progress label, an unsigned value and the text
                // colour already on the view.
                String strStatus = "处理中";
                if (this.record.status.contentEquals("1")
                        || this.record.status.contentEquals("2")
                        || this.record.status.contentEquals("3")
                        || this.record.status.contentEquals("7")) {
                    strStatus = "处理中";
                    valueView.setTextColor(ColorUtil.getColor2(context, R.color.colorTaskNum));
                    strValue = "-" + strValue;
                }
                else if (this.record.status.contentEquals("4")
                        || this.record.status.contentEquals("6")) {
                    strStatus = "提现失败";
                    valueView.setTextColor(ColorUtil.getColor2(context, R.color.colorGreenForList));
                    strValue = "+" + strValue;
                }
                else if (this.record.status.contentEquals("5")) {
                    strStatus = "提现成功";
                    valueView.setTextColor(ColorUtil.getColor2(context, R.color.colorTaskNum));
                    strValue = "-" + strValue;
                }
                valueView.setText(strValue);
                statusView.setText(strStatus);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }

    static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        WithdrawRecords records;
        TextView valueView;

        public ListHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.ll_wd_list_header_value);
        }

        public void bind(WithdrawRecords item) {
            this.records = item;
            // With no records the header shows a fixed zero amount; otherwise totalMoney goes
            // through formatYuan between ¥ and 元.
            String tmp= ((this.records != null) ? "¥" + TextUtil.formatYuan(this.records.getTotalMoney()) + "元" : "¥0.00元");
            valueView.setText(tmp);

        }


    }

    /**
     * One withdrawal record; amount, coin and status stay as raw strings and are parsed or
     * compared only when a cell binds.
     */
    static class WithdrawRecordItem {
        String withdrawTime;
        String amount;
        String ymCoin;
        String status;
        int type;

        WithdrawRecordItem(JSONObject item) {
            // A null item leaves every string null, which makes the cell's bind throw on parsing
            // and show blanks.
            if (item == null) {
                return;
            }
            try {
                item.optString("id");
                withdrawTime = item.optString("withdrawtime");
                type = item.optInt("type");
                amount = item.optString("amount");
                ymCoin = item.optString("ymcoin");
                status = item.optString("status");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }

    public static class WithdrawRecords {
        long totalMoney;
        /**
         * Initialised at declaration so a null JSON object still yields an empty list.
         */
        List<WithdrawRecordItem> items = new ArrayList<>();

        public WithdrawRecords(JSONObject item) {
            if (item == null) {
                return;
            }
            try {
                // A missing allmoney reads as 0.
                totalMoney = item.optLong("allmoney");
                final JSONArray finalResults = item.optJSONArray("withdrawlist");
                if (finalResults != null) {
                    for (int i = 0; i < finalResults.length(); i++) {
                        WithdrawRecordItem item1 = new WithdrawRecordItem(finalResults.getJSONObject(i));
                        items.add(item1);
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        public long getTotalMoney() {
            return totalMoney;
        }

        public List<WithdrawRecordItem> getItems() {
            return items;
        }
    }

}
