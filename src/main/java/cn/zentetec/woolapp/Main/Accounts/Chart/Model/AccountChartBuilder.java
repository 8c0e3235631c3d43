/*
 * Turns one month of account records into the data for a totals summary, a daily bar chart and two
 * category pie charts. The constructor walks the records once and feeds each one to three
 * accumulators: the month's AccountTotals, the DayStat for the record's day, and the CategoryStat
 * for its top-level category. Once every record is in, DailyChartData turns the day sums into
 * chart series and PieChartData sorts the category sums into income and expense slices with
 * percents and labels. Sums are kept as long coins; the daily chart divides them by 100, while pie
 * entries use the raw sums.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart.Model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccMonthDetail;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.util.DateUtil;
import cn.zentetec.woolapp.device.LogUtil;

/**
 * 账单统计
 */
public class AccountChartBuilder {

    /**
     * 整个数据 支出，收入- 账户剩余
     */
    private AccountTotals totals;

    /**
     * 柱状图数据 （每日支出、收入）
     */
    private DailyChartData dailyChart;

    /**
     * 饼状图数据（按大目录统计）（支出、收入）
     */
    private PieChartData pieChart;


    /**
     * 构造器
     *
     * @param monthDetail 当月账单详情
     */
    public AccountChartBuilder(AccMonthDetail monthDetail) {

        // 获取当月每日数据
        ArrayList<DayStat> dayStats = buildDayList(monthDetail.getItem(0).getRecordDate());
        // 大目录数据（包括二级目录）
        ArrayList<CategoryStat> categoryStats = new ArrayList<>();
        // 统计数据（支出、收入、剩余收益）
        totals = new AccountTotals(monthDetail);
        // 统计每个大目录数据（包括二级目录）
        Map<String, CategoryStat> categoryMap = new HashMap<>();

        // The day list comes from the first record's date, so the detail must hold at least one
        // record, and every record is expected to fall in that same month.
        for (int i = 0; i < monthDetail.getItems().size(); ++i) {
            // 依次处理
            AccMonthDetail.AccMonthData data = monthDetail.getItem(i);
            // The last two digits of the record date are used as the day of the month; a value
            // ending in 07 gives 7, which sits at index 6.
            int day = data.getRecordDate() % 100;
            // Record days start at 1 and the list starts at 0. A day outside the month makes get
            // throw, and that failure is only logged here.
            DayStat day_stat = null;
            try {
                day_stat = dayStats.get(day - 1);
            } catch (Exception ex) {
                LogUtil.logError("AccHomeMonthDetail2-error");
            }

            // 大目录id
            CategoryItem item = CategoryManager.getInstance().findById(data.getCateId());
            // A super id of 0 marks a top-level category, which is counted under its own id. Any
            // other category is rolled up into its parent, so records filed under a sub-category
            // add to the parent's totals.
            int categoryId = item.getSuperCateId();
            if (categoryId == 0) {
                categoryId = item.getCateId();
            }

            // 获取大目录id
            String cateId = String.valueOf(categoryId);
            // The map finds a category's stat by its top-level id. The list keeps categories in
            // the order they first appear, and PieChartData later re-sorts that list in place.
            CategoryStat cate_stat = null;
            try {
                cate_stat = categoryMap.get(cateId);
            } catch (Exception ex) {
                LogUtil.logError("AccHomeMonthDetail2-error");
            }
            // This is the first record for the top-level id. The new stat keeps the item of this
            // record, which is a sub-category if the record was filed under one, and that item's
            // link or title later becomes the pie label.
            if (cate_stat == null) {
                cate_stat = new CategoryStat(item);
                categoryMap.put(cateId, cate_stat);
                categoryStats.add(cate_stat);
            }

            // 更新账单汇总信息
            totals.applyRecord(data);
            // 更新某日收支
            day_stat.applyRecord(data);
            // 更新大目录统计数据
            cate_stat.applyRecord(data);
        }

        // 重新组装当月每日收支（柱状图）
        dailyChart = new DailyChartData(dayStats);
        // 重新组装收支饼状图
        pieChart = new PieChartData(categoryStats, totals);
    }

    /**
     * All the work happens eagerly in the constructor, so the getters only return what was built
     * there.
     */
    public static AccountChartBuilder create(AccMonthDetail monthDetail) {
        return new AccountChartBuilder(monthDetail);
    }

