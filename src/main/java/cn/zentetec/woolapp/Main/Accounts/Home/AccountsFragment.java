/*
 * Shows one month of account records and their balance. The toolbar's year and month text views
 * hold the selected month, and each load reads them back with Integer.parseInt. A load goes
 * through refresh, which first fetches categories from CategoryManager if they are not loaded, and
 * then loadMonth asks AccHomeMonthCache for the month and fills the adapter and the balance text.
 * The loading flag blocks a second category fetch while one is pending, and dataLoaded records
 * that a fetch succeeded. The add and category actions therefore either act at once or fetch first
 * and repeat themselves in the callback. The view is built once and reused, and the observer added
 * in bindListeners is removed in onDestroy.
 */
package cn.zentetec.woolapp.Main.Accounts.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Accounts.AccountItem.AccountItemActivity;
import cn.zentetec.woolapp.Main.Accounts.Budget.BudgetActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.CategoryActivity;
import cn.zentetec.woolapp.Main.Accounts.Chart.ChartActivity;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeAdapter;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Dialog.WLDialogCalendar;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class AccountsFragment extends Fragment {
    private RelativeLayout toolbarLayout;
    private TextView yearText;
    private TextView monthText;
    private TextView valueText;

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    AccHomeAdapter adapter;
    private Button calendarButton;
    private View rootView;
    private Button addButton;
    private Button scrollTopButton;
    /**
     * True once a category fetch in loadData has succeeded; initDate resets it to false.
     */
    private boolean dataLoaded;
    /**
     * Set while a category fetch is pending, so repeated taps start only one request.
     */
    private boolean loading;

    /**
     * Identifies which action started a category load, so loadData's callback can resume it.
     * From_init goes on silently to loadMonth, while the other two show a progress HUD and then
     * repeat the user's tap.
     */
    public enum OperationFrom {
        From_init(1),
        From_CategoryClick(2),
        From_ChargeClick(3);

        private int value;

        OperationFrom(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Once categories have loaded, this opens an empty record editor. Otherwise it starts a fetch,
     * and a successful callback calls this method again, now with dataLoaded true.
     */
    private void openAddRecord() {
        if (dataLoaded)
            openItem(null);
        else
            loadData(OperationFrom.From_ChargeClick);
    }

    /**
     * The month is padded to two digits, so 3 is shown as "03"; loadMonth and showMonthPicker
     * later parse it back to 3.
     */
    @SuppressLint("DefaultLocale")
    private void setYearMonth(int year, int month) {
        yearText.setText(String.valueOf(year));
        monthText.setText(String.format("%02d", month));
        refresh(false);
    }

    private void loadData(OperationFrom from) {
        if (this.loading)
            return;
        ProgressHud progress = new ProgressHud(getActivity());
        // The start-up load runs without a HUD; only user-triggered loads show one.
        if (from != OperationFrom.From_init)
            progress.show();
        // Cleared at the start of the callback whatever the outcome, so a failed fetch can be
        // retried.
        this.loading = true;
        // user-triggered loads request all categories until they have been initialised
        String received_all = ((from == OperationFrom.From_CategoryClick) || (from == OperationFrom.From_ChargeClick)) && !UserInfoManager.getInstance().isCateInited()
                ? "1" : "0";
        CategoryManager.getInstance().fetchCategories(received_all, new CategoryManager.LoadCallback() {
            @Override
            public void onResult(boolean status) {
                if (from != OperationFrom.From_init)
                    progress.dismiss();
                AccountsFragment.this.loading = false;
                if (status) {
                    dataLoaded = true;
                    // Resumes the action that needed categories; for From_init this loads the
                    // month with the clear flag true.
                    switch (from) {
                        case From_CategoryClick:
                            navigate(1);
                            break;
                        case From_ChargeClick:
                            openAddRecord();
                            break;
                        case From_init:
                            loadMonth(true);
                            break;
                    }
                } else if (from != OperationFrom.From_init) {
                    // A failed fetch started by the user shows a centred toast and does not run
                    // the action.
                    ToastUtils.showCenterToast(getContext(), "获取类别信息失败");
                } else {
                    // A failed silent load shows no toast but still calls refreshLayout.finishRefresh(100), as
                    // every loadMonth outcome does.
                    refreshLayout.finishRefresh(100);
                }
            }
        });
    }

    /**
     * A null item opens the editor for a new record; otherwise the day item is passed as the
     * Serializable "item" extra.
     */
    private void openItem(AccHomeMonthData.AccHomeDayItem item) {
        Intent intent = new Intent(getActivity(), AccountItemActivity.class);
        if (null != item)
            intent.putExtra("item", item);
        startActivity(intent);
    }

    /**
     * Categories must be loaded before month data. If they are not, the clear argument is not
     * used: loadData's From_init path always calls loadMonth(true).
     */
    private void refresh(boolean clear) {
        if (!CategoryManager.getInstance().isLoaded()) {
            loadData(OperationFrom.From_init);
            return;
        }
        loadMonth(clear);
    }

    /**
     * In month mode the day argument is fixed at 1; the chosen year and month are applied through
     * setYearMonth, which also reloads.
     */
    private void showMonthPicker() {
        int year = Integer.parseInt(yearText.getText().toString());
        int month = Integer.parseInt(monthText.getText().toString());
        WLDialogCalendar.showDialog(getChildFragmentManager(), WLDialogCalendar.CalendarShowType.Calendar_SHOW_MONTH,
                year, month, 1, new WLDialogCalendar.DateSelectListener() {
                    @Override
                    public void onDateSelected(int selectedYear, int selectedMonth, int selectedDay) {
                        setYearMonth(selectedYear, selectedMonth);
                    }
                });
    }

    /**
     * Tab codes come from the adapter's onTabClick and from the notification observer. Code 1
     * opens categories (fetching them first if needed), 2 the chart, 3 the budget, and 4 publishes
     * a select-tab event with "tab" set to "1".
     */
    private void navigate(int tab) {
        if (1 == tab) {
            if (dataLoaded)
                startActivity(new Intent(getActivity(), CategoryActivity.class));
            else
                loadData(OperationFrom.From_CategoryClick);
        } else if (2 == tab) {
            String year = yearText.getText().toString();
            String month = monthText.getText().toString();
            Intent intent = new Intent(getActivity(), ChartActivity.class);
            // Year and month are passed as the toolbar text, so the month keeps its leading zero,
            // such as "03".
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            startActivity(intent);
        } else if (3 == tab) {
            String year = yearText.getText().toString();
            String month = monthText.getText().toString();
            Intent intent = new Intent(getActivity(), BudgetActivity.class);
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            startActivity(intent);
        } else if (4 == tab) {
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("tab", "1");
            EventHub.getInstance().publish(AppConstants.notifSelectTab, info);
        }
    }

    /**
     * Turns the toolbar's year and month into the cache's date key and asks the cache for that
     * month. On success it shows the days and the signed, formatted balance. On a null detail or
     * an error it clears the list and shows a toast.
     */
    private void loadMonth(boolean refresh) {
        int year = Integer.parseInt(yearText.getText().toString());
        int month = Integer.parseInt(monthText.getText().toString());
        String date = AccHomeMonthCache.getInstance().formatDefaultDate(year, month);
        AccHomeMonthCache.getInstance().loadMonthData(date, refresh, new AccHomeMonthCache.MonthDataCallback() {
            @Override
            public void onMonthDataLoaded(AccHomeMonthData.AccHomeMonthDetail detail) {
                if (null != detail) {
                    adapter.setMonthData(detail);
                    valueText.setText(TextUtil.formatMoney(detail.getBalance(), true));
                    // Clearing the flag stops onHiddenChanged from reloading until the cache sets
                    // it again.
                    AccHomeMonthCache.getInstance().setNeedRefresh(false);
                } else {
                    adapter.setMonthData(null);
                    ToastUtils.showTextToast(getContext(), "数据请求失败");
                }
                // finishRefresh runs on every outcome so the pull-to-refresh header always closes.
                refreshLayout.finishRefresh(100);
            }

            @Override
            public void onError(JSONObject result, int status, String info, Exception error) {
                adapter.setMonthData(null);
                ToastUtils.showTextToast(getContext(), "数据请求失败");
                refreshLayout.finishRefresh(100);
            }
        });
    }

    /**
     * Needs the buttons, recycler view and adapter created by initViews; onCreateView calls the
     * two in that order.
     */
    private void bindListeners() {
        this.calendarButton.setOnClickListener(view -> showMonthPicker());
        this.addButton.setOnClickListener(view -> openAddRecord());
        this.scrollTopButton.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
        this.adapter.setClickListener(new AccHomeAdapter.ItemClickListener() {
            @Override
            public void onTabClick(int tab) {
                navigate(tab);
            }

            @Override
            public void onDayClick(AccHomeMonthData.AccHomeDayItem item) {
                openItem(item);
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (null == lm)
                    return;
                int firstPos = lm.findFirstVisibleItemPosition();
                boolean isFirstItem = firstPos == 0;
                // show the scroll-to-top button only when idle away from the top; hide it while dragging
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isFirstItem) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                        return;
                    }
                } else if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // While the list is settling after a fling, the button keeps its current
                    // visibility.
                    return;
                }
                // Reached when the list is idle at the top or is being dragged.
                scrollTopButton.setVisibility(View.GONE);
            }
        });
        // Any "NotificationTotalHolderChanged" event opens the budget screen for the month shown.
        notificationObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                navigate(3);
            }
        };
        EventHub.getInstance().addObserver("NotificationTotalHolderChanged", notificationObserver);
    }

    /**
     * Sets the toolbar to the current year and month from the cache's splitDate; this sets no data
     * and starts no load.
     */
    private void initDate() {
        dataLoaded = false;
        String[] dateInfo = AccHomeMonthCache.getInstance().splitDate(new Date());
        String year = dateInfo[0];
        String month = dateInfo[1];
        yearText.setText(year);
        monthText.setText(month);
    }

    private void initViews(View view) {
        toolbarLayout = view.findViewById(R.id.aa_ac_home_toolbar);
        yearText = view.findViewById(R.id.aa_ac_home_toolbar_year);
        monthText = view.findViewById(R.id.aa_ac_home_toolbar_month);
        valueText = view.findViewById(R.id.aa_ac_home_toolbar_value);
        refreshLayout = view.findViewById(R.id.aa_ac_home_refresh_layout);
        recyclerView = view.findViewById(R.id.aa_ac_home_recyclerview);

        calendarButton = view.findViewById(R.id.aa_ac_home_toolbar_btn_left);
        addButton = view.findViewById(R.id.aa_ac_home_btn_add);
        scrollTopButton = view.findViewById(R.id.aa_ac_home_btn_up);

        // A user pull forces a load with the clear flag true.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(true);
            }
        });
        recyclerView = view.findViewById(R.id.aa_ac_home_recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        adapter = new AccHomeAdapter();
        recyclerView.setAdapter(adapter);
        // Safe to run only once, because each call adds the status-bar height again;
        // onCreateView's rootView check ensures that.
        adjustToolbarHeight();
    }

    /**
     * Converts the toolbar's layout height and the status-bar height to dp and sets their sum. For
     * example, a 48 dp toolbar and a 24 dp status bar give 72 dp, so the toolbar content sits
     * below the status bar.
     */
    private void adjustToolbarHeight() {
        Context context = getContext();
        if (null == context)
            return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        int toolbarHeight = DensityUtils.pxToDp(context, layoutParams.height);
        int statusbarHeight = DensityUtils.pxToDp(context, DensityUtils.getStatusBarHeight(context));
        DensityUtils.setHeight(this.toolbarLayout, toolbarHeight + statusbarHeight);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so later calls return it without binding listeners again or
        // registering a second observer.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_accounts, container, false);
            initViews(rootView);
            bindListeners();
            initDate();
        }
        return rootView;
    }

    protected Observer notificationObserver;

    /**
     * Removes the event observer so the hub no longer calls back into this fragment; an exception
     * is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventHub.getInstance().removeObserver("NotificationTotalHolderChanged", notificationObserver);
            notificationObserver = null;
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
        } else {
            // Reloads only when the fragment becomes visible and the cache marks its data stale.
            // autoRefresh shows the refresh header, and refresh(false) loads the month.
            if (AccHomeMonthCache.getInstance().isNeedRefresh()) {
                this.refreshLayout.autoRefresh();
                refresh(false);
            }
        }
    }
}
