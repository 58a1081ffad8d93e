/*
 * Checks MainActivity's home screen and two shared helpers under Robolectric. The census test
 * compares the three totals and each row, including alternating row colours, with the Census
 * answer. The search test checks that LoadingDialogStatistics stays up through the back key while
 * the search runs. The toast test checks ToastUtil's choice of duration and its worker-thread
 * path. An unknown salesman id must bring the server's message and an empty list.
 */
package com.dradetro.sale;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.activity.MainActivity;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    @Test
    public void censusShowsTheServersTotalsAndRows() {
        signedIn(ID);
        MainActivity a = start(MainActivity.class, null);
        // Asked with the signed-in id, so the expected totals and rows are whatever the server
        // holds.
        JsonObject c = JsonParser.parseString(ask("Census", "id", ID)).getAsJsonObject();
        JsonArray rows = c.getAsJsonArray("data");
        RecyclerView rv = a.findViewById(R.id.rv_main);
        waitUntil("census", () -> rv.getAdapter().getItemCount() == rows.size());
        // Views and JSON keys are paired by index: tv_zregister shows Zregister, tv_zactiveuser
        // shows ZactiveUser, tv_zresurrection shows Zresurrection.
        int[] totals = {R.id.tv_zregister, R.id.tv_zactiveuser, R.id.tv_zresurrection};
        String[] keys = {"Zregister", "ZactiveUser", "Zresurrection"};
        for (int i = 0; i < 3; i++) {
            assertEquals(c.get(keys[i]).getAsString(), ((TextView) a.findViewById(totals[i])).getText().toString());
        }
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            assertEquals(Arrays.asList(r.get("jobName").getAsString(), r.get("targetNum").getAsString(),
                    r.get("factNum").getAsString(), r.get("percent").getAsString()), row(rv, i));
            // Even rows use R.color.ou and odd rows R.color.ji: row 0 ou, row 1 ji, row 2 ou.
            int colour = a.getResources().getColor(i % 2 == 0 ? R.color.ou : R.color.ji);
            assertEquals(colour, ((ColorDrawable) rowView(rv, i).findViewById(R.id.ll_tongji).getBackground()).getColor());
        }
    }

    @Test
    public void loadingDialogShowsWhileTheSearchRunsAndBackOnlyAsksToWait() {
        signedIn(ID);
        MainActivity a = start(MainActivity.class, null);
        // The search button lives on the tiger tab, so that tab is opened and its queued work run
        // first.
        a.findViewById(R.id.tv_tab_tiger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.tv_search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoadingDialogStatistics);
        assertTrue(d.isShowing());
        // Back is sent straight to the dialog. It must stay showing and only toast 请稍等....
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        waitForToast("请稍等...");
        waitUntil("dismissed", () -> !d.isShowing());
    }

    @Test
    public void toastUtilShowsMessagesFromAnyThread() throws InterruptedException {
        // ToastUtil's thread variant is given App.getInstance(), which must be the Robolectric
        // application.
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        ToastUtil.show("已保存");
        assertEquals("已保存", toast());
        // The three-character message gets LENGTH_SHORT and the sixteen-character one LENGTH_LONG.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtil.show("这是一条超过十个字的较长提示消息");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Thread worker = new Thread(() -> ToastUtil.showToastByThread(App.getInstance(), "后台完成"));
        worker.start();
        // join ensures the worker's call has run before waiting, so the toast can only come from
        // that call.
        worker.join();
        waitForToast("后台完成");
    }

    @Test
    public void unknownSalesmanShowsTheServersMessage() {
        signedIn("99");
        MainActivity a = start(MainActivity.class, null);
        waitForToast("业务员不存在");
        // After the refusal rv_main has no rows.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_main)).getAdapter().getItemCount());
    }
}
