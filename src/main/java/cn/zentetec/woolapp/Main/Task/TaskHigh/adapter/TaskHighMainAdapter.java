/*
 * Shows the pages of high-value tasks from a TaskHighPage in a RecyclerView, one row per item.
 * setData swaps in a page and redraws every row. onCreateViewHolder inflates a row, and
 * onBindViewHolder passes the item to the holder's bindItem and wires the row button to the
 * registered listener. bindItem fills the icon, time window, remaining count, description and
 * reward, then sets the button's label, look and enabled state from the item's status code. An
 * exception while filling a row is logged, and the views after the failing step keep what they
 * showed before.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import cn.zentetec.woolapp.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskHighMainAdapter extends RecyclerView.Adapter {

    // 数据
    TaskHighPage data;

    private MainItemClickListener listener;

    public interface MainItemClickListener {
        void onItemClick(TaskHighPage.TaskHighPageItem item);
    }

    /**
     * Passing null empties the list, because getItemCount then falls into its catch and returns 0.
     */
    public void setData(TaskHighPage p){
        data = p;
        notifyDataSetChanged();
    }

    public void setListener(MainItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null page or a null item list throws here; catching it and returning 0 makes the list
        // show no rows instead of crashing.
        try {
            return data.getItems().size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    public TaskHighPage getData(){
        return data;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 数据绑定在ViewHolder中实现
        MainViewHolder vh = (MainViewHolder) holder;
        TaskHighPage.TaskHighPageItem item = data.getItems().get(position);
        vh.bindItem(item);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The lambda captures this bind's item, and a recycled holder gets a new lambda on
        // each rebind.
        vh.button.setOnClickListener(v -> {
            if (listener!=null){
                listener.onItemClick(item);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task_high_main, parent, false));
    }

    static class MainViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title,time,remain,desc,value;
        Button button;

        Context context;

        /**
         * Pattern HH:mm gives a 24-hour clock with no date, so a window that crosses midnight
         * shows as, for example, 22:00~02:00.
         */
        SimpleDateFormat timeFormat;

        TaskHighPage.TaskHighPageItem item;


        @SuppressLint("SimpleDateFormat")
        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            timeFormat = new SimpleDateFormat("HH:mm");
            initViews(itemView);
        }

        private void initViews(View v){
            image=v.findViewById(R.id.ll_tkh_img);
            title=v.findViewById(R.id.ll_tkh_title);
            time=v.findViewById(R.id.ll_tkh_time);
            remain=v.findViewById(R.id.ll_tkh_remain);
            desc=v.findViewById(R.id.ll_tkh_desc);
            value=v.findViewById(R.id.ll_tkh_value);
            button=v.findViewById(R.id.ll_tkh_button);

            ImageView line = v.findViewById(R.id.ll_tkh_line);
        }

        public void bindItem(TaskHighPage.TaskHighPageItem pageItem){
            item = pageItem;

            try {
                // 图标
                Glide.with(context)
                        .load(item.getIconUrl())
                        .into(image);

                // 标题
                title.setText(item.getTitle());

                // 执行时间
                String strTime = timeFormat.format(new Date(item.getBeginTime() * 1000L)) + "~" + timeFormat.format(new Date(item.getEndTime() * 1000L)) + " " + "可领取";
                // Begin and end times are held in seconds and multiplied by 1000 to get the
                // milliseconds Date expects. They are formatted in the device time zone, so a
                // window from 09:00 to 18:00 local time reads "09:00~18:00 可领取".
                time.setText(strTime);

                // 剩余数量
                String strRemain = "剩余" + item.getRemainCount() + "份";
                // A remaining count of 3 reads "剩余3份".
                remain.setText(strRemain);

                // 任务详情
                desc.setText(item.getDesc());

                // 奖励数量
                String strValue = "+" + TextUtil.formatCount(item.getYmReward());
                value.setText(strValue);

                // 按钮状态
                Resources res = context.getResources();
                // Only statuses 1 and 4 leave the button enabled, so only those rows reach the
                // listener. Codes not listed here, such as 0 or 9, change nothing, and a recycled
                // row keeps the previous item's button.
                switch (item.getStatus()) {
                    case 1: {
                        button.setText(R.string.task_high_status_btn_1);
                        // The null theme argument resolves the drawable without applying any theme
                        // attributes.
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_join, null));
                        button.setTextColor(res.getColor(R.color.colorWhite));
                        button.setEnabled(true);
                        break;
                    }
                    case 2: {
                        button.setText(R.string.task_high_status_btn_2);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_ready, null));
                        button.setTextColor(res.getColor(R.color.colorTaskBlue));
                        button.setEnabled(false);
                        break;
                    }
                    case 3: {
                        button.setText(R.string.task_high_status_btn_3);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_disable, null));
                        button.setTextColor(res.getColor(R.color.colorGrayLight));
                        button.setEnabled(false);
                        break;
                    }
                    case 4: {
                        button.setText(R.string.task_high_status_btn_4);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_get, null));
                        button.setTextColor(res.getColor(R.color.colorWhite));
                        button.setEnabled(true);
                        break;
                    }
                    case 5: {
                        button.setText(R.string.task_high_status_btn_5);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_disable, null));
                        button.setTextColor(res.getColor(R.color.colorGrayLight));
                        button.setEnabled(false);
                        break;
                    }
                    // These five codes share one label and one disabled look.
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 11: {
                        button.setText(R.string.task_high_status_btn_6);
                        button.setBackground(res.getDrawable(R.drawable.selector_task_list_btn_disable, null));
                        button.setTextColor(res.getColor(R.color.colorGrayLight));
                        button.setEnabled(false);
                        break;
                    }
                }
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
        }

    }

}
