/*
 * Shows a screen for managing two trees of account categories, pay and income, each in its own
 * expandable list, and switches between them with two tab headers. onResume rebuilds both lists
 * from the CategoryManager singleton and restyles the tabs, so changes made in the edit, sort or
 * delete screens appear on return. Clicks from the adapters arrive through the
 * CategoryActionListener callbacks and lead either to an edit screen or to a three-entry menu. The
 * delete path first checks for children locally and then calls the server, whose reply updates the
 * manager and triggers a reload. onCreate must run bindViews before initListeners because the
 * listeners are attached to the bound views and adapters.
 */
package cn.zentetec.woolapp.Main.Accounts.Category;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryExpandableAdapter;
import cn.zentetec.woolapp.Main.Accounts.Category.Del.CategoryDelActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.Edit.CategoryEditActivity;
import cn.zentetec.woolapp.Main.Accounts.Category.Sort.CategorySortActivity;
import cn.zentetec.woolapp.Main.Dialog.DesAlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.ListDialogFragment;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity implements CategoryExpandableAdapter.CategoryActionListener {

    private FrameLayout topView;
    private Button backButton;
    private FrameLayout addButton;

    private LinearLayout payLayout;
    private TextView payText;
    private View payTextLine;
    private LinearLayout incomeLayout;
    private TextView incomeText;
    private View incomeTextLine;

    private ExpandableListView payListView;
    private ExpandableListView incomeListView;

    private CategoryExpandableAdapter payAdapter;
    private CategoryExpandableAdapter incomeAdapter;

    /**
     * The tab now shown; it drives updateTabStyle and the "type" extra sent by the add button. It
     * is set to pay in onCreate and changed only by the two tab clicks.
     */
    private CategoryTypeEnum.CategoryType currentType;
    /**
     * Menu labels whose positions are the action codes read by handleMenuAction: 0 opens the edit
     * screen, 1 the sort screen and 2 the delete confirmation.
     */
    private ArrayList<String> menuItems;

    /**
     * Returns a new list holding the given children followed by one synthetic "add child" entry
     * whose id, icon and weight are 100000 and whose parent id is the group's id. onChildClick
     * recognises the entry by that id. If children is null the result holds only the synthetic
     * entry.
     */
    private ArrayList<CategoryItem> appendAddChild(CategoryItem group, ArrayList<CategoryItem> children) {
        ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
        try {
            if (children != null && children.size()>=0) {
                result.addAll(children);
            }
            CategoryItem item = new CategoryItem();
            item.setCateId(100000);
            item.setIconId(100000);
            item.setTitle("添加子类");
            item.setWeight(100000);
            item.setSuperCateId(group.getCateId());
            result.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For groups built by loadCategories, the sub-list ends with the synthetic add-child entry. A
     * size above 1 therefore means at least one real child, and the delete is refused before any
     * dialog opens. For example, a group with two real children has a sub-list of size 3 and shows
     * the toast.
     */
    private void showDeleteConfirm(int from, int action, CategoryTypeEnum.CategoryType type, CategoryItem item) {
        try {
            ArrayList<CategoryItem> children = item.getSubList();
            if (children!=null && children.size()>1) {
                ToastUtils.showCenterToast(getBaseContext(), "此大类下包含子类，无法删除");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenterToast(getBaseContext(), "删除失败");
            return;
        }
        // The server call runs only from the dialog's submit button, and cancelling does nothing.
        DesAlertDialogFragment.showDesAlert(getSupportFragmentManager(),
                R.mipmap.acc_pop_tx,
                "分类删除确认",
                "是否要删除分类'" + item.getTitle() + "'",
                "注意！删除的分类无法恢复，请谨慎操作",
                "否",
                "是",
                new DesAlertDialogFragment.DesAlertActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSubmit() {
                        deleteCategory(from, action, type, item);
                    }
                });
    }

    /**
     * The "from" value passed here is 1 for a group (onMoreClick) and 2 for a child
     * (onChildClick). It is forwarded as an extra so the next screen knows which level it is
     * handling.
     */
    private void showItemMenu(final int from, final CategoryTypeEnum.CategoryType type, final CategoryItem item) {
        ListDialogFragment.showList(getSupportFragmentManager(), item.getTitle(), menuItems, new ListDialogFragment.ItemClickListener() {
            @Override
            public void onItemClick(int action) {
                handleMenuAction(from, action, type, item);
            }
        });
    }

    /**
     * Edit and sort share the extras built below. Delete returns early because it opens a dialog
     * instead of an activity. Every extra is sent as a string, so the receiving screens must parse
     * them back to numbers.
     */
    private void handleMenuAction(int from, int action, CategoryTypeEnum.CategoryType type, CategoryItem item) {
        Intent intent = null;
        try {
            if (action == 0) {
                intent = new Intent(this, CategoryEditActivity.class);
            } else if (action == 1) {
                intent = new Intent(this, CategorySortActivity.class);
            } else if (action == 2) {
                showDeleteConfirm(from, action, type, item);
                return;
            }
            intent.putExtra("from", "" + from);
            intent.putExtra("type", "" + type.getValue());
            intent.putExtra("parentcategoryid", "" + item.getSuperCateId());
            intent.putExtra("categoryid", "" + item.getCateId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The primary list fills the income adapter and the secondary list fills the pay adapter. Each
     * group is copied through toJson/fromJson, and setSubList is called on the fresh copy g, not
     * on the manager's group. This keeps the synthetic add-child entry out of the manager's cached
     * data, even though the entry is appended again on every resume.
     */
    private void loadCategories() {
        try {
            ArrayList<CategoryItem> incomeGroups = CategoryManager.getInstance().getPrimaryList();
            ArrayList<CategoryItem> incomeGroups1 = new ArrayList<CategoryItem>();
            for (int i=0; i<incomeGroups.size(); i++) {
                CategoryItem group = incomeGroups.get(i);
                JSONObject groupObj = group.toJson();
                CategoryItem g = new CategoryItem();
                g.fromJson(groupObj);
                ArrayList<CategoryItem> children = g.getSubList();
                g.setSubList(appendAddChild(group, children));
                incomeGroups1.add(g);
            }
            incomeAdapter.setData(incomeGroups1, CategoryTypeEnum.CategoryType.Category_TYPE_INCOME);
            // Expanding each group after setData shows every child without a tap. The indices
            // match because the adapter received exactly the groups in incomeGroups1.
            for (int i=0; i<incomeGroups1.size(); i++) {
                incomeListView.expandGroup(i);
            }

            ArrayList<CategoryItem> payGroups = CategoryManager.getInstance().getSecondaryList();
            ArrayList<CategoryItem> payGroups1 = new ArrayList<CategoryItem>();
            for (int i=0; i<payGroups.size(); i++) {
                CategoryItem group = payGroups.get(i);
                JSONObject groupObj = group.toJson();
                CategoryItem g = new CategoryItem();
                g.fromJson(groupObj);
                ArrayList<CategoryItem> children = g.getSubList();
                g.setSubList(appendAddChild(group, children));
                payGroups1.add(g);
            }
            payAdapter.setData(payGroups1, CategoryTypeEnum.CategoryType.Category_TYPE_PAY);
            for (int i=0; i<payGroups1.size(); i++) {
                payListView.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends cate_id in a GET request while a progress HUD blocks the screen. The HUD is dismissed
     * first in both callbacks so it never outlives the request.
     */
    private void deleteCategory(final int from, final int action, final CategoryTypeEnum.CategoryType type, final CategoryItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", "" + item.getCateId());
        String url = ApiRequest.delCategory(params);
        final ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();
        ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jObject) {
                try {
                    progressHud.dismiss();

                    // On success the server returns the full category list. It replaces the
                    // manager's data, and the screen is rebuilt from it instead of removing one
                    // row locally.
                    JSONArray jArray = jObject.optJSONArray("list");
                    CategoryManager.getInstance().parseCategories(jArray);
                    loadCategories();
                    updateTabStyle();
                    //删除成功埋点
                    AFClick.trackEvent("1");
                } catch (Exception e) {
                    ToastUtils.showCenterToast(getBaseContext(), "删除失败");
                }

            }

            @Override
            public void onFailure(JSONObject jObject, int code, String msg, Exception e) {
                progressHud.dismiss();

                // Code 6005 opens CategoryDelActivity with the same four extras the menu uses, so
                // that screen can finish the deletion. Code 6006 reports existing children from
                // the server side, and any other code shows a generic failure toast.
                if (code == 6005) {
                    Intent intent = new Intent(CategoryActivity.this, CategoryDelActivity.class);
                    intent.putExtra("from", "" + from);
                    intent.putExtra("type", "" + type.getValue());
                    intent.putExtra("parentcategoryid", "" + item.getSuperCateId());
                    intent.putExtra("categoryid", "" + item.getCateId());
                    startActivity(intent);
                } else if (code == 6006) {//存在子类时
                    ToastUtils.showCenterToast(getBaseContext(), "存在子类，不可删除分类");
                } else {
                    ToastUtils.showCenterToast(getBaseContext(), "删除失败");
                }
            }
        });
    }

    /**
     * Shows one list and hides the other with INVISIBLE rather than GONE, so both keep their
     * layout space. The active tab gets white bold text and a visible underline. If currentType is
     * null, neither branch runs and nothing changes.
     */
    private void updateTabStyle() {
        try {
            if (currentType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                incomeListView.setVisibility(View.VISIBLE);
                incomeText.setTextColor(getResources().getColor(R.color.colorWhite));
                incomeText.setTypeface(Typeface.DEFAULT_BOLD);
                incomeTextLine.setVisibility(View.VISIBLE);

                payListView.setVisibility(View.INVISIBLE);
                payText.setTextColor(getResources().getColor(R.color.colorAccountCategoryTitle1));
                payText.setTypeface(Typeface.DEFAULT);
                payTextLine.setVisibility(View.INVISIBLE);
            } else if (currentType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                incomeListView.setVisibility(View.INVISIBLE);
                incomeText.setTextColor(getResources().getColor(R.color.colorAccountCategoryTitle1));
                incomeText.setTypeface(Typeface.DEFAULT);
                incomeTextLine.setVisibility(View.INVISIBLE);

                payListView.setVisibility(View.VISIBLE);
                payText.setTextColor(getResources().getColor(R.color.colorWhite));
                payText.setTypeface(Typeface.DEFAULT_BOLD);
                payTextLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extends the top bar by the status bar height so its content sits below the status bar. Both
     * heights are converted to dp before they are added, and the sum is passed to
     * DensityUtils.setHeight. For example, a 44 dp bar and a 24 dp status bar give 68 dp.
     */
    private void adjustTopPadding() {
        try {
            ConstraintLayout.LayoutParams lp_top = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            int top_height = DensityUtils.pxToDp(this, lp_top.height);

            int rateHeight = DensityUtils.pxToDp(this, DensityUtils.getStatusBarHeight(this));
            DensityUtils.setHeight(topView, top_height + rateHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each list gets its own adapter instance, so pay and income data never share state. Errors
     * are only logged, so a failed lookup leaves later fields null.
     */
    protected void bindViews() {
        try {
            topView = (FrameLayout)findViewById(R.id.top_view);
            backButton = (Button)findViewById(R.id.top_backbtn);
            addButton = (FrameLayout)findViewById(R.id.bottom_addbtn);

            payLayout = (LinearLayout)findViewById(R.id.top_paylayout);
            payText = (TextView)findViewById(R.id.top_paytext);
            payTextLine = (View)findViewById(R.id.top_paytext_line);
            incomeLayout = (LinearLayout)findViewById(R.id.top_incomelayout);
            incomeText = (TextView)findViewById(R.id.top_incometext);
            incomeTextLine = (View)findViewById(R.id.top_incometext_line);

            payAdapter = new CategoryExpandableAdapter(this);
            payListView = (ExpandableListView)findViewById(R.id.middle_paylistview);
            payListView.setAdapter(payAdapter);
            // A cache colour hint of 0 avoids a coloured flash while scrolling, and a null group
            // indicator removes the default expand arrow.
            payListView.setCacheColorHint(0);
            payListView.setGroupIndicator(null);

            incomeAdapter = new CategoryExpandableAdapter(this);
            incomeListView = (ExpandableListView)findViewById(R.id.middle_incomelistview);
            incomeListView.setAdapter(incomeAdapter);
            incomeListView.setCacheColorHint(0);
            incomeListView.setGroupIndicator(null);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    protected void initListeners() {
        try {
            menuItems = new ArrayList<>();
            menuItems.add("编辑");
            menuItems.add("排序");
            menuItems.add("删除");

            // Both adapters report clicks to this activity, have icon clicks turned off and use
            // the default source, so the only difference between them is the data set in
            // loadCategories.
            payAdapter.setListener(this);
            payAdapter.setIconClickable(false);
            payAdapter.setFromSource(CategoryTypeEnum.CategoryFromSource.Category_FROM_DEFAULT);
            incomeAdapter.setListener(this);
            incomeAdapter.setIconClickable(false);
            incomeAdapter.setFromSource(CategoryTypeEnum.CategoryFromSource.Category_FROM_DEFAULT);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Adds a new top-level category to the tab now shown: "from" is 1, and parent id 0
            // with category id 0 mark a new entry with no parent.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CategoryActivity.this, CategoryEditActivity.class);
                    intent.putExtra("from", "1");
                    intent.putExtra("type", ""+currentType.getValue());
                    intent.putExtra("parentcategoryid", "0");
                    intent.putExtra("categoryid", "0");
                    startActivity(intent);
                }
            });
            payLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentType = CategoryTypeEnum.CategoryType.Category_TYPE_PAY;
                    updateTabStyle();
                }
            });
            incomeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentType = CategoryTypeEnum.CategoryType.Category_TYPE_INCOME;
                    updateTabStyle();
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Views are bound before the padding adjustment and the listeners, since both use them. The
     * lists are not filled here because onResume, which always follows onCreate, loads them and
     * applies the tab style for the default pay tab.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        bindViews();
        adjustTopPadding();
        initListeners();
        currentType = CategoryTypeEnum.CategoryType.Category_TYPE_PAY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloading on every resume picks up changes made in the edit, sort or delete screens started
     * from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCategories();
        updateTabStyle();
    }

    /**
     * The synthetic entry opens the edit screen for a new child under its group: "from" is 2, the
     * parent id comes from the entry and the category id is 0. Any real child opens the item menu
     * instead.
     */
    @Override
    public void onChildClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
        // 100000 marks the "add child" entry appended to each group
        if (item.getCateId() == 100000) {
            Intent intent = new Intent(this, CategoryEditActivity.class);
            intent.putExtra("from", "2");
            intent.putExtra("type", "" + type.getValue());
            intent.putExtra("parentcategoryid", "" + item.getSuperCateId());
            intent.putExtra("categoryid", "0");
            startActivity(intent);
        } else {
            showItemMenu(2, type, item);
        }
    }

    @Override
    public void onHeaderClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {

    }

    @Override
    public void onMoreClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
        showItemMenu(1, type, item);
    }
}
