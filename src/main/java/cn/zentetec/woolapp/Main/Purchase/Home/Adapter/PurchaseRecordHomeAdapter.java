/*
 * Shows one header row followed by one row per purchasable item, and keeps each item's countdown
 * button current. setModel restarts a java.util.Timer whose RefreshTask runs once a second on the
 * timer thread: it recomputes the remaining seconds of every item that is neither paused nor
 * status 2, then posts a what=1 message to a main-looper Handler. The Handler calls
 * notifyItemChanged with a payload, so the payload overload of onBindViewHolder only re-runs
 * refreshButtonState instead of a full bind. One ItemListener is shared by the header and item
 * holders, and stopRefresh cancels the timer, the task and any queued messages.
 */
package cn.zentetec.woolapp.Main.Purchase.Home.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Purchase.Home.Model.ExchangeRollModel;
import cn.zentetec.woolapp.Main.Purchase.Home.Model.PurchaseRecordHomeModel;
import cn.zentetec.woolapp.Main.Purchase.Home.View.PurchaseRecordHomeRollView;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseRecordHomeAdapter extends RecyclerView.Adapter {

    /**
     * May be null before setModel; getItemCount then reports only the header and RefreshTask
     * returns at once.
     */
    private PurchaseRecordHomeModel model;

    /**
     * bindHeader ignores null, so the header keeps its old content until this is set.
     */
    private ExchangeRollModel headerModel;

    public interface ItemListener {
        void onItemClick(PurchaseRecordHomeModel.PurchaseRecordHomeItem item);
        void onRecordClick();
        void onRulerClick();
    }

    /**
     * Setting it does not notify, so rows already bound keep the old listener until they are
     * rebound.
     */
    private ItemListener listener;

    Timer timer;

    /**
     * Timer and task are both rebuilt by each startRefresh, since a cancelled Timer, or a
     * TimerTask that was already scheduled or cancelled, cannot be scheduled again.
     */
    RefreshTask refreshTask;

    /**
     * The header sits at position 0 and every model item is shifted down by itemOffset, so model
     * index 3 is drawn at adapter position 4; RefreshTask and onBindViewHolder both apply this
     * shift.
     */
    int headerPosition = 0;

    int typeHeader = 1;
    int typeItem = 2;

    int itemOffset = 1;

    /**
     * Stops any running countdown first so this adapter never has two timers posting, redraws
     * everything for the new model, then ticks every second after a one-second delay; exceptions
     * are only logged.
     */
    private void startRefresh(){
        try {
            stopRefresh();

            if (refreshTask == null)
                refreshTask = new RefreshTask();

            notifyDataSetChanged();

            if (timer == null) timer = new Timer();

            timer.schedule(refreshTask,1000,1000); // 1 seconds refresh

        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }
    }

    public void setModel(PurchaseRecordHomeModel model) {
        this.model = null;
        this.model = model;
        startRefresh();
    }

    public void setHeaderModel(ExchangeRollModel headerModel ){
        this.headerModel = headerModel;
        notifyItemChanged(headerPosition);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With a null model the call throws and the catch reports just the header, so the list
        // still shows one row.
        try{
            return model.getItems().size() + itemOffset;
        }
        catch (Exception e){
            return itemOffset;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerPosition == position){
            return typeHeader;
        }else return typeItem;
    }

    // 头部视图item
    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        ItemListener listener;

        ExchangeRollModel model;

        Button rulerButton;

        Button recordButton;

        PurchaseRecordHomeRollView rollView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            rulerButton = itemView.findViewById(R.id.ll_pur_hm_header_ruler);
            recordButton = itemView.findViewById(R.id.ll_pur_hm_header_record);
            rollView = itemView.findViewById(R.id.ll_pur_hm_header_roll);
            rollView.setFrogColor(ColorUtil.getColor2(itemView.getContext(), R.color.colorPurchaseMessageText));
        }

        public void bindHeader(ExchangeRollModel model){
            if (model == null) return;

            this.model = model;

            rollView.setupDataList(this.model.getRollItems());
        }

        public void setListener(ItemListener listener){
            this.listener = listener;
            // A null listener returns before touching the buttons, so click handlers from an
            // earlier call stay attached.
            if (this.listener ==  null) return;
            rulerButton.setOnClickListener((view)->{
                this.listener.onRulerClick();
            });

            recordButton.setOnClickListener((view)->{
                this.listener.onRecordClick();
            });
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder{

        PurchaseRecordHomeModel.PurchaseRecordHomeItem item;

        ImageView icon;
        TextView title;

        TextView price;

        TextView coin;

        TextView tips;

        Button button;

        ImageView status;

        Context context;

        /**
         * Formats as two-digit month, day and 24-hour time for the countdown button text.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月d日 HH:mm");

        ItemListener listener;

        @SuppressLint("SimpleDateFormat")
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();

            icon = itemView.findViewById(R.id.ll_pur_hm_img);

            title = itemView.findViewById(R.id.ll_pur_hm_title);

            price = itemView.findViewById(R.id.ll_pur_hm_price);
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            coin = itemView.findViewById(R.id.ll_pur_hm_coin);

            tips = itemView.findViewById(R.id.ll_pur_hm_tips);

            button = itemView.findViewById(R.id.ll_pur_hm_btn);

            status = itemView.findViewById(R.id.ll_pur_hm_status);
        }

        public void bindItem(PurchaseRecordHomeModel.PurchaseRecordHomeItem item){

            this.item = item;

            try{
                title.setText(this.item.getName());

                // Amount divided by 100 with 元 appended, cost divided by 10000 with 万羊毛 appended.
                String amount = (this.item.getAmount()/100) + "元";
                price.setText(amount);

                String coin = (this.item.getYmCost()/10000) + "万" + "羊毛";
                this.coin.setText(coin);

                Glide.with(context)
                        .load(this.item.getIcon())
                        .into(this.icon);
            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }


            // Runs outside the try block so the button state is updated even if text or image
            // binding threw.
            refreshButtonState();
        }

        public void setListener(ItemListener listener){
            this.listener = listener;
            if (this.listener ==  null) return;
            // The lambda reads the item field at click time, so it reports whichever item the
            // holder is bound to then.
            button.setOnClickListener((view)->{
                listener.onItemClick(item);
            });
        }


        /**
         * Called on every full bind and on each one-second payload update.
         */
        public void refreshButtonState(){

            try {
                boolean canSelected = (item.getStatus() != 2);

                // Integer division truncates, so 999 ms left gives 0 and the item is treated as
                // started.
                long remainTime = (item.getRemainSecondTimestamp() - System.currentTimeMillis()) / 1000;

                // While time remains and status is not 2, the button shows the begin time plus 开始,
                // is disabled and tips are visible; otherwise it shows the normal label, is
                // enabled and tips are hidden.
                if (remainTime > 0 && canSelected){
                    String btnTitle = dateFormat.format(new Date(item.getBeginTime()));
                    btnTitle = btnTitle + "开始";
                    button.setText(btnTitle);
                }
                else {
                    button.setText(context.getString(R.string.purchase_home_list_btn_normal));
                    canSelected = false;
                }
                button.setEnabled(!canSelected);
                tips.setVisibility(canSelected ? View.VISIBLE:View.INVISIBLE);
                // The status image depends only on status 1, not on the countdown.
                status.setVisibility((item.getStatus() == 1) ? View.VISIBLE : View.INVISIBLE);

            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }

        }

    }

    /**
     * Removing queued what=1 messages first keeps a stale tick from redrawing after stopping;
     * fields are nulled so startRefresh builds fresh ones.
     */
    public void stopRefresh(){
        handler.removeMessages(1);
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (refreshTask != null){
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Runs on the Timer thread, so it touches no views; it only updates item fields and posts
     * positions to the main-thread handler.
     */
    class RefreshTask extends TimerTask{
        @Override
        public void run() {

            if (model == null || model.getItems().isEmpty()) return;
                int dataCount = model.getItems().size();

                for (int i = 0; i < dataCount; i ++) {
                    PurchaseRecordHomeModel.PurchaseRecordHomeItem item = model.getItems().get(i);

                    // 已暂停或状态为 2 的商品不再刷新倒计时
                    if (item.isPause() || item.getStatus() == 2){
                        continue;
                    }

                    long nextTime = (item.getRemainSecondTimestamp() - new Date().getTime())/1000;

                    // Once time runs out the item is marked paused, so the check above skips it on
                    // later ticks; this tick still posts one last update.
                    if (nextTime <= 0){
                        item.setPause(true);
                        item.setRemainSecond(0);
                    }

                    item.setRemainSecond(Math.max(nextTime, 0));

                    Message message = handler.obtainMessage(1);
                    // Shifted by itemOffset because position 0 is the header.
                    message.arg1 = i + itemOffset;
                    handler.sendMessage(message);
                }
        }
    }

    /**
     * Main looper keeps notifyItemChanged on the UI thread; the payload routes to the partial bind
     * below.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1){
                notifyItemChanged(msg.arg1, "update-time");
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (position == headerPosition){
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.bindHeader(headerModel);
            viewHolder.setListener(listener);
        }else {
            int index = position - itemOffset;
            ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
            itemViewHolder.bindItem(model.getItems().get(index));
            itemViewHolder.setListener(listener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {

        // Empty payloads, as after notifyDataSetChanged, mean a full rebind; any payload means a
        // countdown tick, so only the button state is refreshed and the icon is not reloaded,
        // while the header ignores it.
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }
        else {
            if (position != headerPosition)
                ((ItemViewHolder) holder).refreshButtonState();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (typeHeader == viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_purchaserecord_home_header, parent, false));
        }else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_purchaserecord_home, parent, false));
        }
    }
}
