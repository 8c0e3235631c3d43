package cn.zentetec.woolapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import server.RewardsState;
import server.StubServer;
import server.User;

/**
 * What the app's tests share. A test class that extends it has the stand-in server on the app's port
 * for the class, its state reset before each test, and the screens the test opened closed (and the user
 * logged out) after it. The static helpers wait on the main looper, log in through the server and work
 * the screens.
 */
public abstract class AppTestSupport {

    public static StubServer.Handle server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Closes the screens the test opened and logs out, so that nothing of it reacts to later tests' events. */
    @After
    public void closeAll() {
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

    /** The permissions the login and bind screens ask for before acting. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper until cond holds (network answers arrive there), its clock running five
     * times faster than real time so delayed work (ads, timers) runs too; fails after 20 s.
     */
    public static void idleUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep();
        }
    }

    /** Runs the main looper's clock forward: delayed posts, e.g. a reward video's play time. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets that much real time pass with the main looper running (for what reads the wall clock). */
    public static void passReal(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep();
            pass(10);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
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

    /** The rewards area's server state. */
    public static RewardsState rewards() {
        return server.state().area(RewardsState.class, () -> new RewardsState(server.state()));
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return open(type, null);
    }

    /** Builds and shows the screen (closed after the test). */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Builds and shows the screen of that type the given one started (other screens, e.g. ad pages, are passed over). */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue("no " + type.getSimpleName() + " started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    /** Taps the screen's toolbar right item, which must show that word, and shows the screen it started. */
    public static <T extends Activity> T openFromToolbar(Activity screen, String word, Class<T> type) {
        assertTrue("no toolbar item " + word, shownText(screen.findViewById(R.id.cm_tb_right_item), word) != null);
        click(screen, R.id.cm_tb_right_item);
        return openStarted(screen, type).get();
    }

    /** The fragment added to a plain AppCompatActivity, resumed. */
    public static AppCompatActivity host(Fragment fragment) {
        return hostScreen(fragment).get();
    }

    /** The same, with the screen's controller to move it through its lifecycle. */
    public static ActivityController<AppCompatActivity> hostScreen(Fragment fragment) {
        ActivityController<AppCompatActivity> screen = open(AppCompatActivity.class);
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return screen;
    }

    public static Fragment shownFragment(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void setText(Activity activity, int id, String text) {
        setText(activity.getWindow().getDecorView(), id, text);
    }

    public static void click(View root, int id) {
        assertTrue("not clickable: " + root.getResources().getResourceEntryName(id), root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Lays the view out tall enough for every row of a list to be bound. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The bound row view at adapter position, or null. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The list row (child of the list) holding a shown view with that text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root (root included, depth first) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view under root whose text is exactly text, or null. */
    public static TextView shownText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The text of the last toast the app showed (ToastUtils' custom toasts, else a plain one's), or "". */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast().toString();
        }
        TextView view = toast.getView().findViewById(R.id.at_toast_text);
        return view == null ? "" : view.getText().toString();
    }
}
