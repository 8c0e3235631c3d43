/*
 * A RecyclerView adapter that lists purchase records and pages through them. loadRecords turns the
 * "list" array of a JSON page into models, either replacing the list (first page) or appending to
 * it, and then reports the last order id to the listener so the caller can ask for the next page.
 * Each view holder binds one model, setting its image, time, cost, address, and a status line
 * whose text and colour depend on the record's status. For some statuses a top button is shown,
 * and its click either opens the order-change screen or copies the tracking number. The holder
 * needs the Activity set by onCreateViewHolder, because the button handler starts activities and
 * shows toasts through it.
 */
package cn.zentetec.woolapp.Main.Purchase.Record.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Purchase.OrderChangeInfo.OrderChangeInfoActivity;
import cn.zentetec.woolapp.Main.Purchase.Record.Model.PurchaseRecordListModel;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.ColorUtil;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseRecordAdapter extends RecyclerView.Adapter<PurchaseRecordAdapter.PurchaseRecordViewHolder> {
    /**
     * Backing list for the rows. loadRecords swaps in a fresh list on the first page and appends
     * to the current one on later pages.
     */
    private List<PurchaseRecordListModel> records = new ArrayList<>();
    private Activity activity;
    public PurchaseRecordAdapter(Activity activity){
        this.activity = activity;
    }
    /**
     * Callback for paging. It receives the order id of the last loaded record, or the incoming
     * foot value when no records are held.
     */
    public interface OnLastIdListener{
        public void onLastId(String lastId);
    }
    private OnLastIdListener listener;
    public void setListener(OnLastIdListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row views and the bound model. The model is kept so the top-button click can act
     * on the record currently shown in this row.
     */
    static class PurchaseRecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleText;
        private Button topButton;
        private TextView dateText;
        private TextView coinText;
        private TextView stateText;
        private TextView addressText;
        private ImageView line;


        private PurchaseRecordListModel model;
        private Context context;
        private Activity activity;
        public PurchaseRecordViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            icon = itemView.findViewById(R.id.pc_image_icon);
            titleText = itemView.findViewById(R.id.pc_text_title);

            topButton = itemView.findViewById(R.id.pc_btn_top);
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopButtonClick();
                }
            });

            dateText = itemView.findViewById(R.id.pc_text_date);
            coinText = itemView.findViewById(R.id.pc_text_coin);
            stateText = itemView.findViewById(R.id.pc_text_statedes);
            addressText = itemView.findViewById(R.id.pc_text_address);
            line = itemView.findViewById(R.id.ll_tn_line);
        }
        /**
         * Must be called before the top button can be clicked, because onTopButtonClick uses this
         * activity to start screens and show toasts.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        /**
         * All binding runs inside one try block. A failure part way, such as a null status
         * reaching the switch, is logged and leaves the remaining views showing whatever an
         * earlier bind set.
         */
        public void bind(PurchaseRecordListModel model){
            this.model = model;
            try {
                Glide.with(icon).load(this.model.getIcon()).placeholder(R.mipmap.img_placeholder).into(icon);
                titleText.setText(this.model.getTitle());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getDefault());
                // The exchange time is in seconds and is scaled to milliseconds for Date. The long
                // multiplier keeps the product from overflowing int; for example, 1600000000 s
                // becomes 1600000000000 ms.
                Date date = new Date(this.model.getExchangeTime() * 1000L);
                String dateString = dateFormat.format(date);
                dateText.setText(dateString);
                // The cost is divided by 10000 and given the ten-thousand unit label, so a cost of
                // 30000 is shown as 3 followed by the label.
                String coinString = this.model.getYmCost()/10000 + "万羊毛";
                coinText.setText(coinString);

                PurchaseRecordListModel.PurchaseRecordStatus state = this.model.getStatusEnum();
                String status = "";
                // color and bg start at placeholder values. bg is used as a flag: each branch that
                // sets it to 0 shows the top button with topButtonText, and branches that leave it
                // at 1 hide the button.
                int color = 1;
                int bg = 1;
                String topButtonText = "";
                // Preparing has no case of its own, so it and any other unlisted status fall to
                // the default branch: "preparing goods" text with the change-address button.
                // ToBeCollected and Close hide the button, and SendOut and Sign show the
                // copy-number button along with both post info fields.
                switch (state) {
                    default:{
                        status = "货品准备中";
                        topButtonText = "修改地址";
                        color = ColorUtil.getColor2(context, R.color.colorPurchaseRecordStatus1);
                        bg = 0;
                    }break;
                    case ToBeCollected:{
                        status = "待揽收";
                        color = ColorUtil.getColor2(context, R.color.colorPurchaseRecordStatus1);
                    }break;
                    case SendOut:{
                        status = "已寄出（"+this.model.getPostInfo1()+"："+this.model.getPostInfo2() + ")";
                        bg = 0;
                        topButtonText = "复制单号";
                        color = ColorUtil.getColor2(context, R.color.colorPurchaseRecordStatus1);
                    }break;
                    case Sign:{
                        status = "已签收（"+this.model.getPostInfo1() + "：" + this.model.getPostInfo2() + ")";
                        bg = 0;
                        topButtonText = "复制单号";
                        color = ColorUtil.getColor2(context, R.color.colorPurchaseRecordStatus2);
                    }break;
                    case Close:{
                        status = "订单关闭（"+this.model.getDesc() + ")";
                        color = ColorUtil.getColor2(context, R.color.colorPurchaseRecordStatus3);
                    }break;
                }
                stateText.setText(status);
                stateText.setTextColor(color);
                if (bg == 0) {
                    topButton.setText(topButtonText);
                    topButton.setVisibility(View.VISIBLE);
                }
                else {
                    topButton.setVisibility(View.GONE);
                }

                // The address line is built as address, name, phone, joined by commas.
                String addressString = this.model.getContactAddr() + "," + this.model.getContactName() + ","+this.model.getContactPhone();
                addressText.setText(addressString);
            }
            catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
        /**
         * Only Preparing opens the change screen, using request code 1 and the model's JSON under
         * "ItemJson" when it serialises to non-null. SendOut and Sign copy postInfo2, the value
         * shown after the colon in the status text, and the toast appears only when the copy
         * reports success.
         */
        public void onTopButtonClick() {
            if (this.model.getStatusEnum() == PurchaseRecordListModel.PurchaseRecordStatus.Preparing) {
                Intent intent = new Intent(this.activity, OrderChangeInfoActivity.class);
                String data = this.model.toJsonString();
                if (data != null)
                    intent.putExtra("ItemJson", data);
                this.activity.startActivityForResult(intent, 1);
            }
            else if (this.model.getStatusEnum() == PurchaseRecordListModel.PurchaseRecordStatus.SendOut
                    || this.model.getStatusEnum() == PurchaseRecordListModel.PurchaseRecordStatus.Sign) {
                String text = this.model.getPostInfo2();
                if (!TextUtils.isEmpty(text)){
                    if(PermissionUtils.copyToClipboard(activity,text)){
                        ToastUtils.showCenterToast(activity, "复制成功");
                    }
                }
            }
        }
    }
    @Override
    public void onBindViewHolder(@NonNull PurchaseRecordViewHolder holder, int position) {
        // The divider is hidden on the last row so the list does not end with a separator.
        holder.bind(records.get(position));
        if(records.size()>0) {
            holder.line.setVisibility(records.size()-1==position?View.GONE:View.VISIBLE);
        }
    }
    /**
     * A foot of null or "0" marks a first page and resets the list; any other value appends. If
     * the array is missing, getJSONArray throws, the error is logged and notifyDataSetChanged is
     * skipped. The finally block still reports a last id either way.
     */
    public void loadRecords(JSONObject jsonObject,String foot){
        try{
            if(foot==null||foot.contentEquals("0")){
                records = new ArrayList<>();
            }

            JSONArray jsonList = jsonObject.getJSONArray("list");
            if(jsonList != null && jsonList.length() > 0){
                for (int i=0; i<jsonList.length(); ++i){
                    records.add(new PurchaseRecordListModel(jsonList.getJSONObject(i)));
                }
            }
            notifyDataSetChanged();
        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }finally {
            if(listener!=null) {
                String lastId = foot;
                // With an empty list the listener gets foot back unchanged, for example "0" after
                // an empty first page.
                if(records.size()>0){
                    lastId = records.get(records.size() - 1).getOrderId() + "";
                }
                listener.onLastId(lastId);
            }
        }
    }
    @Override
    public int getItemCount() {
        return records.size();
    }

    @NonNull
    @Override
    public PurchaseRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent's context is passed so bind can resolve status colours, and the adapter's
        // activity is attached for click handling.
        PurchaseRecordViewHolder holder = new PurchaseRecordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_purchaserecord, viewGroup, false), viewGroup.getContext());
        holder.setActivity(this.activity);
        return holder;
    }
}
