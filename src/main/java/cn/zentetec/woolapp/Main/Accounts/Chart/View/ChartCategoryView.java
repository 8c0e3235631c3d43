/*
 * Shows a category breakdown of account data as a pie chart above a list of ChartProgressView
 * rows, with a two-position segment control that switches between pay and income. The constructor
 * inflates the layout, builds two 50-entry color palettes, looks up the child views, configures
 * the chart and wires the segment taps. setModel stores the PieChartData and refreshes. A tap on
 * the other segment slides the indicator, switches categoryType and refreshes again. Each refresh
 * rebuilds the pie from the current type's entries and then binds the list from its stats, and
 * both take the color for position i from the same palette.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Chart.Model.AccountChartBuilder;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.List;

public class ChartCategoryView extends RelativeLayout
{
    PieChart pieChart;
    LinearLayout listLayout;
    TextView segmentMoveView;
    RelativeLayout segmentLayout;
    /**
     * Holds the data set by setModel and stays null until then, so a refresh before that throws
     * inside the try blocks and only logs an error.
     */
    AccountChartBuilder.PieChartData model;
    /**
     * Which side the chart and list currently show; starts as pay in initColors, so the first tap
     * on the expense segment changes nothing.
     */
    CategoryTypeEnum.CategoryType categoryType;
    /**
     * Palettes indexed by row or slice position, 50 entries each, so positions past 49 wrap around
     * to the start.
     */
    ArrayList<Integer> payColors;
    ArrayList<Integer> incomeColors;

    public ChartCategoryView(Context context) { this(context, null); }
    public ChartCategoryView(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * The one- and two-argument constructors both end here. The layout must be inflated before
     * initColors, because initColors goes on to setupViews and bindClickListeners, which look up
     * views with findViewById.
     */
    @SuppressLint("RestrictedApi")
    public ChartCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_acc_chart_category, this);
        initColors();
    }

    /**
     * Also sets the initial pay type and runs view setup and listener binding, so it does more
     * than fill the palettes and must run exactly once, after inflation.
     */
    private void initColors()
    {
        // The pay palette runs colors 1 to 20, then 2 to 20, then 1 to 11, giving 50 entries.
        payColors = new ArrayList<>();
        payColors.add(getResources().getColor(R.color.colorAccountPieChart1));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart11));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart12));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart13));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart14));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart15));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart16));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart17));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart18));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart19));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart20));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart11));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart12));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart13));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart14));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart15));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart16));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart17));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart18));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart19));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart20));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart1));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        payColors.add(getResources().getColor(R.color.colorAccountPieChart11));

        // The income palette runs the same colors in reverse: 20 down to 1, then 19 down to 1,
        // then 11 down to 1, also 50 entries, so the first income slice starts from the opposite
        // end of the color range to the first pay slice.
        incomeColors = new ArrayList<>();
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart20));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart19));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart18));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart17));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart16));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart15));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart14));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart13));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart12));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart11));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart1));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart19));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart18));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart17));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart16));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart15));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart14));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart13));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart12));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart11));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart1));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart11));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart10));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart9));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart8));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart7));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart6));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart5));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart4));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart3));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart2));
        incomeColors.add(getResources().getColor(R.color.colorAccountPieChart1));

        categoryType = CategoryTypeEnum.CategoryType.Category_TYPE_PAY;
        setupViews();
        bindClickListeners();
    }

    /**
     * Switches between pay and income, slides the indicator view and reloads chart and list; a tap
     * on the segment that is already active returns early, so nothing replays or reloads.
     */
    private void animateSegment(CategoryTypeEnum.CategoryType categoryType)
    {
        if(categoryType == this.categoryType) return;
        this.categoryType = categoryType;
        int from, to, color;
        String text;
        from = to = color = 0;
        // The travel distance is the segment width minus the indicator width, both read from
        // layout params; for example 200 and 100 give 100, so income slides 0 to 100 and pay
        // slides back from 100 to 0.
        to = segmentLayout.getLayoutParams().width - segmentMoveView.getLayoutParams().width;
        if(CategoryTypeEnum.CategoryType.Category_TYPE_INCOME == categoryType)
        {
            color = getResources().getColor(R.color.colorAccountCategoryIconBlue2);
            text = "收入";
        }
        else
        {
            color = getResources().getColor(R.color.colorAccountCategoryIconRed2);
            text = "支出";
            from = to;
            to = 0;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, from, Animation.ABSOLUTE, to, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setDuration(250);
        // Fill-after keeps the indicator at its end offset once the animation finishes, since a
        // TranslateAnimation does not move the view's real position.
        animation.setFillAfter(true);
        segmentMoveView.setTextColor(color);
        segmentMoveView.setText(text);
        segmentMoveView.startAnimation(animation);
        // Refresh only after categoryType has been updated, because setPieData and setListData
        // both read it to choose entries, stats and palette.
        refreshData();
    }

    /**
     * Binds one ChartProgressView per stat of the current type, reusing existing row views and
     * creating only the missing ones. Every child of listLayout must be a ChartProgressView, or
     * the cast throws and the whole bind is abandoned with a logged error.
     */
    private void setListData()
    {
        try
        {
            List<AccountChartBuilder.CategoryStat> list  = CategoryTypeEnum.CategoryType.Category_TYPE_INCOME == categoryType ? model.getIncomeStats() : model.getExpenseStats();
            int childCount = listLayout.getChildCount();
            int size = list.size();
            ChartProgressView childAt;
            for(int i=0; i<size; ++i)
            {
                AccountChartBuilder.CategoryStat item = list.get(i);
                // Rows that already exist are reused and made visible again, since an earlier bind
                // may have hidden them.
                if(childCount > i)
                {
                    childAt = (ChartProgressView)listLayout.getChildAt(i);
                    childAt.setVisibility(View.VISIBLE);
                }
                else
                {
                    childAt = new ChartProgressView(getContext());
                    // New rows fill the width and wrap their height, and are appended so row index
                    // always equals stat index.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
                    childAt.setLayoutParams(params);
                    listLayout.addView(childAt);
                }
                ArrayList<Integer> colors = payColors;
                if(CategoryTypeEnum.CategoryType.Category_TYPE_INCOME == categoryType) colors = incomeColors;
                // The color index wraps at the palette size; with 50 colors, row 52 gets the color
                // at index 2.
                int color = colors.get(i % colors.size());
                childAt.bindModel(item, categoryType, color);
            }

            // Drop rows beyond the model's row count, hide the ones not used by the current list
            int remain = childCount - model.getMaxEntryCount();
            // The trim uses childCount from before this bind, so rows created above are not
            // counted. Example: 8 existing rows, a max of 6 and 4 stats bind rows 0 to 3, remove
            // rows 6 and 7, and then hide rows 4 and 5.
            if(remain > 0) listLayout.removeViews(model.getMaxEntryCount(), remain);
            // Unused rows are set INVISIBLE rather than GONE, so they still take up their space in
            // the list.
            for (int i=size; i<listLayout.getChildCount(); ++i)
            {
                ((ChartProgressView)listLayout.getChildAt(i)).setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            LogUtil.logError("ChartCategoryView:setListData-error");
        }
    }

    /**
     * Replaces the pie's data with the current type's entries and palette. Because percent values
     * are enabled in setupViews, the PercentFormatter labels show each slice's share of the total.
     */
    private void setPieData()
    {
        try
        {
            List<PieEntry> source;
            ArrayList<Integer> colors;
            if(CategoryTypeEnum.CategoryType.Category_TYPE_INCOME == categoryType)
            {
                source = model.getIncomeEntries();
                colors = incomeColors;
            }
            else
            {
                source = model.getExpenseEntries();
                colors = payColors;
            }
            // Example: an income list with no entries becomes one slice of value 1 in light gray,
            // which fills the whole ring.
            boolean isEmptyContent = false;
            // No data: draw a single gray placeholder slice without values
            if(source.size() < 1)
            {
                isEmptyContent = true;
                source = new ArrayList<>();
                source.add(new PieEntry(1f, ""));
                colors = new ArrayList<>();
                colors.add(getResources().getColor(R.color.colorGrayLight));
            }
            PieDataSet dataSet = new PieDataSet(source, "");
            // With zero slice space and zero selection shift, slices touch and a tapped slice does
            // not pop outward.
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(0f);
            dataSet.setColors(colors);
            if(isEmptyContent)
            {
                // In the placeholder, values, value lines and highlighting are all off so the gray
                // ring shows no label or percent.
                dataSet.setValueLineColor(getResources().getColor(R.color.colorClear));
                dataSet.setDrawValues(false);
                dataSet.setHighlightEnabled(false);
                dataSet.setValueTextColor(getResources().getColor(R.color.colorClear));
            }
            else
            {
                // Each value label is drawn in its own slice's color.
                dataSet.setValueTextColors(colors);
                dataSet.setDrawValues(true);
                dataSet.setHighlightEnabled(true);
            }
            // Value labels sit outside the ring, joined to their slice by a two-part line that
            // starts at 80 percent of the slice radius.
            dataSet.setValueLinePart1OffsetPercentage(80f);
            dataSet.setValueLinePart1Length(0.6f);
            dataSet.setValueLinePart2Length(0.4f);
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            pieChart.setData(data);
            // Clears any highlight left from the previous data, because the selected index may not
            // exist or may mean another category after a switch.
            pieChart.highlightValues(null);
            pieChart.invalidate();
        }
        catch (Exception e)
        {
            LogUtil.logError("ChartCategoryView:setPieData-error");
        }
    }

    /**
     * Both segment halves call animateSegment; the type it receives decides the slide direction
     * and which data is loaded.
     */
    private void bindClickListeners()
    {
        findViewById(R.id.vv_ac_chart_category_segment_expend).setOnClickListener(v -> animateSegment(CategoryTypeEnum.CategoryType.Category_TYPE_PAY));
        findViewById(R.id.vv_ac_chart_category_segment_income).setOnClickListener(v -> animateSegment(CategoryTypeEnum.CategoryType.Category_TYPE_INCOME));
    }

    /**
     * Looks up the child views and sets up the chart once; later refreshes only replace the data
     * and redraw.
     */
    private void setupViews()
    {
        listLayout = (LinearLayout)findViewById(R.id.vv_ac_chart_list_category);
        segmentLayout = (RelativeLayout)findViewById(R.id.vv_ac_chart_category_segment);
        segmentMoveView = (TextView)findViewById(R.id.vv_ac_chart_category_segment_move);
        pieChart = (PieChart)findViewById(R.id.vv_ac_chart_pie);
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        // The second setExtraOffsets call below replaces these values, so the chart keeps 20, 10,
        // 20, 15.
        pieChart.setExtraOffsets(5f, 10f, 5f, 5f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(20f, 10f, 20f, 15f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // The hole and the translucent ring share a radius of 40, so the ring sits at the hole's
        // edge.
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(40f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);//禁止旋转
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawEntryLabels(true);

        // 动画：
        pieChart.animateY(1400, Easing.EaseInOutQuad);
        Legend l = pieChart.getLegend();                     // 获取图例
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);//垂直方向显示顶部
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);// 水平方向显示右部
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is set up and then disabled, so the alignment and orientation above have no
        // visible effect while it stays off.
        l.setEnabled(false);
    }

    /**
     * The pie is rebuilt before the list, and each step catches its own errors, so a failure in
     * one still lets the other run.
     */
    private void refreshData()
    {
        setPieData();
        setListData();
    }

    /**
     * Entry point for data; it can be called again with new data, and each call redraws the
     * currently selected type without changing the segment.
     */
    public void setModel(AccountChartBuilder.PieChartData model)
    {
        this.model = model;
        refreshData();
    }
}
