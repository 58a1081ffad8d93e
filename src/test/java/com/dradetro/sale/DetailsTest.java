/*
 * Robolectric tests of the client details screen, reached from the my-clients and pool lists, each
 * run against the per-test sales server. Helpers sign in, load a list's first page, tap a row, and
 * start ClientDetailsActivity from the intent that tap recorded. Orders and their goods lines are
 * checked against what the server answers directly through ask. The same direct check confirms
 * claim and abandon moving a client between the pool and my clients. Calling goes through a popup
 * and the CALL_PHONE permission, whose results the tests deliver by hand.
 */
package com.dradetro.sale;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradetro.sale.activity.ClientDetailsActivity;
import com.dradetro.sale.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client details, calling the client, claim and abandon. */
public class DetailsTest extends AppTestBase {
    /**
     * The only permission the call button requests; it is also passed back in the delivered
     * results.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};
    private MainActivity main;

    private RecyclerView tab(int tabId, int listId) {
        main.findViewById(tabId).performClick();
        // Idling lets the tab's fragment be shown before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list(main.findViewById(listId));
    }

    /** signed in as 张三, MainActivity → 我的客户, first page loaded */
    private RecyclerView myClients() {
        signedIn(ID);
        main = start(MainActivity.class, null);
        RecyclerView rv = tab(R.id.tv_tab_client, R.id.rv_client);
        // Ten rows make one full first page.
        waitUntil("my clients", () -> rv.getAdapter().getItemCount() == 10);
        return rv;
    }

    /** 精选客户 → 搜索 (empty: all), first page loaded */
    private RecyclerView poolClients() {
        RecyclerView rv = tab(R.id.tv_tab_tiger, R.id.rv_tiger);
        // Searching with an empty box lists the whole pool.
        main.findViewById(R.id.tv_search).performClick();
        waitUntil("pool clients", () -> rv.getAdapter().getItemCount() == 10);
        return rv;
    }

