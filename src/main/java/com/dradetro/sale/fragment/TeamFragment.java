/*
 * Shows a sales team's figures in a list and reloads them from a server whenever the user changes
 * one of three query settings. The fields select, type and paixu hold the current grouping, period
 * and sort code. Each control changes one of them and then calls myTeamOkHttp with all three, so
 * the other two carry over. Three tabs over a pager each hold their own RecyclerView, but every
 * adapter wraps the single data list, which each successful answer refills in place. bindView runs
 * from onCreateView before the first request because it creates the adapter that the response
 * notifies.
 */
package com.dradetro.sale.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.TeamDataAdapter;
import com.dradetro.sale.bean.MyTeamBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.utils.Utils;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.dradetro.sale.view.NoScrollViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class TeamFragment extends Fragment {
    private View view;
    private LoadingDialogStatistics dialoging;
    /**
     * Shared by every TeamDataAdapter created here. It is cleared and refilled, never reassigned,
     * so adapters on other pages still point at the current rows.
     */
    private List<MyTeamBean.DataBean> data = new ArrayList<>();
    private TeamDataAdapter mTeamDataAdapter;

    private RecyclerView rv_item_team;
    /**
     * Grouping code sent as "types": "1" goes with 按成员, "2" with 按小组 and "3" with 按全市, as set in
     * the popup handlers.
     */
    private String select = "1";
    private SharedPreferences spid;
    private String ywyid;

    private List<String> list_title;

    private NoScrollViewPager vp_team;
    private TabLayout tl_team;
    private List<View> pagerList;
    private View[] views;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Period code sent as "type". It equals the selected tab position plus one, so "1" to "3" for
     * the three titles.
     */
    private String type = "1";
    /**
     * Sort code: empty for no sort, or "1" to "5" from the sort labels. It is reset to empty when
     * a request fails or returns a nonzero errno.
     */
    private String paixu = "";
    private TextView tv_zhuce, tv_new, tv_order, tv_all, tv_revival, tv_cyxzname, tv_select;

    /**
     * Texts of the two popup entries. Each click on an entry swaps that entry's text with
     * tv_select's text.
     */
    private String strXiaozu = "按小组";
    private String strCity = "按全市";

    /**
     * True means the next click on that label applies its sort. ChangeBg sets all five back to
     * true.
     */
    private Boolean b_zhuce=true, b_new = true, b_order = true, b_all = true, b_revival = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root parameters are not resolved against
        // container.
        view = inflater.inflate(R.layout.fragment_team, null);
        spid = getActivity().getSharedPreferences("spid", Context.MODE_PRIVATE);
        // If no "ID" is stored, every request sends an empty userId.
        ywyid = spid.getString("ID", "");

        bindView();

        return view;
    }

    /**
     * Resets all five sort labels to the default color and their toggles to "sort on next click",
     * so that at most one label is highlighted after the caller recolors its own.
     */
    private void ChangeBg() {
        b_zhuce = b_new = b_order = b_all = b_revival = true;
        tv_zhuce.setTextColor(getResources().getColor(R.color.black_1d));
        tv_new.setTextColor(getResources().getColor(R.color.black_1d));
        tv_order.setTextColor(getResources().getColor(R.color.black_1d));
        tv_all.setTextColor(getResources().getColor(R.color.black_1d));
        tv_revival.setTextColor(getResources().getColor(R.color.black_1d));
    }


    private void bindView() {
        tv_zhuce = (TextView) view.findViewById(R.id.tv_zhuce);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
        tv_order = (TextView) view.findViewById(R.id.tv_order);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_revival = (TextView) view.findViewById(R.id.tv_revival);

        // Each sort label toggles its own flag. The first click sends its sort code (1 to 5) and
        // highlights the label. The next click on that label, while it is still highlighted, sends an
        // empty sort code and clears the highlight.
        tv_zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChangeBg runs before this label is recolored, so only this label stays
                // highlighted. The flag is written after ChangeBg, because ChangeBg would
                // otherwise overwrite the false with true.
                if (b_zhuce) {
                    paixu = "1";
                    ChangeBg();
                    tv_zhuce.setTextColor(getResources().getColor(R.color.main_color));
                    myTeamOkHttp(select, type, paixu);
                    b_zhuce = false;
                } else {
                    paixu = "";
                    ChangeBg();
                    myTeamOkHttp(select, type, paixu);
                    b_zhuce = true;
                }
            }
        });
        tv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_new) {
                    paixu = "2";
                    ChangeBg();
                    tv_new.setTextColor(getResources().getColor(R.color.main_color));
                    myTeamOkHttp(select, type, paixu);
                    b_new = false;
                } else {
                    paixu = "";
                    ChangeBg();
                    myTeamOkHttp(select, type, paixu);
                    b_new = true;
                }
            }
        });
        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_order) {
                    paixu = "3";
                    ChangeBg();
                    tv_order.setTextColor(getResources().getColor(R.color.main_color));
                    myTeamOkHttp(select, type, paixu);
                    b_order = false;
                } else {
                    paixu = "";
                    ChangeBg();
                    myTeamOkHttp(select, type, paixu);
                    b_order = true;
                }
            }
        });
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_all) {
                    paixu = "4";
                    ChangeBg();
                    tv_all.setTextColor(getResources().getColor(R.color.main_color));
                    myTeamOkHttp(select, type, paixu);
                    b_all = false;
                } else {
                    paixu = "";
                    ChangeBg();
                    myTeamOkHttp(select, type, paixu);
                    b_all = true;
                }
            }
        });
        tv_revival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_revival) {
                    paixu = "5";
                    ChangeBg();
                    tv_revival.setTextColor(getResources().getColor(R.color.main_color));
                    myTeamOkHttp(select, type, paixu);
                    b_revival = false;
                } else {
                    paixu = "";
                    ChangeBg();
                    myTeamOkHttp(select, type, paixu);
                    b_revival = true;
                }
            }
        });

        tv_cyxzname = (TextView) view.findViewById(R.id.tv_cyxzname);
        tv_select = (TextView) view.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens as a drop-down anchored under tv_select.
                showPopupWindow(tv_select);
            }
        });

        tl_team = (TabLayout) view.findViewById(R.id.tl_team);
        vp_team = (NoScrollViewPager) view.findViewById(R.id.vp_team);

        list_title = new ArrayList<>();
        list_title.add("日实时");
        list_title.add("周累计");
        list_title.add("月累计");

        // Only the first list_title.size() slots, three here, are filled and read.
        views = new View[64];

        for (int i = 0; i < list_title.size(); i++) {
            // Each title gets its own inflated page, so each page has its own RecyclerView with
            // the same id.
            View view = getActivity().getLayoutInflater().inflate(R.layout.vp_item_team, null);
            views[i] = view;
        }
        pagerList = new ArrayList<>();
        for (int i = 0; i < list_title.size(); i++) {
            pagerList.add(views[i]);

        }
        mViewPagerAdapter = new ViewPagerAdapter();
        vp_team.setAdapter(mViewPagerAdapter);

        tl_team.setTabMode(TabLayout.MODE_FIXED);
        tl_team.setupWithViewPager(vp_team);
        // The first page's list is bound here; the tab listener rebinds it when another tab is
        // chosen.
        rv_item_team = (RecyclerView) views[0].findViewById(R.id.rv_item_team);
        rv_item_team.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTeamDataAdapter = new TeamDataAdapter(getActivity(), data);
        rv_item_team.setAdapter(mTeamDataAdapter);

        // First load with select "1", type "1" and an empty sort code.
        myTeamOkHttp(select, type, paixu);
        // The listener is attached after this call, so selecting the first tab here does not send
        // a second request.
        tl_team.getTabAt(0).select();
        tl_team.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_team.setCurrentItem(tab.getPosition());

                // Points rv_item_team and mTeamDataAdapter at the chosen page, so later responses
                // notify the adapter that is visible.
                rv_item_team = (RecyclerView) views[tab.getPosition()].findViewById(R.id.rv_item_team);
                rv_item_team.setLayoutManager(new LinearLayoutManager(getActivity()));
                mTeamDataAdapter = new TeamDataAdapter(getActivity(), data);
                rv_item_team.setAdapter(mTeamDataAdapter);

                // Example: choosing the third tab, position 2, sets type to "3" and reloads with
                // the current grouping and sort.
                type = String.valueOf(tab.getPosition() + 1);

                myTeamOkHttp(select, type, paixu);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_group, null);

        // The final true makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        final LinearLayout ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_all.getLayoutParams();
        // Left margin is a twentieth of the screen width and right margin a quarter. Example: on a
        // 1080-pixel-wide screen that gives 54 and 270.
        lp.setMargins(Utils.getScreenWidth(getActivity()) / 20, 0, Utils.getScreenWidth(getActivity()) / 4, 0);
        ll_all.setLayoutParams(lp);

        final TextView tv_xiaozu = (TextView) contentView.findViewById(R.id.tv_xiaozu);
        final TextView tv_city = (TextView) contentView.findViewById(R.id.tv_city);

        tv_xiaozu.setText(strXiaozu);
        tv_city.setText(strCity);

        tv_xiaozu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's text decides the grouping. The old tv_select text moves into this
                // entry for the next opening. Example: if tv_select reads 按成员 and this entry reads
                // 按小组, a click sets select to "2", shows 按小组 on tv_select and 按成员 in this entry
                // next time.
                if (tv_xiaozu.getText().equals("按小组")) {
                    strXiaozu = tv_select.getText().toString();
                    tv_select.setText("按小组");
                    tv_cyxzname.setText("小组");
                    select = "2";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                } else if (tv_xiaozu.getText().equals("按全市")) {
                    strXiaozu = tv_select.getText().toString();
                    tv_select.setText("按全市");
                    tv_cyxzname.setText("全市");
                    select = "3";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                } else if (tv_xiaozu.getText().equals("按成员")) {
                    strXiaozu = tv_select.getText().toString();
                    tv_select.setText("按成员");
                    tv_cyxzname.setText("成员");
                    select = "1";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                }
            }
        });
        // Same swap as the first entry, except the old tv_select text is stored in strCity.
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_city.getText().equals("按小组")) {
                    strCity = tv_select.getText().toString();
                    tv_select.setText("按小组");
                    tv_cyxzname.setText("小组");
                    select = "2";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                } else if (tv_city.getText().equals("按全市")) {
                    strCity = tv_select.getText().toString();
                    tv_select.setText("按全市");
                    tv_cyxzname.setText("全市");
                    select = "3";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                } else if (tv_city.getText().equals("按成员")) {
                    strCity = tv_select.getText().toString();
                    tv_select.setText("按成员");
                    tv_cyxzname.setText("成员");
                    select = "1";
                    myTeamOkHttp(select, type, paixu);
                    popupWindow.dismiss();
                }
            }
        });

        // Sets a background and outside touchability so that a touch outside the popup can dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // The popup is created focusable, so this branch does not consume outside
                    // touches. They return false and reach the popup's own handling.
                    if (!popupWindow.isFocusable()) {
                        return true;
                    }
                }
                return false;
            }
        });

        popupWindow.showAsDropDown(v);
    }

    /**
     * onResponse empties the shared list and fills it with the answer. Each call shows its own
     * loading dialog and first dismisses the one that dialoging still holds.
     */
    private void myTeamOkHttp(String select, String type, String spaixu) {
        OkHttpUtils
                .post()
                .url("https://api.example/admin/index.php/Salesmans/myTeam")
                .addParams("types", select)
                .addParams("type", type)
                .addParams("userId", ywyid)
                .addParams("paixu", spaixu)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Closes the dialog left by an earlier request before a new one is created
                        // and shown.
                        if (dialoging != null) {
                            dialoging.dismiss();
                        }
                        dialoging = new LoadingDialogStatistics(getActivity()).setMessage("正在加载...");
                        dialoging.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs after both success and error, so the dialog closes either way.
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(getActivity(), "网络连接失败", Toast.LENGTH_SHORT);
                        // On a network failure the sort code and all label highlights are cleared,
                        // while the list keeps its previous rows.
                        paixu = "";
                        ChangeBg();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("myTeam数据", response);
                        MyTeamBean myTeamBean = JsonUtils.stringToObject(response, MyTeamBean.class);
                        // Rows are replaced only when errno is 0. Otherwise the server's message
                        // is shown and the sort is cleared, as on a network failure.
                        if (myTeamBean.getErrno() == 0) {
                            // The list is emptied rather than replaced, so every adapter keeps its
                            // reference to the same list.
                            if (data.size() > 0) {
                                data.clear();
                            }
                            for (int i = 0; i < myTeamBean.getData().size(); i++) {
                                data.add(myTeamBean.getData().get(i));
                            }
                            if (data != null) {
                                // Only the adapter of the last selected page is notified. Other
                                // pages get a fresh adapter when their tab is chosen.
                                mTeamDataAdapter.notifyDataSetChanged();
                            }

                        } else {
                            paixu = "";
                            ChangeBg();
                            ToastUtil.showToastByThread(getActivity(), myTeamBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    /**
     * Serves the prebuilt page views from pagerList, and the page titles from list_title.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerList.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can be attached to only one parent, so a page still held by a container is
            // removed before it is added again.
            View pager = (View) pagerList.get(position).getParent();

            if (pager != null) {
                container.removeView(pagerList.get(position));
            }
            container.addView(pagerList.get(position));

            return pagerList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout reads these titles through setupWithViewPager.
            return list_title.get(position);
        }
    }
}
