/*
 * Screen for viewing and setting the budget of one month. onCreate builds a "yyyy年MM月" formatter
 * in the configured time zone, wires the views and keyboard, then loadBudget starts from the year
 * and month passed in the intent. The title text holds the current month: saveBudget and
 * changeMonth parse it back, while the year and month fields mirror it to seed the month picker.
 * Loading and saving go through the AccHomeMonthCache singleton with callbacks that update the
 * amount field, and a successful save closes the screen. Navigation runs from January 2020 to
 * December 2029 by hiding the previous and next buttons.
 */
package cn.zentetec.woolapp.Main.Accounts.Budget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.Main.Accounts.Common.AccKeyBoard;
import cn.zentetec.woolapp.Main.Accounts.Common.AccKeyBoardListeners;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccBudgetData;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Dialog.WLDialogCalendar;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class BudgetActivity extends AppCompatActivity {

    /**
     * Formats and parses the title; it must exist before loadBudget runs, which the order in
     * onCreate ensures.
     */
    SimpleDateFormat monthFormat;
    RelativeLayout toolbarLayout;
    TextView titleView, valueView;
    ImageButton prevButton, nextButton;
    AccKeyBoard keyboard;
    /**
     * Mirror of the month shown in the title, used as the picker's starting selection.
     */
    int year, month;

    /* load store budget coin of this month */
    private void loadBudget() {
        try {
            // A missing or non-numeric extra makes parseInt throw; the catch only logs it, so the
            // title and amount stay empty.
            String yearStr = getIntent().getStringExtra("year");
            int year = Integer.parseInt(yearStr);
            String monthStr = getIntent().getStringExtra("month");
            int month = Integer.parseInt(monthStr);
            // The previous button is hidden on January of the first year and the next button on
            // December of the last year.
            int min = 2020, max = 2029;
            if (year == min && month == 1) {
                this.prevButton.setVisibility(View.INVISIBLE);
            } else {
                this.prevButton.setVisibility(View.VISIBLE);
            }
            if (year == max && month == 12) {
                this.nextButton.setVisibility(View.INVISIBLE);
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
            }
            this.year = year;
            this.month = month;
            // Day "01" is appended so the month parses as its first day, the key the budget store
            // is read with.
            String dateStr = AccHomeMonthCache.getInstance().joinDate(
                    new String[]{yearStr, monthStr, "01"});
            Date currentMonth = AccHomeMonthCache.getInstance().parseDateKey(dateStr);
            this.loadMonthBudget(currentMonth);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /* load store budget coin of currentMonth */
    private void loadMonthBudget(final Date currentMonth) {

        // The title is written before the asynchronous load, so saving or paging works even if the
        // load fails.
        final String title = this.monthFormat.format(currentMonth);
        this.titleView.setText(title);

        final String dateKey = AccHomeMonthCache.getInstance().toDateKey(currentMonth);
        AccHomeMonthCache.getInstance().loadBudgetStore(dateKey, new AccHomeMonthCache.BudgetCallback() {
            @Override
            public void onBudgetLoaded(AccBudgetData budget) {
                long coin = AccHomeMonthCache.getInstance().getBudget(dateKey);
                // A negative stored amount means no budget has been set, shown as an empty field.
                String label = coin < 0 ? "" : TextUtil.formatYuan(coin);
                BudgetActivity.this.valueView.setText(label);
                AFClick.trackEvent("1");
            }

            @Override
            public void onError(JSONObject body, int errCode, String errMsg, Exception err) {
                // Any load error clears the field instead of leaving the previous month's amount.
                BudgetActivity.this.valueView.setText("");
            }
        });
    }

    /* save budget coin of currentMonth */
    private void saveBudget() {
        try {
            String valueString = this.valueView.getText().toString();
            // An empty amount shows a toast and sends nothing.
            if (TextUtils.isEmpty(valueString)) {
                ToastUtils.showTextToast(getApplicationContext(), "金额不可为空");
                return;
            }
            String title = this.titleView.getText().toString();
            // The month comes from the title text, not the year and month fields; a title that
            // does not match the pattern is only logged.
            Date currentMonth = this.monthFormat.parse(title);
            final String dateKey = AccHomeMonthCache.getInstance().toDateKey(currentMonth);
            long coin = TextUtil.parseToCent(valueString);
            AccHomeMonthCache.getInstance().saveBudget(dateKey, coin, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject body) {
                    ToastUtils.showTextToast(getApplicationContext(), "保存成功");
                    AFClick.trackEvent("1");
                    // The screen closes only on success; a failure shows the server's message and
                    // keeps the entered amount.
                    BudgetActivity.this.finish();
                }

                @Override
                public void onFailure(JSONObject body, int errCode, String errMsg, Exception err) {
                    ToastUtils.showTextToast(getApplicationContext(), errMsg);
                }
            });

        } catch (ParseException err) {
            LogUtil.logError("BudgetActivity:requestSetBudgetInfo-error");
        }
    }

    private void changeMonth(int offset) {
        try {
            String title = this.titleView.getText().toString();
            // The year is the text before the first 年 and the month the text between it and 月.
            int splitYear = title.indexOf("年");
            int splitMonth = title.indexOf("月");
            String yearStr = title.substring(0, splitYear);
            String monthStr = title.substring(splitYear + 1, splitMonth);
            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            // Callers pass only -1 or 1; January going back wraps to December of the year before,
            // and December going forward wraps to January of the next year.
            if (1 == month && offset < 0) {
                year--;
                month = 12;
            } else if (12 == month && offset > 0) {
                year++;
                month = 1;
            } else {
                month += offset;
            }
            // Unlike loadBudget and the picker, which hide a button on the boundary month itself,
            // this hides one only when the step would reach December 2019 or January 2030, then
            // returns without changing the title or fields.
            int min = 2019, max = 2030;
            if (year == min && month == 12) {
                this.prevButton.setVisibility(View.INVISIBLE);
                return;
            } else {
                this.prevButton.setVisibility(View.VISIBLE);
            }
            if (year == max && month == 1) {
                this.nextButton.setVisibility(View.INVISIBLE);
                return;
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
            }
            // The month is zero-padded so the title matches the "MM" part of the formatter when
            // parsed back.
            String strTitle = year + "年" + (month < 10 ? "0" : "") + month + "月";
            Date currentMonth = this.monthFormat.parse(strTitle);
            this.year = year;
            this.month = month;
            this.loadMonthBudget(currentMonth);
        } catch (ParseException err) {
            err.printStackTrace();
        }
    }

    private void bindClicks() {
        this.findViewById(R.id.aa_ac_budget_toolbar_back).setOnClickListener(view -> {
            finish();
        });
        this.prevButton.setOnClickListener(view -> {
            changeMonth(-1);
        });
        this.nextButton.setOnClickListener(view -> {
            changeMonth(1);
        });
        this.titleView.setOnClickListener(view -> {
            showMonthPicker();
        });
    }

    private void adjustToolbarMargin() {
        /* toolbar height plus status bar height, both in dp */
        RelativeLayout layout = this.findViewById(R.id.aa_ac_budget_toolbar_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The content height is taken from its layout params, so it needs a fixed size there; the
        // total is applied to the outer toolbar so it also covers the status bar.
        int layoutHeight = DensityUtils.pxToDp(getApplicationContext(), layoutParams.height);
        int statusHeightPX = DensityUtils.getStatusBarHeight(getApplicationContext());
        int statusHeight = DensityUtils.pxToDp(getApplicationContext(), statusHeightPX);
        int totalHeight = layoutHeight + statusHeight;
        DensityUtils.setHeight(this.toolbarLayout, totalHeight);
    }

    private void initViews() {
        this.toolbarLayout = this.findViewById(R.id.aa_ac_budget_toolbar);
        this.titleView = this.findViewById(R.id.aa_ac_budget_toolbar_title);
        this.valueView = this.findViewById(R.id.aa_ac_budget_value);
        this.prevButton = this.findViewById(R.id.aa_ac_budget_toolbar_left);
        this.nextButton = this.findViewById(R.id.aa_ac_budget_toolbar_right);
        this.keyboard = this.findViewById(R.id.aa_ac_budget_keyboard);

        // The keyboard is bound once, in its full submit layout: submit saves the budget and next
        // resets the listener through the shared helper.
        this.keyboard.bindTargetAndListener(AccKeyBoard.KeyboardType.KEYBOARD_TYPE_FULL_SUBMIT,
                this.valueView, new AccKeyBoard.OnKeyBoardListener() {
                    @Override
                    public boolean onKeyInput(String key) {
                        return AccKeyBoardListeners.filterInput(this, key);
                    }

                    @Override
                    public void onSubmit() {
                        BudgetActivity.this.saveBudget();
                    }

                    @Override
                    public void onNext() {
                        AccKeyBoardListeners.resetListener(this);
                    }
                });

        this.adjustToolbarMargin();
    }

    private void showMonthPicker() {
        WLDialogCalendar.showDialog(this.getSupportFragmentManager(),
                WLDialogCalendar.CalendarShowType.Calendar_SHOW_MONTH,
                this.year, this.month, 1, new WLDialogCalendar.DateSelectListener() {
                    @Override
                    public void onDateSelected(int selectedYear, int selectedMonth, int nothing) {
                        try {
                            // The title is rebuilt in the same zero-padded form as changeMonth, so
                            // later parsing keeps working.
                            String strTitle = selectedYear + "年" + (selectedMonth < 10 ? "0" : "") + selectedMonth + "月";
                            Date currentMonth = BudgetActivity.this.monthFormat.parse(strTitle);
                            BudgetActivity.this.year = selectedYear;
                            BudgetActivity.this.month = selectedMonth;
                            // Boundary buttons are set directly here, hiding them on the first and
                            // last month allowed.
                            BudgetActivity.this.prevButton.setVisibility(selectedYear == 2020 && selectedMonth == 1 ? View.INVISIBLE : View.VISIBLE);
                            BudgetActivity.this.nextButton.setVisibility(selectedYear == 2029 && selectedMonth == 12 ? View.INVISIBLE : View.VISIBLE);
                            BudgetActivity.this.loadMonthBudget(currentMonth);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                });
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_budget);
        // The formatter's pattern must match the titles built in changeMonth and the picker, and
        // the time zone from resources keeps formatting and parsing consistent.
        this.monthFormat = new SimpleDateFormat("yyyy年MM月");
        this.monthFormat.setTimeZone(TimeZone.getTimeZone(this.getString(R.string.time_zone_default)));

        // Views must be found and the keyboard bound before loadBudget, which sets button
        // visibility and the title.
        this.initViews();
        this.bindClicks();

        this.loadBudget();
    }
}
