/*
 * Covers two MainActivity tabs: the selective-client search list and the team ranking. open()
 * signs in, starts MainActivity, switches bottom tab and climbs from a known view to the child of
 * fl_content, the fragment root for later lookups. main and team hold what open and openTeam set,
 * so the helpers need those to run first. Expected rows are re-read from the selectiveClient and
 * myTeam answers. For the team, shownPage finds the ViewPager child lined up with the current
 * item, and highlighted checks that at most one sort label has main_color.
 */
package com.dradetro.sale;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.activity.ClientDetailsActivity;
import com.dradetro.sale.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selective clients (TigerFragment) and team ranking (TeamFragment). */
public class TigerTeamTest extends AppTestBase {
    /**
     * The five sort labels scanned by highlighted().
     */
    private static final int[] SORTS = {R.id.tv_zhuce, R.id.tv_new, R.id.tv_order, R.id.tv_all, R.id.tv_revival};
    private MainActivity main;
    /**
     * Fragment root found by openTeam; the team helpers read from it.
     */
    private View team;

    /** signed in as id, MainActivity → the bottom tab; returns the root of the fragment holding anyViewId */
    private View open(String id, int tabId, int anyViewId) {
        signedIn(id);
        main = start(MainActivity.class, null);
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = main.findViewById(anyViewId);
        // Climbs until the parent is fl_content. If the view is not inside it, the walk reaches a
        // null parent and throws.
        while (((View) v.getParent()).getId() != R.id.fl_content) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonArray data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("data");
    }

