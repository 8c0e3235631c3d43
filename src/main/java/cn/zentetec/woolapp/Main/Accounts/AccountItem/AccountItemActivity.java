/*
 * Screen for adding, editing or deleting a single bookkeeping record. onCreate finds the views and
 * sets up two category adapters, one for expense and one for income, both in selection mode. It
 * then wires the listeners and reads an optional "item" extra. When that extra is present, it is
 * the record being edited: it preselects that record's category and segment and shows the delete
 * button. The input view holds the amount, date, notes and chosen category, and its callbacks and
 * the delete dialog lead into submitRecord. submitRecord maps the action to an action_type, posts
 * the input body and, on success, clears the month cache and then either closes the screen or
 * resets for another entry. Back navigation goes through confirmExit, which asks before dropping a
 * new record that has a positive amount.
 */
package cn.zentetec.woolapp.Main.Accounts.AccountItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.Main.Accounts.AccountItem.View.AccountItemInputView;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryExpandableAdapter;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryListenerDispatch;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Common.AccSegmentControl;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.TextDialog;
import cn.zentetec.woolapp.Main.Dialog.WLDialogCalendar;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountItemActivity extends AppCompatActivity {


    /**
     * adjustToolbarHeight grows its height by the status bar height.
     */
    RelativeLayout toolbarLayout;

    /**
     * Visible only while an existing record is being edited.
     */
    ImageButton deleteButton;

    /**
     * Index 1 shows income categories; any other index shows expense categories.
     */
    AccSegmentControl segmentControl;

    /**
     * Only one of the two lists is visible at a time; switchCategoryList swaps them.
     */
    private ExpandableListView expendList;

    private ExpandableListView incomeList;

    private CategoryExpandableAdapter expendAdapter;

    private CategoryExpandableAdapter incomeAdapter;

    AccountItemInputView inputView;

    /**
     * Null for a new record; otherwise the record passed in the "item" extra. Cleared after a
     * save-and-new, so the next submit creates a record.
     */
    AccHomeMonthData.AccHomeDayItem editingItem;

    /**
     * 构建分类
     */
    private ArrayList<CategoryItem> buildCategoryList(CategoryItem categoryItem, ArrayList<CategoryItem> categoryItems) {
        // Returns a new list whose first entry copies the parent's id, icon and title with weight
        // -1, followed by the given sub items. For example, parent P with subs [A, B] gives [copy
        // of P, A, B], so the parent can be picked among its own children.
        ArrayList<CategoryItem> tempList = new ArrayList<>();
        try {
            CategoryItem item = new CategoryItem();
            item.setCateId(categoryItem.getCateId());
            item.setIconId(categoryItem.getIconId());
            item.setTitle(categoryItem.getTitle());
            item.setWeight(-1);
            tempList.add(item);
            // A null sub list yields only the parent copy.
            if (categoryItems == null || categoryItems.size() < 0) {
                return tempList;
            }
            tempList.addAll(categoryItems);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return tempList;
    }

    /**
     * 清空编辑记录
     */
    private void clearEditingItem() {
        editingItem = null;
        // With editingItem null, later submits use action type 1 (create).
        inputView.clear();
    }

    /**
     * 打开日期选择
     */
    private void showDatePicker(int year, int month, int day) {
        WLDialogCalendar.CalendarShowType type = WLDialogCalendar.CalendarShowType.Calendar_SHOW_DAY;
        // Opens a day-level calendar. The picked date is formatted by AccHomeMonthCache and
        // written into the input view.
        WLDialogCalendar.showDialog(getSupportFragmentManager(), type, year, month, day, new WLDialogCalendar.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                String date = AccHomeMonthCache.getInstance().formatDate(year, month, day);
                inputView.setDate(date);
            }
        });
    }

    /**
     * 提交记录
     * @param delete 是否是删除
     * @param more 是否是添加新的
     */
    private void submitRecord(boolean delete, boolean more) {
        try {
           // Delete takes precedence: delete gives 2. Otherwise a null editingItem gives 1
           // (create) and an edited record gives 3 (update).
           int actionType;

            if (!delete) {
                if (editingItem == null) {
                    actionType = 1;
                } else {
                    actionType = 3;
                }
            } else {
                actionType = 2;
            }

            Map<String, String> params = new HashMap<>();
            params.put("action_type", String.valueOf(actionType));
            // For delete and update, record_id comes from editingItem, which is expected to be set
            // in both cases.
            if (actionType == 2 || actionType == 3) {
                params.put("record_id", String.valueOf(editingItem.getRecordId()));
            }

            JSONObject jsonObject = inputView.getBody();
            // The absolute value is checked, so a coin of -30 passes as 30. A coin of 0 stops here
            // with a toast before any request, even for a delete.
            int coin =  Math.abs(jsonObject.getInt("coin"));
            if (coin == 0) {
                ToastUtils.showCenterToast(getBaseContext(), "金额不允许为0");
                return;
            }

            String message = "保存成功";
            if (actionType == 1) {
                message = "保存成功";
            } else if (actionType == 2) {
                message = "删除成功";
            } else if (actionType == 3) {
                message = "修改成功";
            }

            // Prefers the input view's source record date when it is not null, and falls back to
            // the "date" field of the body.
            params.put("record_date",inputView.getSourcerecorddate() != null ?  String.valueOf(inputView.getSourcerecorddate()) : jsonObject.getString("date"));
            String url = ApiRequest.recordManage(params, jsonObject);
            // A final copy of message, because the anonymous callback cannot capture the
            // reassigned local.
            String tips = message;
            ProgressHud hud = new ProgressHud(this);
            hud.show();
            ApiClient.getInstance2().postObject(url, jsonObject, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject data) {
                    hud.dismiss();
                    AFClick.trackEvent("1");
                    // Clears the cached month data so screens reading AccHomeMonthCache refetch
                    // the changed records.
                    AccHomeMonthCache.getInstance().clearCache();
                    ToastUtils.showCenterToast(getBaseContext(), tips);
                    // Save-and-new clears the record and stays on the screen; save and delete
                    // close it.
                    if (more) {
                        clearEditingItem();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(JSONObject data, int statusCode, String message, Exception exception) {
                    hud.dismiss();
                    // The server message is ignored and a fixed failure toast is shown; the screen
                    // stays open.
                    ToastUtils.showCenterToast(getBaseContext(), "提交失败");
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtils.showCenterToast(getBaseContext(), "提交失败");
        }
    }

    /**
     * 保存
     */
    private void saveRecord() {
        submitRecord(false, false);
    }

    /**
     * 删除
     */
    final void deleteRecord( ) {
        submitRecord(true, false);
    }

    private void saveAndNew() {
        submitRecord(false, true);
    }

    /**
     * 重置输入框
     */
    private void resetInput() {
        // Only closes the keyboard; the entered values are kept.
        inputView.closeKeyboard();
    }

    /**
     * 打开备注编辑
     */
    private void showNotesDialog(String notes) {
        // The dialog opens filled with the current notes, and a submit writes the edited text back
        // to the input view.
        TextDialog.showDialog(getSupportFragmentManager(), notes, new TextDialog.TextSubmitListener() {
            @Override
            public void onSubmit(String str) {
                inputView.setNotes(str);
            }
        });
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        try {
            // Only a new record prompts, and only when its amount is positive. An edited record,
            // or a zero amount, exits at once.
            if (editingItem == null) {
               // Non-integer text such as "12.5" throws here. The catch below swallows it, and the
               // screen stays open.
               int value = Integer.parseInt(inputView.getValue());
               if (value > 0) {
                   // "No" does nothing; "Yes" closes the screen without saving.
                   AlertDialogFragment.showAlert(getSupportFragmentManager(), "是否放弃本笔记录?", "", "否", "是", new AlertDialogFragment.AlertActionListener() {
                       @Override
                       public void onCancel() {

                       }

                       @Override
                       public void onSubmit() {
                           //-- 退出本界面
                           finish();
                       }
                   });
               } else {
                   finish();
               }
            } else {
                finish();
            }

        } catch (Exception exception){

            exception.printStackTrace();
        }
    }

    /**
     * 切换列表
     */
    private void switchCategoryList(int index) {
        // Index 1 shows income; any other index shows expense. The category id is taken from the
        // now-visible adapter, so each list keeps its own selection across switches.
        if (1 == index) {
            //-- 收入
            expendList.setVisibility(View.INVISIBLE);
            incomeList.setVisibility(View.VISIBLE);
            inputView.setCateID(incomeAdapter.getSelectedId());
            inputView.setInputType(AccountItemInputView.InputType.INPUT_TYPE_INCOME);
        } else {
            //-- 支出
            expendList.setVisibility(View.VISIBLE);
            incomeList.setVisibility(View.INVISIBLE);
            inputView.setCateID(expendAdapter.getSelectedId());
            inputView.setInputType(AccountItemInputView.InputType.INPUT_TYPE_EXPEND);
        }
    }


    private void loadCategories() {
        //-- 收入
        {
            try {
                // The primary list feeds the income adapter. Each item is rebuilt from its JSON,
                // so setSubList changes the copy and not the item held by CategoryManager.
                ArrayList<CategoryItem> list = CategoryManager.getInstance().getPrimaryList();
                ArrayList<CategoryItem> categoryItems = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    CategoryItem categoryItem = list.get(i);
                    JSONObject jsonObject = categoryItem.toJson();
                    CategoryItem item = new CategoryItem();
                    item.fromJson(jsonObject);
                    item.setSubList(buildCategoryList(categoryItem, item.getSubList()));
                    categoryItems.add(item);
                }
                incomeAdapter.setData(categoryItems, CategoryTypeEnum.CategoryType.Category_TYPE_INCOME);
                // An edited record of change type 1 preselects its own category; otherwise the
                // first group is selected. An empty list makes get(0) throw, and the catch skips
                // expanding the groups.
                if (editingItem != null && editingItem.getChangeType() == 1) {
                    incomeAdapter.setSelectedId(editingItem.getCateId());
                } else {
                    CategoryItem item = categoryItems.get(0);
                    incomeAdapter.setSelectedId(item.getCateId());
                }
                int total = categoryItems.size();
                // Expands every group so all child categories show without tapping.
                for (int i=0; i<total; i++){
                    incomeList.expandGroup(i);
                }
            } catch (Exception exception){
                exception.printStackTrace();
            }
        }

        //-- 支出
        {
            try {
                // The secondary list feeds the expense adapter; its items are copied in the same
                // way as for income.
                ArrayList<CategoryItem> list = CategoryManager.getInstance().getSecondaryList();
                ArrayList<CategoryItem> categoryItems = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    CategoryItem categoryItem = list.get(i);
                    JSONObject jsonObject = categoryItem.toJson();
                    CategoryItem item = new CategoryItem();
                    item.fromJson(jsonObject);
                    item.setSubList(buildCategoryList(categoryItem, item.getSubList()));
                    categoryItems.add(item);
                }
                expendAdapter.setData(categoryItems, CategoryTypeEnum.CategoryType.Category_TYPE_PAY);
                // Change type 2 marks an expense record and preselects its category here.
                if (editingItem != null && editingItem.getChangeType() == 2) {
                    expendAdapter.setSelectedId(editingItem.getCateId());
                } else {
                    CategoryItem item = categoryItems.get(0);
                    expendAdapter.setSelectedId(item.getCateId());
                }
                int total = categoryItems.size();
                for (int i=0; i<total; i++){
                    expendList.expandGroup(i);
                }
            } catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }

    private void bindListeners() {
        //-- 收支切换
        segmentControl.setOnClickItemListener(index -> {
            switchCategoryList(index);
        });
        //-- 删除
        deleteButton.setOnClickListener(v -> {
            try {
                // Asks for confirmation first; the dialog listener is given this activity.
                AlertDialogFragment.showAlert(getSupportFragmentManager(), "是否删除当前记录?", "", "否", "是", new AccountItemDialogListener(AccountItemActivity.this));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
        //-- 退出
        findViewById(R.id.aa_ac_item_toolbar_back).setOnClickListener(v -> {
            confirmExit();
        });
        //-- 支出分类
        expendAdapter.setListener(new CategoryExpandableAdapter.CategoryActionListener(){
            @Override
            public void onMoreClick(CategoryTypeEnum.CategoryType  categoryType, CategoryItem item) {
                CategoryListenerDispatch.dispatchChildClick(this, categoryType, item);
            }

            @Override
            public void onChildClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
                inputView.setCateID(item.getCateId());
                inputView.openKeyboard();
            }

            @Override
            public void onHeaderClick(CategoryTypeEnum.CategoryType categoryType, CategoryItem item) {
                CategoryListenerDispatch.dispatchMoreClick(this, categoryType, item);
            }
        });
        //-- 收入分类
        incomeAdapter.setListener(new CategoryExpandableAdapter.CategoryActionListener() {
            // Both adapters get listeners of the same shape, so a change to one should be mirrored
            // in the other.
            @Override
            public  void onMoreClick(CategoryTypeEnum.CategoryType  categoryType, CategoryItem item) {
                CategoryListenerDispatch.dispatchChildClick(this, categoryType, item);
            }

            @Override
            public void onChildClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
                inputView.setCateID(item.getCateId());
                inputView.openKeyboard();
            }

            @Override
            public void onHeaderClick(CategoryTypeEnum.CategoryType categoryType, CategoryItem item) {
                CategoryListenerDispatch.dispatchMoreClick(this, categoryType, item);
            }
        });
        //-- 记录输入框
        inputView.setOnInputClickListener(new AccountItemInputView.InputListener(){
            @Override
            public void onKeyboardDismiss() {
                saveAndNew();
            }
            @Override
            public void onDateSelected(int year, int month, int dayOfMonth) {
                showDatePicker(year, month, dayOfMonth);
            }

            @Override
            public void onNotesSelected(String notes) {
                showNotesDialog(notes);
            }

            @Override
            public void onKeyboardExpand(){
                saveRecord();
            }
        });
        //-- 滑动键盘关闭
        expendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll closes the keyboard; flings and idle states do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    resetInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        incomeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    resetInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void loadEditingItem() {
        try {
            Intent intent = getIntent();

            // A missing extra casts to null, which means new-record mode.
            Serializable serializable = intent.getSerializableExtra("item");
            editingItem = (AccHomeMonthData.AccHomeDayItem)serializable;
            inputView.setDataItem(editingItem);

            //-- 加载分类
            loadCategories();
            if (editingItem != null) {
                //-- 切换列表
                switchCategoryList(editingItem.getChangeType());
                //--切换segment
                if (editingItem.getChangeType() == 1) {
                    segmentControl.selectSegment(1);
                } else if (editingItem.getChangeType() == 2) {
                    segmentControl.selectSegment(0);
                }
            } else {
                // A new record starts with the expense adapter's default selection.
                inputView.setCateID(expendAdapter.getSelectedId());
            }
            //-- 是否显示删除按钮
            if (editingItem == null) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            LogUtil.logError("AccountItemActivity-onCreate-error");
        }
    }

    /**
     * Converts the toolbar content height to dp, adds the status bar height in dp and applies the
     * sum to the outer toolbar. For example, 56 dp of content plus a 24 dp status bar gives 80 dp.
     */
    private void adjustToolbarHeight(){
        // 获取工具栏内容布局的布局参数
        RelativeLayout rootLayout = findViewById(R.id.aa_ac_item_toolbar_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        int pxValue = layoutParams.height;
        int dpValue = DensityUtils.pxToDp(getApplicationContext(), pxValue);
        //-- 算状态的高度
        int statusHeight = DensityUtils.getStatusBarHeight(getApplicationContext());
        int statusDpHeight = DensityUtils.pxToDp(getApplicationContext(), statusHeight);
        dpValue = dpValue + statusDpHeight;
        DensityUtils.setHeight(toolbarLayout, dpValue);
    }

    private void initViews() {
        try {
            //-- toolbar
            toolbarLayout = findViewById(R.id.aa_ac_item_toolbar);
            deleteButton =findViewById(R.id.aa_ac_item_toolbar_del);
            //-- segment
            segmentControl = findViewById(R.id.aa_ac_item_segment);
            //-- list
            expendList = findViewById(R.id.aa_ac_item_list_expend);
            incomeList = findViewById(R.id.aa_ac_item_list_income);
            //-- 支出
            expendAdapter = new CategoryExpandableAdapter(this);
            expendAdapter.setFromSource(CategoryTypeEnum.CategoryFromSource.Category_FROM_Other);
            expendAdapter.setIconClickable(false);
            expendAdapter.setSelectionMode(true);
            expendList.setAdapter(expendAdapter);
            expendList.setCacheColorHint(0);  // 禁用缓存颜色
            // A null group indicator hides the default expand arrows.
            expendList.setGroupIndicator(null);
            //-- 收入
            incomeAdapter = new CategoryExpandableAdapter(this);
            incomeAdapter.setFromSource(CategoryTypeEnum.CategoryFromSource.Category_FROM_Other);
            incomeAdapter.setIconClickable(false);
            incomeAdapter.setSelectionMode(true);
            incomeList.setAdapter(incomeAdapter);
            incomeList.setCacheColorHint(0);  // 禁用缓存颜色
            incomeList.setGroupIndicator(null);
            //-- 输入框
            inputView = findViewById(R.id.aa_ac_item_input);
            //-- 构造toolbar-height
            adjustToolbarHeight();
        } catch (Exception exception) {
            LogUtil.logError("AccountItemActivity-onCreate1-error");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_item);
        // Order matters: views and adapters must exist before listeners attach to them, and both
        // must exist before the editing item selects a category.
        initViews();
        bindListeners();
        loadEditingItem();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through confirmExit. Returning false without calling super keeps the system
        // from closing the screen, so only finish inside confirmExit leaves it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
