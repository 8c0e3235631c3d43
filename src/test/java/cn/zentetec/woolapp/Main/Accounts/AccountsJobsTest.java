/*
 * Drives bookkeeping end to end through the accounts screens: records are added, edited and
 * deleted, a budget is set, the chart screen is read, and categories are added, sorted and deleted
 * with their records moved. Each test logs in fresh, then showAccountsTab hosts AccountsFragment
 * in a plain AppCompatActivity, and reshowAccountsTab hides and shows it again after each change.
 * A screen the fragment opens is not created directly: startController runs a click, takes the
 * intent it fired, checks its target class and builds the activity from it. The host and fragment
 * fields are set by showAccountsTab and read by every month-list helper, so it runs first in each
 * test.
 */
package cn.zentetec.woolapp.Main.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Accounts.AccountItem.AccountItemActivity;
import cn.zentetec.woolapp.Main.Accounts.Budget.BudgetActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.CategoryActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryReorderAdapter;
import cn.zentetec.woolapp.Main.Accounts.Category.Del.CategoryDelActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.Edit.CategoryEditActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.Sort.CategorySortActivity;
import cn.zentetec.woolapp.Main.Accounts.Chart.ChartActivity;
import cn.zentetec.woolapp.Main.Accounts.Home.AccountsFragment;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;

