/*
 * Holds the transaction rows for the RecyclerView and builds them from server JSON. appendItems
 * clears the list when called with lastId "0", adds one TransactionRecord per element of the
 * payload's "list" array and refreshes the view. Afterwards it reports a paging cursor through
 * OnLastIdChangedListener: the last row's order number, or the given lastId when there are no
 * rows. Each row shows the description, a local-time date and a signed, coloured amount, and the
 * divider is hidden on the last row.
 */
package cn.zentetec.woolapp.Main.Transaction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Transaction.model.TransactionRecord;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private List<TransactionRecord> items;


    public interface OnLastIdChangedListener {
        void onLastIdChanged(String id);
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {

        Context context;

        TextView titleView, valueView, dateView;
        ImageView lineView;

        public TransactionViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            titleView = view.findViewById(R.id.ll_tn_title);
            valueView = view.findViewById(R.id.ll_tn_value);
            dateView = view.findViewById(R.id.ll_tn_date);
            lineView = view.findViewById(R.id.ll_tn_line);
        }

        TransactionRecord item;
        public void bind(TransactionRecord item) {
            this.item = item;
            try {
                titleView.setText(this.item.getDescription());
                // 创建 SimpleDateFormat 对象
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                // 时间戳（单位：毫秒）
                long timestamp = this.item.getRecordTime() * 1000L;
                // 格式化时间戳
                String formattedTime = sdf.format(new Date(timestamp));
                dateView.setText(formattedTime);

                // Type 1 gets a plus sign and type 2 a minus sign, each with its own colour.
                if (this.item.getChangeType() == 1) {
                    this.valueView.setText("+" + this.item.getAmount());
                    this.valueView.setTextColor(ColorUtil.getColor2(context, R.color.colorTaskNum));
                } else if (this.item.getChangeType() == 2) {
                    this.valueView.setText("-" + this.item.getAmount());
                    this.valueView.setTextColor(ColorUtil.getColor2(context, R.color.colorGreenForList));
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());

            }
        }
    }

    private OnLastIdChangedListener listener;

    public void setListener(OnLastIdChangedListener listener) {
        this.listener = listener;
    }

    public TransactionAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        holder.bind(items.get(position));
        // notifyDataSetChanged in appendItems rebinds every row, so the row that was last before
        // an append gets its divider back.
        if (items.size() > 0) {
            holder.lineView.setVisibility(items.size() - 1 == position ? View.GONE : View.VISIBLE);
        }
    }

    public void appendItems(JSONObject payload, String lastId) {
        try {

            if (lastId.contentEquals("0") || lastId == null) {
                this.items = new ArrayList<>();
            }

            if (payload != null) {
                // 遍历 JSONArray 并添加每条记录
                JSONArray array = payload.getJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // 获取当前元素
                        JSONObject jsonObject = array.getJSONObject(i);
                        items.add(new TransactionRecord(jsonObject));
                    }
                }

                // A full refresh is used because the list may have been replaced rather than
                // extended.
                notifyDataSetChanged();

            }
        } catch (Exception e) {

        } finally {
            // Runs whether or not parsing failed, so a set listener hears back on every append and
            // the activity can stop its indicators.
            if (listener != null) {
                if (items.size() > 0) {
                    // After rows with order numbers A1 and A2 the cursor becomes A2, which the
                    // next load-more request sends.
                    lastId = items.get(items.size() - 1).getOrderNo();
                    listener.onLastIdChanged(lastId);
                } else {
                    listener.onLastIdChanged(lastId);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction, parent, false);
        // The parent's context is handed to the holder for colour lookups.
        return new TransactionViewHolder(view, parent.getContext());
    }
}
