/*
 * Fills and submits LoginActivity's form under Robolectric and checks what follows. On success the
 * activity starts MainActivity, stores ID in the spid preferences under the key ID, and finishes.
 * On a wrong password it toasts the server's message, starts nothing and stores nothing.
 */
package com.dradetro.sale;

import android.content.Intent;
import android.widget.TextView;

import com.dradetro.sale.activity.LoginActivity;
import com.dradetro.sale.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Starts LoginActivity with no intent, fills phone and password, then clicks login. The answer
     * comes asynchronously, so callers wait for its effect.
     */
    private LoginActivity signIn(String phone, String password) {
        LoginActivity activity = start(LoginActivity.class, null);
        ((TextView) activity.findViewById(R.id.edt_phone)).setText(phone);
        ((TextView) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheIdAndOpensMain() {
        LoginActivity activity = signIn("13800000001", "123456");
        // Peeks rather than takes, so the wait leaves the started intent for the next line to
        // take.
        waitUntil("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID, activity.getSharedPreferences("spid", 0).getString("ID", ""));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = signIn("13800000001", "wrong");
        waitForToast("账号或密码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing was stored under ID, so getString returns its default.
        assertEquals("", activity.getSharedPreferences("spid", 0).getString("ID", ""));
    }
}
