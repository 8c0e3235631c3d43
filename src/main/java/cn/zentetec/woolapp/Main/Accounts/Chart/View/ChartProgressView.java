/*
 * Renders one category row of an account breakdown: icon, title, amount text and a progress bar
 * filled to the category's share. The constructor inflates the layout and binds the child views;
 * bindModel then fills them for either income or expense from a CategoryStat, and each call
 * overwrites what the previous one set.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Chart.Model.AccountChartBuilder;
import cn.zentetec.woolapp.Main.Common.CustomView.CMImageView;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

public class ChartProgressView extends RelativeLayout {

    CMImageView iconBackground;
    ImageView icon;
    TextView titleView;
    TextView valueView;
    ProgressBar progressBar;

    AccountChartBuilder.CategoryStat model;

    public ChartProgressView(Context context) {
        this(context, null);
    }

    public ChartProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public ChartProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_acc_chart_progress, this);
        init();
    }

    private void init() {
        bindViews();
    }

    private void bindViews() {
        iconBackground = findViewById(R.id.vv_ac_chart_icon_bg);
        icon = findViewById(R.id.vv_ac_chart_icon);
        titleView = findViewById(R.id.vv_ac_chart_title);
        valueView = findViewById(R.id.vv_ac_chart_value);
        progressBar = findViewById(R.id.vv_ac_chart_progress);
    }

    /**
     * cIndex goes only to the icon background's setBackColor, and type chooses between the income
     * and expense amount, percent and progress drawable.
     */
    public void bindModel(AccountChartBuilder.CategoryStat categoryStat, CategoryTypeEnum.CategoryType type, int cIndex) {
        // Any exception while binding is caught and logged, so a failure part way leaves the views
        // with whatever was set before it.
        try {
            model = categoryStat;
            setCategoryType(type);
            String title = model.getCategory().getLink();
            // The link text is shown as the title when present; a null or empty link falls back to
            // the category's own title.
            if (title == null || TextUtils.isEmpty(title)) {
                title = model.getCategory().getTitle();
            }
            titleView.setText(title);
            String value;
            int progress;
            Drawable drawable;
            // Only the income type gets the income branch; every other type is shown as expense.
            if (CategoryTypeEnum.CategoryType.Category_TYPE_INCOME == type) {
                value = TextUtil.formatYuan(model.getIncome());
                progress = model.getIncomePercent();
                drawable = getResources().getDrawable(R.drawable.selector_progress_acc_income_chart, null);
            } else {
                // Expense amounts get a leading minus, for example an amount formatted as "12.00"
                // is shown as "-12.00".
                value = "-"+TextUtil.formatYuan(model.getExpense());
                progress = model.getExpensePercent();
                drawable = getResources().getDrawable(R.drawable.selector_progress_acc_expend_chart, null);
            }
            iconBackground.setBackColor(cIndex);
            // The icon is looked up by name in mipmap, built from the category's icon id, for
            // example id 7 gives acc_category_icon_7.
            String name = "acc_category_icon_" + model.getCategory().getIconId();
            int id = getResources().getIdentifier(name, "mipmap", getContext().getPackageName());
            icon.setImageResource(id);
            valueView.setText(value);
            progressBar.setProgressDrawable(drawable);
            progressBar.setProgress(progress);
        } catch (Exception e) {
            LogUtil.logError("ChartProgressView:setModel-error");
        }
    }

    public void setCategoryType(CategoryTypeEnum.CategoryType type) {
    }
}
