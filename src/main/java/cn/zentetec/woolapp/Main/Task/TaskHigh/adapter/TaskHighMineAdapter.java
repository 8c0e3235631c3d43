/*
 * Shows the user's own high-value tasks and counts down the time left on those with status 4.
 * setDataAndStart swaps in a page and starts a Timer that runs CountdownTask every second on the
 * timer's thread. For each status-4 item that has not expired, the task updates its remaining
 * seconds and posts a what=1 message to a main-thread Handler. The handler calls notifyItemChanged
 * with a payload, so only the countdown hint is redrawn and not the whole row. The handler drops
 * messages from any task other than the current one, and stopTimer must be called when the list is
 * gone so the timer thread ends.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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

import com.bumptech.glide.Glide;

import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.TaskHighPage;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskHighMineAdapter extends RecyclerView.Adapter {

    // 数据
    TaskHighPage data;

    /**
     * Created lazily by setDataAndStart and set back to null by stopTimer.
     */
    Timer timer;

    /**
     * The currently scheduled countdown. The handler compares each message's obj with this field
     * to discard ticks from a replaced task.
     */
    CountdownTask task;

    private MineItemClickListener listener;

    public interface MineItemClickListener {
        void onItemClick(TaskHighPage.TaskHighPageItem item);
    }

    @SuppressLint("SimpleDateFormat")
    public TaskHighMineAdapter() {

    }

    /**
     * Stopping first is required: a TimerTask can run on only one schedule, and a cancelled Timer
     * accepts no new tasks. stopTimer nulls both, so fresh ones are created here. The first tick
     * comes after one second and then repeats every second. Any exception from scheduling is only
     * logged.
     */
    public void setDataAndStart(TaskHighPage p){
        try {
            stopTimer();
            if (task == null) task = new CountdownTask();
            data = null;
            data = p;
            notifyDataSetChanged();
            if(timer == null) timer = new Timer();
            timer.schedule(task, 1000,1000);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public void setListener(MineItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null page or null item list throws, and this turns it into an empty list.
        try {
            return data.getItems().size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Call this when the list is no longer shown. A Timer's thread keeps running until it is
     * cancelled. Removing messages with what=1 drops refreshes that are already queued, and later
     * ones from a stopped task are ignored by the handler.
     */
    public void stopTimer(){
        handler.removeMessages(1);
        if (timer!=null){
            timer.cancel();
            timer.purge();
            // Cleared so the next setDataAndStart builds a new Timer, since this one can no longer
            // schedule.
            timer = null;
        }
        if (task!=null){
            task.cancel();
            task = null;
        }
    }

    public TaskHighPage getData(){
        return data;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 数据绑定在ViewHolder中实现
        MineViewHolder vh = (MineViewHolder) holder;
        TaskHighPage.TaskHighPageItem item = data.getItems().get(position);
        vh.bindItem(item);
        vh.button.setOnClickListener(v -> {
            if (listener!=null){
                listener.onItemClick(item);
            }
        });
        // The deadline is compared with Date.getTime(), so it is in milliseconds. Dividing by 1000
        // truncates toward zero: a deadline 90,500 ms away gives 90 seconds. A past deadline gives
        // a negative value. showHint changes nothing unless the status is 4.
        long now = (new Date()).getTime();
        long time = item.getDeadline() - now;
        vh.showHint(TextUtil.formatMinutesSeconds(time / 1000));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full bind. The "update-time" payload from the handler only
        // recomputes the hint, which avoids reloading the icon through Glide and resetting the
        // click listener each second.
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            MineViewHolder vh = (MineViewHolder) holder;
            TaskHighPage.TaskHighPageItem item = data.getItems().get(position);
            long now = (new Date()).getTime();
            long time = item.getDeadline() - now;
            vh.showHint(TextUtil.formatMinutesSeconds(time / 1000));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_high_mine, parent, false));
    }

    static class MineViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title,status,desc,value;
        ImageView coin;
        Button button;

        ImageView stateIcon;

        Context context;

        /**
         * Kept so showHint can check the status of the item this holder last bound.
         */
        TaskHighPage.TaskHighPageItem item;

        public MineViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            initViews(itemView);
        }

        private void initViews(View v){
            image=v.findViewById(R.id.ll_tkh_img);
            title=v.findViewById(R.id.ll_tkh_title);
            status=v.findViewById(R.id.ll_tkh_status);
            desc=v.findViewById(R.id.ll_tkh_desc);
            value=v.findViewById(R.id.ll_tkh_value);
            coin=v.findViewById(R.id.ll_tkh_coin);
            button=v.findViewById(R.id.ll_tkh_button);

            ImageView line = v.findViewById(R.id.ll_tkh_line);
            stateIcon = v.findViewById(R.id.ll_tkh_state);
        }

        public void bindItem(TaskHighPage.TaskHighPageItem pageItem){
            item = pageItem;

            try {
                Glide.with(context)
                        .load(item.getIconUrl())
                        .into(image);

                // 标题
                title.setText(item.getTitle());

                // 任务详情
                desc.setText(item.getDesc());

                // 奖励数量
                String strValue = "+" + TextUtil.formatCount(item.getYmReward());
                value.setText(strValue);

                // 按钮状态
                Resources res = context.getResources();
                // Status 4 sets no status text here; onBindViewHolder fills it right after through
                // showHint. Codes not listed leave every view as the recycled row last had it, and
                // case 4 does not change the button's enabled state.
                switch (item.getStatus()) {
                    case 4: {
                        button.setText(R.string.task_high_status_btn_4);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_get, null));
                        button.setTextColor(res.getColor(R.color.colorWhite));

                        button.setVisibility(View.VISIBLE);
                        value.setVisibility(View.VISIBLE);
                        coin.setVisibility(View.VISIBLE);

                        stateIcon.setVisibility(View.GONE);

                        break;
                    }
                    case 6: {
                        // INVISIBLE rather than GONE keeps the button's space, so the row layout
                        // does not shift between statuses.
                        button.setVisibility(View.INVISIBLE);
                        value.setVisibility(View.VISIBLE);
                        coin.setVisibility(View.VISIBLE);

                        status.setText(R.string.task_high_status_6);
                        status.setTextColor(ColorUtil.getColor2(context, R.color.colorGrayText));
                        stateIcon.setVisibility(View.GONE);

                        break;
                    }
                    case 7: {
                        button.setVisibility(View.INVISIBLE);
                        value.setVisibility(View.VISIBLE);
                        coin.setVisibility(View.VISIBLE);

                        status.setText(R.string.task_high_status_7);
                        status.setTextColor(ColorUtil.getColor2(context, R.color.colorTaskNum));

                        stateIcon.setImageResource(R.mipmap.task_high_complete);
                        stateIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5:
                    case 8:
                    case 10:{
                        button.setVisibility(View.INVISIBLE);
                        value.setVisibility(View.INVISIBLE);
                        coin.setVisibility(View.INVISIBLE);

                        status.setText(R.string.task_high_status_8);
                        status.setTextColor(ColorUtil.getColor2(context, R.color.colorGrayText));
                        stateIcon.setImageResource(R.mipmap.task_high_incomplete);
                        stateIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
        }

        /**
         * Only status-4 rows get the countdown text; other rows keep the status text set by
         * bindItem. The remaining-time string is also passed as the single highlight, so
         * buildClickableText colors that part with colorTaskNum.
         */
        public void showHint(String remain){
            if (item.getStatus()==4){
                String text = "请在 " + remain + " 内完成\n并提交审核";
                List<String> highlights = new ArrayList<>();
                highlights.add(remain);
                status.setText(TextUtil.buildClickableText(text, highlights,
                        ColorUtil.getColor2(context, R.color.colorTaskNum)));
            }
        }

    }


    /**
     * Runs on the Timer's background thread, so it touches no views; it updates items and posts
     * messages for the main thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {

            // Reading data once into a local keeps the loop on one page even if setDataAndStart
            // swaps the field meanwhile.
            TaskHighPage d = data;
            if (d==null || d.getItems().isEmpty()) return;

            int size = d.getItems().size();

            for (int i = 0; i < size; i++) {

                TaskHighPage.TaskHighPageItem item = d.getItems().get(i);

                // An expired item is skipped, so a countdown that reaches zero posts one last
                // refresh and then stops.
                if (item.isExpired()) continue;

                // Only status 4 counts down; every other status is left alone.
                switch (item.getStatus()){
                    case 4: {
                        long now = (new Date()).getTime();
                        long time = item.getDeadline() - now;
                        long seconds = time / 1000;
                        // A deadline 400 ms away gives 0 seconds and marks the item expired with 0
                        // remaining. A deadline 2,500 ms away stores 2.
                        if (seconds <= 0) {
                            item.setExpired(true);
                            item.setRemainSecond(0);
                        } else {
                            item.setRemainSecond(seconds);
                        }

                        // 通知,刷新UI
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = i;
                        msg.obj = this;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper so notifyItemChanged runs on the UI thread, which RecyclerView
     * requires.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1 && msg.obj == task){
                // The non-empty payload sends this row to the partial branch of the three-argument
                // onBindViewHolder.
                notifyItemChanged(msg.arg1,"update-time");
            }
        }
    };

}
