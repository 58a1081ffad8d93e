package com.dradetro.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.server.SalesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh sales server stand-in on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** the seed's salesman who signs in (phone 13800000001) */
    protected static final String ID = "1";
    protected SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
        System.setProperty("sale.server", server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("sale.server");
        server.stop();
    }

    /** what LoginActivity stores on success */
    protected static void signedIn(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("spid", 0).edit().putString("ID", id).commit();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** runs the main looper until the condition holds (requests answer on other threads) */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** the RecyclerView inside a PullLoadMoreRecyclerView (or the view itself) */
    protected static RecyclerView list(View view) {
        List<RecyclerView> found = all(view, RecyclerView.class);
        return found.get(0);
    }

    /** lays out every row and returns the texts of row i's TextViews in view order */
    protected static List<String> row(RecyclerView rv, int i) {
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(holder, i);
        List<String> texts = new ArrayList<>();
        for (TextView t : all(holder.itemView, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /** pulls the list down as a finger would: the rows stay until the answer replaces them */
    protected static void refresh(RecyclerView rv) {
        int rows = rv.getAdapter().getItemCount();
        SwipeRefreshLayout srl = (SwipeRefreshLayout) rv.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        assertEquals("rows while the refresh runs", rows, rv.getAdapter().getItemCount());
    }

    /** a pull that the server refuses ends too, so that the next pull can start */
    protected static void refusedPullEnds(RecyclerView rv) {
        refresh(rv);
        waitUntil("the refused pull to end", () -> !ReflectionHelpers.<Boolean>getField(rv.getParent().getParent(), "loading"));
    }

    /** a load more fails with the server out of reach; back in reach, the next one loads that page */
    protected void loadMoreAfterAFailure(RecyclerView rv, String error, int rows) {
        ShadowToast.reset();
        System.setProperty("sale.server", "http://127.0.0.1:1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.scrollBy(0, 100000);
        waitForToast(error);
        System.setProperty("sale.server", server.getUrl());
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        waitUntil(rows + " rows after the failure", () -> rv.getAdapter().getItemCount() == rows);
    }

    protected static View rowView(RecyclerView rv, int i) {
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected static <T extends View> List<T> all(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** asks the server stand-in directly, through the contract, to check its state after an action */
    protected String ask(String name, String... keyValues) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.put(keyValues[i], keyValues[i + 1]);
        }
        return server.call(name, form);
    }
}
