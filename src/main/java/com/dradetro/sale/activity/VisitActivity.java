/*
 * Shows customer visit statistics under day, week and month tabs backed by pre-inflated pages.
 * Each tab selection rebinds the fields rv_visit, tv_valid, tv_invalid and ll_visit to that tab's
 * page. It then attaches a new VisitAdapter over the one shared data list and requests page 1
 * through clientVisitListOKhttp, with type set to the position plus 1. Type 1 (the first tab) gets
 * a paged visit list with refresh and load-more. Other types only fill the valid and invalid
 * customer counts, and their list is hidden while ll_visit is shown. The page field is shared
 * across tabs and reset to 1 on every selection.
 */
package com.dradetro.sale.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.VisitAdapter;
import com.dradetro.sale.bean.ClientVisitListBean;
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

public class VisitActivity extends BaseActivity {
    private TextView tv_title;       //标题
    private LinearLayout ll_return;
    private TabLayout tl_visit;
    private ViewPager vp_visit;
    private List<String> list_title = new ArrayList<>();
    private List<View> pagerList = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
    private View[] views;
    /**
     * Points at the list on the most recently selected tab; callbacks use whichever list it points
     * at when they run.
     */
    private PullLoadMoreRecyclerView rv_visit;
    private VisitAdapter mVisitAdapter;
    private TextView tv_valid;  //有效客户
    private TextView tv_invalid; //无效客户
    private SharedPreferences spid;
    private String ywyid;
    private LoadingDialogStatistics dialoging;
    private LinearLayout ll_visit; //无数据页面
    /**
     * Current page of the type 1 list: reset to 1 on tab selection and refresh, incremented by
     * load-more, and decremented when a page above 1 fails.
     */
    private int page = 1;
    /**
     * One list shared by every tab; only type 1 responses clear it or add to it.
     */
    private List<ClientVisitListBean.DataBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        spid = getSharedPreferences("spid", Context.MODE_PRIVATE);
        ywyid = spid.getString("ID", "");
        bindView();
    }

    private void bindView() {
        /**
         * 标题
         */
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("客户拜访统计");
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tl_visit = (TabLayout) findViewById(R.id.tl_visit);
        vp_visit = (ViewPager) findViewById(R.id.vp_visit);

        list_title.add("日统计");
        list_title.add("周统计");
        list_title.add("月统计");
        tl_visit.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                vp_visit.setCurrentItem(tab.getPosition());
                // These fields are rebound to the selected page; an earlier tab's views are no
                // longer reachable through them.
                tv_valid = (TextView) views[tab.getPosition()].findViewById(R.id.tv_valid);
                tv_invalid = (TextView) views[tab.getPosition()].findViewById(R.id.tv_invalid);
                ll_visit = (LinearLayout) views[tab.getPosition()].findViewById(R.id.ll_visit);
                rv_visit = (PullLoadMoreRecyclerView) views[tab.getPosition()].findViewById(R.id.rv_visit);
                rv_visit.setGridLayout(1);
                //是否启用下拉刷新
                rv_visit.setPullRefreshEnable(true);
                // A new adapter on each selection, over the same data, so the list shows rows
                // loaded earlier until page 1 replaces them.
                mVisitAdapter = new VisitAdapter(VisitActivity.this, data, ywyid);
                rv_visit.setAdapter(mVisitAdapter);
                //设置下拉刷新的监听
                rv_visit.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
                    @Override
                    public void onRefresh() {
                        page = 1;
                        clientVisitListOKhttp(tab.getPosition() + 1, tv_valid, tv_invalid, page);
                    }

                    @Override
                    public void onLoadMore() {
                        page++;
                        clientVisitListOKhttp(tab.getPosition() + 1, tv_valid, tv_invalid, page);
                    }
                });
                // Reset before the initial load, so a newly selected tab starts from page 1
                // however far another tab had paged.
                page = 1;
                clientVisitListOKhttp(tab.getPosition() + 1, tv_valid, tv_invalid, page);
                // Only the first tab shows the list. The others show ll_visit, while the response
                // writes their counts into tv_valid and tv_invalid.
                if (tab.getPosition() == 0) {
                    rv_visit.setVisibility(View.VISIBLE);
                    ll_visit.setVisibility(View.GONE);
                } else {
                    rv_visit.setVisibility(View.GONE);
                    ll_visit.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        addContent();
    }

    private void addContent() {
        // Only indexes 0 to list_title.size() - 1 receive pages; the remaining slots stay null.
        views = new View[64];
        for (int i = 0; i < list_title.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.vp_item_visit, null);
            views[i] = view;

        }
        for (int i = 0; i < list_title.size(); i++) {
            pagerList.add(views[i]);
        }
        mViewPagerAdapter = new ViewPagerAdapter();
        vp_visit.setAdapter(mViewPagerAdapter);
        tl_visit.setTabMode(TabLayout.MODE_FIXED);
        tl_visit.setupWithViewPager(vp_visit);
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself, so identity comparison matches a page
            // to its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the View stays in pagerList and keeps its list and counts
            // for reuse.
            container.removeView(pagerList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // addView throws IllegalStateException for a view that already has a parent, so an
            // attached page is removed from the container first.
            View vp = (View) pagerList.get(position).getParent();
            if (vp != null) {
                container.removeView(pagerList.get(position));
            }
            container.addView(pagerList.get(position));
            return pagerList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_title.get(position);
        }
    }

    /**
     * The count TextViews are passed in, so the counts land on the page that made the request; the
     * list paths use the rv_visit field instead.
     */
    private void clientVisitListOKhttp(final int type, final TextView tv_valid, final TextView tv_invalid, final int page) {
        Log.i("客户拜访列表shuzi", type + "");
        OkHttpUtils
                .post()
                .url("https://sales.example/admin/index.php/Salesmans/clientVisitList")
                .addParams("id", ywyid)
                .addParams("type", type + "")
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        dialoging = new LoadingDialogStatistics(VisitActivity.this).setMessage("正在加载...");
                        dialoging.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(VisitActivity.this, "网络连接错误", Toast.LENGTH_SHORT);
                        // Ends the spinner. Rollback example: load-more moves the counter from 2
                        // to 3, the request fails, the counter returns to 2, and the next
                        // load-more asks for 3 again.
                        rv_visit.setPullLoadMoreCompleted();
                        //失败的页下次加载更多时重新请求
                        if (page > 1) VisitActivity.this.page--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("客户拜访列表", response);
                        ClientVisitListBean clientVisitListBean = JsonUtils.stringToObject(response, ClientVisitListBean.class);
                        if (clientVisitListBean.getErrno() == 0) {
                            // Type 1 merges list rows; any other type only updates the two counts
                            // and leaves data untouched.
                            if (type == 1) {
                                // A first page replaces earlier rows instead of being appended to
                                // them.
                                if (page == 1) {
                                    data.clear();
                                }
                                for (int i = 0; i < clientVisitListBean.getData().size(); i++) {
                                    data.add(clientVisitListBean.getData().get(i));
                                }
                                // Reads the page field, not the parameter. An empty page past the
                                // first means the list has run out; an empty first page gives no
                                // message, only an empty list.
                                if (clientVisitListBean.getData().size() < 1 && VisitActivity.this.page > 1) {
                                    ToastUtil.showToastByThread(VisitActivity.this, "没有更多了!", Toast.LENGTH_SHORT);
                                }
                                rv_visit.setPullLoadMoreCompleted();
                                // Notifies the adapter most recently set in onTabSelected.
                                mVisitAdapter.notifyDataSetChanged();
                            } else {
                                // Shows the response's isOk and noOk values with their labels.
                                tv_valid.setText("有效客户: " + clientVisitListBean.getIsOk());
                                tv_invalid.setText("无效客户: " + clientVisitListBean.getNoOk());
                            }
                        } else {
                            ToastUtil.showToastByThread(VisitActivity.this, clientVisitListBean.getMessage(), Toast.LENGTH_SHORT);
                            rv_visit.setPullLoadMoreCompleted();
                            // A non-zero errno rolls back the counter the same way as a network
                            // failure, so the same page is asked for again.
                            if (page > 1) VisitActivity.this.page--;
                        }

                    }
                });
    }
}
