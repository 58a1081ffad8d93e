/*
 * Drives MainActivity's favourites tab under Robolectric and checks its list against the rows the
 * myFavorite answer holds, page by page. favourites() signs in, sets up MainActivity, switches to
 * the tab and waits for the first page. It keeps the controller in main so that later steps can
 * pause, stop and restart that same activity. feedBack() needs main set first: it follows the
 * upload button into FeedBackActivity and submits text. Uploads made through ask become the newest
 * rows, so every check re-reads the server's page instead of fixed rows.
 */
package com.dradetro.sale;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dradetro.sale.activity.*;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTestBase {
    /**
     * Set by favourites() or aRefusedPullEndsThePull and null before that, so feedBack and the
     * lifecycle calls depend on that order.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity → 我的收藏, loaded */
    private RecyclerView favourites() {
        signedIn(ID);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_tab_favorite).performClick();
        // Runs the tab switch's queued main-looper work so the favourites views exist before
        // rv_favorite is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list(main.get().findViewById(R.id.rv_favorite));
        // The expected count comes from asking page 1 directly, so the wait matches whatever
        // number of rows the server holds.
        int size = page(1).size();
        waitUntil("favourites", () -> rv.getAdapter().getItemCount() == size);
        return rv;
    }

    private JsonArray page(int page) {
        return JsonParser.parseString(ask("myFavorite", "id", ID, "page", "" + page)).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Row i of rows must sit at adapter position from + i as [content, createTime]. from is 10 for
     * page 2 because page 1 fills positions 0 to 9.
     */
    private static void assertRows(RecyclerView rv, JsonArray rows, int from) {
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            assertEquals(Arrays.asList(r.get("content").getAsString(), r.get("createTime").getAsString()), row(rv, from + i));
        }
    }

    /** 我要上传 (tv_wysc) on the favourites page, with the main screen stopped behind it */
    private FeedBackActivity feedBack(String text) {
        main.get().findViewById(R.id.tv_wysc).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        // Stopping main as a covering activity would, so a later restart goes through the
        // activity's start path again.
        main.pause().stop();
        FeedBackActivity fb = start(FeedBackActivity.class, next);
        ((TextView) fb.findViewById(R.id.edt_content)).setText(text);
        fb.findViewById(R.id.bt_submit).performClick();
        return fb;
    }

    @Test
    public void favouritesAreNewestFirstPagedAndReloadedOnStart() {
        // Ten uploads numbered 1 to 10, so newest first puts 拜访记录10 at row 0.
        for (int i = 1; i <= 10; i++) {
            ask("iWantToUpload", "id", ID, "content", "拜访记录" + i);
        }
        RecyclerView rv = favourites();
        assertEquals(10, rv.getAdapter().getItemCount());
        assertRows(rv, page(1), 0);
        assertEquals("拜访记录10", row(rv, 0).get(0));

        // Load more first fails with this toast, then succeeds. 13 is ten rows from page 1 plus
        // three from page 2.
        loadMoreAfterAFailure(rv, "网络连接失败", 13);
        assertRows(rv, page(2), 10);
        // Scrolling far past the end asks for the next page. The toast and the unchanged 13 show
        // that an empty page adds nothing.
        rv.scrollBy(0, 100000);
        waitForToast("没有更多了!");
        assertEquals(13, rv.getAdapter().getItemCount());

        ask("iWantToUpload", "id", ID, "content", "刚上传的一条");
        // A full stop-and-restart cycle. The reload replaces the rows with page 1 rather than
        // appending, so the count goes from 13 to 10 with the new upload first.
        main.pause().stop().restart().start().resume();
        // Checked right after resume: the old rows stay until the reload's answer arrives, so the
        // list is not cleared up front.
        assertEquals("rows until the reload answers", 13, rv.getAdapter().getItemCount());
        waitUntil("reload", () -> rv.getAdapter().getItemCount() == 10 && row(rv, 0).get(0).equals("刚上传的一条"));
        assertRows(rv, page(1), 0);
    }

    @Test
    public void uploadClosesAndTheFavouritesShowTheNewEntry() {
        RecyclerView rv = favourites();
        int before = rv.getAdapter().getItemCount();
        FeedBackActivity fb = feedBack("门店新品已上架");
        waitForToast("上传成功");
        waitUntil("closed", fb::isFinishing);
        // The server already lists the upload first, before the favourites screen reloads.
        assertEquals("门店新品已上架", page(1).get(0).getAsJsonObject().get("content").getAsString());
        // main was paused and stopped in feedBack, so restart brings it back and triggers the
        // reload.
        main.restart().start().resume();
        waitUntil("the new entry", () -> rv.getAdapter().getItemCount() == before + 1);
        assertRows(rv, page(1), 0);
    }

    @Test
    public void aRefusedPullEndsThePull() {
        // Signed in as 999, whose pull is refused. The favourites list's pull must still end.
        signedIn("999");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_tab_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        refusedPullEnds(list(main.get().findViewById(R.id.rv_favorite)));
    }

    @Test
    public void emptyUploadShowsTheServersMessageAndStaysOpen() {
        int before = favourites().getAdapter().getItemCount();
        FeedBackActivity fb = feedBack("");
        waitForToast("上传内容不能为空");
        assertFalse(fb.isFinishing());
        // The empty upload added nothing: page 1 has the same size as before.
        assertEquals(before, page(1).size());
    }
}
