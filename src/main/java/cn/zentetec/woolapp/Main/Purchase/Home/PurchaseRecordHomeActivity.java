/*
 * Screen listing redeemable goods in a pull-to-refresh RecyclerView, with a rolling header of
 * recent redemptions. Each onResume, and each pull-down, fires two independent requests. The goods
 * response goes to the adapter as a PurchaseRecordHomeModel, and the redemption response becomes
 * its header model. Tapping a goods item opens order submission for a result. A result code of 100
 * carrying "respond" 101 then opens the purchase record list.
 */
package cn.zentetec.woolapp.Main.Purchase.Home;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.Purchase.Home.Model.ExchangeRollModel;
import cn.zentetec.woolapp.Main.Purchase.Home.Model.PurchaseRecordHomeModel;
import cn.zentetec.woolapp.Main.Purchase.Home.Adapter.PurchaseRecordHomeAdapter;
import cn.zentetec.woolapp.Main.Purchase.Order.OrderSubmitActivity;
import cn.zentetec.woolapp.Main.Purchase.Record.PurchaseRecordListActivity;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

public class PurchaseRecordHomeActivity extends WLBaseActivity {

	RefreshLayout refreshLayout;
	RecyclerView recyclerView;
	PurchaseRecordHomeAdapter adapter;

	/**
	 * Ends the pull-to-refresh on both success and failure, so the spinner never stays stuck.
	 */
	private void loadGoods() {
		ApiClient.getInstance2().get2(ApiRequest.exchangeList(), new ApiResponseHandler.Callback2() {
			@Override
			public void onSuccess(JSONObject object) {
				adapter.setModel(new PurchaseRecordHomeModel(object));
				// Closes the refresh indicator after a 100 ms delay.
				refreshLayout.finishRefresh(100);
			}

			@Override
			public void onFailure(JSONObject object, int code, String message, Exception e) {
				ToastUtils.showTextToast(PurchaseRecordHomeActivity.this, message);
				refreshLayout.finishRefresh(100);
			}
		});
	}

	private void loadExchangeRoll() {
		ApiClient.getInstance2().get2(ApiRequest.exchangeRecordList(), new ApiResponseHandler.Callback2() {
			@Override
			public void onSuccess(JSONObject object) {
				// Only the goods request controls the refresh indicator; this header request does
				// not.
				adapter.setHeaderModel(new ExchangeRollModel(object));
			}

			// A failed header load is ignored, and the previous header stays in place.
			@Override
			public void onFailure(JSONObject object, int code, String message, Exception e) {

			}
		});
	}

	private void initViews() {
		// refresh layout
		refreshLayout = (RefreshLayout) findViewById(R.id.aa_pur_hm_refresh_layout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// The two loads run in parallel, and their responses may arrive in either order.
				loadGoods();
				loadExchangeRoll();
			}
		});

		// recycler view
		recyclerView = findViewById(R.id.aa_pur_hm_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PurchaseRecordHomeAdapter();
		adapter.setListener(new PurchaseRecordHomeAdapter.ItemListener() {
			@Override
			public void onItemClick(PurchaseRecordHomeModel.PurchaseRecordHomeItem item) {
				Intent intent = new Intent(PurchaseRecordHomeActivity.this, OrderSubmitActivity.class);
				intent.putExtra("item", item);
				// Request code 100; the item is passed whole, which is possible because it is
				// Serializable.
				startActivityForResult(intent, 100);
			}

			@Override
			public void onRecordClick() {
				Intent intent = new Intent(PurchaseRecordHomeActivity.this, PurchaseRecordListActivity.class);
				startActivity(intent);
			}

			@Override
			public void onRulerClick() {
				Intent intent = new Intent(PurchaseRecordHomeActivity.this, WebActivity.class);
				intent.putExtra("title", getString(R.string.toolbar_right_text_ruler));
				intent.putExtra("url", AppConstants.ruleUrl);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (data == null) {
			return;
		}
		// Tests the result code, not the request code, so any child returning 100 with "respond"
		// 101 triggers the jump.
		if (resultCode == 100) {
			int repo = data.getIntExtra("respond", 0);
			if (repo == 101) {
				// 跳转记录表
				startActivity(new Intent(this, PurchaseRecordListActivity.class));
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchaserecord_home);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter halt its own periodic refresh once the screen is destroyed.
		adapter.stopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the data after returning from order submission
		// or the record list.
		loadGoods();
		loadExchangeRoll();
	}
}
