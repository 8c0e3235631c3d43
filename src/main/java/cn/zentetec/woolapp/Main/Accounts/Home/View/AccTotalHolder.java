/*
 * Binds the month summary header: formatted expense and income totals, two progress bars that
 * compare them, and either the remaining budget or a prompt when no budget is set. setModel stores
 * the month and then calls setBudget, which reads that stored month, so setModel must come first;
 * otherwise setBudget's exception is caught and logged. Tapping the no-budget prompt publishes an
 * event on the shared EventHub with no payload.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

/**
 * 账簿-数据总览
 * 账簿明细总览
 *
 */
public class AccTotalHolder extends RecyclerView.ViewHolder {
    //组件
    TextView expendView;
    TextView incomeView;
    TextView budgetView;
    TextView budgetNoneView;
    ProgressBar expendProgress;
    ProgressBar incomeProgress;
    //参数
    AccHomeMonthData.AccHomeMonthDetail monthData;

    public AccTotalHolder(@NonNull View itemView) {
        super(itemView);
        expendView = itemView.findViewById(R.id.ll_ac_hm_expend);
        incomeView = itemView.findViewById(R.id.ll_ac_hm_income);
        budgetView = itemView.findViewById(R.id.ll_ac_hm_budget);
        budgetNoneView = itemView.findViewById(R.id.ll_ac_hm_budget_none);
        budgetNoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventHub.getInstance().publish("NotificationTotalHolderChanged", null);
            }
        });
        expendProgress = itemView.findViewById(R.id.ll_ac_hm_expend_progress);
        incomeProgress = itemView.findViewById(R.id.ll_ac_hm_income_progress);
    }
    public void setBudget(long budget){
        try{
            // A negative budget means none is set, so the prompt is shown instead of an amount.
            if(budget >= 0){
                //计算维护花费的结余金额
                long budgetLeft = budget - this.monthData.getExpenseTotal();
                budgetView.setText(TextUtil.formatMoney(budgetLeft,true));
                budgetView.setVisibility(View.VISIBLE);
                budgetNoneView.setVisibility(View.GONE);
            }else {
                budgetView.setVisibility(View.GONE);
                budgetNoneView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            LogUtil.logError("AccListTotalHolder:setBudget-error");
        }
    }
    public void setModel(AccHomeMonthData.AccHomeMonthDetail monthDetail) {
        this.monthData = monthDetail;
        if(this.monthData == null){
            return;
        }
        try {
            long expand = this.monthData.getExpenseTotal();
            long income = this.monthData.getIncomeTotal();
            expendView.setText(TextUtil.formatMoney(expand,true));
            incomeView.setText(TextUtil.formatMoney(income,true));
            //有参照意义的总金额数
            long config = 300000;
            // Both bars share one scale: the larger of expense and income, but never less than
            // 300000. Example: expense 150000 and income 60000 give total 300000, so the bars show
            // 50 and 20. Because total is at least 300000, it is never zero and neither percentage
            // exceeds 100.
            long total = expand > income ? expand : income;
            total = total > config ? total : config;
            double incomePercent = income * 1.0 / total * 100;
            double expandPercent = expand * 1.0 / total * 100;
            // The cast truncates, so 33.9 percent shows as 33.
            expendProgress.setProgress((int)expandPercent);
            incomeProgress.setProgress((int)incomePercent);
            //预算额还剩多少
            setBudget(this.monthData.getBudget());
        }catch (Exception e){
            LogUtil.logError("AccListTotalHolder:setModel-error");
        }
    }
}
