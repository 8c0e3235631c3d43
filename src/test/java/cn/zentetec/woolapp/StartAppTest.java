/*
 * Runs the app from its launcher activity and leaves output behind. It waits for the login
 * fragment and dumps the screen, logs in by phone with the code read from the server, then waits
 * for the home tab and dumps again. Each dump walks the view tree, prints the visible texts on one
 * line, and draws the decor view into an ARGB bitmap saved as target/screens/NAME.png. NATIVE
 * graphics mode makes draw produce real pixels on the host.
 */
package cn.zentetec.woolapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zentetec.woolapp.home.MainTabFragment;
import cn.zentetec.woolapp.login.LoginFragment;

/**
 * The start command (README): the stand-in server runs, Robolectric creates WoolApplication and
 * the launcher MainActivity, and this prints the texts the screen shows and writes a PNG of it to
 * target/screens/ — the login screen, then, after a phone login (the server hands out the code),
 * the home tab. The phone number comes from -Dphone (default 13800138000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestSupport {

    @Test
    public void startShowsLoginThenAfterAPhoneLoginTheHomeTab() throws IOException {
        grantPermissions();
        MainActivity activity = open(MainActivity.class).get();
        idleUntil("login screen", () -> shownFragment(activity, R.id.fragment_container) instanceof LoginFragment);
        View login = shownFragment(activity, R.id.fragment_container).requireView();
        show(activity, "login");

        String phone = System.getProperty("phone", "13800138000");
        // The bottom button switches the login screen to the code form before the phone field is
        // filled.
        click(login, R.id.ff_lg_bottom_button);
        setText(login, R.id.ff_lg_code_edit_phone, phone);
        click(login, R.id.ff_lg_code_button_time);
        // The login code is read from the server's codes map once the send request has reached it.
        idleUntil("code sent", () -> server.state().codes.containsKey(phone));
        setText(login, R.id.ff_lg_code_edit_num, server.state().codes.get(phone));
        click(login, R.id.ff_lg_code_submit);
        idleUntil("home tab", () -> shownFragment(activity, R.id.fragment_container) instanceof MainTabFragment);
        idleUntil("home drawn", () -> true);
        show(activity, "home");
    }

    /** Prints the texts on screen and writes target/screens/NAME.png. */
    private static void show(MainActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("=== screen " + name + ":" + texts);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is zero, so the screen must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use and does nothing when the directory exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen " + name + " written to " + file.getPath());
        // A non-empty file shows that compress wrote image data.
        assertTrue(file.length() > 0);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a visible
        // child of a hidden parent prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each text is appended in brackets, so two labels "a" and
        // "b" give " [a] [b]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
