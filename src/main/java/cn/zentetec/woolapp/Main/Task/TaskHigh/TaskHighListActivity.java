/*
 * Screen that lists the available tasks; the list is fetched on every resume and on
 * pull-to-refresh, and a tap on an item either opens its details or first picks the task up. A
 * detail fetch parses the response into an MTaskHighInfo and starts TaskHighDetailActivity with
 * it. Pickup and detail failures toast the server message and reload the list. initViews() builds
 * the views and adapter that initListeners() and every loader then use, and the toolbar's right
 * item opens TaskHighListMineActivity.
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

import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.MTaskHighInfo;
import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.TaskHighPage;
import cn.zentetec.woolapp.Main.Task.TaskHigh.adapter.TaskHighMainAdapter;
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

public class TaskHighListActivity extends AppCompatActivity {

    CMToolbar toolbar;
    LinearLayout emptyView;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TaskHighMainAdapter adapter;

    /**
     * Fetches one task by tid and keeps a progress hud up until either callback runs; it is called
     * directly for status 4 items and after a successful pickup.
     */
    private void loadDetail(String tid) {
        ProgressHud hud = new ProgressHud(this);
        hud.show();
        // The double-brace map is an anonymous HashMap subclass holding a single "tid" entry with
        // the tid as a decimal string.
        ApiClient.getInstance2().get2(ApiRequest.getHtaskInfo(new HashMap(){{
            put("tid", tid);
        }}), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                // A success with a null body shows the same toast that openDetail() shows for a
                // null info.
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

    /**
     * Asks the server to pick up the task; the success body is not read, so any success goes on to
     * the detail fetch with the same tid.
     */
    private void pickUpTask(final String tid) {
        ProgressHud hud = new ProgressHud(this);
        hud.show();
        ApiClient.getInstance2().get2(ApiRequest.getHtaskPickup(new HashMap(){{
            put("tid", tid);
        }}), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                // loadDetail(tid) shows its own hud, so this one is dismissed right after handing
                // over.
                loadDetail(tid);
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

    /**
     * Reloads the list. Both outcomes end with updateEmptyView(), so the empty view always matches
     * what the adapter holds. A null body leaves the previous page in the adapter.
     */
    private void loadList() {
        ApiClient.getInstance2().get2(ApiRequest.getHtaskList(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    TaskHighPage page = new TaskHighPage(json);
                    adapter.setData(page);
                }
                // finishRefresh(100) ends the pull-to-refresh state after a 100 ms delay; it is
                // also called when loadList() came from onResume() rather than from a pull.
                refreshLayout.finishRefresh(100);
                updateEmptyView();
            }

            @Override
            public void onFailure(JSONObject json, int statusCode, String err, Exception e) {
                refreshLayout.finishRefresh(100);
                ToastUtils.showTextToast(getBaseContext(), err);
                updateEmptyView();
            }
        });
    }

    /**
     * The empty view shows when the adapter holds no page or a page with zero items, e.g. a
     * response whose "list" is empty; otherwise it is hidden.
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
        // Views and the adapter are created here, so this must run before initListeners(), which
        // attaches listeners to them.
        emptyView = (LinearLayout) findViewById(R.id.aa_th_empty);
        toolbar = (CMToolbar) findViewById(R.id.aa_th_toolbar);
        refreshLayout = (RefreshLayout) findViewById(R.id.aa_th_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.aa_th_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new TaskHighMainAdapter();
        recyclerView.setAdapter(adapter);
    }

    // 初始化事件
    protected void initListeners() {
        // The left items return false and do nothing else here; only the right item has an action.
        toolbar.setToolbarListener(new CMToolbar.ToolbarListener() {
            @Override
            public boolean onLeftItemClick() {
                return false;
            }

            @Override
            public boolean onLeft2ItemClick() {
                return false;
            }

            @Override
            public void onRightItemClick() {
                startActivity(new Intent(TaskHighListActivity.this, TaskHighListMineActivity.class));
            }
        });
        // A pull calls loadList(), whose callbacks end the refresh animation on success and on
        // failure alike.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadList();
            }
        });
        adapter.setListener(new TaskHighMainAdapter.MainItemClickListener() {
            @Override
            public void onItemClick(TaskHighPage.TaskHighPageItem item) {
                // Status 4 opens details directly and status 1 picks the task up first; any other
                // status ignores the tap, including the default 2 for items that had no status
                // key.
                if (4 == item.getStatus()) {
                    // The tid is sent as its decimal string, e.g. 1024 becomes "1024".
                    loadDetail(String.valueOf(item.getTid()));
                } else if (1 == item.getStatus()) {
                    pickUpTask(String.valueOf(item.getTid()));
                }
            }
        });
    }

    // 跳转到详情页
    protected void openDetail(MTaskHighInfo info) {
        // A null info shows a toast and starts nothing; otherwise the whole info object is
        // serialized into the Intent under the key "data".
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

        setContentView(R.layout.activity_taskhigh_list);

        // initViews() must come first, because initListeners() uses toolbar, refreshLayout and
        // adapter.
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and again whenever the user returns, such as back from the detail
        // or mine screen, so the list is fetched again each time.
        loadList();
    }
}
