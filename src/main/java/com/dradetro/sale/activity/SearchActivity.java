/*
 * Runs a paged keyword search against a URL supplied by the launching Intent and shows the results
 * in a pull-to-refresh list. The search button, pull-down refresh and load-more all go through
 * SearchOkHttp. It posts the stored salesman id, the page number and the last submitted keyword,
 * then merges the JSON reply into the list behind the current adapter. The Intent's "order" extra
 * is shown in tv_ordernum and also picks the mode: "历史下单" fills tigerData through
 * TigerDataAdapter, and any other value fills data through ClientDataAdapter. All three triggers
 * share the page field, which is wound back when a later page fails.
 */
package com.dradetro.sale.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.ClientDataAdapter;
import com.dradetro.sale.adapter.TigerDataAdapter;
import com.dradetro.sale.bean.MyClientBean;
import com.dradetro.sale.bean.SelectClientBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class SearchActivity extends BaseActivity {
    private TextView tv_title;       //标题

    private LinearLayout ll_return;
    private TextView tv_ordernum;
    private EditText edt_search;
    private TextView tv_search;
    private PullLoadMoreRecyclerView rv_search;
    /**
     * Endpoint taken from the "url" Intent extra; every search request posts to it.
     */
    private String mURL;
    /**
     * Sent as shop_name. Only the search button updates it, so refresh and load-more reuse the
     * last submitted keyword, not the text currently typed. A refresh before any search sends the
     * empty initial value.
     */
    private String scontent = "";
    private String order;
    private SharedPreferences spid;
    private String ywyid;
    private LoadingDialogStatistics dialoging;
    private ClientDataAdapter mClientDataAdapter;
    private TigerDataAdapter mTigerDataAdapter;
    /**
     * Number of the last requested page: set to 1 by search and refresh, incremented by load-more,
     * and decremented when a page above 1 fails.
     */
    private int page;
    /**
     * Backs ClientDataAdapter; it is also filled in history mode, where no adapter shows it.
     */
    private List<MyClientBean.DataBean> data = new ArrayList<>();
    /**
     * Backs TigerDataAdapter in history mode; both lists are cleared whenever page 1 arrives.
     */
    private List<SelectClientBean.DataBean> tigerData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sousuo);
        spid = getSharedPreferences("spid", Context.MODE_PRIVATE);
        // Salesman id from the private "spid" preferences, or "" when the ID key is absent; it is
        // posted as the "id" parameter.
        ywyid = spid.getString("ID", "");
        mURL = getIntent().getStringExtra("url");
        order = getIntent().getStringExtra("order");
        bindView();
    }

    private void bindView() {
        /**
         * 标题
         */
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("搜索");
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        tv_ordernum.setText(order);
        edt_search = (EditText) findViewById(R.id.edt_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        rv_search = (PullLoadMoreRecyclerView) findViewById(R.id.rv_search);
        // A single-column grid, so results form one vertical list.
        rv_search.setGridLayout(1);
        //是否启用下拉刷新
        rv_search.setPullRefreshEnable(true);

        // The adapter is chosen only once, here; onResponse tests order against the same string so
        // that it notifies the adapter that actually exists.
        if (!order.equals("历史下单")) {
            mClientDataAdapter = new ClientDataAdapter(SearchActivity.this, data);
            rv_search.setAdapter(mClientDataAdapter);
        } else {
            mTigerDataAdapter = new TigerDataAdapter(SearchActivity.this, tigerData);
            rv_search.setAdapter(mTigerDataAdapter);
        }
        //设置下拉刷新的监听
        rv_search.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                SearchOkHttp(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                SearchOkHttp(page);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scontent = edt_search.getText().toString();
                // The list is about to be replaced by page 1 of the new keyword, so it is scrolled
                // back to the start.
                rv_search.scrollToTop();
                page = 1;
                SearchOkHttp(page);

            }
        });
    }

    /**
     * The parameter shadows the field: inside the callbacks, page is the number this request asked
     * for, and SearchActivity.this.page is the shared counter.
     */
    private void SearchOkHttp(final int page) {
        Log.i("关键字", scontent);
        OkHttpUtils
                .post()
                .url(mURL)
                .addParams("id", ywyid)
                .addParams("page", String.valueOf(page))
                .addParams("shop_name", scontent)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // A new dialog is made per request and kept in the field so that onAfter
                        // can dismiss it.
                        dialoging = new LoadingDialogStatistics(SearchActivity.this).setMessage("正在加载...");
                        dialoging.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(SearchActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
                        // Ends the refresh or load-more spinner. Rollback example: load-more moves
                        // the counter from 2 to 3, the request fails, the counter returns to 2,
                        // and the next load-more asks for 3 again.
                        rv_search.setPullLoadMoreCompleted();
                        //失败的页下次加载更多时重新请求
                        if (page > 1) SearchActivity.this.page--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("搜索数据", response);
                        // Status, message and item count always come from this MyClientBean parse,
                        // even in history mode.
                        MyClientBean myClientBean = JsonUtils.stringToObject(response, MyClientBean.class);

                        if (myClientBean.getErrno() == 0) {
                            // A first page replaces earlier results instead of being appended to
                            // them.
                            if (page == 1) {
                                data.clear();
                                tigerData.clear();
                            }
                            for (int i = 0; i < myClientBean.getData().size(); i++) {
                                data.add(myClientBean.getData().get(i));
                            }
                            // An empty page past the first means the results have run out; an
                            // empty first page shows the server's message instead.
                            if (myClientBean.getData().size() < 1 && page > 1) {
                                ToastUtil.showToastByThread(SearchActivity.this, "没有更多了!", Toast.LENGTH_SHORT);
                            } else if (myClientBean.getData().size() < 1 && page == 1) {

                                ToastUtil.showToastByThread(SearchActivity.this, myClientBean.getMessage(), Toast.LENGTH_SHORT);
                            }
                            if (data != null) {
                                if (order.equals("历史下单")) {
                                    // In history mode the same response is parsed again as
                                    // SelectClientBean, and its items go to tigerData.
                                    tigerData.addAll(JsonUtils.stringToObject(response, SelectClientBean.class).getData());
                                    mTigerDataAdapter.notifyDataSetChanged();
                                } else {
                                    mClientDataAdapter.notifyDataSetChanged();
                                }
                                rv_search.setPullLoadMoreCompleted();

                            }

                        } else {
                            ToastUtil.showToastByThread(SearchActivity.this, myClientBean.getMessage(), Toast.LENGTH_SHORT);
                            rv_search.setPullLoadMoreCompleted();
                            // A non-zero errno rolls back the counter the same way as a network
                            // failure.
                            if (page > 1) SearchActivity.this.page--;
                        }
                    }

                });
    }
}
