/*
 * Shows one month's report: expense, income and net totals, an optional budget remainder, a daily
 * chart and a category pie chart. The month on screen lives only in the title text, which
 * loadMonth writes and shiftMonth and showMonthPicker parse back, so the title must keep the
 * yyyy年MM月 form. loadMonth uses reportCache when it can; otherwise it asks AccHomeMonthCache for
 * the month's summary, builds and caches the report, or shows the empty view on failure. The
 * loading flag makes arrow taps wait until the current step has finished.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.Main.Accounts.Chart.View.ChartCategoryView;
import cn.zentetec.woolapp.Main.Accounts.Chart.View.ChartDailyView;
import cn.zentetec.woolapp.Main.Accounts.Chart.Model.AccountChartBuilder;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccMonthDetail;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.Dialog.WLDialogCalendar;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.util.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChartActivity extends WLBaseActivity {

    RelativeLayout headerLayout;
    TextView dateTitle;
    ImageButton prevMonthButton;
    ImageButton nextMonthButton;
    ScrollView contentScroll;
    LinearLayout noDataView;
    TextView totalExpend;
    TextView totalIncome;
    TextView totalBalance;
    TextView budgetTitle;
    TextView budgetBalance;
    ChartDailyView dailyChart;
    ChartCategoryView categoryChart;

    SimpleDateFormat monthFormat;
    /**
     * Reports keyed by AccHomeMonthCache.toDateKey. Entries are added only after a report builds
     * successfully, so a month that failed is requested again on its next visit.
     */
    Map<String, AccountChartBuilder> reportCache;
    /**
     * Set by shiftMonth. Cleared when a step is refused, when its month parse fails, on a cache
     * hit in loadMonth, and in both load callbacks.
     */
    boolean loading;

    /**
     * Switches from the empty view to the content and fills it from the report's totals. The
     * budget title and remainder are shown only when the totals say they are within budget;
     * otherwise they are hidden, so an earlier month's value does not stay on screen.
     */
    private void showReport(AccountChartBuilder report) {

        contentScroll.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

        String expText = TextUtil.formatYuanWithSymbol(report.getTotals().getExpense(), true);
        totalExpend.setText(expText);

        String incomeText = TextUtil.formatYuanWithSymbol(report.getTotals().getIncome(), true);
        totalIncome.setText(incomeText);

        String balText = TextUtil.formatYuanWithSymbol(report.getTotals().getNet(), true);
        totalBalance.setText(balText);

        if (report.getTotals().isWithinBudget()) {

            budgetTitle.setVisibility(View.VISIBLE);
            budgetBalance.setVisibility(View.VISIBLE);

            String budgetText = TextUtil.formatYuanWithSymbol(report.getTotals().getRemaining(), true);

            budgetBalance.setText(budgetText);
        } else {

            budgetTitle.setVisibility(View.GONE);
            budgetBalance.setVisibility(View.GONE);
        }

        dailyChart.setModel(report.getDailyChart());

        categoryChart.setModel(report.getPieChart());
    }

    private void loadMonth(Date date) {

        String s = monthFormat.format(date);
        // The title is set before loading because shiftMonth and showMonthPicker read the current
        // month back from it.
        dateTitle.setText(s);

        final String dateKey = AccHomeMonthCache.getInstance().toDateKey(date);

        // A cache hit shows the stored report at once, without a progress dialog.
        AccountChartBuilder report = reportCache.get(dateKey);

        if (report != null) {

            showReport(report);
            loading = false;
            return;
        }


        final ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();

        // The report is built inside the try, so a summary that cannot be turned into a report
        // shows the empty view instead of partial content. The progress dialog is dismissed on
        // both the success and error paths.
        AccHomeMonthCache.getInstance().loadMonthSummary(dateKey, false, new AccHomeMonthCache.MonthSummaryCallback() {
            @Override
            public void onMonthSummaryLoaded(AccMonthDetail accMonthDetail) {
                progressHud.dismiss();

                try {

                    AccountChartBuilder report = AccountChartBuilder.create(accMonthDetail);
                    reportCache.put(dateKey, report);

                    showReport(report);

                } catch (Exception e) {

                    contentScroll.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                loading = false;
            }

            @Override
            public void onError(JSONObject response, int errCode, String errMsg, Exception exp) {

                contentScroll.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                progressHud.dismiss();

                loading = false;
            }
        });
    }

    private void shiftMonth(int offset) {

        // A tap while a step is still loading is ignored.
        if (loading) {

            return;
        }

        loading = true;

        try {

            // The current month is read back from the title. For example, "2021年01月" gives year
            // 2021 from the text before 年 and month 1 from the text between 年 and 月.
            String dateKey = dateTitle.getText().toString();

            int yearDivIdx = dateKey.indexOf("年");
            int monthDivIdx = dateKey.indexOf("月");

            int year = Integer.parseInt(dateKey.substring(0, yearDivIdx));
            int month = Integer.parseInt(dateKey.substring(yearDivIdx + 1, monthDivIdx));

            // Year wrapping is handled for one-month steps, which is all the arrows pass. January
            // with a negative offset becomes December of the previous year, and December with a
            // positive offset becomes January of the next. For example, 2021年01月 with -1 gives
            // 2020年12月.
            if (1 == month && offset < 0) {
                month = 12;
                year--;
            } else if (12 == month && offset > 0) {
                month = 1;
                year++;
            } else {
                month += offset;
            }

            // A target of 2019年12月 or 2030年01月 is refused: the matching arrow is hidden, the flag
            // is cleared, and the title keeps the current month. Any other target shows that arrow
            // again.
            if (year == 2019 && month == 12) {
                prevMonthButton.setVisibility(View.INVISIBLE);
                loading = false;
                return;
            } else {
                prevMonthButton.setVisibility(View.VISIBLE);
            }

            if (year == 2030 && month == 1) {
                nextMonthButton.setVisibility(View.INVISIBLE);
                loading = false;
                return;
            } else {
                nextMonthButton.setVisibility(View.VISIBLE);
            }

            // Rebuilt with a two-digit month to match the yyyy年MM月 pattern, e.g. year 2020 and
            // month 3 give "2020年03月".
            dateKey = year + "年" + (month < 10? "0": "") + month + "月";

            Date date = monthFormat.parse(dateKey);

            loadMonth(date);
        } catch (ParseException e) {
            e.printStackTrace();

            loading = false;
        }
    }

    /**
     * Year and month arrive as string extras. The arrows are hidden when the start month is
     * 2020年01月 or 2029年12月, one step from the months shiftMonth refuses. The key joins year, month
     * and "01". Any failure, such as a missing extra, is only printed and leaves no month loaded.
     */
    private void loadStartMonth() {

        try {

            String yearText = getIntent().getStringExtra("year");
            int year = Integer.parseInt(yearText);
            String monthOfYear = getIntent().getStringExtra("month");
            int month = Integer.parseInt(monthOfYear);
            if (year == 2020 && month == 1) {
                prevMonthButton.setVisibility(View.INVISIBLE);
            } else {
                prevMonthButton.setVisibility(View.VISIBLE);
            }

            if (year == 2029 && month == 12) {
                nextMonthButton.setVisibility(View.INVISIBLE);
            } else {
                nextMonthButton.setVisibility(View.VISIBLE);
            }

            String dateKey = AccHomeMonthCache.getInstance().joinDate(new String[]{yearText, monthOfYear, "01"});

            loadMonth(AccHomeMonthCache.getInstance().parseDateKey(dateKey));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens the month-only calendar at the month in the title, with day 1. The chosen date becomes
     * a compact key by zero-padding month and day, e.g. 2024, 3, 1 gives "20240301". The arrows
     * are shown or hidden by the same 2020年01月 and 2029年12月 edges used at start.
     */
    private void showMonthPicker() {

        String dateKey = dateTitle.getText().toString();
        Date date = null;

        try{
            date = monthFormat.parse(dateKey);
        }catch (ParseException e){
            LogUtil.logError("opencalendar-error");
        }

        String[] items = AccHomeMonthCache.getInstance().splitDate(date);

        int year = Integer.parseInt(items[0]);
        int month = Integer.parseInt(items[1]);

        WLDialogCalendar.showDialog(getSupportFragmentManager(), WLDialogCalendar.CalendarShowType.Calendar_SHOW_MONTH,
                year, month, 1, new WLDialogCalendar.DateSelectListener() {

                    @Override
                    public void onDateSelected(int year, int month, int day) {

                        String monthText = String.format("%02d", month);
                        String dayText = String.format("%02d", day);

                        String dateKey2 = year + monthText + dayText;

                        prevMonthButton.setVisibility(year == 2020 && month == 1 ? View.INVISIBLE : View.VISIBLE);
                        nextMonthButton.setVisibility(year == 2029 && month == 12 ? View.INVISIBLE : View.VISIBLE);

                        loadMonth(AccHomeMonthCache.getInstance().parseDateKey(dateKey2));
                    }
                });
    }

    /**
     * dateTitle must already have been found by findViews.
     */
    private void bindClicks() {

        // 返回按钮
        findViewById(R.id.aa_ac_chart_toolbar_back).setOnClickListener(v -> finish());

        // 上个月
        findViewById(R.id.aa_ac_chart_toolbar_left).setOnClickListener(v -> shiftMonth(-1));

        // 下个月
        findViewById(R.id.aa_ac_chart_toolbar_right).setOnClickListener(v -> shiftMonth(1));

        // 启动日历
        dateTitle.setOnClickListener(v -> showMonthPicker());
    }

    /**
     * Sets the header height to the toolbar content's height plus the status bar height. Both are
     * converted with pxToDp before being added and handed to DensityUtils.setHeight.
     */
    private void adjustToolbarPadding() {

        RelativeLayout contentLayout = (RelativeLayout) this.findViewById(R.id.aa_ac_chart_toolbar_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        int spacePx = DensityUtils.pxToDp(this.getApplicationContext(), params.height);
        int statusHPx = DensityUtils.getStatusBarHeight(this.getApplicationContext());
        int statusPx = DensityUtils.pxToDp(this.getApplicationContext(), statusHPx);

        int totalPx = spacePx + statusPx;

        DensityUtils.setHeight(headerLayout, totalPx);
    }

    private void findViews() {

        headerLayout = (RelativeLayout) this.findViewById(R.id.aa_ac_chart_toolbar);
        dateTitle = (TextView) this.findViewById(R.id.aa_ac_chart_toolbar_title);
        prevMonthButton = (ImageButton) this.findViewById(R.id.aa_ac_chart_toolbar_left);
        nextMonthButton = (ImageButton) this.findViewById(R.id.aa_ac_chart_toolbar_right);
        contentScroll = (ScrollView) this.findViewById(R.id.aa_ac_chart_content);
        noDataView = (LinearLayout) this.findViewById(R.id.aa_ac_chart_no_data);
        totalExpend = (TextView) this.findViewById(R.id.aa_ac_chart_total_expend);
        totalIncome = (TextView) this.findViewById(R.id.aa_ac_chart_total_income);
        totalBalance = (TextView) this.findViewById(R.id.aa_ac_chart_total_bla_exchange);
        budgetTitle = (TextView) this.findViewById(R.id.aa_ac_chart_total_budget_title);
        budgetBalance = (TextView) this.findViewById(R.id.aa_ac_chart_total_bla_budget);
        dailyChart = (ChartDailyView) this.findViewById(R.id.aa_ac_chart_daily);
        categoryChart = (ChartCategoryView) this.findViewById(R.id.aa_ac_chart_category);

        adjustToolbarPadding();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_chart);

        // This pattern must match the title strings that shiftMonth and showMonthPicker parse. The
        // time zone comes from a string resource, so formatting and parsing use the same zone.
        monthFormat = new SimpleDateFormat("yyyy年MM月");
        monthFormat.setTimeZone(TimeZone.getTimeZone(this.getString(R.string.time_zone_default)));

        // Must exist before loadStartMonth, which reads it through loadMonth.
        reportCache = new HashMap<>();

        findViews();

        bindClicks();

        // Runs last because it needs the arrow buttons, the title, monthFormat and reportCache to
        // be set up.
        loadStartMonth();
    }
}
