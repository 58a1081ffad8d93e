/*
 * Runs the app end to end under Robolectric without asserting anything. It starts a SalesServer,
 * points the sale.server system property at it, builds the login activity, and prints that
 * screen's visible texts and a PNG. It then fills in and submits the sign-in form, waits for the
 * activity the login starts, and dumps that screen the same way. Phone and password come from
 * system properties with fixed defaults, and the finally block stops the server however the run
 * ends.
 */
package com.dradetro.sale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.activity.LoginActivity;
import com.dradetro.sale.server.SalesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;

/**
 * The host's start (not a test): starts the sales server stand-in, launches the launcher activity
 * under Robolectric, prints the texts on screen and saves target/start-login.png; then signs in with
 * the account given by -Dphone / -Dpassword (the seed's by default) and does the same for the main
 * screen (target/start-main.png). Run: mvn -B -ntp -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SalesServer server = SalesServer.start(0);
        // Set before the first activity is built, so anything reading this property while the
        // activity starts already sees the running server's URL.
        System.setProperty("sale.server", server.getUrl());
        try {
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            show(login.get(), "start-login.png");
            ((TextView) login.get().findViewById(R.id.edt_phone)).setText(System.getProperty("phone", "13800000001"));
            ((TextView) login.get().findViewById(R.id.edt_password)).setText(System.getProperty("password", "123456"));
            login.get().findViewById(R.id.bt_login).performClick();
            Intent next = null;
            // Polls for up to 10 seconds, sleeping 10 ms per round and draining the main looper
            // each time so work posted by the network callback can run; it stops early once an
            // intent is recorded.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns from the shadow's queue and
                // returns null while nothing has been started.
                next = Shadows.shadowOf(login.get()).getNextStartedActivity();
            }
            // Still null after the timeout means the login reply never started an activity, so the
            // latest toast text, null if none was shown, is printed instead; the finally block
            // still stops the server.
            if (next == null) {
                System.out.println("signing in failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Idles for a fixed 2 seconds so the next screen's own request and its pending
            // fragment commit finish before the screenshot.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            show(main, "start-main.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the texts first, then draws the already laid-out decor view into a bitmap of its
     * current size and writes it as PNG into the target directory, which must already exist for
     * the stream to open.
     */
    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the hint when the text is empty, so an untouched input still prints its prompt;
            // newlines are flattened so each view gives one output line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
