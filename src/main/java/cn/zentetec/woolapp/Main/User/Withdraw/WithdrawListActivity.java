/*
 * Shows the user's withdrawal history: the list is requested once when the screen is created, and
 * the result either fills the adapter or reveals an empty-state view. showList toggles the two
 * views so exactly one is visible.
 */
package cn.zentetec.woolapp.Main.User.Withdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.User.Withdraw.adapter.WithdrawListAdapter;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;

import org.json.JSONObject;

public class WithdrawListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout emptyView;
    WithdrawListAdapter adapter;

    private void loadList() {
        ApiClient.getInstance2().get2(ApiRequest.withdrawList(), new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject response) {
                // Stays false for a null response, so the empty view shows instead of a stale or
                // blank list.
                boolean shouldShowList = false;

                if (null != response) {
                    WithdrawListAdapter.WithdrawRecords records = new WithdrawListAdapter.WithdrawRecords(response);
                    // Records are handed to the adapter even when empty; visibility alone then
                    // hides the list.
                    adapter.setRecords(records);
                    shouldShowList = (records.getItems().size() > 0);
                } else {
                    ToastUtils.showTextToast(WithdrawListActivity.this, "获取数据失败");
                }

                showList(shouldShowList);
            }

            @Override
            public void onFailure(JSONObject response, int code, String message, Exception exception) {
                // On a request failure the server's message is shown and the empty view replaces
                // the list.
                ToastUtils.showTextToast(WithdrawListActivity.this, message);
                showList(false);
            }
        });
    }

    private void showList(boolean show) {
        // Example: show false hides the list with GONE and makes the empty view visible; true does
        // the reverse.
        this.recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.aa_wd_list_recyclerview);
        this.emptyView = (LinearLayout) findViewById(R.id.aa_wd_list_empty);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.adapter = new WithdrawListAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_list);

        initViews();

        // Runs after initViews because both callbacks touch the adapter and the two views.
        loadList();
    }
}
