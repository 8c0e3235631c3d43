/*
 * Lists the user's purchase records page by page in a RecyclerView inside a pull-to-refresh
 * layout. currentStatus holds the paging cursor: "0" asks for the first page, and the last id the
 * adapter reports through OnLastIdListener becomes the cursor for the next load-more. Every
 * onResume, including the first one after onCreate, restarts from "0", and pull-to-refresh does
 * the same. A result code of 10000 from an activity started for result opens AboutActivity.
 */
package cn.zentetec.woolapp.Main.Purchase.Record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Purchase.Record.adapter.PurchaseRecordAdapter;
import cn.zentetec.woolapp.Main.User.About.AboutActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseRecordListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    RefreshLayout refreshLayout;
    LinearLayout emptyView;
    PurchaseRecordAdapter adapter;
    String currentStatus;
    
    /**
     * 重置状态
     */
    private void resetStatus() {
        // Cursor "0" means start from the first page.
        currentStatus = "0";
    }
    
    /**
     * 初始化Views
     */
    private void initViews() {

        emptyView = findViewById(R.id.aa_tn_empty);

        refreshLayout = (RefreshLayout) findViewById(R.id.aa_tn_refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Refresh restarts the cursor at "0", while load-more passes the current cursor.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentStatus = "0";
                loadRecords(currentStatus);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadRecords(currentStatus);
            }
        });

        recyclerView = findViewById(R.id.aa_tn_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new PurchaseRecordAdapter(this);
        adapter.setListener(new PurchaseRecordAdapter.OnLastIdListener() {
            @Override
            public void onLastId(String lastid) {
                try {
                    // Compared with the previous cursor before it is overwritten below: an
                    // unchanged id means the last load added nothing, so load-more is turned off,
                    // and a new id turns it back on.
                    if (currentStatus != null && lastid.contentEquals(currentStatus)) { // 没有更多的数据了
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }

                    currentStatus = lastid;

                    // Both are finished because the report may follow either a refresh or a
                    // load-more; 100 is the delay passed to each.
                    refreshLayout.finishRefresh(100);
                    refreshLayout.finishLoadMore(100);

                    // A cursor still at "0" after a load is taken as an empty list, so the empty
                    // view replaces the list.
                    if (currentStatus.contentEquals("0")) { // 没有可显示的数据
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    LogUtil.logError(ex.getMessage());
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }
    
    /**
     * 加载记录
     */
    public void loadRecords(final String lastid) {
        // Anonymous HashMap subclass filled in its instance initializer; each request asks for 10
        // records after lastid.
        Map<String, String> args = new HashMap<String, String>() {
            {
                put("lastid", lastid);
                put("size", "10");
            }
        };
        ApiClient.getInstance2().get2(ApiRequest.myExchangeList(args), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject result) {
                // The result is handed to the adapter together with the cursor that was used;
                // unlike on failure, the refresh indicators are not finished here.
                adapter.loadRecords(result, lastid);
            }

            @Override
            public void onFailure(JSONObject result, int code, String msg, Exception error) {
                // Failure leaves the cursor unchanged and stops both indicators, so the same page
                // can be requested again.
                ToastUtils.showTextToast(PurchaseRecordListActivity.this, "数据获取失败");
                refreshLayout.finishRefresh(100);
                refreshLayout.finishLoadMore(100);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 10000 is handled; any other result code is ignored.
        if (resultCode == 10000) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchaserecordlist);
        
        // Sets the cursor before any listener can use it; the first load happens in onResume.
        resetStatus();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from "0" here refreshes the list whenever the activity comes back to the
        // foreground, such as after returning from another activity.
        currentStatus = "0";
        loadRecords(currentStatus);
    }
}
