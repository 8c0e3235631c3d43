/*
 * Drives the task list screen. A TaskList model supplies ordered items, and each item's type
 * number selects a holder for a section header, task row, ad slot or summary banner. Setting or
 * updating the data restarts a once-per-second timer. Each tick walks the daily tasks still
 * counting down, asks TaskManager to update their progress, and posts each row position to the
 * main thread. There, a partial redraw with an update-time payload refreshes only that row's
 * button. Taps on task buttons and the summary image go to one TaskListener, and the task's status
 * decides which call is made.
 */
package cn.zentetec.woolapp.Main.Task.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.jalvonex.yunjusdk.ad.YJStreamAdvertView;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Main.Task.model.TaskList.AdItem;
import cn.zentetec.woolapp.Main.Task.model.TaskList.ListItem;
import cn.zentetec.woolapp.Main.Task.model.TaskList.SectionHeader;
import cn.zentetec.woolapp.Main.Task.model.TaskList.TaskItem;
import cn.zentetec.woolapp.Main.Task.model.TaskList.TaskSummaryHeader;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class TaskAdapter extends RecyclerView.Adapter{
    private TaskList taskData;
    private TaskListener listener;

    /**
     * Created lazily by startRefresh; stopRefresh cancels it and clears it. A cancelled Timer
     * can't schedule again, so a new one is made on each restart.
     */
    Timer refreshTimer;
    /**
     * Bound to the main looper so the item notifications run on the UI thread; the timer thread
     * only posts messages here.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;

            // Messages from an earlier RefreshTask are dropped because msg.obj must be the current
            // task. After stopRefresh clears the field, no message passes.
            if(what == 1 && msg.obj == refreshTask) {
                notifyItemChanged(msg.arg1, "update-time");
            }
        }
    };

    /**
     * A TimerTask can be scheduled only once, so stopRefresh clears this field and startRefresh
     * then makes a new one.
     */
    RefreshTask refreshTask;

    private void startRefresh(){
        try {
            // Stopping first cancels the old timer and task and drops queued update messages, so
            // only one countdown ticks at a time.
            stopRefresh();
            if(refreshTask == null) {
                refreshTask = new RefreshTask();
            }

            // Fully redraws the new or changed data before ticking begins.
            notifyDataSetChanged();

            if(refreshTimer == null){
                refreshTimer = new Timer();
            }
            // The first tick comes after one second, then one every second on the Timer's own
            // thread.
            refreshTimer.schedule(refreshTask, 1000, 1000);

        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }

    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * A null list gives zero rows, and the timer task then returns at once on every tick.
     */
    public void setTaskData(TaskList tasks){
        this.taskData = null;
        this.taskData = tasks;
        startRefresh();
    }

    /**
     * Ignored before any data is set. Otherwise the TaskList changes the item at pos, and the
     * whole list redraws with a fresh timer.
     */
    public void updateTask(JSONObject task, int pos){
        if(taskData == null){
            return;
        }

        this.taskData.updateItem(task, pos);
        startRefresh();
    }

    @Override
    public int getItemCount() {
        try {
            // A null list throws here and is reported as zero rows.
            return taskData.getCount();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 section header, 1 task, 2 stream ad, 3 banner ad, 4 summary banner and 5
        // three-image ad.
        return taskData.getItem(position).getType();
    }

    /**
     * The timer keeps ticking and posting updates until this is called. A second call finds both
     * fields null and only clears the message queue again.
     */
    public void stopRefresh(){

        // Drops update messages already queued, so no row refresh from the stopped task runs
        // afterwards.
        uiHandler.removeMessages(1);

        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if(refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

    }

    /**
     * Runs on the Timer's background thread. It only reads the model and posts messages, leaving
     * all view work to uiHandler.
     */
    class RefreshTask extends TimerTask{

        @Override
        public void run() {
            // Read once, so a list swapped in meanwhile can't give sizes from one list and items
            // from another.
            TaskList taskData = TaskAdapter.this.taskData;
            // Without daily tasks there is nothing to count down.
            if(taskData == null || taskData.getDailyItems().isEmpty()){
                return;
            }

            // Daily rows follow the header and novice sections, so a daily row's adapter position
            // is those two sizes plus its index.
            int headCount = taskData.getHeaderItems().size();
            int novoiceCount = taskData.getNoviceItems().size();
            int dailyCount = taskData.getDailyItems().size();

            for(int i=0; i<dailyCount; i++){
                ListItem item = (ListItem) taskData.getDailyItems().get(i);
                // The exact class check skips section headers and ads mixed into the daily
                // section.
                if(item.getClass() != TaskItem.class){
                    continue;
                }
                TaskItem task = (TaskItem) item;
                // Tasks already ready, or with a status other than 1, have no countdown to show.
                if(task.isReady()){
                    continue;
                }

                if(task.getStatus() != 1) {
                    continue;
                }

                // Seconds left until expireTime, in whole seconds truncated toward zero. For
                // example, 5,500 ms ahead gives 5, and 500 ms past gives 0.
                long toExpire = (task.getExpireTime() - (new Date().getTime())) / 1000;
                TaskManager.getInstance().updateProgress(task, toExpire);

                // Tagging the message with this task lets uiHandler drop it if a newer task has
                // replaced this one.
                Message msg = uiHandler.obtainMessage(1, this);
                // For example, 1 header item, 3 novice items and daily index 2 give adapter
                // position 6.
                msg.arg1 = headCount + novoiceCount + i;
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // In this class only the timer's redraws carry a payload. Those refresh just the button
        // and leave the rest of the row as bound. An empty payload list falls through to a full
        // bind.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            TaskHolder taskHolder = (TaskHolder) holder;
            taskHolder.updateButton((TaskItem) taskData.getItem(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // True for the last row of a section, which hides that task's divider line.
            boolean isEndPosition = taskData.isSectionEndPosition(position);

            ListItem listItem = taskData.getItem(position);
            if(listItem.getType() == 0){
                SectionHeader header = (SectionHeader) listItem;
                TaskHeaderHolder headerHolder = (TaskHeaderHolder) holder;
                headerHolder.bind(header);

            }else if(1 == listItem.getType()) {
                TaskItem task = (TaskItem) listItem;
                TaskHolder mHolder = (TaskHolder) holder;
                mHolder.bind(task);
                mHolder.line.setVisibility(isEndPosition? (View.GONE) : View.VISIBLE);

                // The action depends on status at tap time. Status 1, or status 3 with keepClick
                // set, calls onTaskClick. Status 2 calls onTaskClickAt with the position from this
                // bind. Any other case does nothing.
                mHolder.button.setOnClickListener(v -> {
                    if(listener != null){
                        if((task.getStatus() == 1 || (task.getStatus() == 3 && task.isKeepClick()))){
                            listener.onTaskClick(task);
                        }else if(task.getStatus() == 2){
                            listener.onTaskClickAt(task, position);
                        }
                    }
                });

            }else if(2 == listItem.getType()){
                AdItem image = (AdItem) listItem;
                StreamAdHolder mHolder = (StreamAdHolder) holder;
                mHolder.bind(image);

            }else if(5 == listItem.getType()){
                AdItem image = (AdItem) listItem;
                ThreeImageAdHolder mHolder = (ThreeImageAdHolder) holder;
                mHolder.bind(image);

            }else if (3 == listItem.getType()) {
                AdItem image = (AdItem) listItem;
                BannerAdHolder mHolder = (BannerAdHolder) holder;
                mHolder.bind(image);

            }else if(4 == listItem.getType()){
                TaskSummaryHeader highItem = (TaskSummaryHeader) listItem;
                HighTaskHolder mHolder = (HighTaskHolder) holder;
                mHolder.bind(highItem);
                mHolder.setListener(listener);
            }

        }catch (Exception e){
            // A mismatch between item and holder type lands here; it is logged and the row is left
            // as it was.
            Log.e("TaskAdapter", "onBind");
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type not listed here, including 1, gets a task row holder.
        if(viewType == 0){
            return new TaskHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_header, parent, false));
        }else if(2 == viewType){
            return new StreamAdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_ad, parent, false));
        }else if(3 == viewType){
            return new BannerAdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_ad_banner, parent, false));
        }else if(4 == viewType){
            return new HighTaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_ad_high, parent, false));
        }else if(5 == viewType){
            return new ThreeImageAdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_ad_3img, parent, false));
        }else{
            return new TaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task, parent, false), parent.getContext());
        }

    }

    /**
     * Shows the summary banner image, loaded by Glide from the header's title value, and reports
     * taps with the bound header.
     */
    static class HighTaskHolder extends RecyclerView.ViewHolder{
        Context context;
        TaskSummaryHeader data;
        GifImageView image;

        private TaskListener listener;

        public HighTaskHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            image = itemView.findViewById(R.id.ll_tk_high_task);

        }

        public void setListener(TaskListener listener) {
            this.listener = listener;

            // The click reads data at tap time, so it reports whichever header was bound last.
            image.setOnClickListener((view) -> {
                if(this.listener != null){
                    this.listener.onInviteClick(data);
                }
            });

        }

        public void bind(TaskSummaryHeader json){
            data = json;

            try {
                Glide.with(context).load(json.getTitle()).into(image);

            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }

        }

    }

    /**
     * Hosts one ad view, created per AdItem. The item's shown flag makes each item load its ad
     * only on its first bind, not on later binds after scrolling.
     */
    static class StreamAdHolder extends RecyclerView.ViewHolder{
        AdItem adItem;
        Context context;
        FrameLayout container;

        YJStreamAdvertView streamView;

        public StreamAdHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            container = itemView.findViewById(R.id.ll_tk_ad);

        }

        public void bind(AdItem item){
            adItem = item;
            if(adItem.isShown()){
                return;
            }

            adItem.setShown(true);

            // An ad view left from an earlier item is removed from the container and destroyed
            // before a new one is made.
            if(streamView != null){
                container.removeAllViews();
                streamView.destroy();
                streamView = null;
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            streamView = new YJStreamAdvertView(context);
            streamView.setShowType(adItem.getShowType());
            container.addView(streamView, layoutParams);
            streamView.loadAdvertSource(adItem.getAdSlotId());

        }
    }

    /**
     * Loads exactly like a stream ad; only the layout inflated for type 5 differs.
     */
    static class ThreeImageAdHolder extends StreamAdHolder{

        public ThreeImageAdHolder(View itemView) {
            super(itemView);
        }
    }

    static class BannerAdHolder extends RecyclerView.ViewHolder{
        AdItem adItem;
        YJBannerAdvertView bannerView;

        public BannerAdHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.ll_tk_ad_banner);

            // The banner view gets an Activity only when the context it was inflated with is one.
            if(bannerView.getContext() instanceof Activity) {
                bannerView.setActivity((Activity) bannerView.getContext());
            }

        }

        /**
         * Loads the slot only the first time an item is bound, tracked through the item's shown
         * flag.
         */
        public void bind(AdItem item){
            adItem = item;
            if(adItem.isShown()){
                return;
            }

            item.setShown(true);
            bannerView.loadAdvertSource(item.getAdSlotId());
        }
    }

    static class TaskHeaderHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;
        TextView tips;

        public TaskHeaderHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ll_tk_img);
            title = itemView.findViewById(R.id.ll_tk_title);
            tips = itemView.findViewById(R.id.ll_tk_tips);
            ImageView line = itemView.findViewById(R.id.ll_tk_line);
        }

        public void bind(SectionHeader header){
            try {
                // A collapsible section shows one icon and a visible, selected hint. Other
                // sections show the other icon and hide the hint.
                icon.setImageResource(header.isCollapsible()? R.mipmap.task_list_new_img : R.mipmap.task_list_daily_img);
                title.setText(header.getTitle());
                tips.setText(header.getHint());

                tips.setSelected(header.isCollapsible());
                tips.setVisibility(header.isCollapsible()? View.VISIBLE : View.GONE);

            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }

        }
    }

    static class TaskHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView coinView;
        TextView subtitleView;
        TextView timesView;
        Button button;
        TextView intervalView;
        ImageView line;

        Context context;
        TaskItem task;

        public TaskHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            titleView = itemView.findViewById(R.id.ll_tk_title);
            coinView = itemView.findViewById(R.id.ll_tk_coin);
            subtitleView = itemView.findViewById(R.id.ll_tk_subtitle);
            timesView = itemView.findViewById(R.id.ll_tk_times);
            button = itemView.findViewById(R.id.ll_tk_button);
            intervalView = itemView.findViewById(R.id.ll_tk_interval);
            line = itemView.findViewById(R.id.ll_tk_line);

        }

        public void bind(TaskItem taskItem){
            task = taskItem;

            try {
                titleView.setText(task.getTitle());
                subtitleView.setText(task.getDesc());

                String reward = "+"+ task.getYmReward();
                coinView.setText(reward);

                updateButton(task);

                // Progress counts received plus valid completions and appears only for tasks
                // rewarded more than once. For example, 1 received, 1 valid and 3 rewards shows
                // 2/3.
                if(task.getRewardCount() > 1){
                    String times = "已完成"+(task.getReceivedCount() + task.getValidCount()) +"/" + task.getRewardCount()+"次";
                    timesView.setText(times);
                    timesView.setVisibility(View.VISIBLE);
                }else{
                    timesView.setVisibility(View.GONE);
                }

            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }

        }

        // Status is read from the bound task; countdown state from the given item
        public void updateButton(TaskItem taskItem){
            // Status 2 means the reward can be claimed. Status 3 means done, but the button stays
            // enabled and the click handler decides whether a tap does anything.
            if(2 == task.getStatus()){
                button.setText("获得奖励");
                button.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_get, null));
                button.setTextColor(context.getResources().getColor(R.color.colorWhite));
                button.setEnabled(true);

                intervalView.setVisibility(View.GONE);

            }else if(3 == task.getStatus()){
                button.setText("已完成");
                button.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_disable, null));
                button.setTextColor(context.getResources().getColor(R.color.colorGrayLight));
                button.setEnabled(true);

                intervalView.setVisibility(View.GONE);

            }else if(1 == task.getStatus()) {

                // Same seconds-left arithmetic as the timer. For example, 12.4 s left shows 12s
                // with the button disabled until the count reaches 0 or the item is ready.
                long toExpire = (taskItem.getExpireTime() - (new Date().getTime())) / 1000;
                if (taskItem.isReady() || toExpire <= 0) {
                    button.setText("立即开始");
                    button.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_join, null));
                    button.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    button.setEnabled(true);

                    intervalView.setVisibility(View.GONE);

                } else {

                    String readTips = toExpire + "s";
                    button.setText(readTips);
                    button.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_ready, null));
                    button.setTextColor(context.getResources().getColor(R.color.colorTaskBlue));
                    button.setEnabled(false);

                    intervalView.setVisibility(View.VISIBLE);
                    readTips = toExpire + "秒后可再次领取";
                    intervalView.setText(readTips);
                }

            }
        }

    }

    /**
     * Receives taps forwarded from task buttons and the summary banner.
     */
    public interface TaskListener {

        void onTaskClick(TaskItem task);

        void onTaskClickAt(TaskItem task, int pos);

        void onInviteClick(TaskSummaryHeader header);

    }

}
