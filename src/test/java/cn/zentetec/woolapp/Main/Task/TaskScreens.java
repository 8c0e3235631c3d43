package cn.zentetec.woolapp.Main.Task;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import server.StubServer;
import server.User;

/** What the task area's screen tests share: the running stand-in server, a logged-in user, waiting for the main thread. */
final class TaskScreens {

    private TaskScreens() {
    }

    /** Idles the main looper (and lets its clock run) until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper's clock forward (delayed posts, e.g. the reward video's play time). */
    static void pass(Duration time) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static JSONObject call(String url) throws InterruptedException {
        JSONObject[] data = new JSONObject[1];
        boolean[] done = new boolean[1];
        ApiClient.getInstance2().request(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                data[0] = json;
                done[0] = true;
            }

            @Override
            public void onFailure(JSONObject json, int code, String msg, Exception e) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return data[0];
    }

    /** Logs in through the server (verify, then login) and the app's UserInfoManager. */
    static User login(StubServer.Handle server, String tel) throws InterruptedException {
        UserInfoManager.getInstance().logout();
        Map<String, String> params = new HashMap<>();
        params.put("t", "1");
        params.put("tel", tel);
        call(ApiRequest.verify(params));
        params.clear();
        params.put("way", "1");
        params.put("tel", tel);
        params.put("verify", server.state().codes.get(tel));
        UserInfoManager.getInstance().updateFromJson(call(ApiRequest.login(params)));
        return server.state().userByTel(tel);
    }

    /** The fragment added to a plain AppCompatActivity, resumed. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Lays the view out tall enough for every row of a list to be bound. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The shown view under root whose text is exactly text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts carry their own view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = toast.getView();
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The list row (child of the RecyclerView) holding that text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
