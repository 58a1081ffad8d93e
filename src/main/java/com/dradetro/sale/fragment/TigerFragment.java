/*
 * Shows a paged, searchable list of selected clients for the salesperson whose ID is kept in
 * shared preferences. onCreateView reads that ID, then bindView wires the search button,
 * pull-to-refresh and load-more to selectiveClientOkhttp, each sending the current page number and
 * search text. The response callback either replaces the shared data list (page 1) or appends to
 * it, notifies the adapter, and switches between the list and the empty placeholder. The page
 * field is shared state: search and refresh reset it to 1, load-more increments it before
 * requesting, and a failed request steps it back.
 */
package com.dradetro.sale.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.TigerDataAdapter;
import com.dradetro.sale.bean.SelectClientBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.utils.Utils;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import static com.dradetro.sale.utils.BaseHttpConfig.SELECTIVECLIENT;

/**
 * @Description 精选客户
 */

public class TigerFragment extends Fragment {

    private View view;
    private LinearLayout ll_name;
    private LinearLayout ll_num;
    private LinearLayout ll_order_time;
    private LinearLayout ll_login_time;
    private LinearLayout ll_area;
    private PullLoadMoreRecyclerView rv_tiger;
    private TigerDataAdapter mTigerDataAdapter;
    /**
     * The adapter holds this same list object, so callbacks change it in place and then notify the
     * adapter; assigning a new list here would leave the adapter showing stale rows.
     */
    private List<SelectClientBean.DataBean> data = new ArrayList<>();
    private SharedPreferences spid;
    private String ywyid;

    /**
     * Page number of the most recent request; it starts at 1 and changes before each request
     * rather than after a response.
     */
    private int page = 1;
    private RelativeLayout rl_gone;
    private EditText edt_search;
    private TextView tv_search;
    private LoadingDialogStatistics dialoging;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tiger, null);
        // The salesperson ID read here is sent as the id parameter on every request, so it must be
        // stored under "ID" in the "spid" preferences before this screen opens.
        spid = getActivity().getSharedPreferences("spid", Context.MODE_PRIVATE);
        ywyid = spid.getString("ID", "");
        bindView();
        return view;
    }

    private void bindView() {
        //缺省图
        rl_gone = (RelativeLayout) view.findViewById(R.id.rl_gone);
        //搜索框
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        //搜索
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 1 makes the response clear the list, so a new search replaces the
                // rows instead of appending to the previous results.
                page = 1;
                //页码 1 搜索内容
                selectiveClientOkhttp(page, edt_search.getText().toString());
            }
        });
        //客户等级
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        //登录量
        ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
        //下单时间
        ll_order_time = (LinearLayout) view.findViewById(R.id.ll_order_time);
        //添加时间
        ll_login_time = (LinearLayout) view.findViewById(R.id.ll_login_time);
        //省市区
        ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
        // Each of the five header columns gets one fifth of the screen width, by integer division;
        // a 1082px screen gives 216px per column and leaves 2px unused.
        ll_name.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 5;
        ll_num.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 5;
        ll_order_time.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 5;
        ll_login_time.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 5;
        ll_area.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 5;
        rv_tiger = (PullLoadMoreRecyclerView) view.findViewById(R.id.rv_tiger);
        //设置上拉加载下拉刷新
        rv_tiger.setGridLayout(1);
        rv_tiger.setPullRefreshEnable(true);
        //设置适配器
        mTigerDataAdapter = new TigerDataAdapter(getActivity(), data);
        rv_tiger.setAdapter(mTigerDataAdapter);
        rv_tiger.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                selectiveClientOkhttp(page, edt_search.getText().toString());
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; the error paths in the callback undo this
                // if the page fails.
                page++;
                selectiveClientOkhttp(page, edt_search.getText().toString());
            }
        });
        // The placeholder shows first, and no request is made until the user searches, refreshes
        // or loads more.
        rl_gone.setVisibility(View.VISIBLE);
        rv_tiger.setVisibility(View.GONE);
    }

    /**
     * 精选客户
     *
     * @param page   页码
     * @param search 搜索内容
     */
    private void selectiveClientOkhttp(int page, String search) {
        // Sends id, page and search as form parameters; the callbacks below update the UI from the
        // result.
        OkHttpUtils
                .post()
                .url(SELECTIVECLIENT)
                .addParams("id", ywyid)
                .addParams("page", "" + page)
                .addParams("search", search)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // A fresh dialog is created for each request, shown before it is sent and
                        // dismissed in onAfter.
                        dialoging = new LoadingDialogStatistics(getActivity()).setMessage("正在加载...");
                        dialoging.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Inside this callback, page is the requested page passed to the method,
                        // not the field. Only a failed load-more therefore rolls the field back:
                        // if page 3 fails, the field returns to 2, so the next load-more asks for
                        // 3 again.
                        ToastUtil.showToastByThread(getActivity(), "网络连接错误", Toast.LENGTH_SHORT);
                        rv_tiger.setPullLoadMoreCompleted();
                        //失败的页下次加载更多时重新请求
                        if (page > 1) TigerFragment.this.page--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("精选客户", response);
                        // An errno of 0 marks success; any other value is handled in the else
                        // branch using the server's message.
                        SelectClientBean selectClientBean = JsonUtils.stringToObject(response, SelectClientBean.class);
                        if (selectClientBean.getErrno() == 0) {
                            // Page 1 comes from search or refresh, so the old rows are dropped
                            // before the new ones are added.
                            if (page == 1) {
                                data.clear();
                            }
                            for (int i = 0; i < selectClientBean.getData().size(); i++) {
                                data.add(selectClientBean.getData().get(i));
                            }
                            // An empty page after the first only shows a toast and does not roll
                            // the counter back, so after page 3 comes back empty, the next
                            // load-more asks for page 4.
                            if (selectClientBean.getData().size() < 1 && page > 1) {
                                ToastUtil.showToastByThread(getActivity(), "没有更多了!", Toast.LENGTH_SHORT);
                            }
                            if (data != null) {
                                mTigerDataAdapter.notifyDataSetChanged();
                                // This stops the refresh or load-more indicator once the adapter
                                // has the new rows.
                                rv_tiger.setPullLoadMoreCompleted();
                            }
                            // The placeholder is shown only when the list is empty after the
                            // merge, which covers an empty first page.
                            if (data.size() > 0) {
                                rl_gone.setVisibility(View.GONE);
                                rv_tiger.setVisibility(View.VISIBLE);
                            } else {
                                rl_gone.setVisibility(View.VISIBLE);
                                rv_tiger.setVisibility(View.GONE);
                            }
                        } else {
                            // This shows the server's message and rolls back the requested page,
                            // the same way as a network error.
                            ToastUtil.showToastByThread(getActivity(), selectClientBean.getMessage(), Toast.LENGTH_SHORT);
                            rv_tiger.setPullLoadMoreCompleted();
                            if (page > 1) TigerFragment.this.page--;
                        }
                    }
                });
    }
}
