package cn.zentetec.woolapp.rewards;

import static cn.zentetec.woolapp.rewards.RewardsTestSupport.await;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.latestToast;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.layout;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.login;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.rewards;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.row;
import static cn.zentetec.woolapp.rewards.RewardsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.zentetec.woolapp.Main.Purchase.Home.PurchaseRecordHomeActivity;
import cn.zentetec.woolapp.Main.Purchase.Order.OrderSubmitActivity;
import cn.zentetec.woolapp.Main.Purchase.OrderChangeInfo.OrderChangeInfoActivity;
import cn.zentetec.woolapp.Main.Purchase.Record.PurchaseRecordListActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import server.RewardsState;
import server.StubServer;
import server.User;

/** R4: the shop's order form, the order list and the address change. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static StubServer.Handle server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() {
        server.reset();
    }

    private static void type(FragmentActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View dialogView(FragmentActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void emptyNameRefusedThenOrderLowersCoinsAndIsListed() throws Exception {
        User user = login(server, "13900000004");
        user.addCoins(60000, "测试入账");
        UserInfoManager.getInstance().updateFromJson(user.toJson());

        PurchaseRecordHomeActivity home = Robolectric.buildActivity(PurchaseRecordHomeActivity.class).setup().get();
        RecyclerView goods = home.findViewById(R.id.aa_pur_hm_recyclerview);
        await(() -> goods.getAdapter().getItemCount() == 4);
        layout(goods);
        View tissue = row(goods, 1);
        assertEquals("抽纸一提", text(tissue, R.id.ll_pur_hm_title));
        assertEquals("5万羊毛", text(tissue, R.id.ll_pur_hm_coin));
        tissue.findViewById(R.id.ll_pur_hm_btn).performClick();
        ShadowActivity.IntentForResult form = shadowOf(home).getNextStartedActivityForResult();

        OrderSubmitActivity order = Robolectric.buildActivity(OrderSubmitActivity.class, form.intent).setup().get();
        type(order, R.id.osa_edittext_phone, "13900000004");
        type(order, R.id.osa_edittext_address, "北京市海淀区中关村大街1号");
        order.findViewById(R.id.osa_btn_submit).performClick();
        assertEquals("请正确填写收货人姓名", latestToast());
        assertTrue(rewards(server).orders.isEmpty());

        type(order, R.id.osa_edittext_name, "张三");
        order.findViewById(R.id.osa_btn_submit).performClick();
        await(() -> order.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null);
        assertEquals(10000, user.ymcoin);
        assertEquals(10000L, (long) UserInfoManager.getInstance().getYmCoin());
        assertEquals(99, rewards(server).goods(1).stock);

        // "查看订单" goes back with respond 101, and the shop opens the order list
        dialogView(order, "dialog_alert").findViewById(R.id.ff_al_btn_submit).performClick();
        assertTrue(order.isFinishing());
        shadowOf(home).receiveResult(form.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseRecordListActivity.class.getName(), open.getComponent().getClassName());

        PurchaseRecordListActivity orders = Robolectric.buildActivity(PurchaseRecordListActivity.class, open).setup().get();
        RecyclerView rows = orders.findViewById(R.id.aa_tn_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        assertEquals("抽纸一提", text(row(rows, 0), R.id.pc_text_title));
        assertEquals("货品准备中", text(row(rows, 0), R.id.pc_text_statedes));
        assertEquals("北京市海淀区中关村大街1号,张三,13900000004", text(row(rows, 0), R.id.pc_text_address));
    }

    @Test
    public void preparingOrderTakesNewAddress() throws Exception {
        User user = login(server, "13900000005");
        RewardsState s = rewards(server);
        RewardsState.Order placed = s.newOrder(user, s.goods(1), server.state().now());
        placed.name = "李四";
        placed.phone = "13900000005";
        placed.addr = "旧地址";

        PurchaseRecordListActivity orders = Robolectric.buildActivity(PurchaseRecordListActivity.class).setup().get();
        RecyclerView rows = orders.findViewById(R.id.aa_tn_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        View top = row(rows, 0).findViewById(R.id.pc_btn_top);
        assertEquals("修改地址", ((android.widget.Button) top).getText().toString());
        top.performClick();

        Intent edit = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrderChangeInfoActivity change = Robolectric.buildActivity(OrderChangeInfoActivity.class, edit).setup().get();
        assertEquals("李四", ((EditText) change.findViewById(R.id.osa_edittext_name)).getText().toString());
        type(change, R.id.osa_edittext_address, "新地址");
        change.findViewById(R.id.osa_btn_submit).performClick();
        await(() -> change.getSupportFragmentManager().findFragmentByTag("dialog_normal") != null);
        assertEquals("新地址", placed.addr);
    }
}
