/*
 * Lets the user exchange one item for wool coins and enter delivery details. onCreate reads the
 * item from the intent extra item, finds the views and fills them, prefilling name, phone and
 * address from the current receiving address. Pressing submit runs validateForm, which stores
 * valid entries in that address and calls submitOrder; on success the cost is deducted locally and
 * the screen finishes with result code 100, while failure codes map to toasts or to dialogs that
 * close the screen.
 */
package cn.zentetec.woolapp.Main.Purchase.Order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Purchase.Home.Model.PurchaseRecordHomeModel;
import cn.zentetec.woolapp.Manager.ReceivingInfoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONObject;

// 订单提交
public class OrderSubmitActivity extends AppCompatActivity {

    ImageView icon;

    TextView title;

    TextView coin;

    EditText nameInput;

    EditText phoneInput;

    EditText addressInput;

    Button submitButton;

    /**
     * Read by every other method without a null check, so the activity needs the item extra.
     */
    PurchaseRecordHomeModel.PurchaseRecordHomeItem item;

    private void bindData(){
        Glide.with(this)
                .load(item.getIcon())
                .into(icon);

        title.setText(item.getName());

        String ym = item.getYmCost()/10000 + "万";
        coin.setText(ym);

        ReceivingInfoManager.AddressInfo addressInfo = ReceivingInfoManager.getCurrentAddress();
        // Only non-empty saved values overwrite the fields.
        if (TextUtil.isNotEmpty(addressInfo.getName()))
            nameInput.setText(addressInfo.getName());
        if (TextUtil.isNotEmpty(addressInfo.getPhone()))
            phoneInput.setText(addressInfo.getPhone());
        if (TextUtil.isNotEmpty(addressInfo.getAddress()))
            addressInput.setText(addressInfo.getAddress());
    }

    /**
     * Sends goods_id, name, phone and addr; failure codes 4004 to 4006 map back to the same field
     * messages validateForm uses.
     */
    private void submitOrder(){
        HashMap<String,String> map = new HashMap<>();
        map.put("goods_id", String.valueOf(item.getGoodsId()));
        map.put("name", nameInput.getText().toString());
        map.put("phone", phoneInput.getText().toString());
        map.put("addr", addressInput.getText().toString());

        ApiClient.getInstance2().get2(ApiRequest.exchange(map), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                // Adds the negated cost, lowering the locally held coin balance by the item's
                // price.
                UserInfoManager.getInstance().addYmCoin(-item.getYmCost());

                // Both dialog actions return result code 100; the caller tells them apart by the
                // respond extra, 100 from onCancel and 101 from onSubmit.
                AlertDialogFragment.showAlert(getSupportFragmentManager(), "恭喜 订单提交成功","","确定","查看订单",new AlertDialogFragment.AlertActionListener() {
                    @Override
                    public void onCancel() {
                        Intent intent = new Intent();
                        intent.putExtra("respond",100);

                        setResult(100, intent);
                        finish();
                    }

                    @Override
                    public void onSubmit() {
                        Intent intent = new Intent();
                        intent.putExtra("respond",101);

                        setResult(100, intent);
                        finish();
                    }
                });
            }
            @Override
            public void onFailure(JSONObject response, int code, String msg, Exception exception) {
                // Field errors keep the screen open for correction; 4008 and 4011 or 4013 show a
                // dialog whose button finishes the activity; anything else shows the server
                // message or a generic fallback.
                if (4004 == code){
                    ToastUtils.showCenterToast(OrderSubmitActivity.this.getBaseContext(),"请正确填写收货人姓名");
                }else if(4005 == code){
                    ToastUtils.showCenterToast(OrderSubmitActivity.this.getBaseContext(),"请正确填写收货人电话");
                }else if (4006 == code){
                    ToastUtils.showCenterToast(OrderSubmitActivity.this.getBaseContext(),"请正确填写收货详细地址");

                }else if (4008 == code){
                    IconDialog.showWithClickListener(OrderSubmitActivity.this.getSupportFragmentManager(),R.mipmap.dialog_icon_failure,"账户余额不足","", "确定", null, (which) -> {
                        OrderSubmitActivity.this.finish();
                    });

                }else if (4011 ==code || 4013 == code){
                    IconDialog.showWithClickListener(OrderSubmitActivity.this.getSupportFragmentManager(),R.mipmap.dialog_icon_failure,"十分抱歉，当前商品已售罄","", "确定", null, (which) -> {
                        OrderSubmitActivity.this.finish();
                    });
                }else {
                    ToastUtils.showCenterToast(OrderSubmitActivity.this.getBaseContext(),TextUtil.isNotEmpty(msg) ? msg : "订单提交失败");
                }
            }
        });

    }

    /**
     * Submit only validates; the request is sent from validateForm once every field passes.
     */
    private void initViews(){
        icon = findViewById(R.id.osa_image_icon);
        title = findViewById(R.id.osa_text_title);
        coin = findViewById(R.id.osa_text_coin);

        nameInput = findViewById(R.id.osa_edittext_name);
        phoneInput = findViewById(R.id.osa_edittext_phone);
        addressInput = findViewById(R.id.osa_edittext_address);

        submitButton = findViewById(R.id.osa_btn_submit);
        submitButton.setOnClickListener((view)->{
            validateForm();
        });
    }

    /**
     * Checks fields in order and stops at the first bad one, so only one toast shows at a time.
     */
    private void validateForm(){
        String name = nameInput.getText().toString();
        if (!TextUtil.isNotEmpty(name)){
            ToastUtils.showCenterToast(this,"请正确填写收货人姓名");
            return;
        }

        String phone = phoneInput.getText().toString();
        if (!TextUtil.isPhoneNumber(phone)){
            ToastUtils.showCenterToast(this,"请正确填写收货人电话");
            return;
        }

        String address = addressInput.getText().toString();
        if (!TextUtil.isNotEmpty(address)){
            ToastUtils.showCenterToast(this,"请正确填写收货详细地址");
            return;
        }

        // Entries are written into the current address info before the request, so it holds them
        // even if the order then fails.
        ReceivingInfoManager.AddressInfo addressInfo = ReceivingInfoManager.getCurrentAddress();
        addressInfo.setName(name);
        addressInfo.setPhone(phone);
        addressInfo.setAddress(address);

        submitOrder();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersubmit);

        // getSerializableExtra returns null if the extra is absent.
        item = (PurchaseRecordHomeModel.PurchaseRecordHomeItem) getIntent().getSerializableExtra("item");

        initViews();
        bindData();
    }
}
