/*
 * Main screen built from a census area plus five tabs: tab 0 shows the census layout and tabs 1 to
 * 4 swap fragments inside fl_content. onCreate wires the list adapter and the tab clicks, shows
 * tab 0, then posts the stored salesperson id to the CENSUS endpoint. The reply fills three total
 * fields and replaces the rows of the list the adapter shares. Fragments are created on their
 * first visit and afterwards only hidden and shown, so each one keeps its state.
 */
package com.dradetro.sale.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.MainDataAdapter;
import com.dradetro.sale.bean.CensusBean;
import com.dradetro.sale.fragment.ClientFragment;
import com.dradetro.sale.fragment.FavoriteFragment;
import com.dradetro.sale.fragment.TeamFragment;
import com.dradetro.sale.fragment.TigerFragment;
import com.dradetro.sale.utils.BaseHttpConfig;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 主界面：一键统计和底部四个页面
 */
public class MainActivity extends BaseActivity {
    private LinearLayout ll_census;
    private TextView tv_zregister, tv_zactiveuser, tv_zresurrection;
    private MainDataAdapter mMainDataAdapter;
    /**
     * This is the same list instance the adapter holds, so it is changed in place and followed by
     * a notify call rather than reassigned.
     */
    private List<CensusBean.DataBean> data = new ArrayList<>();
    /**
     * Five tab views whose array order sets the index passed to showPage.
     */
    private TextView[] tabs;
    //每个页面只添加一次，之后显示或隐藏
    private Fragment[] fragments = new Fragment[4];
    /**
     * The fragment shown now, or null while the census tab is active; showPage hides it before
     * switching.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ll_census = (LinearLayout) findViewById(R.id.ll_census);
        tv_zregister = (TextView) findViewById(R.id.tv_zregister);
        tv_zactiveuser = (TextView) findViewById(R.id.tv_zactiveuser);
        tv_zresurrection = (TextView) findViewById(R.id.tv_zresurrection);
        RecyclerView rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(this));
        mMainDataAdapter = new MainDataAdapter(this, data);
        rv_main.setAdapter(mMainDataAdapter);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_census), (TextView) findViewById(R.id.tv_tab_client),
                (TextView) findViewById(R.id.tv_tab_tiger), (TextView) findViewById(R.id.tv_tab_team),
                (TextView) findViewById(R.id.tv_tab_favorite)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each anonymous listener captures its own tab index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
        // Tab 0 is selected before the request, so the census area is visible and no fragment has
        // been added yet.
        showPage(0);
        censusOkHttp(getSharedPreferences("spid", MODE_PRIVATE).getString("ID", ""));
    }

    //0 一键统计 1 我的客户 2 精选客户 3 我的团队 4 我的收藏
    private void showPage(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_color : R.color.black_1d));
        }
        ll_census.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        // Cleared so that choosing tab 0 leaves nothing to hide on the next switch.
        current = null;
        // Fragment slots are shifted by one because tab 0 has none. For example, tab 3 uses
        // fragments[2], which is created as TeamFragment and added on the first visit, then only
        // shown on later visits.
        if (index > 0) {
            current = fragments[index - 1];
            if (current == null) {
                current = index == 1 ? new ClientFragment() : index == 2 ? new TigerFragment()
                        : index == 3 ? new TeamFragment() : new FavoriteFragment();
                fragments[index - 1] = current;
                ft.add(R.id.fl_content, current);
            } else {
                ft.show(current);
            }
        }
        // commit schedules the transaction on the main thread rather than applying it immediately.
        ft.commit();
    }

    //一键统计
    private void censusOkHttp(String ywyid) {
        OkHttpUtils.post()
                .url(BaseHttpConfig.CENSUS)
                .addParams("id", ywyid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(MainActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("Census数据", response);
                        CensusBean censusBean = JsonUtils.stringToObject(response, CensusBean.class);
                        if (censusBean.getErrno() == 0) {
                            tv_zregister.setText(censusBean.getZregister());
                            tv_zactiveuser.setText(censusBean.getZactiveUser());
                            tv_zresurrection.setText(censusBean.getZresurrection());
                            // Rows are replaced in place and the whole list is redrawn, so an
                            // empty data array clears the list.
                            data.clear();
                            data.addAll(censusBean.getData());
                            mMainDataAdapter.notifyDataSetChanged();
                        } else {
                            // A non-zero errno keeps the previous totals and rows and only shows
                            // the server's message.
                            ToastUtil.showToastByThread(MainActivity.this, censusBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