    private static void frame() {
        // Runs main-looper tasks due within 100 ms, letting a page switch and its layout finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // ---- 精选客户 ----

    private RecyclerView search(View tiger, String words) {
        ((TextView) tiger.findViewById(R.id.edt_search)).setText(words);
        tiger.findViewById(R.id.tv_search).performClick();
        // The search answer comes later, so callers wait on the returned list.
        return list(tiger.findViewById(R.id.rv_tiger));
    }

    /** a pool client's row as the server has it: shop name without the phone, logins, last order, pool date, area */
    private static List<String> tigerRow(JsonElement e) {
        JsonObject c = e.getAsJsonObject();
        // Strips " -1" and ten digits only at the end of the name. The columns follow the order
        // given in the comment above.
        return Arrays.asList(c.get("shopName").getAsString().replaceAll(" -1\\d{10}$", ""), c.get("unum").getAsString(),
                c.get("createTime").getAsString(), c.get("lastTime").getAsString(), c.get("areaCode").getAsString());
    }

    @Test
    public void selectiveClientsSearchPageAndOpenDetailsWithClaim() {
        View tiger = open(ID, R.id.tv_tab_tiger, R.id.rv_tiger);
        // The empty view shows before any search.
        assertEquals(View.VISIBLE, tiger.findViewById(R.id.rl_gone).getVisibility());
        RecyclerView rv = search(tiger, "");
        // A first page of 10 rows.
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, tiger.findViewById(R.id.rl_gone).getVisibility());
        assertEquals(View.VISIBLE, tiger.findViewById(R.id.rv_tiger).getVisibility());
        assertEquals(tigerRow(data(ask("selectiveClient", "id", ID, "page", "1", "search", "")).get(0)), row(rv, 0));

        // 12 rows means page 2 brought two, so row 11 is page 2's second row.
        loadMoreAfterAFailure(rv, "网络连接错误", 12);
        JsonArray page2 = data(ask("selectiveClient", "id", ID, "page", "2", "search", ""));
        assertEquals(tigerRow(page2.get(1)), row(rv, 11));

        // Row 11's click opens ClientDetailsActivity. The literal title and claim label depend on
        // which client sits at that row.
        rowView(rv, 11).findViewById(R.id.ll_tongji).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ClientDetailsActivity details = start(ClientDetailsActivity.class, intent);
        View screen = details.getWindow().getDecorView();
        assertEquals("E:福来粮油", text(screen, R.id.tv_title));
        assertEquals("认领", text(screen, R.id.bt_Claim));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_button).getVisibility());
    }

    @Test
    public void aNewSearchReplacesTheRowsAndNoRowsShowsTheEmptyView() {
        View tiger = open(ID, R.id.tv_tab_tiger, R.id.rv_tiger);
        RecyclerView rv = search(tiger, "便利");
        // Four rows match 便利, and each shop name must contain it.
        waitUntil("rows of 便利", () -> rv.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(row(rv, i).get(0).contains("便利"));
        }
        search(tiger, "无此店");
        // The four old rows stay until the new search answers.
        assertEquals("rows until the search answers", 4, rv.getAdapter().getItemCount());
        waitUntil("no rows", () -> tiger.findViewById(R.id.rl_gone).getVisibility() == View.VISIBLE);
        // With no rows the list is hidden and the empty view shown.
        assertEquals(View.GONE, tiger.findViewById(R.id.rv_tiger).getVisibility());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedPullEndsThePull() {
        // Signed in as 999, whose pull is refused; the tiger list's pull must still end.
        refusedPullEnds(list(open("999", R.id.tv_tab_tiger, R.id.rv_tiger).findViewById(R.id.rv_tiger)));
    }

    // ---- 我的团队 ----

    private void openTeam(String id) {
        team = open(id, R.id.tv_tab_team, R.id.tl_team);
    }

    /** the list on the page that the ViewPager shows */
    private RecyclerView shownPage() {
        // Lets a pending page switch finish before positions are read.
        frame();
        ViewPager vp = team.findViewById(R.id.vp_team);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The shown page is the child whose left edge is the current item times the pager
            // width. For example, item 2 with width 1080 sits at left 2160.
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                return list(vp.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + vp.getCurrentItem());
    }

    private List<List<String>> shownRows() {
        RecyclerView rv = shownPage();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(row(rv, i));
        }
        return rows;
    }

    /** waits until the shown page holds the server's rows for types / type / paixu, in its order */
    private void assertRows(String types, String type, String paixu) {
        List<List<String>> want = new ArrayList<>();
        // Asks for the ranking the screen should show for these arguments. An empty paixu goes
        // with no sort label highlighted.
        for (JsonElement e : data(ask("myTeam", "types", types, "type", type, "userId", ID, "paixu", paixu))) {
            JsonObject r = e.getAsJsonObject();
            want.add(Arrays.asList(r.get("name").getAsString(), r.get("registerNum").getAsString(), r.get("anewOrder").getAsString(),
                    r.get("orderNum").getAsString(), r.get("userPrices").getAsString(), r.get("resurrection").getAsString()));
        }
        // Retried until equal, since the list reloads asynchronously after each click.
        waitUntil("rows of types " + types + " type " + type + " paixu " + paixu + ": " + want, () -> shownRows().equals(want));
    }

    private void clickPeriod(int position) {
        // The TabLayout's first child is the strip holding the tab views, so position is the tab
        // index.
        ViewGroup strip = (ViewGroup) ((ViewGroup) team.findViewById(R.id.tl_team)).getChildAt(0);
        strip.getChildAt(position).performClick();
    }

    private View groupingPopup() {
        team.findViewById(R.id.tv_select).performClick();
        // The popup opened by tv_select is the application's latest PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** the sort label shown in main_color, or 0 when none; fails when more than one is */
    private int highlighted() {
        int found = 0;
        for (int id : SORTS) {
            int colour = ((TextView) team.findViewById(id)).getCurrentTextColor();
            if (colour == ContextCompat.getColor(main, R.color.main_color)) {
                // found must still be 0 when another highlighted label turns up.
                assertEquals("two highlighted", 0, found);
                found = id;
            } else {
                // Every label not in main_color must be black_1d, so no third colour passes.
                assertEquals(ContextCompat.getColor(main, R.color.black_1d), colour);
            }
        }
        return found;
    }

    @Test
    public void teamShowsTheServersRankingPerPeriodGroupingAndSort() {
        openTeam(ID);
        // The default: types 1, type 1, no sort.
        assertRows("1", "1", "");
        // Period tab 1 asks type 2 and tab 2 asks type 3.
        clickPeriod(1);
        assertRows("1", "2", "");
        clickPeriod(2);
        assertRows("1", "3", "");

        View pop = groupingPopup();
        assertEquals("按小组", text(pop, R.id.tv_xiaozu));
        assertEquals("按全市", text(pop, R.id.tv_city));
        pop.findViewById(R.id.tv_xiaozu).performClick();
        assertEquals("按小组", text(team, R.id.tv_select));
        assertEquals("小组", text(team, R.id.tv_cyxzname));
        // Grouping by 小组 sets types 2, and the period picked before stays type 3.
        assertRows("2", "3", "");

        team.findViewById(R.id.tv_zhuce).performClick();
        // tv_zhuce sorts with paixu 1, and it alone is highlighted.
        assertRows("2", "3", "1");
        assertEquals(R.id.tv_zhuce, highlighted());
    }

    @Test
    public void theGroupingPopupOffersTheTwoOtherGroupings() {
        openTeam(ID);
        assertRows("1", "1", "");
        groupingPopup().findViewById(R.id.tv_city).performClick();
        assertEquals("按全市", text(team, R.id.tv_select));
        assertEquals("全市", text(team, R.id.tv_cyxzname));
        // 按全市 sets types 3.
        assertRows("3", "1", "");

        View pop = groupingPopup();
        assertEquals("按小组", text(pop, R.id.tv_xiaozu));
        // With 全市 chosen, the popup's second entry offers 按成员 instead, and choosing it brings back
        // types 1.
        assertEquals("按成员", text(pop, R.id.tv_city));
        pop.findViewById(R.id.tv_city).performClick();
        assertEquals("按成员", text(team, R.id.tv_select));
        assertEquals("成员", text(team, R.id.tv_cyxzname));
        assertRows("1", "1", "");
    }

    @Test
    public void oneSortIsHighlightedAtATimeAndASecondClickClearsIt() {
        openTeam(ID);
        assertRows("1", "1", "");
        team.findViewById(R.id.tv_zhuce).performClick();
        assertEquals("注册 highlighted", R.id.tv_zhuce, highlighted());
        assertRows("1", "1", "1");
        team.findViewById(R.id.tv_new).performClick();
        assertEquals("新单 alone highlighted", R.id.tv_new, highlighted());
        // tv_new sorts with paixu 2 and takes the highlight from tv_zhuce.
        assertRows("1", "1", "2");
        team.findViewById(R.id.tv_new).performClick();
        // A second click on the highlighted label clears the sort and asks with an empty paixu
        // again.
        assertEquals("none highlighted", 0, highlighted());
        assertRows("1", "1", "");
        // 注册 shows no highlight now: clicking it sorts by it again
        team.findViewById(R.id.tv_zhuce).performClick();
        assertEquals("注册 highlighted again", R.id.tv_zhuce, highlighted());
        assertRows("1", "1", "1");
    }

    @Test
    public void aRefusedAnswerShowsTheMessageAndClearsTheSortHighlight() {
        // Signed in as 99, whose requests the server refuses with 业务员不存在.
        openTeam("99");
        waitForToast("业务员不存在");
        // Clears the first toast, so the next wait sees only the one from the sort click.
        ShadowToast.reset();
        team.findViewById(R.id.tv_order).performClick();
        // The highlight shows at once on the click, before the refusal arrives and clears it.
        assertEquals(R.id.tv_order, highlighted());
        waitForToast("业务员不存在");
        waitUntil("highlight cleared", () -> highlighted() == 0);
        // The refused answer leaves the shown page without rows.
        assertEquals(0, shownPage().getAdapter().getItemCount());
    }
}
