/*
 * Shows one purchase record passed in as JSON and lets the user edit its recipient name, phone and
 * address, then sends the change to the server. onCreate binds the views first and then fills them
 * from the "ItemJson" intent extra, keeping the parsed record in model. The submit button runs
 * validateAndSubmit, which calls submitChange only once all three fields pass. The server reply
 * either shows a toast or closes the activity with result 1, or with 10000 on one branch of the
 * 4017 alert. 10000 is the result code the record list's onActivityResult answers by opening
 * AboutActivity.
 */
package cn.zentetec.woolapp.Main.Purchase.OrderChangeInfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Purchase.Record.Model.PurchaseRecordListModel;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderChangeInfoActivity extends AppCompatActivity {
    CMToolbar toolbar;
    ImageView iconImage;
    TextView titleText;
    TextView coinText;
    EditText nameEdit;
    EditText phoneEdit;
    EditText addressEdit;
    Button submitButton;

    /**
     * Record parsed from the intent extra; it stays null when the extra is missing, and
     * submitChange reads its order id.
     */
    PurchaseRecordListModel model;

    /**
     * 加载订单信息
     */
    private void loadOrderInfo() {
        try {
            String itemJson = getIntent().getStringExtra("ItemJson");
            // Without the extra, the views keep their layout defaults and model stays null.
            if (itemJson == null) {
                return;
            }
            JSONObject obj = new JSONObject(itemJson);
            model = new PurchaseRecordListModel(obj);
            Glide.with(this).load(model.getIcon()).into(iconImage);
            titleText.setText(model.getTitle());
            long ymcost = model.getYmCost();
            // Shows the cost in units of ten thousand using integer division, so 25000 becomes
            // "2万" and anything under 10000 becomes "0万".
            String coinStr = ymcost/10000 + "万";
            coinText.setText(coinStr);

            // Each contact field is written only when non-empty, so a blank value leaves whatever
            // the layout already holds.
            if (TextUtil.isNotEmpty((CharSequence) model.getContactName())) {
                nameEdit.setText(model.getContactName());
            }

            if (TextUtil.isNotEmpty((CharSequence) model.getContactPhone())) {
                phoneEdit.setText(model.getContactPhone());
            }

            if (TextUtil.isNotEmpty((CharSequence) model.getContactAddr())) {
                addressEdit.setText(model.getContactAddr());
            }
        } catch (Exception ex) {
            // Any parse or binding failure is only logged; fields filled before the exception keep
            // their values.
            LogUtil.logError(ex.getMessage());
        }
    }

    /**
     * 提交修改
     */
    private void submitChange() {
        // Relies on model having been set by loadOrderInfo; the order id is sent as a decimal
        // string and the three field values exactly as typed.
        HashMap<String, String> args = new HashMap<>();
        args.put("order_id", model.getOrderId() + "");
        args.put("name", nameEdit.getText().toString());
        args.put("phone", phoneEdit.getText().toString());
        args.put("addr", addressEdit.getText().toString());
        Activity activity = this;
        ApiClient.getInstance2().get2(ApiRequest.orderModify(args), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject result) {
                // Closing waits for the dialog button at index 0, so the user sees the
                // confirmation before the activity finishes with result 1.
                IconDialog.showWithClickListener(getSupportFragmentManager(), R.mipmap.dialog_icon_success, "提示", "修改成功", "确定", null, new IconDialog.ClickListener() {
                    @Override
                    public void onButtonClick(int index) {
                        if (index == 0) {
                            activity.setResult(1);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(JSONObject result, int code, String msg, Exception error) {
                // Code 4017 is handled as the order state having changed; the alert's two
                // callbacks close the activity with result 1 or 10000, letting the caller react
                // differently.
                if (code == 4017) {
                    AlertDialogFragment.showAlert(getSupportFragmentManager(), "提示", "订单状态已改变，无法修改地址，请联系客服",
                            "确定", "联系客服", new AlertDialogFragment.AlertActionListener() {
                                @Override
                                public void onCancel() {
                                    activity.setResult(1);
                                    finish();
                                }

                                @Override
                                public void onSubmit() {
                                    activity.setResult(10000);
                                    finish();
                                }
                            });
                } else if (!TextUtils.isEmpty(msg)) {
                    // Other failures show the server's message when there is one, otherwise a
                    // generic failure text.
                    ToastUtils.showCenterToast(OrderChangeInfoActivity.this, msg);
                } else {
                    ToastUtils.showCenterToast(OrderChangeInfoActivity.this, "提交失败");
                }
            }
        });

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Must run before loadOrderInfo, which writes into these views.
        toolbar = findViewById(R.id.osa_toolbar);
        toolbar.setTitleText("修改地址");
        iconImage = findViewById(R.id.osa_image_icon);
        titleText = findViewById(R.id.osa_text_title);
        coinText = findViewById(R.id.osa_text_coin);
        nameEdit = findViewById(R.id.osa_edittext_name);
        phoneEdit = findViewById(R.id.osa_edittext_phone);
        addressEdit = findViewById(R.id.osa_edittext_address);
        submitButton = findViewById(R.id.osa_btn_submit);
        submitButton.setText("提交修改");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * 验证并提交信息
     */
    private void validateAndSubmit() {
        // The labelled block acts as an early exit: each failing check sets its tip and breaks out
        // to the toast, so only the first problem is reported.
        String tip = "";
        toLabel:
        {
            // Name and address only need to be non-empty, while the phone must pass
            // TextUtil.isPhoneNumber.
            if (!TextUtil.isNotEmpty((CharSequence) nameEdit.getText().toString())) {
                tip = "请正确填写收货人姓名";
                break toLabel;
            }
            if (!TextUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                tip = "请正确填写收货人电话";
                break toLabel;
            }
            if (!TextUtil.isNotEmpty((CharSequence) addressEdit.getText().toString())) {
                tip = "请正确填写收货详细地址";
                break toLabel;
            }
            // All checks passed; the return skips the toast below.
            submitChange();
            return;
        }
        ToastUtils.showCenterToast(this, tip);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersubmit);

        // Order matters: views must be bound before loadOrderInfo fills them.
        initViews();
        loadOrderInfo();
    }
}