    /**
     * Builds one DayStat for each day of the month that holds the given date. The suppression
     * covers String.format being called without a Locale.
     */
    @SuppressLint("DefaultLocale")
    private ArrayList<DayStat> buildDayList(int date) {
        // 获取指定月份
        String ym = String.valueOf(date);
        Date today_date = AccHomeMonthCache.getInstance().parseDateKey(ym);

        // 拆分年月
        String[] dataStrs = AccHomeMonthCache.getInstance().splitDate(today_date);
        // Index 0 of the split is the year and index 1 is the month. Both are parsed to ints to
        // find how many days the month has.
        String y_str = dataStrs[0];
        String m_str = dataStrs[1];
        int y = Integer.parseInt(y_str);
        int m = Integer.parseInt(m_str);

        // 获取这个月的天数
        int days = DateUtil.getDaysInMonth(y, m);
        ArrayList<DayStat> dayStats = new ArrayList<>();

        // 依次赋值天数
        for (int i = 0; i < days; ++i) {
            // The year string is used as it was split, and the month and day are zero-padded to
            // two digits. A 30-day month gets keys ending 01 to 30, and index i holds day i + 1,
            // which matches the day - 1 lookup in the constructor.
            String key = y_str + String.format("%02d", m) + String.format("%02d", (i + 1));
            DayStat item = new DayStat(key);
            dayStats.add(item);
        }

        return dayStats;
    }

    public DailyChartData getDailyChart() {
        return dailyChart;
    }

    public PieChartData getPieChart() {
        return pieChart;
    }

    public AccountTotals getTotals() {
        return totals;
    }


    /**
     * 某一天的支出，收入总和
     */
    public static class DayStat {
        /**
         * Sums are in coins, the same unit as the record values.
         */
        long income = 0; // 收入
        long expense = 0;   // 支出
        String dateKey;  // 日期

        public DayStat(String key) {
            this.dateKey = key;
        }

        /**
         * 更新某一天的支出，收入总和
         *
         * @param data 账单数据
         */
        private void applyRecord(AccMonthDetail.AccMonthData data) {
            // 添加支出，收入
            if (2 == data.getChangeType()) {
                // Change type 2 adds to expense and 1 adds to income; any other type is ignored.
                // The same rule is used in CategoryStat and AccountTotals.
                setExpense(getExpense() + data.getCoin());
            } else if (1 == data.getChangeType()) {
                setIncome(getIncome() + data.getCoin());
            }
        }

        public String getDateKey() {
            return dateKey;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public long getIncome() {
            return income;
        }

        public void setExpense(long expense) {
            this.expense = expense;
        }

        public long getExpense() {
            return expense;
        }
    }


    /**
     * Holds the bar-chart series for each day: x is the day index from 0 and y is the day's sum
     * divided by 100. After construction a series may be cut short or set to null, so callers must
     * check for null.
     */
    public static class DailyChartData {

        /**
         * The largest income or expense of any single day, in display units. It sets the axis top
         * and decides whether the series are kept.
         */
        private float maxValue = 0.0f;

        private List<Entry> markerEntries; // y = -10 的占位数据

        private String firstDateKey;

        /**
         * 支出
         */
        private List<Entry> expenseEntries;


        /**
         * 收入
         */
        private List<Entry> incomeEntries;

        private List<DayStat> dayStats;

        private DailyChartData(List<DayStat> dayStats) {
            this.dayStats = dayStats;
            this.markerEntries = new ArrayList<>();
            this.incomeEntries = new ArrayList<>();
            this.expenseEntries = new ArrayList<>();
            try {
                for (int i = 0; i < dayStats.size(); ++i) {
                    DayStat day_stat = dayStats.get(i);
                    if (firstDateKey == null) {
                        firstDateKey = day_stat.getDateKey();
                    }
                    // A day with 1250 coins plots at 12.5.
                    float expense = (float) (day_stat.getExpense() / 100.0);
                    float income = (float) (day_stat.getIncome() / 100.0);
                    Entry expenseEntry = new Entry(i, expense);
                    Entry incomeEntry = new Entry(i, income);

                    // 添加
                    expenseEntries.add(expenseEntry);
                    incomeEntries.add(incomeEntry);

                    // The marker series gets one point for every day at y = -10, below the zero
                    // line. It is never cut short along with the other two series.
                    Entry markerEntry = new Entry(i, -10f);
                    markerEntries.add(markerEntry);
                    maxValue = Math.max(maxValue, Math.max(income, expense));
                }
                // If there is data and DateUtil.monthsBetween finds less than one month between
                // now and the first day, the income and expense series end at today. On day 15,
                // subList keeps indices 0 to 14, so later days draw no bars. subList returns a
                // view backed by the full list.
                if (maxValue > 0f && DateUtil.monthsBetween(new Date(), AccHomeMonthCache.getInstance().parseDateKey(firstDateKey)) < 1) {
                    // today, substring
                    Date today = new Date();
                    String[] dateStrs = AccHomeMonthCache.getInstance().splitDate(today);
                    int day = Integer.parseInt(dateStrs[2]);
                    incomeEntries = incomeEntries.subList(0, day);
                    expenseEntries = expenseEntries.subList(0, day);
                } else if (maxValue == 0) {
                    // no data, hide entries
                    incomeEntries = expenseEntries = null;
                    markerEntries = null;
                }
            } catch (Exception ex) {
                // Any failure, such as the date key not parsing, sets all three series to null,
                // the same as when there is no data.
                LogUtil.logError("AccChartDaily-error");
                incomeEntries = expenseEntries = null;
                markerEntries = null;
            }
        }

