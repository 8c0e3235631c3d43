/*
 * Lists the user's payment records in a pull-to-refresh RecyclerView, paging by record id.
 * onCreate loads the first page with lastId "0"; pulling down reloads from "0", and pulling up
 * requests the page after lastId. Each successful response goes to TransactionAdapter.appendItems,
 * which reports its last row's id back through onLastIdChanged. That callback stores the cursor,
 * stops both refresh indicators and switches between the empty view and the list. initViews must
 * run before loadTransactions, because the request callbacks use adapter and refreshLayout.
 */
package cn.zentetec.woolapp.Main.Transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Transaction.adapter.TransactionAdapter;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {


    private void initViews() {

        emptyView = findViewById(R.id.aa_tn_empty);

        refreshLayout = findViewById(R.id.aa_tn_refresh_layout);

        ClassicsHeader header = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(header);

        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passing "0" makes the adapter drop its rows and start over.
                loadTransactions("0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Uses the cursor last reported by the adapter; before any response arrives it is
                // still "0".
                loadTransactions(lastId);
            }
        });


        recyclerView = findViewById(R.id.aa_tn_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TransactionAdapter();

        adapter.setListener(new TransactionAdapter.OnLastIdChangedListener() {
            @Override
            public void onLastIdChanged(String id) {
                lastId = id;
                refreshLayout.finishRefresh(100);
                refreshLayout.finishLoadMore(100);
                // The adapter reports "0" when a reload from the start leaves it with no rows,
                // which brings up the empty view.
                if (lastId.contentEquals("0")) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public void loadTransactions(String lastid) {
        // Sends lastid as the paging cursor and asks for a page size of 20.
        ApiClient.getInstance2().request(ApiRequest.paymentList(new HashMap<String, String>() {{
            put("lastid", lastid);
            put("size", "20");
        }}), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject payload) {
                // The request's own lastid, not the field, tells the adapter whether to clear its
                // rows first.
                adapter.appendItems(payload, lastid);
            }

            @Override
            public void onFailure(JSONObject payload, int errCode, String errMsg, Exception e) {
                ToastUtils.showTextToast(TransactionActivity.this, "");
                // The adapter is not called on failure, so the indicators are stopped here and
                // lastId and the list stay as they were.
                refreshLayout.finishRefresh(100);
                refreshLayout.finishLoadMore(100);
            }
        });
    }

    TransactionAdapter adapter;
    LinearLayout emptyView;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * Paging cursor: the order number of the last row shown, or "0" before any rows.
     */
    String lastId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        lastId = "0";
        initViews();
        loadTransactions(lastId);
    }
}
