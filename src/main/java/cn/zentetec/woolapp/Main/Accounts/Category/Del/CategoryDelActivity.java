/*
 * Screen for deleting a category whose records must first be moved to another category. It shows
 * the category being deleted and an expandable list of every category of the same type, lets the
 * user pick a destination, and sends both ids to the server. readIntentExtras parses the extras
 * from, type, parentcategoryid and categoryid, then calls loadCategories to fill the list and
 * locate currentCategory before switching the adapter into selection mode. Tapping a row stores it
 * through onChildClick; the confirm button runs submitMove, which on success reloads
 * CategoryManager from the response and closes the screen. findViews must run first because the
 * later steps use the adapter and views it creates.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Del;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryExpandableAdapter;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryListenerDispatch;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.category.CategoryItem;
import cn.zentetec.woolapp.category.CategoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDelActivity extends AppCompatActivity implements CategoryExpandableAdapter.CategoryActionListener {

    private ImageView categoryIcon;
    private TextView categoryName;
    private TextView descriptionText;
    private ExpandableListView listView;
    private Button confirmButton;

    private CategoryExpandableAdapter adapter;
    private CategoryTypeEnum.CategoryType categoryType;
    /**
     * 1 when the category being deleted is top-level, 2 when it is a child of parentCategoryId;
     * this decides how currentCategory is found and which icon background is shown.
     */
    private int sourceFrom;
    private int parentCategoryId;
    private int categoryId;

    /**
     * The category being deleted, located in loadCategories from the intent ids; it stays null if
     * no entry matches.
     */
    private CategoryItem currentCategory;
    /**
     * Destination for the moved records; it starts as the first group's header row and is replaced
     * by whichever child row the user taps.
     */
    private CategoryItem targetCategory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_del);
        findViews();
        readIntentExtras();
        setClickListeners();
    }
    /**
     * Builds a group's child rows with a copy of the group itself placed first, so the group can
     * also be chosen as a destination. The copy keeps the group's id, icon and title, and gets
     * weight -1 and super id 0. Example: group 5 with children 12 and 13 yields rows 5, 12, 13.
     */
    private ArrayList<CategoryItem> buildChildList(CategoryItem header,
                                                   ArrayList<CategoryItem> subs) {

        ArrayList<CategoryItem> list = new ArrayList<>();
        try {
            CategoryItem item = new CategoryItem();
            item.setCateId(header.getCateId());
            item.setIconId(header.getIconId());
            item.setTitle(header.getTitle());
            item.setWeight(-1);
            item.setSuperCateId(0);
            list.add(item);
            if (subs != null && subs.size() >= 0) {
                list.addAll(subs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onMoreClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
        // Hands the more-click to CategoryListenerDispatch, with this activity as the context.
        CategoryListenerDispatch.dispatchChildClick(CategoryDelActivity.this, type, item);
    }

    @Override
    public void onHeaderClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
    }

    @Override
    public void onChildClick(CategoryTypeEnum.CategoryType type, CategoryItem item) {
        // No request is made here; the tap only records the destination that submitMove will send.
        this.targetCategory = item;
    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            // Extras arrive as strings. A missing from or type makes parseInt throw; the exception
            // is caught below and the list is never loaded.
            sourceFrom = Integer.parseInt(intent.getStringExtra("from"));
            int type = Integer.parseInt(intent.getStringExtra("type"));
            // type is 1-based: 1 selects the first CategoryType constant, 2 the second.
            this.categoryType = CategoryTypeEnum.CategoryType.values()[type - 1];

            // Absent parent or category ids default to 0.
            String pid = intent.getStringExtra("parentcategoryid");
            if (pid != null) {
                this.parentCategoryId = Integer.parseInt(pid);
            } else {
                this.parentCategoryId = 0;
            }
            String cid = intent.getStringExtra("categoryid");
            if (cid != null) {
                this.categoryId = Integer.parseInt(cid);
            } else {
                this.categoryId = 0;
            }
            // Must run before the adapter settings below, because it fills the adapter and picks
            // the default targetCategory that setSelectedId then marks.
            loadCategories();
            adapter.setListener(this);
            adapter.setIconClickable(false);
            adapter.setSelectionMode(true);
            if (targetCategory != null) {
                adapter.setSelectedId(targetCategory.getCateId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitMove() {
        try {
            // Moving records into the same category being deleted is rejected with a toast asking
            // the user to choose a different category.
            if (currentCategory.getCateId() == targetCategory.getCateId()) {
                String tips = "你需要选择一个不同的分类";
                ToastUtils.showCenterToast(getBaseContext(), tips);
                return;
            }

            Map<String, String> param = new HashMap<>();
            // The request sends the category to delete as cate_id and the destination as
            // new_cate_id.
            param.put("cate_id", "" + this.currentCategory.getCateId());
            param.put("new_cate_id", "" + this.targetCategory.getCateId());
            String url = ApiRequest.delCategory(param);
            ProgressHud proHud = new ProgressHud(this);
            proHud.show();
            ApiClient hc = ApiClient.getInstance2();
            hc.get2(url, new ApiResponseHandler.Callback2() {

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The progress indicator is dismissed first in both callbacks, before any
                        // parsing that might throw.
                        proHud.dismiss();
                        JSONArray list = result.optJSONArray("list");
                        // The response's list replaces the categories held by CategoryManager, and
                        // the cached month data is cleared before the screen closes.
                        CategoryManager.getInstance().parseCategories(list);
                        AccHomeMonthCache.getInstance().clearCache();
                        AFClick.trackEvent("1");
                        finish();
                    } catch (Exception e) {
                        // An exception while parsing the response shows the delete-and-move
                        // failure toast, and the screen stays open.
                        ToastUtils.showCenterToast(getBaseContext(), "删除移动失败");
                    }
                }

                @Override
                public void onFailure(JSONObject result, int err, String msg, Exception e) {
                    proHud.dismiss();
                    ToastUtils.showCenterToast(getBaseContext(), "删除移动失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter data for the chosen type, taking income from getPrimaryList and pay from
     * getSecondaryList, then fills the header views from currentCategory. Each entry is rebuilt
     * from its JSON into a new CategoryItem, whose sub list is replaced by buildChildList's rows.
     * Any exception is printed and skips the rest of the setup.
     */
    private void loadCategories() {
        try {
            ArrayList<CategoryItem> list = null;
            if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                list = CategoryManager.getInstance().getPrimaryList();
            } else if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                list = CategoryManager.getInstance().getSecondaryList();
            }

            ArrayList<CategoryItem> results = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.get(i).toJson();
                CategoryItem item = new CategoryItem();
                item.fromJson(obj);

                ArrayList<CategoryItem> modified = this.buildChildList(item,
                        item.getSubList());
                item.setSubList(modified);
                results.add(item);
                if (i == 0) {
                    // The first group's header row becomes the default destination, so submitMove
                    // has a target once a non-empty list is loaded.
                    targetCategory = modified.get(0);
                }
                if (sourceFrom == 1 && categoryId == item.getCateId()) {
                    currentCategory = item;
                } else if (sourceFrom == 2 && parentCategoryId == item.getCateId()) {
                    // For a child category, the parent group is matched first and the child is
                    // then searched among its rows; row 0 is the header copy and carries the
                    // parent's id.
                    ArrayList<CategoryItem> sublist = item.getSubList();
                    for (int j = 0; j < sublist.size(); j++) {
                        CategoryItem sub = sublist.get(j);
                        if (categoryId == sub.getCateId()) {
                            currentCategory = sub;
                            break;
                        }
                    }
                }
            }

            // Background shape is a square for a top-level category (from 1) and a circle for a
            // child; pay uses variant 1, and any other type uses variant 2.
            if (sourceFrom == 1) {
                if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                    categoryIcon.setBackgroundResource(R.drawable.shape_category_square1);
                } else {
                    categoryIcon.setBackgroundResource(
                            R.drawable.shape_category_square2);
                }
            } else {
                if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                    categoryIcon.setBackgroundResource(R.drawable.shape_category_circle1);
                } else {
                    categoryIcon.setBackgroundResource(R.drawable.shape_category_circle2);
                }
            }
            // The icon drawable is looked up by name, so icon id 7 resolves to mipmap
            // acc_category_icon_7; getIdentifier returns 0 when no such resource exists.
            String iconName = "acc_category_icon_" + currentCategory.getIconId();
            int id = getResources().getIdentifier(iconName,
                    "mipmap", getPackageName());
            categoryIcon.setImageResource(id);
            categoryName.setText(currentCategory.getTitle());
            // The message says the category still has bookkeeping records, which must be moved to
            // another chosen category before it can be deleted.
            String tips = "分类”" + currentCategory.getTitle() + "”中存在流水账记录，" +
                    "若要删除此分类，需要移动记录到其他分类，请选择要移动到的分类";
            descriptionText.setText(tips);

            adapter.setData(results, categoryType);
            // Every group is expanded, so all destination rows are visible without tapping.
            for (int i = 0; i < list.size(); i++) {
                listView.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void findViews() {
        try {
            categoryIcon = (ImageView) findViewById(R.id.acd_icon);
            categoryName = (TextView) findViewById(R.id.acd_textcategory);
            descriptionText = (TextView) findViewById(R.id.acd_textdes);
            adapter = new CategoryExpandableAdapter(CategoryDelActivity.this);
            listView = (ExpandableListView) findViewById(R.id.middle_listview);
            listView.setAdapter(adapter);
            // A cache color hint of 0 and a null group indicator remove the list's default scroll
            // tint and expand arrows.
            listView.setCacheColorHint(0);
            listView.setGroupIndicator(null);
            confirmButton = (Button) findViewById(R.id.csa_clickbtn);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    protected void setClickListeners() {
        try {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitMove();
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

}
