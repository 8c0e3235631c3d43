package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Main.Transaction.TransactionActivity;
import cn.zentetec.woolapp.R;
import server.User;

/** The ledger lists the server's coin changes, newest first, twenty a page. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest extends AppTestSupport {

    @Test
    public void ledgerListsCoinChangesAndLoadsMore() throws Exception {
        User user = loginByPhone("13900000003");
        for (int i = 1; i <= 25; i++) {
            user.addCoins(i % 2 == 0 ? -i : i, "变动" + i);
        }

        TransactionActivity activity = open(TransactionActivity.class).get();
        RecyclerView list = activity.findViewById(R.id.aa_tn_recyclerview);
        idleUntil("first page", () -> list.getAdapter().getItemCount() == 20);
        layOut(list);
        View newest = row(list, 0);
        assertEquals("变动25", text(newest, R.id.ll_tn_title));
        assertEquals('+', text(newest, R.id.ll_tn_value).charAt(0));
        View next = row(list, 1);
        assertEquals("变动24", text(next, R.id.ll_tn_title));
        assertEquals('-', text(next, R.id.ll_tn_value).charAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.aa_tn_empty).getVisibility());

        // dragging the list's end up asks for the next page; the record keys the app reads are
        // hidden (empty), so its cursor is "" and the server starts again from the newest
        View refresh = activity.findViewById(R.id.aa_tn_refresh_layout);
        list.scrollToPosition(19);
        dragUp(refresh);
        idleUntil("next page", () -> list.getAdapter().getItemCount() == 40);

        // a page that fails (the session gone from the server) ends the loading indicator
        RefreshLayout layout = (RefreshLayout) refresh;
        idleUntil("indicator back", () -> layout.getState() == RefreshState.None);
        server.reset();
        list.scrollToPosition(39);
        dragUp(refresh);
        assertNotEquals(RefreshState.None, layout.getState());
        idleUntil("loading ended", () -> layout.getState() == RefreshState.None);
        assertEquals(40, list.getAdapter().getItemCount());
    }

    /** Drags the list's end up, as a finger does to ask for more. */
    private static void dragUp(View refresh) {
        passReal(200);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        for (int y = 400; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
