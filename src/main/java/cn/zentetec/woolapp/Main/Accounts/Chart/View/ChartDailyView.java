/*
 * Shows a daily line chart of account amounts with a three-way segment switch between expense,
 * income and all. The constructor inflates the layout, binds the views, configures the chart once
 * and wires the segment clicks; callers then supply data through setModel. Both setModel and a
 * segment click end in updateChart, which uses categoryType to pick which series from the stored
 * chartModel go to setChartData. switchCategory also slides and relabels the indicator, keeping
 * its end offset in lastOffset so the next slide starts where the previous one stopped.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Accounts.Chart.Model.AccountChartBuilder;
import cn.zentetec.woolapp.R;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class ChartDailyView extends RelativeLayout {

    /**
     * Segment selection for the chart; the int values are carried by each constant but are not
     * read anywhere in this class.
     */
    public enum CategoryType {
        Category_TYPE_INCOME(1), Category_TYPE_Expend(2), Category_TYPE_All(3);
        private int value;

        CategoryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Currently selected segment; starts as expense in init, which matches the indicator's initial
     * offset of 0.
     */
    CategoryType categoryType;

    RelativeLayout segmentLayout;
    TextView moveIndicator;
    LineChart chart;

    /**
     * Data last passed to setModel; while it is null, updateChart hides the chart instead of
     * drawing.
     */
    AccountChartBuilder.DailyChartData chartModel;

    public ChartDailyView(Context context) {
        this(context, null);
    }

    public ChartDailyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating into this view before init is required, because bindViews looks the children up
     * with findViewById.
     */
    @SuppressLint("RestrictedApi")
    public ChartDailyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_acc_chart_daily, this);
        init();
    }

    private void init() {
        categoryType = CategoryType.Category_TYPE_Expend;
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        segmentLayout = findViewById(R.id.vv_ac_chart_daily_segment);
        moveIndicator = findViewById(R.id.vv_ac_chart_daily_segment_move);
        chart = findViewById(R.id.vv_ac_chart_daily_line);

        setupChart(chart);
    }

    /**
     * Horizontal offset in pixels where the indicator was last left. TranslateAnimation does not
     * move the view's layout position, so each new animation must start from this remembered value
     * rather than from 0.
     */
    int lastOffset = 0;

    /**
     * Clicking the segment that is already selected returns early, so neither the animation nor
     * the chart redraw runs again.
     */
    private void switchCategory(CategoryType type) {
        if (type == categoryType) {
            return;
        }
        categoryType = type;
        int fromXDelta = lastOffset;
        int toXDelta;
        int color;
        String stateText;

        // These are layout-param widths, so the layout must give both views fixed pixel widths;
        // match_parent or wrap_content would yield negative constants here. Example: indicator 100
        // and segment 300 put income at 100 and all at 200.
        int indicatorWidth = moveIndicator.getLayoutParams().width;
        int segWidth = segmentLayout.getLayoutParams().width;

        // The indicator slides under the selected segment: expend at 0, income one indicator width in, all at the end
        if (CategoryType.Category_TYPE_INCOME == categoryType) {
            toXDelta = indicatorWidth;
            color = getResources().getColor(R.color.colorAccountCategoryIconBlue2);
            stateText = "收入";
        } else if (CategoryType.Category_TYPE_Expend == categoryType) {
            toXDelta = 0;
            color = getResources().getColor(R.color.colorAccountCategoryIconRed2);
            stateText = "支出";
        } else {
            toXDelta = segWidth - indicatorWidth;
            color = getResources().getColor(R.color.colorBlack333);
            stateText = "全部";
        }

        // Moves only along X, from the previous offset to the new one, in absolute pixels.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                fromXDelta, Animation.ABSOLUTE, toXDelta,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f);
        anim.setDuration(250);
        // Keeps the indicator drawn at its end position after the 250 ms slide; without this it
        // would snap back to offset 0.
        anim.setFillAfter(true);
        moveIndicator.setTextColor(color);
        moveIndicator.setText(stateText);
        moveIndicator.startAnimation(anim);
        // Saved after starting the animation so the next switch animates from here.
        lastOffset = toXDelta;

        // Redraws the chart with the series for the newly selected category.
        refreshChart();
    }

    private void refreshChart() {
        updateChart();
    }

    /**
     * Builds up to three line series on the left axis: the marker series drawn in the clear
     * colour, plus an income series in blue and an expense series in red when their lists are
     * non-null. The chart is hidden when the marker list is null.
     */
    private void setChartData(LineChart chartView, float min, List<Entry> valueListTotal, List<Entry> valueListIncome, List<Entry> valueListExpend) {
        if (valueListTotal == null) {
            chartView.setVisibility(INVISIBLE);
        } else {
            chartView.setVisibility(VISIBLE);
        }

        chartView.getAxisLeft().setAxisMaximum(min);
        chartView.getAxisLeft().setAxisMaximum(min);

        // The marker series is always added first and has an empty label, so it is the first data
        // set in every LineData built below.
        LineDataSet setTotal = new LineDataSet(valueListTotal, "");
        setTotal.setAxisDependency(YAxis.AxisDependency.LEFT);
        setTotal.setColor(getResources().getColor(R.color.colorClear));
        setTotal.setValueTextColor(getResources().getColor(R.color.colorClear));
        setTotal.setLineWidth(2f);
        setTotal.setHighlightEnabled(false);
        setTotal.setDrawCircles(true);
        setTotal.setCircleRadius(3f);
        setTotal.setDrawValues(false);
        setTotal.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineDataSet setIncome = null;
        if (valueListIncome != null) {
            setIncome = new LineDataSet(valueListIncome, "收入");
            setIncome.setAxisDependency(YAxis.AxisDependency.LEFT);
            setIncome.setColor(getResources().getColor(R.color.colorAccountCategoryIconBlue2));
            setIncome.setValueTextColor(getResources().getColor(R.color.colorAccountCategoryIconBlue2));
            setIncome.setLineWidth(2f);
            setIncome.setHighlightEnabled(false);
            setIncome.setDrawCircles(true);
            setIncome.setCircleRadius(3f);
            setIncome.setDrawValues(false);
            setIncome.setDrawHighlightIndicators(false);
            setIncome.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }

        LineDataSet setExpend = null;
        if (valueListExpend != null) {
            setExpend = new LineDataSet(valueListExpend, "支出");
            setExpend.setAxisDependency(YAxis.AxisDependency.LEFT);
            setExpend.setColor(getResources().getColor(R.color.colorAccountCategoryIconRed2));
            setExpend.setValueTextColor(getResources().getColor(R.color.colorAccountCategoryIconRed2));
            setExpend.setLineWidth(2f);
            setExpend.setHighlightEnabled(false);
            setExpend.setDrawCircles(true);
            setExpend.setCircleRadius(3f);
            setExpend.setDrawValues(false);
            setExpend.setDrawHighlightIndicators(false);
            setExpend.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        LineData lineData;
        // Picks the constructor by which optional series exist: with income missing it takes
        // marker plus expense, with expense missing marker plus income, otherwise all three.
        if (setIncome == null) {
            lineData = new LineData(setTotal, setExpend);
        } else {
            if (setExpend == null) {
                lineData = new LineData(setTotal, setIncome);
            } else {
                lineData = new LineData(setTotal, setIncome, setExpend);
            }
        }
        lineData.setValueTextSize(9f);
        chartView.setData(lineData);
        chartView.invalidate();
    }

    /**
     * Chooses the series per segment: all passes income and expense, expense passes only the
     * expense list, income passes only the income list. The marker entries and the axis maximum
     * from the model are passed in every case.
     */
    private void updateChart() {
        if (chartModel == null) {
            chart.setVisibility(INVISIBLE);
            return;
        }
        chart.setVisibility(VISIBLE);
        // Income is the fallback branch, so any category other than all or expense draws the
        // income series.
        if (CategoryType.Category_TYPE_All == categoryType) {
            setChartData(chart, chartModel.getAxisMax(), chartModel.getMarkerEntries(), chartModel.getIncomeEntries(), chartModel.getExpenseEntries());
        } else if (CategoryType.Category_TYPE_Expend == categoryType) {
            setChartData(chart, chartModel.getAxisMax(), chartModel.getMarkerEntries(), null, chartModel.getExpenseEntries());
        } else {
            setChartData(chart, chartModel.getAxisMax(), chartModel.getMarkerEntries(), chartModel.getIncomeEntries(), null);
        }
    }

    /***
     * Chart
     */

    private void setupChart(LineChart chartView) {
        // The listener has empty bodies, so selecting or clearing a value on the chart has no
        // effect here.
        chartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        chartView.getDescription().setEnabled(false);
        // An empty no-data text leaves the chart area blank while it has no data.
        chartView.setNoDataText("");
        chartView.setTouchEnabled(true);
        chartView.setDragDecelerationFrictionCoef(0.9f);
        chartView.setDragEnabled(true);
        chartView.setScaleEnabled(false);
        chartView.setDrawGridBackground(false);
        chartView.setDrawBorders(false);
        chartView.setHighlightPerDragEnabled(true);
        chartView.setPinchZoom(false);
        chartView.setBackgroundColor(Color.WHITE);
        // Runs the X reveal animation once here, during setup.
        chartView.animateX(450);
        Legend leg = chartView.getLegend();
        leg.setForm(Legend.LegendForm.LINE);
        leg.setTextSize(11f);
        leg.setTextColor(Color.WHITE);
        leg.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        leg.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        leg.setDrawInside(false);
        leg.setEnabled(false);
        XAxis xAxis = chartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(9f);
        xAxis.setTextColor(getResources().getColor(R.color.colorGrayLight));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @SuppressLint("DefaultLocale")
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Shifts labels by one so the entry at x 0 reads as "1" and x 4 reads as "5"; the
                // float is truncated after adding 1.
                int labelValue = (int) (value + 1.0f);
                return String.valueOf(labelValue);
            }
        });
        YAxis leftAxis = chartView.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.colorAccountCategoryIconBlue2));
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(getResources().getColor(R.color.colorGrayText));
        leftAxis.setValueFormatter(new ValueFormatter() {
            @SuppressLint("DefaultLocale")
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Always prints two decimals, for example 12.5 becomes "12.50".
                return String.format("%.2f", value);
            }
        });
        YAxis rightAxis = chartView.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Stores the data and redraws at once with the current segment; passing null hides the chart.
     */
    public void setModel(AccountChartBuilder.DailyChartData chartModel) {
        this.chartModel = chartModel;
        refreshChart();
    }

    /**
     * Each segment button switches to its own category; the all segment moves the indicator to the
     * far end.
     */
    private void bindClickListeners() {
        findViewById(R.id.vv_ac_chart_daily_segment_expend).setOnClickListener(v -> {
            switchCategory(CategoryType.Category_TYPE_Expend);
        });

        findViewById(R.id.vv_ac_chart_daily_segment_income).setOnClickListener(v -> {
            switchCategory(CategoryType.Category_TYPE_INCOME);
        });

        findViewById(R.id.vv_ac_chart_daily_segment_all).setOnClickListener(v -> {
            switchCategory(CategoryType.Category_TYPE_All);
        });
    }

}
