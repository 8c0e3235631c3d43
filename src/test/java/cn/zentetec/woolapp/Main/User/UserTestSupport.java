package cn.zentetec.woolapp.Main.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import server.StubServer;
import server.User;

/** Shared steps of the user-area tests: the stand-in server, waiting on the main looper, logging in. */
public final class UserTestSupport {

    public static StubServer.Handle server;

    private UserTestSupport() {
    }

    /** Starts (or joins) the server on the app's port; each test resets its state. */
    public static void startServer() throws IOException {
        server = StubServer.start(18080);
    }

    public static void stopServer() {
        server.stop();
    }

    /** The permissions the login and bind screens ask for before acting. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper until cond holds (network answers arrive there), its clock running five
     * times faster than real time so delayed work (ads, timers) runs too; fails after 10 s.
     */
    public static void idleUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** One call through the app's ApiClient; its data, or an AssertionError with the server's message. */
    public static JSONObject call(String url) {
        Object[] out = new Object[2];
        ApiClient.getInstance2().request(url, new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                out[0] = data == null ? new JSONObject() : data;
            }

            @Override
            public void onFailure(JSONObject data, int code, String msg, Exception e) {
                out[1] = code + " " + msg;
            }
        });
        idleUntil("server answer", () -> out[0] != null || out[1] != null);
        if (out[1] != null) {
            throw new AssertionError(out[1]);
        }
        return (JSONObject) out[0];
    }

    /** Logs tel in through the server (verify, login) and the app's UserInfoManager; returns the server's user. */
    public static User loginByPhone(String tel) {
        UserInfoManager.getInstance().logout();
        call(ApiRequest.verify(params("t", "1", "tel", tel)));
        String code = server.state().codes.get(tel);
        UserInfoManager.getInstance().updateFromJson(call(ApiRequest.login(params("way", "1", "tel", tel, "verify", code))));
        return server.state().users.get(UserInfoManager.getInstance().getUserId());
    }

    /** Logs in a new WeChat account through the server; returns the server's user. */
    public static User loginByWeChat(String openid, String wxname) {
        UserInfoManager.getInstance().logout();
        UserInfoManager.getInstance().updateFromJson(call(ApiRequest.login(
                params("way", "2", "openid", openid, "unionid", "", "wxname", wxname))));
        return server.state().users.get(UserInfoManager.getInstance().getUserId());
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return opened(Robolectric.buildActivity(type).setup());
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        OPENED.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Closes the screens a test opened and logs out, so that nothing of it reacts to later tests' events. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        OPENED.clear();
        UserInfoManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the screen of that type the given one started (other screens, e.g. ad pages, are passed over). */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue("no " + type.getSimpleName() + " started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return opened(Robolectric.buildActivity(type, intent).setup());
    }

    public static Fragment shownFragment(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        assertTrue("not clickable: " + root.getResources().getResourceEntryName(id), root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast the app showed (ToastUtils' custom toasts). */
    public static String lastToast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return "";
        }
        TextView view = ShadowToast.getLatestToast().getView().findViewById(R.id.at_toast_text);
        return view == null ? "" : view.getText().toString();
    }
}
