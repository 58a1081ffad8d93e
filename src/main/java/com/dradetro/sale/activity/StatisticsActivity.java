/*
 * Shows category statistics under day, week and month tabs, each with its own page holding a pie
 * chart and a list. Selecting a tab moves the ViewPager and calls cateTypeRationOkhttp with the
 * tab position plus 1, which posts the salesman id and that type. On errno 0 it turns each
 * category's money and colour into arrays for PercentPieView and builds a fresh StatisticsAdapter
 * on that tab's RecyclerView. Pages are inflated once in addContent and kept in views and
 * pagerList, so ViewPagerAdapter reuses them and a tab keeps its last result until it is reloaded.
 */
package com.dradetro.sale.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.StatisticsAdapter;
import com.dradetro.sale.bean.StatisticsBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.dradetro.sale.view.PercentPieView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class StatisticsActivity extends BaseActivity {
    private TextView tv_title;       //标题

    private LinearLayout ll_return;
    private TabLayout tl_visit;
    private ViewPager vp_visit;
    /**
     * The order of the titles fixes the request type: 日统计 gives 1, 周统计 gives 2, 月统计 gives 3.
     */
    private List<String> list_title = new ArrayList<>();
    private List<View> pagerList = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Inflated pages indexed by tab position; views[type - 1] must be one of the filled slots.
     */
    private View[] views;
    private SharedPreferences spid;
    private String ywyid;
    private LoadingDialogStatistics dialoging;
    private RecyclerView rv_statistics;
    private StatisticsAdapter mStatisticsAdapter;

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
        tv_title.setText("品类统计");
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
        // The listener is registered before addContent(), which attaches the pager to the tabs
        // with setupWithViewPager.
        tl_visit.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_visit.setCurrentItem(tab.getPosition());
                // Every selection fetches again, including a return to a tab already loaded;
                // reselecting the current tab does nothing.
                cateTypeRationOkhttp(tab.getPosition() + 1);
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
            // Inflated without a parent; ViewPagerAdapter attaches it to the pager when needed.
            View view = getLayoutInflater().inflate(R.layout.vp_item_sratistics, null);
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

    /**
     * Pages over the fixed, pre-inflated views; each page's View also serves as its key object.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself, so identity comparison is enough to
            // match a page to its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the View stays in pagerList and is re-added later with its
            // chart and list as they were.
            container.removeView(pagerList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // addView throws IllegalStateException for a view that already has a parent, so a page
            // that is still attached is removed from the container first.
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

    private void cateTypeRationOkhttp(final int type) {
        //每个页面一个列表，切换页面不影响其他页面的数据
        final List<StatisticsBean.DataBean> data = new ArrayList<>();
        OkHttpUtils
                .post()
                .url("https://sales.example/admin/index.php/Salesmans/cateTypeRation")
                .addParams("id", ywyid)
                .addParams("type", type + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        dialoging = new LoadingDialogStatistics(StatisticsActivity.this).setMessage("正在加载...");
                        dialoging.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("品类统计erron", e.toString());
                        ToastUtil.showToastByThread(StatisticsActivity.this, "网络连接错误", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("品类统计", response);
                        StatisticsBean statisticsBean = JsonUtils.stringToObject(response, StatisticsBean.class);
                        if (statisticsBean.getErrno() == 0) {
                            // Three arrays aligned by index, one slot per category: money, label
                            // and colour.
                            int[] num = new int[statisticsBean.getData().size()];
                            String[] name = new String[statisticsBean.getData().size()];
                            int[] colour = new int[statisticsBean.getData().size()];
                            int zNum = 0;
                            for (int i = 0; i < statisticsBean.getData().size(); i++) {
                                data.add(statisticsBean.getData().get(i));
                                // Money is truncated to an int, and zNum sums the truncated
                                // values, so slices and total agree. For example, 30.9 and 20.0
                                // give num [30, 20] and zNum 50.
                                num[i] = (int) statisticsBean.getData().get(i).getMoney();
                                // Slices get blank labels; the pie only shows the title passed
                                // below.
                                name[i] = "";
                                // The server sends the colour without the leading '#'.
                                // Color.parseColor throws IllegalArgumentException if the joined
                                // string is not a valid colour.
                                String scolor = "#" + statisticsBean.getData().get(i).getColor();
                                colour[i] = Color.parseColor(scolor);
                                zNum += (int) statisticsBean.getData().get(i).getMoney();

                            }
                            // Results go to the page of the requested type, even if the user has
                            // switched tabs since the request was made.
                            rv_statistics = (RecyclerView) views[type - 1].findViewById(R.id.rv_statistics);
                            // Keeps this list from taking part in nested scrolling with its
                            // parent.
                            rv_statistics.setNestedScrollingEnabled(false);
                            // A new adapter per response replaces the previous one; zNum is passed
                            // as the total.
                            mStatisticsAdapter = new StatisticsAdapter(StatisticsActivity.this, data, colour, zNum);
                            rv_statistics.setLayoutManager(new LinearLayoutManager(StatisticsActivity.this));
                            rv_statistics.setAdapter(mStatisticsAdapter);
                            Log.i("数量",colour.length+"");

                            PercentPieView percentPieView = (PercentPieView) views[type - 1].findViewById(R.id.percentPieView);

                            percentPieView.setData(num, name, colour, "品类统计");
                        } else {
                            // On a non-zero errno only the server message is shown, and the page
                            // keeps its previous chart and list.
                            ToastUtil.showToastByThread(StatisticsActivity.this, statisticsBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
