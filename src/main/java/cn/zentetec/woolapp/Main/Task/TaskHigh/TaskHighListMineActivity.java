/*
 * Screen that lists the current user's tasks, loaded on every resume and on pull-to-refresh from
 * the user-specific endpoint. Unlike the main list, it hands each page to an adapter that also
 * starts a timer, and it stops that timer in onDestroy(). Only items with status 4 react to a tap,
 * fetching details and opening TaskHighDetailActivity; there is no pickup action on this screen.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.MTaskHighInfo;
import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.TaskHighPage;
import cn.zentetec.woolapp.Main.Task.TaskHigh.adapter.TaskHighMineAdapter;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskHighListMineActivity extends AppCompatActivity {

    LinearLayout emptyView;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TaskHighMineAdapter adapter;

    /**
     * Same flow as the main list: a hud stays up for the request, a parsed MTaskHighInfo opens the
     * detail screen, and a failure toasts err and reloads this list.
     */
    private void loadDetail(String tid) {
        ProgressHud hud = new ProgressHud(this);
        hud.show();
        ApiClient.getInstance2().get2(ApiRequest.getHtaskInfo(new HashMap(){{
            put("tid", tid);
        }}), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    MTaskHighInfo info = new MTaskHighInfo(json);
                    openDetail(info);
                } else {
                    ToastUtils.showTextToast(getBaseContext(), "获取详情失败，请稍后重试");
                }
                hud.dismiss();
            }

            @Override
            public void onFailure(JSONObject json, int statusCode, String err, Exception e) {
                ToastUtils.showTextToast(getBaseContext(), err);
                loadList();
                hud.dismiss();
            }
        });
    }

    private void loadList() {
        // Uses getUserHtaskList() rather than the main list's getHtaskList(), but parses the
        // response with the same TaskHighPage model.
        ApiClient.getInstance2().get2(ApiRequest.getUserHtaskList(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    TaskHighPage page = new TaskHighPage(json);
                    // setDataAndStart replaces the data and starts the adapter's timer; each
                    // successful resume or pull calls it again with the new page.
                    adapter.setDataAndStart(page);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh(100);
                // updateEmptyView() runs last on both outcomes, so the empty view follows whatever
                // page the adapter ends up with.
                updateEmptyView();
            }

            @Override
            public void onFailure(JSONObject json, int statusCode, String err, Exception e) {
                // On failure the adapter keeps its previous page, so updateEmptyView() reflects
                // that older data.
                refreshLayout.finishRefresh(100);
                ToastUtils.showTextToast(getBaseContext(), err);
                updateEmptyView();
            }
        });
    }

    /**
     * Visible when the adapter has no page or an empty one, hidden otherwise; e.g. a page with
     * zero items shows it.
     */
    private void updateEmptyView() {
        if (adapter.getData() == null ||  adapter.getData().getItems().size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // 初始化控件
    protected void initViews() {
        // Must run before initListeners(), which attaches listeners to refreshLayout and adapter.
        emptyView = (LinearLayout) findViewById(R.id.aa_thm_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.aa_thm_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.aa_thm_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new TaskHighMineAdapter();
        recyclerView.setAdapter(adapter);
    }

    // 初始化事件
    protected void initListeners() {
        // A pull calls loadList(), whose callbacks end the refresh after a 100 ms delay on either
        // outcome.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadList();
            }
        });
        adapter.setListener(new TaskHighMineAdapter.MineItemClickListener() {
            @Override
            public void onItemClick(TaskHighPage.TaskHighPageItem item) {
                // Status 4 is the only case handled; taps on items with any other status,
                // including status 1, do nothing on this screen.
                if (4 == item.getStatus()) {
                    loadDetail(String.valueOf(item.getTid()));
                }
            }
        });
    }

    // 跳转到详情页
    protected void openDetail(MTaskHighInfo info) {
        // A null info shows a toast and opens nothing; otherwise the serialized info goes into the
        // Intent under the key "data".
        if (info == null) {
            ToastUtils.showTextToast(getBaseContext(), "获取详情失败，请稍后重试");
            return;
        }
        Intent intent = new Intent(this, TaskHighDetailActivity.class);
        intent.putExtra("data", info);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_taskhigh_list_mine);

        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the adapter timer that setDataAndStart in loadList() is paired with.
        adapter.stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches the list again on first display and on each return to this screen, e.g. after
        // the detail screen is closed.
        loadList();
    }
}
