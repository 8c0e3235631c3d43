/*
 * Lets the user drag categories into a new order and sends that order to the server. onCreate must
 * call initViews first, because readIntent writes the title into the toolbar it finds and
 * loadCategories fills the adapter it creates. readIntent then sets the level, type and parent id
 * that loadCategories and buildSortList read. The adapter, given this activity as its
 * ItemActionCallback, starts drags through onItemAction. The submit button numbers the rows in
 * their current order, posts them, and on success stores the returned categories and closes.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Sort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryReorderAdapter;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.CategoryTypeEnum;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch.ItemActionCallback;
import cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch.TouchHelperCallback;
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

public class CategorySortActivity extends AppCompatActivity implements ItemActionCallback {

    private CategoryReorderAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private CMToolbar toolbar;

    private CategoryTypeEnum.CategoryType categoryType; // 账单类型, 必传
    private int sortLevel; // 等级, 1:一级分类, 2:子分类, 必传
    private int parentCategoryId; // 父类id,排序一级分类(sortLevel==1), 则忽略该参数传0, 排序子类(sortLevel==2)时必传

    /*
    * 获取一级/子分类排序数据
    * */
    private ArrayList<CategoryItem> buildSortList(ArrayList<CategoryItem> source){

        // Each item is rebuilt from its own JSON into a new CategoryItem, so the adapter holds
        // separate objects from the source list, and weights set in submitSort land on those
        // objects. Level 1 copies every top-level item. Level 2 copies the sub-items of each item
        // whose id equals parentCategoryId. Any other level gives an empty list, and an exception
        // gives null.
        try {
            ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();

            if(sortLevel == 1){ // 获取一级分类排序数据

                for(int i = 0; i < source.size(); i++){
                    JSONObject json = source.get(i).toJson();
                    CategoryItem item = new CategoryItem();
                    item.fromJson(json);
                    list.add(item);
                }
            }else if(sortLevel == 2){ // 获取二级分类排序数据

                for(int i = 0; i < source.size(); i++){
                    CategoryItem item = source.get(i);

                    if(item.getCateId() == parentCategoryId){
                        ArrayList<CategoryItem> subList = item.getSubList();

                        for (int j = 0; j < subList.size(); j++) {
                            JSONObject json = subList.get(j).toJson();
                            CategoryItem item2 = new CategoryItem();
                            item2.fromJson(json);
                            list.add(item2);
                        }
                    }
                }
            }

            return list;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /*
    * 获取Intent内容
    * */
    private void readIntent(){

        try {
            Intent intent = getIntent();
            String s = intent.getStringExtra("from");
            sortLevel = Integer.parseInt(s);

            s = intent.getStringExtra("type");
            int typeVal = Integer.parseInt(s);
            // The type extra is 1-based: "1" selects the first enum constant and "2" the second.
            categoryType = CategoryTypeEnum.CategoryType.values()[typeVal - 1];

            s = intent.getStringExtra("parentcategoryid");
            if(s != null){
                parentCategoryId = Integer.parseInt(s);
            }else{
                parentCategoryId = 0;
            }

            if(sortLevel == 1){
                toolbar.setTitleText("大类排序");
            }else if(sortLevel == 2){
                toolbar.setTitleText("小类排序");
            }
        }catch (Exception e){
            // A missing or non-numeric extra stops reading at that point. For example, a valid
            // "from" with no "type" leaves categoryType null, so loadCategories shows nothing.
            e.printStackTrace();
        }
    }

    private void loadCategories(){

        try {
            // Income categories come from getPrimaryList and pay categories from getSecondaryList;
            // any other type leaves the adapter unfilled.
            if(categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_INCOME){
                ArrayList<CategoryItem> source = CategoryManager.getInstance().getPrimaryList();
                adapter.setData(buildSortList(source), CategoryTypeEnum.CategoryType.Category_TYPE_INCOME);
            }else if(categoryType == CategoryTypeEnum.CategoryType.Category_TYPE_PAY){
                ArrayList<CategoryItem> source = CategoryManager.getInstance().getSecondaryList();
                adapter.setData(buildSortList(source), CategoryTypeEnum.CategoryType.Category_TYPE_PAY);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 提交排序
     */
    private void submitSort(){

        try {
            ArrayList<CategoryItem> list = adapter.getItems();
            JSONArray array = new JSONArray();
            // Weights follow the on-screen order starting at 1. If the rows are dragged into the
            // order C, A, B, they are sent with weights 1, 2 and 3.
            for (int i = 0; i < list.size(); i++) {
                CategoryItem item = list.get(i);
                item.setWeight(i + 1);
                JSONObject json = item.toJson();
                array.put(json);
            }

            // The same array both builds the request URL and is posted as the body.
            String url = ApiRequest.editCategory(array);
            final ProgressHud progress = new ProgressHud(this);
            progress.show();

            ApiClient.getInstance2(). postObject(url, array, new ApiResponseHandler.Callback2(){

                @Override
                public void onSuccess(JSONObject resp) {
                    try {
                        // The progress dialog is dismissed before parsing, so a failure in
                        // parseCategories only adds the toast. The activity closes only after the
                        // returned list has been handed to CategoryManager.
                        progress.dismiss();
                        JSONArray tarr = resp.optJSONArray("list");

                        CategoryManager.getInstance().parseCategories(tarr);
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showCenterToast(getBaseContext(), "提交失败");
                    }
                }

                @Override
                public void onFailure(JSONObject resp, int statusCode, String error, Exception e) {
                    progress.dismiss();
                    ToastUtils.showCenterToast(getBaseContext(), "提交失败");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  初始化视图
     */
    protected void initViews(){

        try {
            toolbar = findViewById(R.id.csa_toolbar);

            adapter = new CategoryReorderAdapter(this, this);

            RecyclerView recyclerview = findViewById(R.id.csa_recyclerview);
            recyclerview.setHasFixedSize(true);
            recyclerview.setAdapter(adapter);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));

            //设置拖动
            ItemTouchHelper.Callback callback = new TouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerview);

            Button btn = findViewById(R.id.csa_clickbtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSort();
                }
            });
        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }
    }

    @Override
    public void onItemAction(final RecyclerView.ViewHolder holder) {
        // Reached through the ItemActionCallback given to the adapter in initViews; hands the row
        // to the ItemTouchHelper so it begins dragging.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_sort);

        initViews();

        readIntent();

        loadCategories();
    }
}
