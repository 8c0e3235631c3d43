/*
 * Checks AccountChartBuilder against one hand-built month. A small category tree is parsed into
 * CategoryManager first, so that cate_id 1, 2 and 3 exist. Three records then go through
 * AccMonthDetail into the builder, and its totals, daily line and pie data are read back.
 */
package cn.zentetec.woolapp.Main.Accounts.Chart.Model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccMonthDetail;
import cn.zentetec.woolapp.category.CategoryManager;

/**
 * The month report ChartActivity draws, from a getMonthDetail answer: change_type 1 is income and
 * 2 expense as everywhere else, and a record of day d sits at x = d - 1, the month's last day too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChartBuilderTest {

    @Test
    public void incomeAndExpenseLandOnTheirSideAndDay() throws Exception {
        // Category 3 is a child of group 2, so its expense counts toward 餐饮.
        CategoryManager.getInstance().parseCategories(new JSONArray()
                .put(new JSONObject().put("cate_id", 1).put("title", "工资").put("type", 1).put("weight", 1))
                .put(new JSONObject().put("cate_id", 2).put("title", "餐饮").put("type", 2).put("weight", 1)
                        .put("sub_list", new JSONArray().put(new JSONObject().put("cate_id", 3).put("title", "早餐")))));
        // Amounts are in cents: 1000 + 250 = 1250 expense on the month's last day and 5000 income
        // on the first.
        JSONArray list = new JSONArray()
                .put(record(1, 2, 1000, "2025-01-31"))
                .put(record(2, 3, 250, "2025-01-31"))
                .put(record(3, 1, 5000, "2025-01-01"));
        AccountChartBuilder report = AccountChartBuilder.create(
                new AccMonthDetail(new JSONObject().put("budget", 2000).put("list", list)));

        AccountChartBuilder.AccountTotals totals = report.getTotals();
        assertEquals(5000, totals.getIncome());
        assertEquals(1250, totals.getExpense());
        // The net is 5000 - 1250 = 3750, and the remaining budget is 2000 - 1250 = 750.
        assertEquals(3750, totals.getNet());
        assertEquals(750, totals.getRemaining());

        AccountChartBuilder.DailyChartData daily = report.getDailyChart();
        // A 31-day month gives 31 points. The last day sits at index 30 with 1250 cents shown as
        // 12.5, and day 1 at index 0.
        assertEquals(31, daily.getExpenseEntries().size());
        assertEquals(12.5f, daily.getExpenseEntries().get(30).getY(), 0.001f);
        assertEquals(0f, daily.getExpenseEntries().get(0).getY(), 0.001f);
        assertEquals(50f, daily.getIncomeEntries().get(0).getY(), 0.001f);

        AccountChartBuilder.PieChartData pie = report.getPieChart();
        // Both expenses fold into one group stat of 1250.
        assertEquals(1, pie.getExpenseStats().size());
        assertEquals(1250, pie.getExpenseStats().get(0).getExpense());
        assertEquals("工资", pie.getIncomeEntries().get(0).getLabel());
    }

    private static JSONObject record(long id, int cateId, long coin, String date) throws Exception {
        // cate_id 1 is the only income category, so it gets change_type 1 and every other id gets
        // 2. createtime reuses the id.
        int type = cateId == 1 ? 1 : 2;
        return new JSONObject().put("record_id", id).put("cate_id", cateId).put("notes", "")
                .put("change_type", type).put("coin", coin).put("record_date", date).put("createtime", id);
    }
}
