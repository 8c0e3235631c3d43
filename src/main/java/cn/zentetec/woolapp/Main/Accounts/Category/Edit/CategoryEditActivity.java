/*
 * Form for adding or editing an income or pay category, either top-level or as a child of another
 * category, with a name field and an icon grid. setupViews parses the intent extras and calls
 * findCategory to find the edited category and its parent in CategoryManager. It then sets the
 * hint and title and picks the default icon; onIconSelected tracks later icon taps. On submit,
 * submitForm validates the name and the count limits, computes the item's weight and sends it:
 * existing categories go through sendCreate, new ones through sendUpdate. Both requests reload
 * CategoryManager from the response's list and close the screen on success, and show a name-exists
 * message for error 6003.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryEditActivity extends AppCompatActivity
        implements CategoryIconAdapter.OnIconSelectedListener {

    private CMToolbar toolbar;
    private EditText nameInput;
    private TextView parentHint;
    private GridView iconGrid;
    private Button submitButton;

    private CategoryIconAdapter iconAdapter;
    private int[] iconIds;
    private int[] colorIds;
    /**
     * 1 for a top-level category, 2 for a child of parentId; this controls the lookup in
     * findCategory and the hint text in setupViews.
     */
    private int sourceFrom;
    private CategoryTypeEnum.CategoryType categoryType;
    private int parentId;
    private int categoryId;
    /**
     * Icon id that will be submitted. It starts from the edited category or a per-type default,
     * and onIconSelected overwrites it.
     */
    private int selectedIcon;
    /**
     * Category being edited; null means the form creates a new one.
     */
    private CategoryItem editingCategory;
    /**
     * Set only for from 2; when it is non-null, a new item is created as its child.
     */
    private CategoryItem parentCategory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_edit);
        findViews();
        setupViews();
        bindListeners();
    }

    /**
     * Posts a single category object to the URL from ApiRequest.addCategory; submitForm uses this
     * for new categories. Unlike sendCreate, it does not clear the month cache on success.
     */
    private void sendUpdate(CategoryItem item) {
        try {
            JSONObject data = item.toJson();
            String url = ApiRequest.addCategory(data);

            ProgressHud progress = new ProgressHud(this);
            progress.show();
            ApiClient hc = ApiClient.getInstance2();
            hc.postObject(url, data, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        progress.dismiss();
                        JSONArray list = result.optJSONArray("list");
                        CategoryManager.getInstance().parseCategories(list);
                        AFClick.trackEvent("1");
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showCenterToast(getBaseContext(), "提交失败");
                    }
                }

                @Override
                public void onFailure(JSONObject result, int err, String msg, Exception e) {
                    progress.dismiss();
                    String tips = "提交失败";
                    // Error code 6003 is shown as the category name already existing; any other
                    // failure gets the generic submit-failed toast.
                    if (err == 6003) {
                        tips = "类别名称已存在";
                    }
                    ToastUtils.showCenterToast(getBaseContext(), tips);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the item in a one-element JSON array and posts it to the URL from
     * ApiRequest.editCategory; submitForm uses this for existing categories. On success the
     * category list is reloaded and the month cache cleared before finishing.
     */
    private void sendCreate(CategoryItem item) {
        try {
            JSONObject data = item.toJson();
            JSONArray list = new JSONArray();
            list.put(data);
            String url = ApiRequest.editCategory(list);

            ProgressHud progress = new ProgressHud(this);
            progress.show();
            ApiClient hc = ApiClient.getInstance2();
            hc.postArray(url, list, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        progress.dismiss();
                        JSONArray list = result.optJSONArray("list");
                        CategoryManager.getInstance().parseCategories(list);
                        AccHomeMonthCache.getInstance().clearCache();
                        AFClick.trackEvent("1");
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showCenterToast(getBaseContext(), "提交失败");
                    }
                }

                @Override
                public void onFailure(JSONObject result, int err, String msg, Exception e) {
                    progress.dismiss();
                    String tips = "提交失败";
                    if (err == 6003) {
                        tips = "类别名称已存在";
                    }
                    ToastUtils.showCenterToast(getBaseContext(), tips);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the trimmed name, then takes one of three paths: edit an existing category, create
     * a child of parentCategory, or create a top-level category of the current type.
     */
    private void submitForm() {
        try {
            // Trimming means a name of only spaces counts as empty and triggers the
            // fill-in-the-name toast.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                String tips = "请填写类别名称";
                ToastUtils.showCenterToast(getBaseContext(), tips);
                return;
            }
            if (editingCategory != null) {
                // An edit keeps the existing id and weight and sends only the new name and icon;
                // type and parent are not set on the request item.
                CategoryItem item = new CategoryItem();
                item.setIconId(selectedIcon);
                item.setTitle(name);
                item.setWeight(editingCategory.getWeight());
                item.setCateId(editingCategory.getCateId());
                sendCreate(item);
            } else {
                CategoryItem item = new CategoryItem();
                item.setIconId(selectedIcon);
                item.setTitle(name);
                if (this.parentCategory != null) {
                    // A new child inherits its type and super id from the parent.
                    item.setType(parentCategory.getType());
                    item.setSuperCateId(parentCategory.getCateId());
                    ArrayList<CategoryItem> list = parentCategory.getSubList();
                    // Each parent may hold at most 20 children; with 20 or more already present, a
                    // toast is shown and nothing is sent.
                    if (list != null && list.size() >= 20) {
                        String tips = "1个大类下最多可创建20个子类";
                        ToastUtils.showCenterToast(getBaseContext(), tips);
                        return;
                    }
                    // The new item goes after the highest existing weight. Children weighted 3, 7
                    // and 5 give weight 8, and an empty or missing list gives 1. Because the scan
                    // starts at 0, negative weights never lower the result below 1.
                    int weight = 0;
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            CategoryItem cate = list.get(i);
                            if (cate.getWeight() > weight) {
                                weight = cate.getWeight();
                            }
                        }
                    }
                    item.setWeight(weight + 1);
                    sendUpdate(item);
                } else {
                    ArrayList<CategoryItem> list = null;
                    if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                        list = CategoryManager.getInstance().getPrimaryList();
                        // The type is sent as 1 for income and 2 for pay.
                        item.setType(1);
                    } else if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                        list = CategoryManager.getInstance().getSecondaryList();
                        item.setType(2);
                    }
                    // Each type may hold at most 50 top-level categories, counted from the cached
                    // list.
                    if (list != null && list.size() >= 50) {
                        String tips = "最多可创建50个支出/收入大类";
                        ToastUtils.showCenterToast(getBaseContext(), tips);
                        return;
                    }
                    int weight = 0;
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            CategoryItem cate = list.get(i);
                            if (cate.getWeight() > weight) {
                                weight = cate.getWeight();
                            }
                        }
                    }
                    item.setWeight(weight + 1);
                    sendUpdate(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the request is reported with the generic submit-failed
            // toast.
            ToastUtils.showCenterToast(getBaseContext(), "提交失败");
        }
    }

    /**
     * Looks up the edited category and its parent in the cached list for the current type. For
     * from 1, the top-level entry with categoryId is taken. For from 2, the entry with parentId
     * becomes parentCategory even when categoryId is 0 (adding a child), and its children are
     * searched for categoryId. If nothing matches, both fields stay null.
     */
    private void findCategory() {
        try {
            ArrayList<CategoryItem> list = null;
            if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                list = CategoryManager.getInstance().getPrimaryList();
            } else if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY) {
                list = CategoryManager.getInstance().getSecondaryList();
            }
            for (int i = 0; i < list.size(); i++) {
                CategoryItem item = list.get(i);
                if (sourceFrom == 1 && categoryId == item.getCateId()) {
                    editingCategory = item;
                    break;
                } else if (sourceFrom == 2 && parentId == item.getCateId()) {
                    parentCategory = item;
                    ArrayList<CategoryItem> list2 = item.getSubList();
                    for (int j = 0; j < list2.size(); j++) {
                        CategoryItem sub = list2.get(j);
                        if (categoryId == sub.getCateId()) {
                            editingCategory = sub;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupViews() {
        try {
            // Pay categories offer icon ids 1 to 53 in the grid.
            iconIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17
                    , 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                    30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53};
            // Income categories offer ids 1001 to 1013 in the same grid.
            colorIds = new int[]{1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011
                    , 1012, 1013};
            Intent intent = getIntent();
            sourceFrom = Integer.parseInt(intent.getStringExtra("from"));
            int type = Integer.parseInt(intent.getStringExtra("type"));
            // type is a 1-based index into CategoryType.values().
            categoryType = CategoryTypeEnum.CategoryType.values()[type - 1];
            String pid = intent.getStringExtra("parentcategoryid");
            if (pid != null) {
                parentId = Integer.parseInt(pid);
            } else {
                parentId = 0;
            }

            String cid = intent.getStringExtra("categoryid");
            if (cid != null) {
                categoryId = Integer.parseInt(cid);
            } else {
                categoryId = 0;
            }
            findCategory();
            // A top-level form shows the major-category hint. A nonzero categoryId means editing,
            // so the title and name field come from editingCategory.
            if (sourceFrom == 1) {
                parentHint.setText("大类");
                if (categoryId != 0) {
                    toolbar.setTitleText("编辑" + this.editingCategory.getTitle() + "分类");
                    nameInput.setText(this.editingCategory.getTitle());
                } else {
                    // The default title asks to add a pay category; it switches to adding an
                    // income category for the income type.
                    String tips = "添加支出分类";
                    if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                        tips = "添加收入分类";
                    }
                    toolbar.setTitleText(tips);
                }
            } else {
                // A child form's hint shows the parent's title followed by "subcategory".
                parentHint.setText(parentCategory.getTitle() + "的子类");
                if (categoryId != 0) {
                    toolbar.setTitleText("编辑" + this.editingCategory.getTitle() + "分类");
                    nameInput.setText(this.editingCategory.getTitle());
                } else {
                    String tips = "添加支出分类";
                    if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                        tips = "添加收入分类";
                    }
                    toolbar.setTitleText(tips);
                }
            }
            iconAdapter.setOnIconSelectedListener(this);
            if (editingCategory != null) {
                // setSelectedPosition is given the icon id itself, not an index into the grid.
                selectedIcon = this.editingCategory.getIconId();
                iconAdapter.setSelectedPosition(selectedIcon);
            } else {
                selectedIcon = 0;
            }

            // When no icon is preselected, the first id of the type's list is chosen: 1001 for
            // income, 1 for pay. setData then receives that list together with the type and from.
            if (categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME) {
                if (selectedIcon == 0) {
                    selectedIcon = 1001;
                    iconAdapter.setSelectedPosition(selectedIcon);
                }
                iconAdapter.setData(colorIds, categoryType, sourceFrom);
            } else {
                if (selectedIcon == 0) {
                    selectedIcon = 1;
                    iconAdapter.setSelectedPosition(selectedIcon);
                }
                iconAdapter.setData(iconIds, categoryType, sourceFrom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIconSelected(int iconId) {
        // Records the tapped icon and hides the soft keyboard from the window.
        this.selectedIcon = iconId;
        InputMethodManager imm = (InputMethodManager) getSystemService(this.
                INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken()
                    , 0);
        }
    }

    protected void findViews() {
        try {
            toolbar = (CMToolbar) findViewById(R.id.cse_toolbar);
            nameInput = (EditText) findViewById(R.id.cse_edittext);
            parentHint = (TextView) findViewById(R.id.cse_categorytextview);
            iconGrid = (GridView) findViewById(R.id.cse_gridview);
            // The icon adapter is created here, so setupViews must run after findViews.
            iconAdapter = new CategoryIconAdapter(CategoryEditActivity.this);
            iconGrid.setAdapter(iconAdapter);
            submitButton = (Button) findViewById(R.id.cse_clickbtn);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    protected void bindListeners() {
        try {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

}