        public List<Entry> getIncomeEntries() {
            return incomeEntries;
        }

        public List<Entry> getExpenseEntries() {
            return expenseEntries;
        }

        public List<Entry> getMarkerEntries() {
            return markerEntries;
        }

        /**
         * Adds headroom above the tallest bar: a maximum of 200 gives an axis top of 300.
         */
        public float getAxisMax() {
            return maxValue * 1.5f;
        }
    }

    /**
     * Holds the pie series by top-level category. The category list it is given is sorted in place
     * twice, first by income and then by expense, so it ends up in expense order. In each pass
     * only categories with a positive sum get a slice, and their stats go into a parallel list in
     * the same order.
     */
    public static class PieChartData {
        private List<CategoryStat> categories;

        /**
         * 收入总和
         */
        private List<CategoryStat> incomeStats;

        /**
         * 支出总和
         */
        private List<CategoryStat> expenseStats;

        /**
         * 大目录支出总和
         */
        private ArrayList<PieEntry> expenseEntries;

        /**
         * 大目录收入总和
         */
        private ArrayList<PieEntry> incomeEntries;

        private PieChartData(List<CategoryStat> categories, AccountTotals totals) {
            this.categories = categories;
            this.incomeStats = new ArrayList<>();
            this.expenseStats = new ArrayList<>();
            this.incomeEntries = new ArrayList<>();
            this.expenseEntries = new ArrayList<>();

            // 按单目录收入降序
            Collections.sort(categories, (left, right) -> (int) (right.getIncome() - left.getIncome()));
            // 依次设置每个大目录收入
            boolean hide_income = false;
            int len = categories.size();
            for (int i = 0; i < len; ++i) {
                CategoryStat stat = categories.get(i);
                CategoryItem cate = stat.getCategory();
                String label = "";
                // This is a fraction of the month's income: 30 out of 400 gives 0.075, stored as a
                // whole percent of 7. Total income is the sum of all category incomes, so when it
                // is 0 every share is 0/0.0 = NaN, the stored percent is 0 and no slice is added.
                float percent = (float) (stat.getIncome() / (totals.getIncome() * 1.0));
                stat.setIncomePercent((int) (percent * 100));
                // The list is sorted from largest to smallest, so the first category under 5%
                // still gets its label and sets the flag, and each later one under 5% gets an
                // empty label. With shares of 60%, 37%, 2% and 1%, the 2% slice is labelled and
                // the 1% slice is not.
                if (percent < 0.05 && hide_income) { // very small, hide text label
                    label = "";
                } else {
                    if (percent < 0.05) { // first time, set flag, hide the following labels
                        hide_income = true;
                    }
                    // The label is the category's link text, or its title when the link is null or
                    // empty.
                    label = cate.getLink();
                    if (label == null || TextUtils.isEmpty(label)) {
                        label = cate.getTitle();
                    }
                }
                // A category with zero income still gets a percent of 0 but no slice, which keeps
                // incomeEntries and incomeStats index-aligned.
                if (stat.getIncome() > 0) {
                    incomeEntries.add(new PieEntry(stat.getIncome(), label));
                    incomeStats.add(stat);
                }
            }
            // 按单目录支出降序
            Collections.sort(categories, (left, right) -> (int) (right.getExpense() - left.getExpense()));
            boolean hide_expense = false;
            for (int i = 0; i < len; ++i) {
                CategoryStat stat = categories.get(i);
                CategoryItem cate = stat.getCategory();
                String label = "";
                // Follows the same rules as the income pass, measured against total expense and
                // with its own label flag.
                float percent = (float) (stat.getExpense() / (totals.getExpense() * 1.0));
                stat.setExpensePercent((int) (percent * 100));
                if (percent < 0.05 && hide_expense) { // very small, hide text label
                    label = "";
                } else {
                    if (percent < 0.05) { // first time, set flag, hide the following labels
                        hide_expense = true;
                    }
                    label = cate.getLink();
                    if (label == null || TextUtils.isEmpty(label)) {
                        label = cate.getTitle();
                    }
                }
                if (stat.getExpense() > 0) {
                    expenseEntries.add(new PieEntry(stat.getExpense(), label));
                    expenseStats.add(stat);
                }
            }
        }

