package cn.zentetec.woolapp.rewards;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Shadows;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import server.RewardsState;
import server.StubServer;
import server.User;

/** Shared steps of the rewards tests: log in through the server, wait for answers, find rows. */
final class RewardsTestSupport {

    private RewardsTestSupport() {
    }

    /** Idles the main looper until the condition holds (network answers come on it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000);
    }

    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // the looper's clock goes on with the waiting, so delayed posts and animations run too
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the given real time pass with the main looper running. */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Logs a new phone user in through verify and login, and hands the answer to UserInfoManager. */
    static User login(StubServer.Handle server, String tel) throws Exception {
        UserInfoManager.getInstance().logout();
        Map<String, String> params = new HashMap<>();
        params.put("t", "1");
        params.put("tel", tel);
        call(ApiRequest.verify(params));
        params.clear();
        params.put("way", "1");
        params.put("tel", tel);
        params.put("verify", server.state().codes.get(tel));
        JSONObject user = call(ApiRequest.login(params));
        UserInfoManager.getInstance().updateFromJson(user);
        return server.state().userByTel(tel);
    }

    /** The data of one call made the way the app makes it; null on failure. */
    static JSONObject call(String url) throws InterruptedException {
        final JSONObject[] answer = new JSONObject[1];
        final boolean[] done = new boolean[1];
        ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject data) {
                answer[0] = data;
                done[0] = true;
            }

            @Override
            public void onFailure(JSONObject data, int code, String msg, Exception e) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return answer[0];
    }

    static RewardsState rewards(StubServer.Handle server) {
        return server.state().area(RewardsState.class, () -> new RewardsState(server.state()));
    }

    /** Lays the list out again, as a frame would. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The bound row view at adapter position, or null. */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest toast (ToastUtils gives each toast its own view). */
    static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), cn.zentetec.woolapp.R.id.at_toast_text);
    }

    /** Whether some TextView under root shows exactly this text. */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
