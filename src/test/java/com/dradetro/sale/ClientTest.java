/*
 * Robolectric tests of the client list on the main screen and of the client search screen, each
 * run against the per-test sales server from AppTestBase. Helpers sign a salesman in, open the
 * client tab and read rows by binding them, then compare each row's first text with shop names
 * from the seed list. Filters are driven through the real picker dialogs: dates on
 * CustomDatePicker's wheels, areas and categories on a single item wheel. The header arrows and
 * text colours must follow each active filter or sort, and reset must bring back the first
 * unfiltered page. The adapter's name helpers and category styling are also tested directly.
 */
package com.dradetro.sale;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradetro.sale.activity.MainActivity;
import com.dradetro.sale.activity.SearchActivity;
import com.dradetro.sale.adapter.ClientDataAdapter;
import com.dradetro.sale.bean.MyClientBean;
import com.dradetro.sale.utils.BaseHttpConfig;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientTest extends AppTestBase {
    /** salesman 1's shops (seed ids 101..114) as the list shows them */
    private static final String[] SHOPS = {"福满多便利店", "鑫源超市", "好邻居副食店", "万家福超市", "老街烟酒行", "阳光小卖部",
            "兴隆批发部", "星光便利", "百家惠超市", "和顺副食", "乐购小超市", "金穗粮油店", "便民商店", "晨光杂货铺"};
    /**
     * Set by openClients or by the EventBus test; click and expectArrows look up views through it.
     */
    private MainActivity main;
    /**
     * The RecyclerView found inside rv_client, which may wrap it.
     */
    private RecyclerView rv;

    private void openClients(String id) {
        // Stores the salesman id the app reads as signed in, then opens the main screen on its
        // client tab.
        signedIn(id);
        main = start(MainActivity.class, null);
        click(R.id.tv_tab_client);
        rv = list(main.findViewById(R.id.rv_client));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs work the click posted to the main looper, such as the fragment switch,
        // before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shops(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            // Seed ids start at 101, so shops(103) gives SHOPS[2], 好邻居副食店. An id outside 101..114
            // throws.
            names.add(SHOPS[id - 101]);
        }
        return names;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A bound row's first TextView holds the shop name.
            names.add(row(rv, i).get(0));
        }
        return names;
    }

    private static void expectNames(RecyclerView rv, List<String> want) {
        try {
            waitUntil("rows " + want, () -> names(rv).equals(want));
        } catch (AssertionError e) {
            // A timeout is turned into an equality failure, so the message shows the wanted and
            // the actual names.
            assertEquals(want, names(rv));
        }
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Idling first lets pending layout and loads finish, so the scroll reaches the real end
        // and asks for the next page.
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, 100000);
    }

    private static String day(int offset) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form that rows and date fields show.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static View popup() {
        // The filter headers open a PopupWindow, so the latest one is the popup just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** opens a 下单时间 / 最后登录 popup, picks both dates on the CustomDatePicker wheels, 完成 */
    private void pickRange(int header, int from, int to) {
        click(header);
        View pop = popup();
        pickDate(pop.findViewById(R.id.tv_startingtime), from);
        pickDate(pop.findViewById(R.id.tv_endtime), to);
        pop.findViewById(R.id.tv_complete).performClick();
    }

    private static void pickDate(TextView field, int offset) {
        // Clicking a date field opens CustomDatePicker's dialog, taken here as the latest dialog.
        field.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().plusDays(offset);
        ((NumberPicker) d.findViewById(R.id.np_year)).setValue(date.getYear());
        ((NumberPicker) d.findViewById(R.id.np_month)).setValue(date.getMonthValue());
        ((NumberPicker) d.findViewById(R.id.np_day)).setValue(date.getDayOfMonth());
        // Hour and minute stay where show() put them. The field must show only the date part, as
        // the assertion checks.
        d.findViewById(R.id.tv_ok_picker).performClick();
        assertEquals(date.toString(), field.getText().toString());
    }

    /** opens the 区域 / 客户类别 popup, returns the picker's items after picking item and 完成 */
    private List<String> pickItem(int header, String item) {
        click(header);
        View pop = popup();
        // The area and the category popups both open their picker from a view with the tv_area id.
        pop.findViewById(R.id.tv_area).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker np = d.findViewById(R.id.np_item);
        List<String> items = Arrays.asList(np.getDisplayedValues());
        // setValue receives the item's index, which assumes the item wheel counts from 0 in
        // displayed order.
        np.setValue(items.indexOf(item));
        d.findViewById(R.id.tv_ok_picker).performClick();
        pop.findViewById(R.id.tv_complete).performClick();
        return items;
    }

    private static int res(ImageView iv) {
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /**
     * Icons are read in header order: order time, login time, area, category. In these tests jiao
     * marks an active filter and jiao_hui an inactive one.
     */
    private void expectArrows(int order, int login, int area, int sort) {
        assertEquals(Arrays.asList(order, login, area, sort), Arrays.asList(
                res(main.findViewById(R.id.iv_ordertime)), res(main.findViewById(R.id.iv_logintime)),
                res(main.findViewById(R.id.iv_area)), res(main.findViewById(R.id.iv_sort))));
    }

    private int color(int id) {
        return main.getResources().getColor(id);
    }

    @Test
    public void myClientsShowRowsLoadMoreEndAndRefresh() {
        openClients(ID);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        // Row texts in view order are name, order count, two dates, days since and area code. Row
        // 7's dates are six and four days back, and its day count is 6.
        assertEquals(Arrays.asList("福满多便利店", "12", day(0), day(0), "0天", "0571"), row(rv, 0));
        assertEquals(Arrays.asList("星光便利", "1", day(-6), day(-4), "6天", "0574"), row(rv, 7));
        // Row 7 is a category H shop, so it shows the h icon.
        assertEquals(R.mipmap.h, shadowOf(rowView(rv, 7).findViewById(R.id.iv_aimsx).getBackground()).getCreatedFromResId());

        // Page 2 adds the last four shops, giving 14 rows once the load more is retried.
        loadMoreAfterAFailure(rv, "网络连接失败", 14);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114));
        scrollToEnd(rv);
        // Another load more finds no page 3: it toasts and keeps the rows.
        waitForToast("没有更多了!");
        assertEquals(14, rv.getAdapter().getItemCount());

        // A pull replaces both pages with page 1 rather than appending to them.
        refresh(rv);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
    }

    @Test
    public void orderTimeRangeFiltersAndResetClearsIt() {
        openClients(ID);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        // Orders from six days to one day ago match four shops, including 112 from the unloaded
        // page 2, so the result comes from the server and not from the rows on screen.
        pickRange(R.id.ll_order_time, -6, -1);
        expectNames(rv, shops(103, 104, 108, 112));
        expectArrows(R.mipmap.jiao, R.mipmap.jiao_hui, R.mipmap.jiao_hui, R.mipmap.jiao_hui);
        // Reset clears the range, reloads page 1 and dims every arrow.
        click(R.id.tv_chongzhi);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        expectArrows(R.mipmap.jiao_hui, R.mipmap.jiao_hui, R.mipmap.jiao_hui, R.mipmap.jiao_hui);
    }

    @Test
    public void searchShowsMatchingShopsPagedOrTheServersMessage() {
        openClients(ID);
        click(R.id.rl_search);
        // The click only records the search screen's intent; the test builds the screen from that
        // same intent.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getStringExtra("url").endsWith("/admin/index.php/Salesmans/myClient"));
        SearchActivity search = start(SearchActivity.class, it);
        assertEquals("下单次数", ((TextView) search.findViewById(R.id.tv_ordernum)).getText().toString());
        RecyclerView srv = list(search.findViewById(R.id.rv_search));

        type(search, "超市");
        // The four shops with 超市 in their names match.
        expectNames(srv, shops(102, 104, 109, 111));
        type(search, "139");
        // Every seed phone starts with 139, so all 14 shops match and page like the main list.
        expectNames(srv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        loadMoreAfterAFailure(srv, "网络连接失败", 14);
        expectNames(srv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114));
        type(search, "不存在的店");
        // When nothing matches, the server's message is toasted and the earlier rows are cleared.
        waitForToast("暂无数据");
        assertEquals(0, srv.getAdapter().getItemCount());
    }

    @Test
    public void historyOrderSearchShowsItsRows() {
        signedIn(ID);
        // Built by hand with an order extra, not from the client tab.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("url", BaseHttpConfig.MYCLIENT).putExtra("order", "历史下单");
        SearchActivity search = start(SearchActivity.class, it);
        type(search, "超市");
        RecyclerView srv = list(search.findViewById(R.id.rv_search));
        // Four shops contain 超市. Here the name keeps its B: category prefix, unlike rows in the
        // main list.
        waitUntil("rows", () -> srv.getAdapter().getItemCount() == 4);
        assertEquals("B:鑫源超市", row(srv, 0).get(0));
    }

    @Test
    public void closingTheMainScreenUnregistersMyClientsFromEventBus() {
        signedIn(ID);
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        click(R.id.tv_tab_client);
        Fragment clients = main.getFragmentManager().findFragmentById(R.id.fl_content);
        // Once shown, the client fragment is registered on the process-wide default EventBus.
        assertTrue(EventBus.getDefault().isRegistered(clients));
        c.pause().stop().destroy();
        // Destroying the activity must take the fragment off the bus again.
        assertFalse(EventBus.getDefault().isRegistered(clients));
    }

    private static void type(Activity a, String text) {
        ((TextView) a.findViewById(R.id.edt_search)).setText(text);
        // The search button sends the text just set.
        a.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void loginRangeAreaAndCategoryCombineEachLightingItsArrow() {
        openClients(ID);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        // Last logins from five to two days back match four shops.
        pickRange(R.id.ll_login_time, -5, -2);
        expectNames(rv, shops(104, 108, 112, 113));
        expectArrows(R.mipmap.jiao_hui, R.mipmap.jiao, R.mipmap.jiao_hui, R.mipmap.jiao_hui);

        // The area wheel lists each area code. Picking 0572 narrows the login-range result
        // further, so the filters combine.
        assertEquals(Arrays.asList("0571", "0572", "0573", "0574", "0575"), pickItem(R.id.ll_area, "0572"));
        expectNames(rv, shops(104, 112));
        expectArrows(R.mipmap.jiao_hui, R.mipmap.jiao, R.mipmap.jiao, R.mipmap.jiao_hui);

        // Categories run A to H, and category E leaves one shop.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H"), pickItem(R.id.ll_name, "E"));
        expectNames(rv, shops(112));
        expectArrows(R.mipmap.jiao_hui, R.mipmap.jiao, R.mipmap.jiao, R.mipmap.jiao);

        // Reset clears all three filters at once.
        click(R.id.tv_chongzhi);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        expectArrows(R.mipmap.jiao_hui, R.mipmap.jiao_hui, R.mipmap.jiao_hui, R.mipmap.jiao_hui);
    }

    @Test
    public void areaWithNoneToPickShowsToast() {
        for (String client : new String[]{"301", "302", "303"}) {
            // Salesman 3 gives up clients 301 to 303 on the server before the app starts, so the
            // list is expected to be empty.
            ask("abandon", "id", "3", "client_id", client);
        }
        openClients("3");
        // The latest dialog is taken as the loading dialog; once it is hidden, the empty answer
        // has arrived.
        waitUntil("empty list loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.ll_area);
        popup().findViewById(R.id.tv_area).performClick();
        // With no rows there are no areas to offer.
        waitForToast("暂无区域可选");
    }

    @Test
    public void sortTogglesGoAscThenDescAndResetRestoresOrder() {
        openClients(ID);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        scrollToEnd(rv); // page 2 loaded: a new sort starts again from page 1
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114));
        // The first press sorts one way and the second press the other. The active column's text
        // turns main_color.
        click(R.id.tv_ordernum);
        expectNames(rv, shops(111, 102, 103, 106, 108, 110, 113, 114, 104, 105));
        assertEquals(color(R.color.main_color), ((TextView) main.findViewById(R.id.tv_ordernum)).getCurrentTextColor());
        click(R.id.tv_ordernum);
        expectNames(rv, shops(101, 109, 104, 105, 107, 112, 102, 103, 106, 108));
        click(R.id.tv_chongzhi);
        expectNames(rv, shops(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));
        // Reset restores the default order and the column's black_1d text colour.
        assertEquals(color(R.color.black_1d), ((TextView) main.findViewById(R.id.tv_ordernum)).getCurrentTextColor());

        // The not-ordered-time column toggles the same way.
        click(R.id.tv_notOrderstime);
        expectNames(rv, shops(101, 102, 105, 109, 103, 111, 104, 112, 108, 110));
        click(R.id.tv_notOrderstime);
        expectNames(rv, shops(114, 107, 106, 113, 110, 108, 112, 104, 103, 111));
        // Load more keeps the active sort and appends the other four shops in that order.
        scrollToEnd(rv);
        expectNames(rv, shops(114, 107, 106, 113, 110, 108, 112, 104, 103, 111, 101, 102, 105, 109));
    }

    @Test
    public void shopNameDropsPhoneSuffixAndCategoryPrefixOnly() {
        // StringFilter drops a " -" phone suffix; StringName then drops a leading A..H category
        // letter followed by an ASCII colon.
        assertEquals("B:鑫源超市", ClientDataAdapter.StringFilter("B:鑫源超市 -13912340102"));
        assertEquals("鑫源超市", ClientDataAdapter.StringName(ClientDataAdapter.StringFilter("B:鑫源超市 -13912340102")));
        // kept: no hyphen, second digit not 3-9, too short
        assertEquals("店 13912340102", ClientDataAdapter.StringFilter("店 13912340102"));
        assertEquals("店 -12912340102", ClientDataAdapter.StringFilter("店 -12912340102"));
        assertEquals("店 -1391234010", ClientDataAdapter.StringFilter("店 -1391234010"));
        // kept: category outside A-H, lower case, full-width colon
        assertEquals("I:店", ClientDataAdapter.StringName("I:店"));
        assertEquals("b:店", ClientDataAdapter.StringName("b:店"));
        assertEquals("H：店", ClientDataAdapter.StringName("H：店"));
        assertEquals("店", ClientDataAdapter.StringName("H:店"));
    }

    @Test
    public void rowIconAndColourFollowTheCategoryOnARecycledRow() {
        // X and the empty string lie outside A..H.
        String[] types = {"H", "A", "B", "C", "D", "E", "F", "G", "X", ""};
        int[] icons = {R.mipmap.h, R.mipmap.a, R.mipmap.b, R.mipmap.c, R.mipmap.d, R.mipmap.e, R.mipmap.f, R.mipmap.g,
                R.mipmap.h, R.mipmap.h};
        int[] colours = {R.color.colorRed, R.color.black_1d, R.color.black_1d, R.color.black_1d, R.color.black_1d,
                R.color.colorYellow, R.color.colorRed, R.color.colorRed, R.color.colorRed, R.color.colorRed};
        List<MyClientBean.DataBean> beans = new ArrayList<>();
        for (String t : types) {
            // The beans differ only in the category letter, which serves as both the name prefix
            // and userTypes.
            beans.add(new Gson().fromJson("{shopName:'" + t + ":店 -13912340101',orderNum:'1',createTime:'',"
                    + "endOrderTime:'',loginTime:'',areaCode:'0571',userTypes:'" + t + "'}", MyClientBean.DataBean.class));
        }
        Context app = RuntimeEnvironment.getApplication();
        ClientDataAdapter adapter = new ClientDataAdapter(app, beans);
        // The FrameLayout serves only as the parent the row is inflated into.
        ClientDataAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        for (int i = 0; i < types.length; i++) {
            adapter.onBindViewHolder(holder, i); // the same holder, as a recycled row
            // Each bind must set the icon again; a value left over from the previous category
            // would fail here.
            assertEquals("icon " + types[i], icons[i],
                    shadowOf(holder.itemView.findViewById(R.id.iv_aimsx).getBackground()).getCreatedFromResId());
            for (TextView t : all(holder.itemView, TextView.class)) {
                // Every TextView in the row takes the category colour: red for H, F, G and unknown
                // letters, black_1d for A to D, yellow for E.
                assertEquals("colour " + types[i], app.getResources().getColor(colours[i]), t.getCurrentTextColor());
            }
        }
    }
}
