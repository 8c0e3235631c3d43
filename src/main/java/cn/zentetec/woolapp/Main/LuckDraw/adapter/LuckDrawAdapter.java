/*
 * Backs a RecyclerView lucky-draw screen: row 0 holds the lottery wheel, row 1 a task title, and
 * every later row shows one entry of the LuckDrawInfo task list, as an ad banner or a task.
 * setInfo and applyJsonResult rebind everything and restart a one-second Timer. Each tick of that
 * timer hops to the main looper, recomputes the countdown of waiting tasks and sends the task's
 * row to the handler. The handler then issues a payload change that only refreshes that row's
 * button. Drawing runs from the wheel's listener to AdapterListener.onDrawResult, then back
 * through setResult, which stops the wheel on the prize.
 */
package cn.zentetec.woolapp.Main.LuckDraw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.Main.Common.CustomView.CMLotteryView;
import cn.zentetec.woolapp.Main.LuckDraw.Model.LuckDrawInfo;
import cn.zentetec.woolapp.Main.LuckDraw.Model.LuckDrawResult;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Main.Task.model.TaskList.AdItem;
import cn.zentetec.woolapp.Main.Task.model.TaskList.TaskItem;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Uses the raw RecyclerView.Adapter type, so holders are cast to BaseViewHolder or TaskViewHolder
 * at bind time.
 */
public class LuckDrawAdapter extends RecyclerView.Adapter {

    // Cached UI Holders
    LotteryViewHolder lotteryHolder = null;

    // Data
    LuckDrawInfo info ;