        public List<CategoryStat> getIncomeStats() {
            return incomeStats;
        }

        public List<CategoryStat> getExpenseStats() {
            return expenseStats;
        }

        public ArrayList<PieEntry> getIncomeEntries() {
            return incomeEntries;
        }

        public ArrayList<PieEntry> getExpenseEntries() {
            return expenseEntries;
        }

        public int getMaxEntryCount() {
            return Math.max(getIncomeStats().size(), getExpenseStats().size());
        }
    }

    /**
     * Income and expense sums in coins for one top-level category, plus whole percents of the
     * month totals. PieChartData sets the percents, and they stay 0 until then.
     */
    public static class CategoryStat {

        /**
         * 大目录
         */
        CategoryItem category;

        /**
         * 收入
         */
        long income;

        /**
         * 花费
         */
        long expense;

        int incomePercent;

        int expensePercent;

        private CategoryStat(CategoryItem cate) {
            this.category = cate;
        }

        /**
         * 更新大目录数据
         *
         * @param data 账单数据
         */
        private void applyRecord(AccMonthDetail.AccMonthData data) {
            if (2 == data.getChangeType()) {
                setExpense(getExpense() + data.getCoin());
            } else if (1 == data.getChangeType()) {
                setIncome(getIncome() + data.getCoin());
            }
        }

        public long getIncome() {
            return income;
        }


        public void setIncomePercent(int percent) {
            this.incomePercent = percent;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public long getExpense() {
            return expense;
        }


        public void setExpensePercent(int percent) {
            this.expensePercent = percent;
        }

        public void setExpense(long expense) {
            this.expense = expense;
        }

        public CategoryItem getCategory() {
            return category;
        }

        public int getIncomePercent() {
            return incomePercent;
        }

        public int getExpensePercent() {
            return expensePercent;
        }
    }

    /**
     * 一级标题的统计信息
     */
    public static class AccountTotals {

        /**
         * 预算
         */
        long budget;

        /**
         * 收入
         */
        long income = 0;
        /**
         * 支出
         */
        long expense = 0;

        /**
         * 剩余收益
         */
        long net = 0;

        /**
         * 预算剩余
         */
        long remaining = -1;

        /**
         * 预算是否不为负
         */
        boolean withinBudget = false;


        private AccountTotals(AccMonthDetail monthDetail) {
            budget = monthDetail.getBudget();
        }

        /**
         * 刷新账单汇总信息
         *
         * @param data 账单数据
         */
        private void applyRecord(AccMonthDetail.AccMonthData data) {
            if (2 == data.getChangeType()) {
                setExpense(getExpense() + data.getCoin());
            } else if (1 == data.getChangeType()) {
                setIncome(getIncome() + data.getCoin());
            }
            // net is income minus expense, refreshed after every record.
            net = getIncome() - getExpense();
            // remaining is budget minus expense. With no records it stays -1, and withinBudget
            // stays false.
            remaining = budget - getExpense();
            // This checks only that the budget itself is not negative, not whether spending went
            // past it. A budget of 500 with expense of 800 gives remaining -300 while withinBudget
            // is true.
            withinBudget = budget >= 0;
        }

        public long getRemaining() {
            return remaining;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public long getNet() {
            return net;
        }

        public void setExpense(long expense) {
            this.expense = expense;
        }

        public long getIncome() {
            return income;
        }

        public long getExpense() {
            return expense;
        }

        public boolean isWithinBudget() {
            return withinBudget;
        }
    }
}
