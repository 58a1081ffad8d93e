/*
 * Tests the screens reached from MainActivity's client tab: VisitActivity's day, week and month
 * pages, StatisticsActivity's category tabs and AccountingActivity's client-type pie. open()
 * follows a button to the activity it started, and settle() waits for the loading dialog to close.
 * tab() calls settle after each selection, so checks run on loaded pages. Expected values are
 * re-read from the matching answer through answer(). click() pins down that a checkbox changes
 * nothing until the server agrees. The last test builds both adapters directly to check the
 * percent format.
 */
package com.dradetro.sale;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.*;

import com.dradetro.sale.activity.*;
import com.dradetro.sale.adapter.*;
import com.dradetro.sale.bean.*;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.view.PercentPieView;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.*;
import java.util.regex.*;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class StatisticsTest extends AppTestBase {

    /** MainActivity → 我的客户 → button, then the very activity it started */
    private <T extends Activity> T open(int button, Class<T> cls) {
        signedIn(ID);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_tab_client).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(button).performClick();
        // Checks which class the button started, then starts that same intent so its extras reach
        // the activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = start(cls, next);
        // The new activity loads behind a dialog, so checks wait for it to close.
        settle();
        return a;
    }

    private static void settle() {
        // Passes when no dialog has been shown at all, or the latest one is no longer showing.
        waitUntil("the load", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** the ViewPager page at position i */
    private static View page(Activity a, int i) {
        ViewPager vp = a.findViewById(R.id.vp_visit);
        // Finds the child by the position field of its LayoutParams, read by reflection, rather
        // than by child index. The loop has no end test, so a position with no child ends in a
        // NullPointerException from a null getChildAt.
        for (int c = 0; ; c++) if ((int) getField(vp.getChildAt(c).getLayoutParams(), "position") == i) return vp.getChildAt(c);
    }

    private static void tab(Activity a, int i) {
        ((TabLayout) a.findViewById(R.id.tl_visit)).getTabAt(i).select();
        settle();
    }

    private JsonObject answer(String name, String... kv) {
        return JsonParser.parseString(ask(name, kv)).getAsJsonObject();
    }

    private JsonArray day() {
        // The day page's query, type 1, first page only. Tests compare its rows by index with the
        // list, so the list must keep the answer's order.
        return answer("clientVisitList", "id", ID, "type", "1", "page", "1").getAsJsonArray("data");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean checked(View v, int id) {
        return ((CheckBox) v.findViewById(id)).isChecked();
    }

    /**
     * Index of the first row with both flags as given; for example (0, 0) is neither visited nor
     * effective. With no such row, rows.get throws once i passes the end.
     */
    private static int firstRow(JsonArray rows, int isVisit, int isOk) {
        for (int i = 0; ; i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (r.get("isVisit").getAsInt() == isVisit && r.get("isOk").getAsInt() == isOk) return i;
        }
    }

    /** clicks a box of row n: nothing changes until the server accepts; then the row, a fresh bind and the server agree */
    private void click(RecyclerView rv, View row, int n, int box, int label, String after, String flag, int value) {
        // Snapshots label and box before the click. Equal values right after it show the row waits
        // for the server instead of changing at once.
        String before = text(row, label);
        boolean was = checked(row, box);
        row.findViewById(box).performClick();
        assertEquals(before, text(row, label));
        assertEquals(was, checked(row, box));
        waitUntil(after, () -> after.equals(text(row, label)));
        // Both the view held from before and a fresh bind of position n must show the result, so a
        // stale view and the adapter's data can't disagree unnoticed.
        for (View v : new View[]{row, rowView(rv, n)}) {
            assertEquals(after, text(v, label));
            assertEquals(value == 1, checked(v, box));
        }
        // Finally the server's own day list must hold the new flag for row n.
        assertEquals(value, day().get(n).getAsJsonObject().get(flag).getAsInt());
    }

    @Test
    public void visitDayListChecksFollowTheServerAndWeekMonthShowCounts() {
        VisitActivity a = open(R.id.tv_visit, VisitActivity.class);
        JsonArray day = day();
        RecyclerView rv = list(page(a, 0));
        assertEquals(day.size(), rv.getAdapter().getItemCount());
        for (int i = 0; i < day.size(); i++) {
            JsonObject c = day.get(i).getAsJsonObject();
            View row = rowView(rv, i);
            // Shop names are shown without trailing whitespace, "-1" and ten digits. For example
            // "A -13800000001" shows as "A".
            assertEquals(c.get("shopName").getAsString().replaceAll("\\s*-1\\d{10}", ""), text(row, R.id.tv_shopName));
            assertEquals(c.get("isOrder").getAsInt() == 1 ? "已下单" : "未下单", text(row, R.id.tv_order));
            assertEquals(c.get("isVisit").getAsInt() == 1, checked(row, R.id.cb_visit));
            assertEquals(c.get("isOk").getAsInt() == 1, checked(row, R.id.cb_effective));
        }
        // Effective is refused for an unvisited client: a toast, and the box stays clear.
        View row = rowView(rv, firstRow(day, 0, 0));
        row.findViewById(R.id.cb_effective).performClick();
        waitForToast("请先拜访该客户!");
        assertFalse(checked(row, R.id.cb_effective));
        // Unchecking a visited, not effective row sets isVisit back to 0 and its label to 未拜访.
        int m = firstRow(day, 1, 0);
        click(rv, rowView(rv, m), m, R.id.cb_visit, R.id.tv_visit, "未拜访", "isVisit", 0);
        for (int t = 1; t <= 2; t++) {
            tab(a, t);
            // Tab t shows query type t + 1: tab 1 asks type 2 and tab 2 type 3.
            JsonObject s = answer("clientVisitList", "id", ID, "type", "" + (t + 1), "page", "1");
            assertEquals("有效客户: " + s.get("isOk").getAsInt(), text(page(a, t), R.id.tv_valid));
            assertEquals("无效客户: " + s.get("noOk").getAsInt(), text(page(a, t), R.id.tv_invalid));
        }
    }

    @Test
    public void visitRowTypesVisitEffectiveNotEffectiveFollowTheServer() {
        VisitActivity a = open(R.id.tv_visit, VisitActivity.class);
        RecyclerView rv = list(page(a, 0));
        int n = firstRow(day(), 0, 0);
        View row = rowView(rv, n);
        // The same row goes through visited, then effective, then not effective, each step waiting
        // for the server.
        click(rv, row, n, R.id.cb_visit, R.id.tv_visit, "已拜访", "isVisit", 1);
        click(rv, row, n, R.id.cb_effective, R.id.tv_effective, "有效", "isOk", 1);
        click(rv, row, n, R.id.cb_effective, R.id.tv_effective, "无效", "isOk", 0);
    }

    /** A refresh, another tab or a failed load more neither repeats nor skips a client */
    @Test
    public void refreshingDayAndComingBackFromWeekLeaveEachClientOnce() {
        VisitActivity a = open(R.id.tv_visit, VisitActivity.class);
        RecyclerView rv = list(page(a, 0));
        refresh(rv);
        settle();
        // After a refresh the day list holds each client of the first page once.
        assertEachOnce(rv, day().size());
        // 14 is the row count once load more succeeds after the failure.
        loadMoreAfterAFailure(rv, "网络连接错误", 14);
        // Going to week and back must not append the day rows a second time.
        tab(a, 1);
        tab(a, 0);
        assertEachOnce(rv, day().size());
        loadMoreAfterAFailure(rv, "网络连接错误", 14);
        assertEachOnce(rv, 14);
    }

    /**
     * HashSet.add returns false on a repeated shop name, and the final size must equal size.
     * Together these let neither duplicates nor gaps pass.
     */
    private static void assertEachOnce(RecyclerView rv, int size) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) assertTrue(names.add(text(rowView(rv, i), R.id.tv_shopName)));
        assertEquals(size, names.size());
    }

    @Test
    public void categoryTabsShowTheServersSharesMoneyAndColours() {
        StatisticsActivity a = open(R.id.iv_statistics, StatisticsActivity.class);
        // Row text is name, two spaces, the share in parentheses with two or more integer digits
        // and two decimals, then the amount. Example: 酒水  (37.50%)金额: 3元. Groups 1 to 3 are name,
        // share and money.
        Pattern p = Pattern.compile("(.+)  \\((\\d\\d+\\.\\d\\d)%\\)金额: (.+)元");
        for (int t = 0; t < 3; t++) {
            tab(a, t);
            JsonArray rows = answer("cateTypeRation", "id", ID, "type", "" + (t + 1)).getAsJsonArray("data");
            // Each page holds one list and one PercentPieView; the pie's colours array is read by
            // reflection.
            RecyclerView rv = all(page(a, t), RecyclerView.class).get(0);
            int[] pie = getField(all(page(a, t), PercentPieView.class).get(0), "colours");
            assertEquals(rows.size(), rv.getAdapter().getItemCount());
            assertEquals(rows.size(), pie.length);
            double total = 0;
            // Total money of this tab, the base of every row's share.
            for (JsonElement r : rows) total += r.getAsJsonObject().get("money").getAsDouble();
            for (int i = 0; i < rows.size(); i++) {
                JsonObject r = rows.get(i).getAsJsonObject();
                View row = rowView(rv, i);
                String shown = text(row, R.id.tv_text) + text(row, R.id.tv_money);
                Matcher m = p.matcher(shown);
                assertTrue(shown, m.matches());
                assertEquals(r.get("name").getAsString(), m.group(1));
                // Share is money over the tab total, for example 3 of 8 gives 37.5. Up to 0.05 off
                // is allowed for rounding to two decimals.
                assertEquals(r.get("money").getAsDouble() * 100 / total, Double.parseDouble(m.group(2)), 0.05);
                // BigDecimal.compareTo ignores scale, so a shown 3.00 matches a money of 3.
                assertEquals(0, r.get("money").getAsBigDecimal().compareTo(new BigDecimal(m.group(3))));
                // The answer's colour comes without "#", so it is prefixed before parsing.
                int colour = Color.parseColor("#" + r.get("color").getAsString());
                assertEquals(colour, pie[i]);
                assertEquals(colour, ((Paint) getField(row.findViewById(R.id.iv_point), "paint")).getColor());
            }
        }
        tab(a, 1); // the day tab keeps its own rows after the others load
        JsonArray day = answer("cateTypeRation", "id", ID, "type", "1").getAsJsonArray("data");
        // Page 0 is re-checked by money only, after tabs 1 and 2 have loaded.
        RecyclerView first = all(page(a, 0), RecyclerView.class).get(0);
        assertEquals(day.size(), first.getAdapter().getItemCount());
        for (int i = 0; i < day.size(); i++) {
            View row = rowView(first, i);
            Matcher m = p.matcher(text(row, R.id.tv_text) + text(row, R.id.tv_money));
            assertTrue(m.matches());
            assertEquals(0, day.get(i).getAsJsonObject().get("money").getAsBigDecimal().compareTo(new BigDecimal(m.group(3))));
        }
    }

    @Test
    public void clientTypeRatioShowsSharesWithLetterColours() {
        AccountingActivity a = open(R.id.iv_accounting, AccountingActivity.class);
        JsonObject ans = answer("clientTypeRatio", "id", ID);
        JsonArray rows = ans.getAsJsonArray("data");
        RecyclerView rv = a.findViewById(R.id.rv_accounting);
        // The adapter can be null before the answer arrives, so its presence is part of the wait.
        waitUntil("rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows.size());
        PercentPieView pie = a.findViewById(R.id.percentPieView);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            String type = r.get("userTypes").getAsString();
            int num = r.get("num").getAsInt();
            View row = rowView(rv, i);
            // At least five characters, two decimals and zero-padded: 1 of 20 gives 05.00.
            // Locale.US keeps a point as the decimal separator.
            String share = String.format(Locale.US, "%05.2f", num * 100.0 / ans.get("zNum").getAsInt());
            assertEquals(type + "  (" + share + "%)", text(row, R.id.tv_text));
            // The dot colour is the resource color_ plus the lower-cased type; type A uses
            // color_a.
            int colour = a.getColor(a.getResources().getIdentifier("color_" + type.toLowerCase(), "color", a.getPackageName()));
            assertEquals(colour, ((GradientDrawable) row.findViewById(R.id.iv_point).getBackground()).getColor().getDefaultColor());
            // Pie colours and values must follow the rows in the same order.
            assertEquals(colour, ((int[]) getField(pie, "colours"))[i]);
            assertEquals(num, ((int[]) getField(pie, "values"))[i]);
        }
    }

    @Test
    public void percentagesArePaddedToTwoDigitsWithTwoDecimals() {
        // 3 of 8 is 37.50 and 1 of 20 pads to 05.00, in both adapters.
        assertEquals("A  (37.50%)", accounting(3, 8));
        assertEquals("A  (05.00%)", accounting(1, 20));
        assertEquals("酒水  (37.50%)", statistics(3, 8));
        assertEquals("酒水  (05.00%)", statistics(1, 20));
    }

    private static String accounting(int num, int zNum) {
        // A one-row JSON body turned into the bean the adapter takes. zNum is the total the share
        // divides by.
        String json = "{'data':[{'userTypes':'A','num':" + num + "}]}";
        // One drawable for the single row's dot.
        Drawable[] dots = {new ColorDrawable()};
        return firstText(new AccountingAdapter(getApplication(), JsonUtils.stringToObject(json, AccountingBean.class).getData(), dots, zNum));
    }

    private static String statistics(int money, int zNum) {
        String json = "{'data':[{'name':'酒水','money':" + money + "}]}";
        // new int[1] gives the single row one colour slot.
        return firstText(new StatisticsAdapter(getApplication(), JsonUtils.stringToObject(json, StatisticsBean.class).getData(), new int[1], zNum));
    }

    private static String firstText(RecyclerView.Adapter<?> adapter) {
        // A bare RecyclerView with a LinearLayoutManager, so rowView can bind position 0 outside
        // any activity.
        RecyclerView rv = new RecyclerView(getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(adapter);
        return text(rowView(rv, 0), R.id.tv_text);
    }
}
