/*
 * Binds one day group of the ledger home list: a date label, the day's expense and income totals,
 * and a vertical stack of AccListItemView rows. bind reuses the stack's existing rows, appends new
 * ones when the group has more items, and removes surplus rows, so a recycled holder keeps the
 * rows it can. Row taps are forwarded to the listener together with the tapped item.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.util.TextUtil;

/**
 * 账簿-首页_账单列表
 * 首页列表总视图
 */
public class AccListViewHolder extends RecyclerView.ViewHolder{
    //组件
    TextView dateView;
    TextView expendView;
    TextView incomeView;
    ImageView expendUnitView;
    ImageView incomeUnitView;
    LinearLayout contentLayout;
    //参数
    Context context;
    AccHomeMonthData.AccHomeDayGroup dayData;
    //事件
    private OnItemClickListener listener;

    public AccListViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        dateView = itemView.findViewById(R.id.ll_ac_hm_item_date);
        expendView = itemView.findViewById(R.id.ll_ac_hm_item_expend);
        incomeView = itemView.findViewById(R.id.ll_ac_hm_item_income);
        expendUnitView = itemView.findViewById(R.id.ll_ac_hm_item_expend_unit);
        incomeUnitView = itemView.findViewById(R.id.ll_ac_hm_item_income_unit);
        contentLayout = itemView.findViewById(R.id.ll_ac_hm_item_content);
    }
    public void bind(AccHomeMonthData.AccHomeDayGroup dayGroup){
        this.dayData = dayGroup;
        if(this.dayData == null){
            return;
        }
        try {
            dateView.setText(this.dayData.getDayLabel());
            // A total of zero or less hides both the amount and its unit icon; the income block
            // below follows the same rule.
            if(this.dayData.getExpenseTotal() > 0){
                expendView.setText(TextUtil.formatMoney(this.dayData.getExpenseTotal(),true));
                expendView.setVisibility(View.VISIBLE);
                expendUnitView.setVisibility(View.VISIBLE);
            }else{
                expendView.setVisibility(View.GONE);
                expendUnitView.setVisibility(View.GONE);
            }
            if(this.dayData.getIncomeTotal() > 0){
                incomeView.setText(TextUtil.formatMoney(this.dayData.getIncomeTotal(),true));
                incomeView.setVisibility(View.VISIBLE);
                incomeUnitView.setVisibility(View.VISIBLE);
            }else{
                incomeView.setVisibility(View.GONE);
                incomeUnitView.setVisibility(View.GONE);
            }
            // Taken before the loop so that rows appended during it are not counted. Every
            // existing child must be an AccListItemView, because it is cast below.
            int dataSize = contentLayout.getChildCount();
            int groupSize = this.dayData.getItems().size();
            // Rows created here get a fixed height of 70dp, converted to pixels for this device.
            int viewHeight = DensityUtils.dpToPx(context,70.0F);
            for(int i=0; i<groupSize; i++){
                // 获取当前项数据
                AccHomeMonthData.AccHomeDayItem item = this.dayData.getItem(i);
                //获取子项布局
                AccListItemView itemView_ = null;
                //判断当前项索引是存在子布局，不存在的布局就创建一个
                if(dataSize > i){
                    // Example: 2 existing rows and 4 items reuse rows 0 and 1 and append rows 2
                    // and 3.
                    itemView_ = (AccListItemView) contentLayout.getChildAt(i);
                }else{
                    itemView_ = new AccListItemView(context);
                    contentLayout.addView(itemView_,new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            viewHeight));
                }
                itemView_.setupModel(item);
                // Only the first row hides its divider line.
                itemView_.setLineHidden(i == 0);
                // The click handler is set again on each bind so a reused row reports its current
                // item. The listener field is read at tap time, so setListener may be called after
                // bind.
                itemView_.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                });
            }
            //判断布局的数量是否大于当前数据的数量，大于就把超出的部分栏目删除掉
            if(dataSize - groupSize > 0){
                // Example: 5 existing rows and 3 items remove 2 rows starting at index 3.
                contentLayout.removeViews(groupSize,dataSize-groupSize);
            }
        }catch (Exception e){
            LogUtil.logError("AccListViewHolder-error");
        }
    }
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        /**
         * 选项被选中
         */
        void onItemClick(AccHomeMonthData.AccHomeDayItem item);
    }
}
