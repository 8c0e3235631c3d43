/*
 * Drives the shop's pages against the stub server's rewards state: ordering from the goods list,
 * refused orders, and changing an order's address. Each activity is created on its own, so a test
 * reads the intent the previous screen started from Robolectric's shadows and passes results back
 * by hand. Checks cover the server's balance, stock and orders as well as the app's cached coins,
 * toasts and dialogs.
 */
package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Purchase.Home.Model.PurchaseRecordHomeModel;
import cn.zentetec.woolapp.Main.Purchase.Home.PurchaseRecordHomeActivity;
import cn.zentetec.woolapp.Main.Purchase.Order.OrderSubmitActivity;
import cn.zentetec.woolapp.Main.Purchase.OrderChangeInfo.OrderChangeInfoActivity;
import cn.zentetec.woolapp.Main.Purchase.Record.PurchaseRecordListActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import server.RewardsState;
import server.User;

/** The shop's order form, the order list and the address change. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestSupport {

    @Test
    public void emptyNameRefusedThenOrderLowersCoinsAndIsListed() throws Exception {
        User user = loginByPhone("13900000004");
        user.addCoins(60000, "测试入账");
        // The coins are added on the server only, so the user's JSON is copied into
        // UserInfoManager to give the app the same 60000.
        UserInfoManager.getInstance().updateFromJson(user.toJson());

        PurchaseRecordHomeActivity home = open(PurchaseRecordHomeActivity.class).get();
        RecyclerView goods = home.findViewById(R.id.aa_pur_hm_recyclerview);
        idleUntil("goods", () -> goods.getAdapter().getItemCount() == 4);
        layOut(goods);
        // Row 1 is the 50000-coin item ordered below, priced "5万" on the page.
        View tissue = row(goods, 1);
        assertEquals("抽纸一提", text(tissue, R.id.ll_pur_hm_title));
        assertEquals("5万羊毛", text(tissue, R.id.ll_pur_hm_coin));
        tissue.findViewById(R.id.ll_pur_hm_btn).performClick();
        // The buy button starts the form for a result; its intent is reused to open the form with
        // the chosen goods.
        ShadowActivity.IntentForResult form = shadowOf(home).getNextStartedActivityForResult();

        OrderSubmitActivity order = open(OrderSubmitActivity.class, form.intent).get();
        setText(order, R.id.osa_edittext_phone, "13900000004");
        setText(order, R.id.osa_edittext_address, "北京市海淀区中关村大街1号");
        order.findViewById(R.id.osa_btn_submit).performClick();
        // The name field is still blank, so the submit is refused before any request: the toast is
        // already there without waiting, and the server has no order.
        assertEquals("请正确填写收货人姓名", lastToast());
        assertTrue(rewards().orders.isEmpty());

        setText(order, R.id.osa_edittext_name, "张三");
        order.findViewById(R.id.osa_btn_submit).performClick();
        idleUntil("ordered", () -> dialog(order, "dialog_alert") != null);
        // 60000 minus the 50000 price leaves 10000, both on the server and in the app's cache.
        assertEquals(10000, user.ymcoin);
        assertEquals(10000L, (long) UserInfoManager.getInstance().getYmCoin());
        // The ordered goods' stock on the server is expected to be 99 afterwards.
        assertEquals(99, rewards().goods(1).stock);

        // "查看订单" goes back with respond 101, and the shop opens the order list
        dialog(order, "dialog_alert").getView().findViewById(R.id.ff_al_btn_submit).performClick();
        assertTrue(order.isFinishing());
        // The two activities were created separately, so the form's result code and intent are
        // handed to the shop page by hand to run its result handling.
        shadowOf(home).receiveResult(form.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        Intent open = shadowOf(home).getNextStartedActivity();
        // The shop answers that result by starting the order list.
        assertEquals(PurchaseRecordListActivity.class.getName(), open.getComponent().getClassName());

        PurchaseRecordListActivity orders = open(PurchaseRecordListActivity.class, open).get();
        RecyclerView rows = orders.findViewById(R.id.aa_tn_recyclerview);
        idleUntil("orders", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertEquals("抽纸一提", text(row(rows, 0), R.id.pc_text_title));
        assertEquals("货品准备中", text(row(rows, 0), R.id.pc_text_statedes));
        // The address line joins address, name and phone with commas, in that order.
        assertEquals("北京市海淀区中关村大街1号,张三,13900000004", text(row(rows, 0), R.id.pc_text_address));
    }

    @Test
    public void soldOutGoodsAreRefusedAndNothingIsTaken() throws Exception {
        User user = loginByPhone("13900000008");
        user.addCoins(200000, "测试入账");
        // Index 2 of the server's exchange list is expected to be sold out.
        OrderSubmitActivity order = submitOrder(2, "13900000008");
        idleUntil("refusal", () -> dialog(order, "dialog_normal") != null);
        View dialog = dialog(order, "dialog_normal").getView();
        assertEquals("十分抱歉，当前商品已售罄", text(dialog, R.id.ff_dl_title));
        // Confirming the refusal closes the form.
        dialog.findViewById(R.id.ff_dl_agree).performClick();
        assertTrue(order.isFinishing());
        // Sold-out goods take neither coins nor an order.
        assertEquals(200000, user.ymcoin);
        assertTrue(rewards().orders.isEmpty());
    }

    @Test
    public void goodsNotYetOnSaleSayWhy() throws Exception {
        User user = loginByPhone("13900000009");
        user.addCoins(400000, "测试入账");
        OrderSubmitActivity order = submitOrder(1, "13900000009");
        // Index 1 is refused with a toast rather than a dialog, and the balance stays untouched.
        idleUntil("refusal", () -> "兑换还未开始".equals(lastToast()));
        assertEquals(400000, user.ymcoin);
    }

    /** Fills in and submits the order form for the shop's listed goods at that index. */
    private static OrderSubmitActivity submitOrder(int index, String phone) throws Exception {
        // Builds the form's intent straight from the server's exchange list, so the shop page
        // itself is never opened.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class);
        form.putExtra("item", new PurchaseRecordHomeModel.PurchaseRecordHomeItem(
                call(ApiRequest.exchangeList()).getJSONArray("list").getJSONObject(index)));
        OrderSubmitActivity order = open(OrderSubmitActivity.class, form).get();
        setText(order, R.id.osa_edittext_name, "王五");
        setText(order, R.id.osa_edittext_phone, phone);
        setText(order, R.id.osa_edittext_address, "上海市1号");
        // The submit is only started here; callers wait for its outcome themselves.
        order.findViewById(R.id.osa_btn_submit).performClick();
        return order;
    }

    @Test
    public void preparingOrderTakesNewAddress() throws Exception {
        User user = loginByPhone("13900000005");
        RewardsState s = rewards();
        // The order is created in the server's state with its contact fields set directly, instead
        // of going through the form.
        RewardsState.Order placed = s.newOrder(user, s.goods(1), server.state().now());
        placed.name = "李四";
        placed.phone = "13900000005";
        placed.addr = "旧地址";

        PurchaseRecordListActivity orders = open(PurchaseRecordListActivity.class).get();
        RecyclerView rows = orders.findViewById(R.id.aa_tn_recyclerview);
        idleUntil("orders", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        // An order still being prepared offers the address change as its top button.
        assertEquals("修改地址", text(row(rows, 0), R.id.pc_btn_top));
        row(rows, 0).findViewById(R.id.pc_btn_top).performClick();

        // The button starts the change form for a result; that intent opens it with the order's
        // details, as the prefilled name shows.
        Intent edit = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrderChangeInfoActivity change = open(OrderChangeInfoActivity.class, edit).get();
        assertEquals("李四", text(change, R.id.osa_edittext_name));
        setText(change, R.id.osa_edittext_address, "新地址");
        change.findViewById(R.id.osa_btn_submit).performClick();
        idleUntil("changed", () -> dialog(change, "dialog_normal") != null);
        // The submitted address replaces the one on the server's order object.
        assertEquals("新地址", placed.addr);
        ImageView icon = dialog(change, "dialog_normal").getView().findViewById(R.id.ff_dl_img);
        // Success is recognized by the dialog's icon, compared by the resource it was created
        // from.
        assertEquals(R.mipmap.dialog_icon_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
