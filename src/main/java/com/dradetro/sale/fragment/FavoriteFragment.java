/*
 * Loads a paged list from a server into a pull-to-refresh, load-more list, sending an ID read from
 * the spid preferences. Starting the fragment or pulling down resets the shared page counter to 1
 * and requests that page; load-more raises the counter and requests the next one. Each reply
 * appends its rows to the list shared with the adapter, clearing it first on page 1, and a failed
 * request steps the counter back.
 */
package com.dradetro.sale.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.activity.FeedBackActivity;
import com.dradetro.sale.adapter.FavoriteDataAdapter;
import com.dradetro.sale.bean.MyFavoriteBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏
 */
public class FavoriteFragment extends Fragment {
    private View view;
    private PullLoadMoreRecyclerView rv_favorite;
    private FavoriteDataAdapter mFavoriteDataAdapter;
    /**
     * The adapter is given this same instance, so replies change it in place and then call
     * notifyDataSetChanged instead of replacing it.
     */
    private List<MyFavoriteBean.DataBean> data = new ArrayList<>();
    private TextView tv_wysc;

    private SharedPreferences spid;
    private String ywyid;
    /**
     * Last page requested, starting at 1; set by refresh, load-more and onStart, and lowered again
     * when a request fails.
     */
    private int page = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite, null);
        spid = getActivity().getSharedPreferences("spid", Context.MODE_PRIVATE);
        // Falls back to an empty string when no ID is stored, and that value is still sent as the
        // id parameter.
        ywyid = spid.getString("ID", "");
        bindView();
        return view;
    }

    private void bindView() {
        tv_wysc = (TextView) view.findViewById(R.id.tv_wysc);
        tv_wysc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(it);
            }
        });
        rv_favorite = (PullLoadMoreRecyclerView) view.findViewById(R.id.rv_favorite);
        // One column, so the grid behaves as a vertical list.
        rv_favorite.setGridLayout(1);
        rv_favorite.setPullRefreshEnable(true);
        mFavoriteDataAdapter = new FavoriteDataAdapter(getActivity(), data);
        rv_favorite.setAdapter(mFavoriteDataAdapter);
        rv_favorite.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                myFavoriteOkHttp(page);
            }

            @Override
            public void onLoadMore() {
                page += 1;
                myFavoriteOkHttp(page);
            }
        });
    }

    //我的收藏
    private void myFavoriteOkHttp(int page) {
        // The callbacks capture the page parameter, so they test the page this request asked for
        // even if the field has changed meanwhile; only FavoriteFragment.this.page refers to the
        // field.
        OkHttpUtils.post().url("https://api.example/admin/index.php/Salesmans/myFavorite")
                .addParams("page", String.valueOf(page))
                .addParams("id", ywyid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastByThread(getActivity(), "网络连接失败", Toast.LENGTH_SHORT);
                rv_favorite.setPullLoadMoreCompleted();
                //失败的页下次加载更多时重新请求
                if (page > 1) FavoriteFragment.this.page--;
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("myFavorite数据", response);
                MyFavoriteBean myFavoriteBean = JsonUtils.stringToObject(response, MyFavoriteBean.class);
                if (myFavoriteBean.getErrno() == 0) {
                    // Page 1 replaces the list and later pages append; a refresh after pages 1 to
                    // 3 were loaded drops all their rows before adding the new first page.
                    if (page == 1) {
                        data.clear();
                    }

                    for (int i = 0; i < myFavoriteBean.getData().size(); i++) {
                        data.add(myFavoriteBean.getData().get(i));
                    }
                    // An empty page beyond the first means the end was reached, but the counter
                    // stays on it, so the next load-more asks for the page after that.
                    if (myFavoriteBean.getData().size() < 1 && page > 1) {
                        ToastUtil.showToastByThread(getActivity(), "没有更多了!", Toast.LENGTH_SHORT);
                    }
                    if (data != null) {
                        mFavoriteDataAdapter.notifyDataSetChanged();
                        rv_favorite.setPullLoadMoreCompleted();
                    }
                } else {
                    ToastUtil.showToastByThread(getActivity(), myFavoriteBean.getMessage(), Toast.LENGTH_SHORT);
                    rv_favorite.setPullLoadMoreCompleted();
                    // A server-reported failure is handled like a network error: a failed page 3
                    // sets the counter back to 2, so the next load-more asks for 3 again.
                    if (page > 1) FavoriteFragment.this.page--;
                }


            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including coming back to the fragment, so the list is reloaded from
        // page 1 each time.
        page = 1;
        myFavoriteOkHttp(page);
    }
}