    // Progress task
    Timer timer;
    /**
     * The current tick task; RefreshTask compares itself against this field so ticks from a
     * replaced or cancelled task do nothing.
     */
    RefreshTask refreshTask;
    /**
     * Runs on the main thread; message 1 carries an adapter position in arg1 and becomes a partial
     * change with the "update-time" payload, handled by the payload overload of onBindViewHolder.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {    // Update progress
                notifyItemChanged(msg.arg1, "update-time");
            }
        }
    };
    /**
     * A cancelled TimerTask cannot be scheduled again, and stopTimer nulls refreshTask, so a fresh
     * task is always built here; notifyDataSetChanged rebinds every row before the first tick,
     * which fires after one second and then every second. Errors are only logged.
     */
    private void restartTimer() {
        try {
            stopTimer();
            if (null == refreshTask) {
                refreshTask = new RefreshTask();
            }
            notifyDataSetChanged();
            if (null == timer) timer = new Timer();
            timer.schedule(refreshTask, 1000, 1000);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }
    /**
     * Timer-thread tick. It hands the scan to the main thread, which only posts row positions to
     * the handler and never touches views directly.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.post(() -> {
            // Drops the tick when stopTimer or a restart has replaced this task after it was
            // posted, or when there is no data.
            if (refreshTask != RefreshTask.this || null == info || info.getTaskList().isEmpty()) return;

            int len = info.getTaskList().size();
            for (int position = 0; position < len; position++) {
                TaskList.ListItem item = (TaskList.ListItem) info.getTaskList().get(position);
                if (item.getClass() != TaskItem.class) continue;
                TaskItem task = (TaskItem) item;
                // Only tasks in status 1 that are not yet ready are still counting down; other
                // rows need no per-second update.
                if (task.isReady() || task.getStatus() != 1) continue;
                long expireTime = task.getExpireTime();
                Date date = new Date();
                // Seconds left, truncated toward zero: an expiry 5,500 ms ahead gives 5, and a
                // past expiry gives a negative value.
                long availableIn = (expireTime - date.getTime()) / 1000;
                TaskManager.getInstance().updateProgress(task, availableIn);

                // Sending a message rather than notifying directly lets stopTimer drop pending
                // updates with removeMessages(1).
                Message msg = handler.obtainMessage(1);
                // Converts the task-list index to an adapter position past the two header rows:
                // index 0 becomes row 2.
                msg.arg1 = position + List_Header_Size;
                handler.sendMessage(msg);
            }
            });
        }
    }

    // Constants
    final static int List_Header_Main = R.layout.list_item_luchdraw_main;
    /**
     * Row positions of the two headers; the main header's view type is its layout ID, like every
     * other view type here.
     */
    final static int List_Header_Config = 1;
    /**
     * Number of header rows, used to map adapter positions to task-list indices and back.
     */
    final static int List_Header_Size = 2;

    // UI Config
    AdapterListener listener;

    // 刷新
    public void setInfo(LuckDrawInfo info) {
        this.info = null;
        this.info = info;
        // Also rebinds every row, so the wheel, title and tasks all pick up the new info.
        restartTimer();
    }
    public void setResult(LuckDrawResult resultInfo) {
        // Needs row 0 to have been created first, since lotteryHolder is only assigned in
        // onCreateViewHolder.
        lotteryHolder.setResult(resultInfo);
    }

    // Update events
    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        try {
            // A missing info or task list raises an exception here, and the count falls back to
            // just the two header rows.
            return List_Header_Size + info.getTaskList().size();
        } catch (Exception e) {
            return List_Header_Size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View types are layout resource IDs, so onCreateViewHolder can inflate the viewType
        // directly.
        if (position == 0) return List_Header_Main;
        if (List_Header_Config == position) return R.layout.list_item_luchdraw_header;

        // Any list entry that is not an AdItem is shown with the task layout.
        if ((TaskList.ListItem) info.getTaskList().get(position - List_Header_Size) instanceof AdItem) {
            return R.layout.list_item_task_ad_banner;
        }
        return R.layout.list_item_task;
    }

    public void stopTimer() {
        // Clears queued row updates first, so no stale countdown reaches a row after the data
        // changed; the fields are nulled so restartTimer builds new ones.
        handler.removeMessages(1);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, final int position, @androidx.annotation.NonNull List payloads) {
        // An empty payload means a full bind; the only payload sent here comes from the handler's
        // countdown message.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The cast holds because the handler only posts positions of TaskItem entries.
            final TaskViewHolder viewHolder = (TaskViewHolder) holder;
            TaskList.ListItem listItem = (TaskList.ListItem) info.getTaskList().get(position - List_Header_Size);
            if (listItem instanceof TaskItem) viewHolder.updateAction((TaskItem) listItem);
        }
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // viewType is itself the layout resource to inflate.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (List_Header_Main == viewType) {
            // Kept so setResult can reach the wheel; if row 0 is created again, the newest holder
            // replaces it.
            lotteryHolder = new LotteryViewHolder(view);
            return lotteryHolder;
        }
        if (R.layout.list_item_luchdraw_header == viewType) return new HeaderViewHolder(view);
        if (R.layout.list_item_task_ad_banner == viewType) return new AdBannerViewHolder(view);
        return new TaskViewHolder(view);
    }

    /**
     * clickedPosition is a task-list index without the header offset, as produced by
     * onTaskClickedAt; restartTimer then rebinds all rows.
     */
    public void applyJsonResult(JSONObject result, int clickedPosition) {
        if (null == info) return;
        info.updateTaskItemAtPosition(result, clickedPosition);
        restartTimer();
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created here extends BaseViewHolder, and each bind pushes the current
        // listener and info to it.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.setListener(listener);
        viewHolder.bind(info);
    }

    static class AdBannerViewHolder extends BaseViewHolder{

        TaskList.AdItem adItem;
        YJBannerAdvertView adView;
        public AdBannerViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ll_tk_ad_banner);
            if (adView.getContext() instanceof Activity) {
                adView.setActivity((Activity) adView.getContext());
            }
        }

        @Override
        void bind(LuckDrawInfo info) {
            super.bind(info);
            try {
                // Task-list index of this row, clamped at 0 in case the holder has no adapter
                // position.
                int position = Math.max(0, getAdapterPosition() - List_Header_Size);
                // If the lookup or cast fails, the error is logged and adItem keeps the value from
                // an earlier bind.
                adItem = (AdItem) info.getTaskList().get(position);
            } catch (Exception e) {
                LogUtil.logError(TAG_Parse);
            }

            try {
                if (null == adItem) return;
                // The shown flag lives on the data item, so each ad slot is loaded only once even
                // when its row is rebound or recycled.
                if (adItem.isShown()) return;
                adItem.setShown(true);
                // Update data & UI
                adView.loadAdvertSource(adItem.getAdSlotId());
            } catch (Exception e) {
                LogUtil.logError(TAG_Parse);
            }
        }
    }

    // View Holders
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind; subclasses and click callbacks read the latest LuckDrawInfo from
         * here.
         */
        LuckDrawInfo info;
        AdapterListener listener;
        public BaseViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
        }

        void bind(LuckDrawInfo info) {
            this.info = info;
        }

        public void setListener(AdapterListener listener) {
            this.listener = listener;
        }

        public LuckDrawInfo getInfo() {
            return info;
        }
    }

    /*
    *   任务标题（Header）
    * */
    public static final class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        public HeaderViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ll_ld_title);
        }

        @Override
        void bind(LuckDrawInfo info) {
            super.bind(info);

            // With no info, or once the draw is done, the title has no counter; otherwise 2 of 5
            // completed reads "今日任务（2/5)".
            if (info == null || LuckDrawInfo.DrawStatus.Drawed == info.getStatus()) {
                titleView.setText("今日任务");
            } else {
                String title = "今日任务（" + info.getCompletedNum() + "/" + info.getNeedCompleteNum() + ")";
                titleView.setText(title);
            }
        }
    }

    // View Holders
    public static final class TaskViewHolder extends BaseViewHolder{

        TaskItem item;
        TextView titleView;
        TextView coinView;
        TextView subtitleView;
        TextView timesView;
        TextView intervalView;
        Button actionButton;
        Context context;
        public TaskViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            LogUtil.logError(">>>>>>>>>>Test:" + getAdapterPosition() + ":" + getLayoutPosition() + ":" + getOldPosition());
            context = itemView.getContext();
            titleView = itemView.findViewById(R.id.ll_tk_title);
            coinView = itemView.findViewById(R.id.ll_tk_coin);
            subtitleView = itemView.findViewById(R.id.ll_tk_subtitle);
            timesView = itemView.findViewById(R.id.ll_tk_times);
            actionButton = itemView.findViewById(R.id.ll_tk_button);
            intervalView = itemView.findViewById(R.id.ll_tk_interval);

            // Status 1 starts the task, status 2 claims the reward with its list index, and status
            // 3 reacts only for keep-click tasks; any other status does nothing.
            actionButton.setOnClickListener(view -> {
                if (listener == null) return;
                if (item.getStatus() == 1) {
                    listener.onTaskClicked(item);
                    return;
                }
                if (item.getStatus() == 2) {
                    // Example: a tap on row 4 reports task index 2.
                    int position = Math.max(0, getAdapterPosition() - List_Header_Size);
                    listener.onTaskClickedAt(item, position);
                    return;
                }
                if (item.getStatus() == 3) {
                    if (item.isKeepClick()) {
                        listener.onTaskClicked(item);
                    }
                }
            });
        }

        @Override
        void bind(LuckDrawInfo info) {
            super.bind(info);
            try {
                int position = Math.max(0, getAdapterPosition() - List_Header_Size);
                // On a failed lookup the error is logged and item keeps the task from the previous
                // bind.
                item = (TaskList.TaskItem) info.getTaskList().get(position);
                } catch (Exception e) {
                LogUtil.logError(TAG_Parse);
            }

            try {
                if (null == item) return;
                titleView.setText(item.getTitle());
                subtitleView.setText(item.getDesc());
                String coinString = "+" + item.getYmReward();
                coinView.setText(coinString);
                updateAction(item);

                // Progress shows only for repeatable tasks: 1 received plus 2 valid out of 5 reads
                // "已完成3/5次".
                if (item.getRewardCount() > 1) {
                    int completedCount = item.getReceivedCount() + item.getValidCount();
                    String formatString = "已完成" + completedCount + "/" + item.getRewardCount() + "次";
                    timesView.setText(formatString);
                    timesView.setVisibility(View.VISIBLE);
                } else {
                    timesView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtil.logError(TAG_Invalidate);
            }
        }

        /**
         * Called both on a full bind and on each one-second payload update, so it must update the
         * button alone from the item's status and expiry time.
         */
        void updateAction(TaskItem item) {
            if (null == item) return;
            try {
                // 任务状态；1：任务就绪，2：待领取，3：已完成
                int status = item.getStatus();
                if (2 == status) {
                    actionButton.setText("获得奖励");
                    actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_get, null));
                    actionButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    actionButton.setEnabled(true);
                } else if (3 == status) {
                    actionButton.setText("已完成");
                    actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_disable, null));
                    actionButton.setTextColor(context.getResources().getColor(R.color.colorGrayLight));
                    // The completed button stays enabled so keep-click tasks can still be tapped;
                    // the click handler ignores the others.
                    actionButton.setEnabled(true);
                } else if (1 == status) {
                    long expireTime = item.getExpireTime();
                    Date date = new Date();
                    long availableIn = (expireTime - date.getTime()) / 1000;
                    // A task becomes startable when it is marked ready or its waiting time has run
                    // out.
                    if (item.isReady() || availableIn <= 0) {
                        actionButton.setText("立即开始");
                        actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_join, null));
                        actionButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setText(availableIn + "s");
                        actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_task_list_btn_ready, null));
                        actionButton.setTextColor(context.getResources().getColor(R.color.colorTaskBlue));
                        // While counting down, the button is disabled and shows the seconds left,
                        // e.g. "5s".
                        actionButton.setEnabled(false);

                        intervalView.setVisibility(View.VISIBLE);
                        intervalView.setText(availableIn + "秒后可再次领取");
                        // Returns early so the interval text stays visible while waiting.
                        return;
                    }
                } else {
                    // Unknown statuses leave the button and interval text as they are.
                    return;
                }
                // Hides the countdown text for ready, claimable and completed tasks.
                intervalView.setVisibility(View.GONE);
            } catch (Exception e) {
                LogUtil.logError(TAG_RightButton);
            }
        }
    }

    /*
     *   转盘
     * */

    // View Holders
    public static final class LotteryViewHolder extends BaseViewHolder {
        CMLotteryView lotteryView;
        /**
         * Blocks a second spin while one is running; reset in onSpinFinished.
         */
        boolean drawRequested = false;

        // 抽奖结果
        LuckDrawResult result;
        public LotteryViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            lotteryView = (CMLotteryView) itemView.findViewById(R.id.ll_ld_lottery);
            // Requires the row to be inflated from an Activity context, or this cast throws.
            lotteryView.setParentActivity((Activity) itemView.getContext());
            lotteryView.setListener(new CMLotteryView.LotteryListener() {
                @Override
                public void onDrawRequested() {
                    // CannotDraw reports false to the listener; CanDraw spins once and reports
                    // true; Drawed matches no case and does nothing.
                    switch (info.getStatus()) {
                        case CannotDraw:
                            if (listener == null) return;
                            listener.onDrawResult(false);
                            break;
                        case CanDraw:
                            if (drawRequested) return;
                            drawRequested = true;
                            // 1. 开始转动
                            lotteryView.start();
                            // 2. 触发抽奖
                            if (listener == null) return;
                            listener.onDrawResult(true);
                            break;
                    }
                }

                @Override
                public void onSpinFinished() {
                    //reset
                    drawRequested = false;
                    // 更新
                    if (null == result) return;
                    // Runs only once setResult has supplied a result; it notifies the listener,
                    // clears the masks and result, and marks the wheel as drawn.
                    try {
                        // 2. 刷新任务
                        if (null != listener) listener.onDrawRequested();
                        // 3. 停止转动，恢复状态
                        lotteryView.hideAllMasks();
                        // 4. 初始化状态 && 刷新
                        result = null;
                        lotteryView.setTitleStatus(CMLotteryView.TitleStatus.Drawed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void refreshLottery() {
            try {
                LuckDrawInfo luckDrawInfo = getInfo();
                if (null == luckDrawInfo) return;
                List<LuckDrawInfo.DrawPrize> prizes = getInfo().getPrizeList();
                if (null == prizes) return;
                final ArrayList<String> urlList = new ArrayList<>();
                // Prizes without an icon are skipped, so the wheel images change only when exactly
                // eight icons remain.
                for (LuckDrawInfo.DrawPrize p : prizes) {
                    if (p.getIcon() != null) urlList.add(p.getIcon());
                }
                if (urlList.size() == 8) lotteryView.setImageList(urlList);
                // The wheel title mirrors the draw status of the bound info.
                switch (getInfo().getStatus()) {
                    case CanDraw:
                        lotteryView.setTitleStatus(CMLotteryView.TitleStatus.CanDraw);
                        break;
                    case Drawed:
                        lotteryView.setTitleStatus(CMLotteryView.TitleStatus.Drawed);
                        break;
                    case CannotDraw:
                        lotteryView.setTitleStatus(CMLotteryView.TitleStatus.CannotDraw);
                        break;
                }
            } catch (Exception e) {
                LogUtil.logError(TAG_LotteryView);
            }
        }

        @Override
        void bind(LuckDrawInfo info) {
            super.bind(info);
            refreshLottery();
        }

        /**
         * Finds the prize by ID and stops on its one-based slot: a prize at list index 3 stops at
         * 4. If no prize matches, pos stays -1 and stopAt is not called.
         */
        public void setResult(LuckDrawResult resultInfo) {
            result = resultInfo;
            try {
                if (result != null) {
                    // 取奖品在列表中的位置 + 1 = 动画ID
                    int pos = -1;
                    for(int i = 0; i < getInfo().getPrizeList().size(); i++) {
                        LuckDrawInfo.DrawPrize p = (LuckDrawInfo.DrawPrize)getInfo().getPrizeList().get(i);
                        if(p.getPrizeId() == result.getPrizeId()) {
                            pos = i + 1;
                            break;
                        }
                    }
                    if(pos >= 0) lotteryView.stopAt(pos);
                } else {
                    // A null result, or any failure below, falls back to slot 1 with all masks
                    // hidden.
                    lotteryView.stopAt(1);
                    lotteryView.hideAllMasks();
                }
            } catch (Exception e) {
                lotteryView.stopAt(1);
                lotteryView.hideAllMasks();
                LogUtil.logError(TAG_SetResult);
            }
        }
    }

    // Listener
    public interface AdapterListener {
        void onTaskClicked(TaskItem model);
        void onTaskClickedAt(TaskItem model, int position);
        void onDrawRequested();
        void onDrawResult(boolean gotLuckKey);
    }

    // Logs
    final static String TAG_Parse = "LuckDrawAdapter-Item:Model";
    final static String TAG_Invalidate = "LuckDrawAdapter-setModel";
    final static String TAG_SetResult = "LuckDrawAdapter-setResultInfo";
    final static String TAG_RightButton = "LuckDrawAdapter-rightButton";
    final static String TAG_LotteryView = "LuckDrawAdapter-refreshLotteryView";
}