    /** taps row i and starts ClientDetailsActivity with the very intent the row started */
    private ClientDetailsActivity open(RecyclerView rv, int i) {
        // The row's ll_tongji area carries the click that opens details.
        rowView(rv, i).findViewById(R.id.ll_tongji).performClick();
        // Robolectric records the started intent without launching it. Starting it here keeps
        // exactly the extras the row put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return start(ClientDetailsActivity.class, intent);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** lays the list out (one frame), then a finger scrolls it up to the top and down to its last row */
    private static void scrollToEnd(RecyclerView rv) {
        // Advancing 100 ms lets a frame lay out the list before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling up and then down reaches the end as a fresh downward move, even if the list
        // already sat at the bottom.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
    }

    /** the ACTION_CALL intent started since the last look (the permission request starts one too) */
    private static Intent startedCall(Activity activity) {
        Intent found = null;
        // Drains every started intent and keeps the last ACTION_CALL one, or null. The permission
        // request adds an intent of its own, so the last intent cannot simply be taken.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private static JsonArray data(String answer) {
        // Server answers keep their rows under data.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("data");
    }

    private static boolean shows(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (row(rv, i).get(0).equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailsPageTheOrdersWithTheirGoodsAndFoldTheDetails() {
        ClientDetailsActivity details = open(myClients(), 0);
        // The details title keeps the A: prefix that the list row drops.
        assertEquals("A:福满多便利店", text(details, R.id.tv_title));
        RecyclerView rv = list(details.findViewById(R.id.rv_clientdetails));
        waitUntil("page 1 of the orders", () -> rv.getAdapter().getItemCount() == 10);

        // The server's first order on page 1 for user 101 should appear as the first row.
        JsonObject newest = data(ask("clientDetail", "user_id", "101", "page", "1")).get(0).getAsJsonObject();
        View order = rowView(rv, 0);
        assertEquals(newest.get("orderNo").getAsString(), text(order, R.id.tv_ordernum));
        assertEquals(newest.get("createTime").getAsString(), text(order, R.id.tv_time));
        assertEquals(newest.get("realTotalMoney").getAsString(), text(order, R.id.tv_money));
        RecyclerView goods = list(order.findViewById(R.id.rv_item_clientdetails));
        JsonArray lines = newest.getAsJsonArray("goods");
        // Each order row nests a list of its goods lines.
        assertEquals(lines.size(), goods.getAdapter().getItemCount());
        JsonObject line = lines.get(1).getAsJsonObject();
        // A goods row shows sn, name, guige, price, quantity and subtotal, in that order.
        assertEquals(Arrays.asList(line.get("goodsSn").getAsString(), line.get("goodsName").getAsString(),
                line.get("guige").getAsString(), line.get("goodsPrice").getAsString(),
                line.get("goodsNum").getAsString(), line.get("subtotal").getAsString()), row(goods, 1));

        View folded = order.findViewById(R.id.ll_details);
        // Details start folded, and each tap on tv_details toggles them.
        assertEquals(View.GONE, folded.getVisibility());
        order.findViewById(R.id.tv_details).performClick();
        assertEquals(View.VISIBLE, folded.getVisibility());
        assertEquals("订单备注: " + newest.get("orderRemarks").getAsString(), text(order, R.id.tv_order_remarks));
        order.findViewById(R.id.tv_details).performClick();
        assertEquals(View.GONE, folded.getVisibility());

        // Page 2 holds two orders, giving 12 rows.
        loadMoreAfterAFailure(rv, "网络连接失败", 12);
        // The last row must be page 2's second order, so pages are appended in server order.
        String oldest = data(ask("clientDetail", "user_id", "101", "page", "2")).get(1).getAsJsonObject().get("orderNo").getAsString();
        assertEquals(oldest, text(rowView(rv, 11), R.id.tv_ordernum));
        scrollToEnd(rv);
        waitForToast("没有更多了!");
        assertEquals(12, rv.getAdapter().getItemCount());
        refresh(rv);
        // The pull drops page 2 again.
        waitUntil("page 1 again", () -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void callAsksForCallPhoneToastsWhenDeniedAndCallsWhenGranted() {
        ClientDetailsActivity details = open(myClients(), 0);
        details.findViewById(R.id.iv_phone).performClick();
        View pop = popup().getContentView();
        // The popup shows the name and the phone on two lines.
        assertEquals("A:福满多便利店\n电话:13912340101", text(pop, R.id.tv_select));
        assertEquals("拨打", text(pop, R.id.tv_define));

        pop.findViewById(R.id.tv_define).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        // The same code 100 is passed back in the results below.
        assertEquals(100, asked.requestCode);
        assertArrayEquals(CALL, asked.requestedPermissions);
        // Robolectric does not answer the request itself, so the result is delivered here.
        details.onRequestPermissionsResult(100, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("CALL_PHONE Denied", toast());
        // Denial toasts and starts no call.
        assertNull(startedCall(details));

        pop.findViewById(R.id.tv_define).performClick();
        // A new request object shows that the second tap asked again.
        assertNotSame(asked, shadowOf(details).getLastRequestedPermission());
        // Granting in the shadow application lets the call intent start when the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        details.onRequestPermissionsResult(100, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = startedCall(details);
        // The call dials the number shown in the popup.
        assertEquals("tel:13912340101", call.getDataString());
    }

    @Test
    public void claimMovesThePoolClientToMeReloadsMyClientsAndCloses() {
        RecyclerView mine = myClients();
        // My clients are loaded first so their list can be seen reloading after the claim.
        ClientDetailsActivity details = open(poolClients(), 0);
        assertEquals("认领", text(details, R.id.bt_Claim));
        details.findViewById(R.id.bt_Claim).performClick();
        PopupWindow confirm = popup();
        assertEquals("确定要认领吗?", text(confirm.getContentView(), R.id.tv_select));
        confirm.getContentView().findViewById(R.id.tv_define).performClick();

        waitForToast("认领成功");
        // Success closes both the details screen and the popup.
        assertTrue(details.isFinishing());
        assertFalse(confirm.isShowing());
        // The server now lists pool client 401 on my page 2, after my first ten.
        assertTrue(ask("myClient", "id", ID, "page", "2").contains("\"userId\":\"401\""));
        // My list goes back to a first page of ten.
        waitUntil("my clients reloaded", () -> mine.getAdapter().getItemCount() == 10);
        tab(R.id.tv_tab_client, R.id.rv_client);
        scrollToEnd(mine);
        // Page 2 now has five rows: the earlier four plus the claimed client.
        waitUntil("page 2 of my clients", () -> mine.getAdapter().getItemCount() == 15);
        assertTrue(shows(mine, "美宜佳便利店"));
    }

    @Test
    public void abandonReturnsMyClientToThePoolReloadsMyClientsAndCloses() {
        RecyclerView mine = myClients();
        assertTrue(shows(mine, "福满多便利店"));
        ClientDetailsActivity details = open(mine, 0);
        assertEquals("放弃", text(details, R.id.bt_Claim));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_button).getVisibility());
        details.findViewById(R.id.bt_Claim).performClick();
        PopupWindow confirm = popup();
        assertEquals("确定要放弃吗?", text(confirm.getContentView(), R.id.tv_select));
        confirm.getContentView().findViewById(R.id.tv_define).performClick();

        waitForToast("放弃成功");
        assertTrue(details.isFinishing());
        // A pool search by client 101's phone finds it there again.
        assertTrue(ask("selectiveClient", "id", ID, "page", "1", "search", "13912340101").contains("\"userId\":\"101\""));
        waitUntil("my clients reloaded", () -> mine.getAdapter().getItemCount() == 10);
        assertFalse(shows(mine, "福满多便利店"));
    }

    @Test
    public void aRefusedClaimShowsTheServersMessageAndStays() {
        signedIn(ID);
        main = start(MainActivity.class, null);
        ClientDetailsActivity details = open(poolClients(), 0);
        details.findViewById(R.id.bt_Claim).performClick();
        // Salesman 2 claims client 401 after the popup opened but before it is confirmed.
        ask("claim", "id", "2", "client_id", "401"); // 李四 took it meanwhile
        PopupWindow confirm = popup();
        confirm.getContentView().findViewById(R.id.tv_define).performClick();

        waitForToast("该客户已被认领");
        // A refusal keeps details open but still dismisses the popup.
        assertFalse(details.isFinishing());
        assertFalse(confirm.isShowing());
        // Client 401 did not become mine.
        assertFalse(ask("myClient", "id", ID, "page", "2").contains("\"userId\":\"401\""));
    }

    @Test
    public void theReloadAfterAClaimPagesMyClientsFromTheFirstPageAgain() {
        RecyclerView mine = myClients();
        // Loads page 2 first, so paging is past page 1 when the claim reloads the list.
        scrollToEnd(mine);
        waitUntil("page 2 of my clients", () -> mine.getAdapter().getItemCount() == 14);
        ClientDetailsActivity details = open(poolClients(), 0);
        details.findViewById(R.id.bt_Claim).performClick();
        popup().getContentView().findViewById(R.id.tv_define).performClick();
        waitForToast("认领成功");
        waitUntil("my clients reloaded", () -> mine.getAdapter().getItemCount() == 10);

        tab(R.id.tv_tab_client, R.id.rv_client);
        scrollToEnd(mine);
        // The wait also stops on the end-of-list toast, so the assertion below reports that toast
        // instead of a timeout if the next load more asks for a page past the last one.
        waitUntil("page 2 of my clients after the reload",
                () -> mine.getAdapter().getItemCount() == 15 || "没有更多了!".equals(toast()));
        assertEquals("rows after load more (toast " + toast() + ")", 15, mine.getAdapter().getItemCount());
        assertTrue(shows(mine, "美宜佳便利店"));
    }
}