/**
 * Bookkeeping through the app's own screens against the stand-in server: AccountsFragment
 * hosted as MainTabFragment hosts it, the screens it opens built from the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AccountsJobsTest extends AppTestSupport {

    /**
     * Set by showAccountsTab and read by the helpers below. They are null until it runs, and a
     * later call replaces both.
     */
    private AppCompatActivity host;
    private AccountsFragment fragment;

    @Before
    public void login() {
        // the previous test's last month answer, run after its logout, marks the month cache fresh
        AccHomeMonthCache.getInstance().clearCache();
        // isLoggedIn is asserted so that a failed login shows here instead of as a missing total
        // later.
        loginByPhone("13900001234");
        assertTrue(UserInfoManager.getInstance().isLoggedIn());
    }

    /** Records of both kinds in two categories show in the month list; edit and delete change it. */
    @Test
    public void recordsShowInMonthListAndEditDeleteChangeTotals() throws Exception {
        showAccountsTab();
        // A fresh account has no expense and shows the no-budget placeholder in the totals row.
        assertEquals("¥0.00", totalText(R.id.ll_ac_hm_expend));
        assertEquals(View.VISIBLE, totalView(R.id.ll_ac_hm_budget_none).getVisibility());

        AccountItemActivity item = openAddRecord();
        pickCategory(item, R.id.aa_ac_item_list_expend, "早餐");
        type(item, "12.5");
        // submit_full saves and closes the screen, so its finishing is awaited before the toast is
        // read.
        click(item, R.id.vv_ac_keyboard_submit_full);
        idleUntil("item closed", item::isFinishing);
        assertEquals("保存成功", lastToast());

        addIncome("工资", "300");

        // reshowAccountsTab waits for the given expense text, so the expected value doubles as
        // proof that the reload landed.
        reshowAccountsTab("¥12.50");
        assertEquals("¥300.00", totalText(R.id.ll_ac_hm_income));
        // The toolbar shows income minus expense: 300.00 - 12.50 = 287.50.
        assertEquals("¥287.50", text(fragment.getView(), R.id.aa_ac_home_toolbar_value));
        List<View> rows = recordRows();
        // Rows are gathered from each day group's content, so the count is of records, not of day
        // headers.
        assertEquals(2, rows.size());
        // An expense row's title joins group and sub-category as 餐饮 | 早餐, while the income row
        // shows its category alone.
        View breakfast = rowWithTitle(rows, "餐饮 | 早餐");
        assertEquals("-12.50", text(breakfast, R.id.vv_ac_hm_item_value));
        assertEquals("+300.00", text(rowWithTitle(rows, "工资"), R.id.vv_ac_hm_item_value));

        // Edit: open the row, clear the amount and type a new one.
        item = openRow(breakfast);
        // Tapping the amount puts the keyboard on it. The five deletes cover the five characters
        // of 12.50 before 20 is typed.
        click(item, R.id.vv_ac_item_value);
        for (int i = 0; i < 5; i++) {
            click(item, R.id.vv_ac_keyboard_del);
        }
        type(item, "20");
        click(item, R.id.vv_ac_keyboard_submit_full);
        idleUntil("item closed", item::isFinishing);
        assertEquals("修改成功", lastToast());
        reshowAccountsTab("¥20.00");
        // After the edit the toolbar reads 300.00 - 20.00 = 280.00.
        assertEquals("¥280.00", text(fragment.getView(), R.id.aa_ac_home_toolbar_value));

        // Delete through the confirm dialog.
        item = openRow(rowWithTitle(recordRows(), "餐饮 | 早餐"));
        click(item, R.id.aa_ac_item_toolbar_del);
        // Deleting goes through the dialog tagged dialog_alert, and confirmDialog presses its
        // submit button.
        confirmDialog(item, "dialog_alert");
        idleUntil("item closed", item::isFinishing);
        assertEquals("删除成功", lastToast());
        reshowAccountsTab("¥0.00");
        // Only the income record is left, and its total is unchanged.
        assertEquals("¥300.00", totalText(R.id.ll_ac_hm_income));
        assertEquals(1, recordRows().size());
    }

    /** An amount above float precision keeps its cents on the edit screen, which would save it again. */
    @Test
    public void largeAmountShowsItsCents() throws Exception {
        showAccountsTab();
        // 12345678.91 has ten significant digits, more than a float's seven or so, so reading it
        // back tests how the edit screen formats the amount.
        addIncome("工资", "12345678.91");
        reshowAccountsTab("¥0.00");
        // The expense is ¥0.00 before and after the reload, so the reshow can return early. This
        // second wait on the grouped income total is what proves the month answer arrived.
        idleUntil("income", () -> "¥12,345,678.91".equals(totalText(R.id.ll_ac_hm_income)));
        AccountItemActivity item = openRow(rowWithTitle(recordRows(), "工资"));
        assertEquals("12345678.91", text(item, R.id.vv_ac_item_value));
    }

    /** A record with no amount is refused on screen and never reaches the server. */
    @Test
    public void saveWithoutAmountIsRefused() throws Exception {
        showAccountsTab();
        AccountItemActivity item = openAddRecord();
        pickCategory(item, R.id.aa_ac_item_list_expend, "午餐");
        click(item, R.id.vv_ac_keyboard_submit_full);
        // A fixed pass is used instead of a finish condition because the screen is expected to
        // stay open, and the refusal toast is read after it.
        pass(300);
        assertEquals("金额不允许为0", lastToast());
        assertFalse(item.isFinishing());
        reshowAccountsTab("¥0.00");
        assertEquals(0, recordRows().size());
    }

    /** The budget typed on BudgetActivity is saved and shown on the total row and on reopening. */
    @Test
    public void budgetIsSetAndShown() throws Exception {
        showAccountsTab();
        // The budget store object is captured before the budget screen opens. A different instance
        // afterwards means the budget answer was applied, so typing starts only after that.
        Object store = AccHomeMonthCache.getInstance().getBudgetStore();
        BudgetActivity budget = start(BudgetActivity.class, () -> clickTab(R.id.ll_ac_hm_ct3));
        idleUntil("budget", () -> AccHomeMonthCache.getInstance().getBudgetStore() != store); // getBudgetInfo answered
        type(budget, "500");
        click(budget, R.id.vv_ac_keyboard_submit_full);
        idleUntil("budget closed", budget::isFinishing);
        assertEquals("保存成功", lastToast());

        reshowAccountsTab("¥0.00");
        // The budget row becomes visible only once the budget loads. It is awaited because the
        // reshow's ¥0.00 expense check passes regardless.
        idleUntil("budget shown", () -> totalView(R.id.ll_ac_hm_budget).getVisibility() == View.VISIBLE);
        assertEquals("¥500.00", totalText(R.id.ll_ac_hm_budget));
        assertEquals(View.GONE, totalView(R.id.ll_ac_hm_budget_none).getVisibility());

        BudgetActivity again = start(BudgetActivity.class, () -> clickTab(R.id.ll_ac_hm_ct3));
        // Reopening shows the saved budget with two decimals: 500 typed becomes 500.00.
        idleUntil("budget again", () -> "500.00".equals(text(again, R.id.aa_ac_budget_value)));
    }

    /** Totals, per-category sums for each side and today's amounts on today's point. */
    @Test
    public void chartSumsByCategoryOnTheRightDay() throws Exception {
        showAccountsTab();
        AccountItemActivity item = openAddRecord();
        pickCategory(item, R.id.aa_ac_item_list_expend, "早餐");
        type(item, "12.5");
        click(item, R.id.vv_ac_keyboard_next_full); // save and add another
        // The screen stays open and resets the amount to 0.00 after each save, which marks the
        // save as done before the next category is picked.
        idleUntil("next record", () -> "0.00".equals(text(item, R.id.vv_ac_item_value)));
        pickCategory(item, R.id.aa_ac_item_list_expend, "午餐");
        type(item, "7.5");
        click(item, R.id.vv_ac_keyboard_next_full);
        idleUntil("next record", () -> "0.00".equals(text(item, R.id.vv_ac_item_value)));
        pickCategory(item, R.id.aa_ac_item_list_expend, "公交");
        type(item, "5");
        click(item, R.id.vv_ac_keyboard_submit_full);
        idleUntil("item closed", item::isFinishing);
        addIncome("工资", "300");
        // The expense total is 12.5 + 7.5 + 5 = 25.00.
        reshowAccountsTab("¥25.00");

        ChartActivity chart = start(ChartActivity.class, () -> clickTab(R.id.ll_ac_hm_ct2));
        idleUntil("chart totals", () -> "¥25.00".equals(text(chart, R.id.aa_ac_chart_total_expend)));
        assertEquals("¥300.00", text(chart, R.id.aa_ac_chart_total_income));
        // The balance is 300 - 25 = 275.
        assertEquals("¥275.00", text(chart, R.id.aa_ac_chart_total_bla_exchange));
        // No budget was set in this test, so the budget title stays hidden.
        assertEquals(View.GONE, chart.findViewById(R.id.aa_ac_chart_total_budget_title).getVisibility());

        // Expense side: 早餐 and 午餐 add up under their group 餐饮.
        ViewGroup rows = chart.findViewById(R.id.vv_ac_chart_list_category);
        assertEquals("餐饮", text(rows.getChildAt(0), R.id.vv_ac_chart_title));
        assertEquals("-20.00", text(rows.getChildAt(0), R.id.vv_ac_chart_value));
        assertEquals("交通", text(rows.getChildAt(1), R.id.vv_ac_chart_title));
        assertEquals("-5.00", text(rows.getChildAt(1), R.id.vv_ac_chart_value));
        // The segment switch refills the same list view, so rows is reused for the income side,
        // where values carry no sign.
        click(chart, R.id.vv_ac_chart_category_segment_income);
        assertEquals("工资", text(rows.getChildAt(0), R.id.vv_ac_chart_title));
        assertEquals("300.00", text(rows.getChildAt(0), R.id.vv_ac_chart_value));

        // Daily line: x = day - 1, and today's point carries today's sums.
        String[] today = AccHomeMonthCache.getInstance().splitDate(null);
        int day = Integer.parseInt(today[2]);
        LineChart line = chart.findViewById(R.id.vv_ac_chart_daily_line);
        LineDataSet expense = dataSet(line, "支出");
        // The set must reach at least today, so index day - 1 exists. On the 10th, the point at
        // index 9 has x = 9.
        assertTrue(expense.getEntryCount() >= day);
        // All 25 of today's expense falls on one point, because every record was made today.
        assertEquals(25f, expense.getEntryForIndex(day - 1).getY(), 0.001f);
        assertEquals(day - 1, expense.getEntryForIndex(day - 1).getX(), 0.001f);
        click(chart, R.id.vv_ac_chart_daily_segment_income);
        assertEquals(300f, dataSet(line, "收入").getEntryForIndex(day - 1).getY(), 0.001f);

        // 本月 picked in the month picker: the month loads again under today's date
        click(chart, R.id.aa_ac_chart_toolbar_title);
        View picker = dialog(chart, "dialog_calendar").getView();
        click(picker, R.id.fd_cal_layout_month_1);
        // Month slot 1 is picked and submitted, which reloads the month.
        click(picker, R.id.ff_al_btn_submit);
        passReal(2000);  // the server's answer
        // After the reload the no-data view stays hidden and the total is unchanged, so the picked
        // month is the one holding today's records.
        assertEquals(View.GONE, chart.findViewById(R.id.aa_ac_chart_no_data).getVisibility());
        assertEquals("¥25.00", text(chart, R.id.aa_ac_chart_total_expend));
    }

    /** A category is added (a duplicate name refused), sorted, and deleted with its records moved. */
    @Test
    public void categoryAddSortAndDeleteMovingRecords() throws Exception {
        showAccountsTab();
        // The controller is kept so the category screen can later be paused and resumed to refresh
        // its lists.
        ActivityController<CategoryActivity> categories = startController(CategoryActivity.class,
                () -> clickTab(R.id.ll_ac_hm_ct1));

        CategoryEditActivity edit = start(CategoryEditActivity.class, () -> click(categories.get(), R.id.bottom_addbtn));
        setText(edit, R.id.cse_edittext, "零食");
        ViewGroup grid = edit.findViewById(R.id.cse_gridview);
        // Clicking grid child 2 is what yields icon id 3 in the assert below.
        grid.getChildAt(2).findViewById(R.id.liaci_layout).performClick();
        click(edit, R.id.cse_clickbtn);
        idleUntil("edit closed", edit::isFinishing);
        CategoryItem snacks = payGroup("零食");
        assertEquals(3, snacks.getIconId());

        // A second add with an existing group name must be refused by toast, and the screen must
        // stay open.
        CategoryEditActivity duplicate = start(CategoryEditActivity.class, () -> click(categories.get(), R.id.bottom_addbtn));
        setText(duplicate, R.id.cse_edittext, "餐饮");
        click(duplicate, R.id.cse_clickbtn);
        idleUntil("refusal", () -> "类别名称已存在".equals(lastToast()));
        assertFalse(duplicate.isFinishing());

        // Sort: the new group is dragged from the end to the top.
        categories.pause().resume();
        pass(300);
        clickMore(categories.get(), "零食");
        // Row 2 of the group's action dialog opens the sort screen. Row 3 is used further down to
        // delete the group.
        CategorySortActivity sort = start(CategorySortActivity.class, () -> clickDialogRow(categories.get(), 2));
        RecyclerView list = sort.findViewById(R.id.csa_recyclerview);
        CategoryReorderAdapter adapter = (CategoryReorderAdapter) list.getAdapter();
        // Moving the last item up one slot at a time carries it to position 0. With four items the
        // moves are 3 to 2, 2 to 1 and 1 to 0.
        for (int i = adapter.getItemCount() - 1; i > 0; i--) {
            adapter.onItemMove(i, i - 1);
        }
        adapter.onItemSwiped(adapter.getItemCount() - 1); // a swiped row is left out of the request
        click(sort, R.id.csa_clickbtn);
        idleUntil("sort closed", sort::isFinishing);
        // The saved order starts with 零食, then 餐饮, and holds seven groups once the swiped one is
        // dropped.
        assertEquals("零食", CategoryManager.getInstance().getSecondaryList().get(0).getTitle());
        assertEquals("餐饮", CategoryManager.getInstance().getSecondaryList().get(1).getTitle());
        assertEquals(7, CategoryManager.getInstance().getSecondaryList().size());

        // A record in 零食, then delete it: the server refuses (it has records), the move screen
        // sends them to 餐饮.
        AccountItemActivity item = openAddRecord();
        pickCategory(item, R.id.aa_ac_item_list_expend, "零食");
        type(item, "9");
        click(item, R.id.vv_ac_keyboard_submit_full);
        idleUntil("item closed", item::isFinishing);
        // The screen is refreshed again so the record count of 零食 is current before the delete.
        categories.pause().resume();
        pass(300);
        clickMore(categories.get(), "零食");
        // Row 3 asks to delete the group, and its confirmation uses the tag dialog_desalert.
        clickDialogRow(categories.get(), 3);
        CategoryDelActivity del = start(CategoryDelActivity.class, () -> confirmDialog(categories.get(), "dialog_desalert"));
        assertEquals("零食", text(del, R.id.acd_textcategory));
        click(del, R.id.csa_clickbtn); // the default target is the first group, 零食 itself
        pass(300);
        assertEquals("你需要选择一个不同的分类", lastToast());
        // Picking 餐饮 as a different target lets the second submit go through.
        clickSlot(del.findViewById(R.id.middle_listview), "餐饮");
        click(del, R.id.csa_clickbtn);
        idleUntil("del closed", del::isFinishing);
        // findGroup returns null once the group is gone from the list.
        assertEquals(null, findGroup(CategoryManager.getInstance().getSecondaryList(), "零食"));

        reshowAccountsTab("¥9.00");
        // The moved record, the month's only expense at 9.00, now shows under 餐饮.
        assertEquals("餐饮", text(recordRows().get(0), R.id.vv_ac_hm_item_title));
    }

    // ---- the app's screens

    private void showAccountsTab() throws Exception {
        // A plain AppCompatActivity hosts the fragment in its content view, and a new host and
        // fragment are made on every call.
        host = open(AppCompatActivity.class).get();
        fragment = new AccountsFragment();
        FragmentManager fm = host.getSupportFragmentManager();
        // As MainTabFragment: added, hidden with the other tabs, then shown.
        fm.beginTransaction().add(android.R.id.content, fragment).hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        // The tab counts as ready once categories are loaded and the totals row shows a zero
        // expense, which holds after a fresh login.
        idleUntil("accounts tab", () -> CategoryManager.getInstance().isLoaded() && "¥0.00".equals(totalText(R.id.ll_ac_hm_expend)));
    }

    /** Switches away from the tab and back, which reloads a changed month. */
    private void reshowAccountsTab(String expense) throws Exception {
        FragmentManager fm = host.getSupportFragmentManager();
        // Each step commits at once, so show always follows a completed hide, even if the fragment
        // was already shown.
        fm.beginTransaction().hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        idleUntil("expense " + expense, () -> expense.equals(totalText(R.id.ll_ac_hm_expend)));
    }

    private AccountItemActivity openAddRecord() throws Exception {
        return start(AccountItemActivity.class, () -> fragment.getView().findViewById(R.id.aa_ac_home_btn_add).performClick());
    }

    /** Records an income in that category through a new record screen, which closes on saving. */
    private void addIncome(String category, String amount) throws Exception {
        AccountItemActivity item = openAddRecord();
        // The income segment is picked first, because pickCategory then searches the income list.
        click(item, R.id.vv_ac_seg_income);
        pickCategory(item, R.id.aa_ac_item_list_income, category);
        type(item, amount);
        click(item, R.id.vv_ac_keyboard_submit_full);
        idleUntil("income closed", item::isFinishing);
    }

    private AccountItemActivity openRow(View row) throws Exception {
        return start(AccountItemActivity.class, row::performClick);
    }

    private void clickTab(int id) {
        // Position 1 of the month list holds the button row: ct1 opens categories, ct2 the chart
        // and ct3 the budget. Position 0 holds the totals.
        View tabs = holderView(1);
        tabs.findViewById(id).performClick();
    }

    private List<View> recordRows() {
        List<View> rows = new ArrayList<>();
        RecyclerView list = fragment.getView().findViewById(R.id.aa_ac_home_recyclerview);
        // Only bound children are visited. Holders without a content group, such as the totals and
        // button rows, are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup content = list.getChildAt(i).findViewById(R.id.ll_ac_hm_item_content);
            for (int j = 0; content != null && j < content.getChildCount(); j++) {
                rows.add(content.getChildAt(j));
            }
        }
        return rows;
    }

    private static View rowWithTitle(List<View> rows, String title) {
        for (View row : rows) {
            if (title.equals(text(row, R.id.vv_ac_hm_item_title))) {
                return row;
            }
        }
        throw new AssertionError("no record row " + title);
    }

    private View holderView(int position) {
        return row((RecyclerView) fragment.getView().findViewById(R.id.aa_ac_home_recyclerview), position);
    }

    private View totalView(int id) {
        View total = holderView(0);
        // This is null while the totals holder isn't bound, so wait conditions put the expected
        // string first to stay null-safe.
        return total == null ? null : total.findViewById(id);
    }

    private String totalText(int id) {
        View v = totalView(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Taps the slot showing title in a category list (AccountItemActivity, CategoryDelActivity). */
    private static void pickCategory(Activity activity, int listId, String title) {
        clickSlot(activity.findViewById(listId), title);
        pass(300);
    }

    private static void clickSlot(ViewGroup list, String title) {
        // Each list row has up to four category slots. A slot matches only if it is visible and
        // its label equals title, and the first match is clicked.
        int[][] slots = {{R.id.lh_item1, R.id.lh_item1_text}, {R.id.lh_item2, R.id.lh_item2_text},
                {R.id.lh_item3, R.id.lh_item3_text}, {R.id.lh_item4, R.id.lh_item4_text}};
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int[] slot : slots) {
                View layout = list.getChildAt(i).findViewById(slot[0]);
                if (layout != null && layout.getVisibility() == View.VISIBLE && title.equals(text(layout, slot[1]))) {
                    layout.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no category slot " + title);
    }

    /** The group's "more" button in CategoryActivity's pay list. */
    private static void clickMore(CategoryActivity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.middle_paylistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a header text, such as sub-category rows, are passed over.
            if (row.findViewById(R.id.lh_header_text) != null && title.equals(text(row, R.id.lh_header_text))) {
                row.findViewById(R.id.lh_header_btn_more).performClick();
                pass(300);
                return;
            }
        }
        throw new AssertionError("no group " + title);
    }

    private static void clickDialogRow(AppCompatActivity activity, int row) {
        DialogFragment dialog = dialog(activity, "dialog_list");
        assertNotNull(dialog);
        // Only rows 2 and 3 are mapped, and any other number clicks row 3.
        View rowView = dialog.getDialog().findViewById(row == 2 ? R.id.fdl_row2 : R.id.fdl_row3);
        rowView.performClick();
        pass(300);
    }

    private static void confirmDialog(AppCompatActivity activity, String tag) {
        // The pass before the lookup lets the dialog attach, and the pass after the click lets its
        // action run.
        pass(300);
        DialogFragment dialog = dialog(activity, tag);
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(R.id.ff_al_btn_submit).performClick();
        pass(300);
    }

    private static CategoryItem payGroup(String title) {
        CategoryItem item = findGroup(CategoryManager.getInstance().getSecondaryList(), title);
        assertNotNull(title, item);
        return item;
    }

    private static CategoryItem findGroup(List<CategoryItem> groups, String title) {
        for (CategoryItem item : groups) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    private static LineDataSet dataSet(LineChart chart, String label) {
        for (LineDataSet set : chart.getData().getDataSets()) {
            if (label.equals(set.getLabel())) {
                return set;
            }
        }
        throw new AssertionError("no line " + label);
    }

    /** Types on the amount keyboard of the screen: digits and ".". */
    private static void type(Activity activity, String keys) {
        // Keys must be digits or '.'. A character such as '-' gives a negative index and throws.
        int[] digits = {R.id.vv_ac_keyboard_0, R.id.vv_ac_keyboard_1, R.id.vv_ac_keyboard_2, R.id.vv_ac_keyboard_3,
                R.id.vv_ac_keyboard_4, R.id.vv_ac_keyboard_5, R.id.vv_ac_keyboard_6, R.id.vv_ac_keyboard_7,
                R.id.vv_ac_keyboard_8, R.id.vv_ac_keyboard_9};
        for (char c : keys.toCharArray()) {
            click(activity, c == '.' ? R.id.vv_ac_keyboard_pot : digits[c - '0']);
        }
    }

    /** Runs action, which starts an activity from the host or from another screen, and builds it. */
    private <T extends Activity> T start(Class<T> type, Runnable action) throws Exception {
        return startController(type, action).get();
    }

    private <T extends Activity> ActivityController<T> startController(Class<T> type, Runnable action) throws Exception {
        action.run();
        // The array lets the wait condition hand out the intent it found.
        Intent[] started = new Intent[1];
        idleUntil(type.getSimpleName() + " started",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started class is asserted, so a click that opens some other screen fails here
        // instead of later.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = open(type, started[0]);
        // The pass after building lets the new screen's first posted work run before the caller
        // touches it.
        pass(300);
        return controller;
    }
}
