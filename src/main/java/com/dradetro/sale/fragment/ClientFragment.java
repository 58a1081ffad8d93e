/*
 * Shows a paged list of the current user's clients, fetched from a remote endpoint, and lets the
 * user filter and sort it by order date range, last-login range, area code, client category, order
 * count and time since last order. onCreateView registers with EventBus, reads the user id, starts
 * an area-code request, wires the views in bindView and then loads page 1. The filter and sort
 * values live in fields. Every request passes them to myClientOkHttp, and each popup's confirm
 * button updates one of them and reloads from page 1. The page and shangxia fields are shared
 * between the pull-to-refresh listener and the request callbacks: page tracks paging and is rolled
 * back on failure, and shangxia decides whether a loading dialog appears. A "Claimtogiveup" event
 * reloads the list, and onDestroyView unregisters from EventBus.
 */
package com.dradetro.sale.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.activity.AccountingActivity;
import com.dradetro.sale.activity.SearchActivity;
import com.dradetro.sale.activity.StatisticsActivity;
import com.dradetro.sale.activity.VisitActivity;
import com.dradetro.sale.adapter.ClientDataAdapter;
import com.dradetro.sale.bean.AreaCodeBean;
import com.dradetro.sale.bean.MyClientBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.utils.Utils;
import com.dradetro.sale.view.LoadingDialogStatistics;
import com.dradetro.sale.widget.AreaDatePicker;
import com.dradetro.sale.widget.CustomDatePicker;
import com.dradetro.sale.widget.SortDatePicker;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的客户界面
 */
public class ClientFragment extends Fragment{

    /**
     * Root of the inflated layout; every findViewById in bindView searches it, so bindView must
     * run after the inflate in onCreateView.
     */
    private View view;
    /**
     * Rebuilt by initDatePicker each time a time popup opens; the first picker writes its result
     * into tv_startingtime and the second into tv_endtime.
     */
    private CustomDatePicker customDatePicker1, customDatePicker2;
    private TextView tv_chongzhi;//重置
    private TextView tv_ordernum;//下单次数
    /**
     * These two fields are reassigned by whichever time popup opened last, because the order-time
     * and login-time popups share them and the picker handlers write into them.
     */
    private TextView tv_startingtime;
    private TextView tv_endtime;
    /**
     * Shared by the area popup and the category popup; both the area picker and the sort picker
     * handlers write their choice here.
     */
    private TextView tv_area;//选择区域
    private ImageView tvVisit;
    private ImageView ivStatistics;
    private ImageView ivAccounting;
    private RelativeLayout rl_search;
    private PullLoadMoreRecyclerView rv_client;
    private ClientDataAdapter mClientDataAdapter;
    private LoadingDialogStatistics dialoging; //加载的圈圈
    private LinearLayout ll_title, ll_name, ll_num, ll_order_time, ll_login_time, ll_notOrders_time, ll_area;
    private TextView tv_title;//客户类别标题或者区域标题
    private TextView tv_notOrderstime;//最近未下单时间

    /**
     * The same list instance is handed to ClientDataAdapter, so the adapter sees changes made
     * here; myClientOkHttp clears it for page 1 and appends for later pages, then notifies the
     * adapter.
     */
    private List<MyClientBean.DataBean> data = new ArrayList<>();
    /**
     * Current page for paging: onRefresh sets it to 1, onLoadMore increments it before requesting,
     * and a failed or rejected request decrements it again when it was above 1.
     */
    private int page = 1;

    /**
     * Read from the "spid" preferences under key "ID", defaulting to an empty string, and sent as
     * the "id" parameter of both requests.
     */
    private String ywyid;
    private SharedPreferences spid;
    private AreaDatePicker mAreaDatePicker;
    private SortDatePicker mSortDatePicker;
    private ImageView iv_ordertime;
    private ImageView iv_logintime;
    private ImageView iv_area;
    private ImageView iv_sort;

    /**
     * An empty string means the filter is not set; the values are posted as they stand, and in
     * onResponse they also decide which image each header indicator shows.
     */
    private String sots = "";//下单起始时间
    private String sote = "";//下单截止时间
    private String slts = "";//最后登录起始时间
    private String slte = "";//最后登录截止时间
    private String ac = "";//区域代码
    private String on = "";//下单次数排序 asc升序 desc降序
    private String notOrders = "";//最近未下单时间排序
    private String strSort = "";//客户类别

    /**
     * When 0, onBefore shows a loading dialog. The pull listeners and every successful response
     * set it to 1, so every filter, sort and reset handler sets it back to 0 before requesting.
     */
    private int shangxia = 0;//0 第一次进来或者筛选  1.上拉下拉刷新
    /**
     * Filled by areaCodeOkHttp on success; while it is empty, the area popup shows a toast instead
     * of opening the picker.
     */
    private List<String> areaCode = new ArrayList<>();
    /**
     * Fixed category choices, filled in bindView with the eight letters A to H.
     */
    private List<String> SortCode = new ArrayList<>();

    /**
     * Alternates the order-count sort: true means the next tap sends "asc", false means "desc".
     * The reset handler clears on but leaves this flag, so alternation continues from its last
     * state.
     */
    private Boolean b_ordernum = true;
    /**
     * Same alternation as b_ordernum, but for the notOrders sort sent with each request.
     */
    private Boolean notb_order = true;

    /**
     * Sets up in a fixed order: register for events, inflate, read the id, start the area-code
     * request, bind the views, then request page 1 with every filter empty.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //注册EventBus
        EventBus.getDefault().register(this);
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_client, null);
        // getActivity is available here because the fragment is attached while its view is
        // created.
        spid = getActivity().getSharedPreferences("spid", Context.MODE_PRIVATE);
        ywyid = spid.getString("ID", "");
        // The area-code response only fills the areaCode list, so it may arrive before or after
        // bindView without affecting the views.
        areaCodeOkHttp();
        bindView();
        // start is 0 and shangxia is still 0 at this point, so onBefore shows the loading dialog
        // for this first load.
        myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
        return view;
    }

    /**
     * Wires every header control, the action icons, the filter popups and the paging list; each
     * filter or sort control ends by calling myClientOkHttp with the current field values.
     */
    private void bindView() {
        // Clearing first keeps the list at eight entries if the view is created again and bindView
        // runs a second time.
        SortCode.clear();
        SortCode.add("A");
        SortCode.add("B");
        SortCode.add("C");
        SortCode.add("D");
        SortCode.add("E");
        SortCode.add("F");
        SortCode.add("G");
        SortCode.add("H");
        //点击事件
        tvVisit = (ImageView) view.findViewById(R.id.tv_visit);
        tvVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), VisitActivity.class);
                startActivity(it);
            }
        });
        //点击事件
        ivStatistics = (ImageView) view.findViewById(R.id.iv_statistics);
        ivStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), StatisticsActivity.class);
                startActivity(it);
            }
        });
        //点击事件
        ivAccounting = (ImageView) view.findViewById(R.id.iv_accounting);
        ivAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), AccountingActivity.class);
                startActivity(it);
            }
        });
        //点击事件
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), SearchActivity.class);
                // The search screen receives the same client-list endpoint and a label, so it can
                // query the same data with its own input.
                it.putExtra("url", "https://api.example/admin/index.php/Salesmans/myClient");
                it.putExtra("order", "下单次数");
                startActivity(it);
            }
        });
        //点击事件
        tv_ordernum = (TextView) view.findViewById(R.id.tv_ordernum);
        tv_ordernum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sorts ascending and each later tap flips the direction; both
                // branches give the text the same highlight color.
                if (b_ordernum) {
                    tv_ordernum.setTextColor(getResources().getColor(R.color.main_color));
                    on = "asc";
                    // Page 1 with shangxia at 0 replaces the list and shows the loading dialog.
                    shangxia = 0;
                    myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                    b_ordernum = false;
                } else {
                    tv_ordernum.setTextColor(getResources().getColor(R.color.main_color));
                    on = "desc";
                    shangxia = 0;
                    myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                    b_ordernum = true;
                }
            }
        });
        //点击事件
        tv_chongzhi = (TextView) view.findViewById(R.id.tv_chongzhi);
        tv_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every filter and both sorts, restores the header text colors, scrolls to
                // the top and reloads page 1 with nothing applied.
                sots = "";//下单起始时间
                sote = "";//下单截止时间
                slts = "";//最后登录起始时间
                slte = "";//最后登录截止时间
                ac = "";//区域代码
                on = "";//下单次数排序 asc升序 desc降序
                notOrders = "";//最近未下单时间排序
                strSort = "";//客户类别
                shangxia = 0;
                tv_ordernum.setTextColor(getResources().getColor(R.color.black_1d));
                tv_notOrderstime.setTextColor(getResources().getColor(R.color.black_1d));
                // Scrolling before the reload lets the replaced page-1 list start from its first
                // row.
                rv_client.scrollToTop();
                myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
            }
        });

        iv_ordertime = (ImageView) view.findViewById(R.id.iv_ordertime);
        iv_logintime = (ImageView) view.findViewById(R.id.iv_logintime);

        iv_area = (ImageView) view.findViewById(R.id.iv_area);
        iv_sort = (ImageView) view.findViewById(R.id.iv_sort);

        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
        ll_order_time = (LinearLayout) view.findViewById(R.id.ll_order_time);
        ll_login_time = (LinearLayout) view.findViewById(R.id.ll_login_time);
        ll_notOrders_time = (LinearLayout) view.findViewById(R.id.ll_notOrders_time);
        ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
        //设置标题的宽度
        ll_name.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        ll_num.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        ll_order_time.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        ll_login_time.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        ll_notOrders_time.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        ll_area.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 6;
        //设置监听
        ll_order_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four filter popups are anchored under ll_title, so they drop down just below
                // the header row.
                showOrderPopupWindow(ll_title);
            }
        });
        ll_login_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogInPopupWindow(ll_title);
            }
        });
        tv_notOrderstime = (TextView) view.findViewById(R.id.tv_notOrderstime);
        tv_notOrderstime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notb_order) {
                    tv_notOrderstime.setTextColor(getResources().getColor(R.color.main_color));
                    notOrders = "asc";
                    shangxia = 0;
                    myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                    notb_order = false;
                } else {
                    tv_notOrderstime.setTextColor(getResources().getColor(R.color.main_color));
                    notOrders = "desc";
                    shangxia = 0;
                    myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                    notb_order = true;
                }
            }
        });

        ll_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaPopupWindow(ll_title);
            }
        });
        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopupWindow(ll_title);
            }
        });
        //实现RecyclerView
        rv_client = (PullLoadMoreRecyclerView) view.findViewById(R.id.rv_client);
        // A grid with one column gives a plain vertical list.
        rv_client.setGridLayout(1);//传1代表1列
        // Enables the pull-down gesture that triggers onRefresh below.
        rv_client.setPullRefreshEnable(true);// 设置下拉刷新是否可见
        mClientDataAdapter = new ClientDataAdapter(getActivity(), data);
        rv_client.setAdapter(mClientDataAdapter);
        rv_client.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes myClientOkHttp clear the list before adding results. shangxia 1
                // suppresses the dialog, because the pull indicator is already showing.
                page = 1;
                shangxia = 1;
                myClientOkHttp(page, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request; onError and a nonzero errno undo it,
                // so a failed page is requested again on the next load-more.
                page++;
                shangxia = 1;
                myClientOkHttp(page, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
            }
        });
    }
    /**
     * 下单时间的pop
     *
     */
    public void showOrderPopupWindow(View v) {
        // Builds a date-range popup for order time; the confirm button stores both dates as sots
        // and sote and reloads page 1.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_time, null);
        // The last argument makes the popup focusable, which matters to the touch interceptor
        // below.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_all.getLayoutParams();
        // The content box gets a margin of one fifth of the screen width on each side; for 1080
        // pixels that is 216 on the left and right, leaving 648 for the content.
        lp.setMargins(Utils.getScreenWidth(getActivity()) / 5, 0, Utils.getScreenWidth(getActivity()) / 5, 0);
        ll_all.setLayoutParams(lp);

        // The shared date fields now point at this popup, so initDatePicker and its handlers act
        // on this popup's views.
        tv_startingtime = (TextView) contentView.findViewById(R.id.tv_startingtime);
        tv_endtime = (TextView) contentView.findViewById(R.id.tv_endtime);
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);

        // Must run after the two fields above are set: it fills both with today's date and builds
        // pickers whose handlers write into them.
        initDatePicker();

        tv_startingtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date currently shown in the field.
                customDatePicker1.show(tv_startingtime.getText().toString());
            }
        });

        tv_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePicker2.show(tv_endtime.getText().toString());
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because initDatePicker prefills today's date, confirming without picking
                // anything filters both ends of the order-time range to today.
                sots = tv_startingtime.getText().toString();//下单起始时间
                sote = tv_endtime.getText().toString();//下单截止时间
                shangxia = 0;
                rv_client.scrollToTop();
                myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                popupWindow.dismiss();
            }
        });

        // A background drawable together with outside touchability lets a touch outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch is consumed only when the popup is not focusable. These popups
                // are created focusable, so the method returns false and the default outside-touch
                // handling runs.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (!popupWindow.isFocusable()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Shows the popup directly below the anchor view.
        popupWindow.showAsDropDown(v);
    }

    /**
     * 最后登录时间的pop
     *
     */
    public void showLogInPopupWindow(View v) {
        // Same layout and setup as the order-time popup; only the confirm button differs, storing
        // the range as slts and slte instead.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_time, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_all.getLayoutParams();
        lp.setMargins(Utils.getScreenWidth(getActivity()) / 5, 0, Utils.getScreenWidth(getActivity()) / 5, 0);
        ll_all.setLayoutParams(lp);

        tv_startingtime = (TextView) contentView.findViewById(R.id.tv_startingtime);
        tv_endtime = (TextView) contentView.findViewById(R.id.tv_endtime);
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);

        initDatePicker();

        tv_startingtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePicker1.show(tv_startingtime.getText().toString());
            }
        });

        tv_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDatePicker2.show(tv_endtime.getText().toString());
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the order popup, confirming without picking anything sends today's date for
                // both ends.
                slts = tv_startingtime.getText().toString();//最后登录起始时间
                slte = tv_endtime.getText().toString();//最后登录截止时间
                shangxia = 0;
                rv_client.scrollToTop();
                myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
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
     * 获取相对今天偏移distanceDay天的时间
     *
     * @param distanceDay
     * @return
     */
    public static String getOldDate(int distanceDay) {
        // Returns the current time shifted by distanceDay days as "yyyy-MM-dd HH:mm". A negative
        // value moves back, so -7 gives the same clock time one week earlier.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Calendar is lenient by default, so a day past the month's end rolls into the next month;
        // adding 5 on the 28th of a 30-day month gives the 3rd of the next month.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting and parsing back to the same pattern drops the seconds and milliseconds
            // before the value is formatted again.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Logs the formatted result before returning it.
        Log.d("前7天==", dft.format(endDate));
        return dft.format(endDate);
    }

    private void initDatePicker() {
        // The upper bound of both pickers is the current minute, so dates after today cannot be
        // picked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());

        // Only the part before the space, the date, is shown; the time of day is dropped.
        tv_startingtime.setText(now.split(" ")[0]);
        tv_endtime.setText(now.split(" ")[0]);

        // The range runs from the fixed lower bound to now, and the handler keeps only the date
        // part of the chosen value.
        customDatePicker1 = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_startingtime.setText(time.split(" ")[0]);
            }
        }, "2015-01-01 00:00", now);
        // Hiding hours and minutes matches the date-only text that the handlers keep.
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(false); // 不允许循环滚动

        customDatePicker2 = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_endtime.setText(time.split(" ")[0]);

            }
        }, "2015-01-01 00:00", now);
        customDatePicker2.showSpecificTime(false); // 不显示时和分
        customDatePicker2.setIsLoop(false); // 不允许循环滚动
    }

    /**
     * 选择区域的pop
     *
     */
    public void showAreaPopupWindow(View v) {
        // Builds the area popup; the confirm button stores tv_area's text as ac and reloads page
        // 1.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_area, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_all.getLayoutParams();
        lp.setMargins(Utils.getScreenWidth(getActivity()) / 5, 0, Utils.getScreenWidth(getActivity()) / 5, 0);
        ll_all.setLayoutParams(lp);

        tv_area = (TextView) contentView.findViewById(R.id.tv_area);
        // The area text takes one quarter of the screen width, for example 270 pixels on a
        // 1080-pixel screen.
        tv_area.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 4;
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);

        // Must follow the tv_area assignment above, because the picker's handler writes into
        // tv_area.
        areapicker();

        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // areaCode stays empty until areaCodeOkHttp succeeds, so before that, or after it
                // fails, a tap only shows a toast.
                if (areaCode.size() > 0) {
                    mAreaDatePicker.show(tv_area.getText().toString(), areaCode);
                } else {
                    ToastUtil.showToastByThread(getActivity(), "暂无区域可选", Toast.LENGTH_SHORT);
                }
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text tv_area holds is sent as the area code, whether or not the user
                // picked one.
                ac = tv_area.getText().toString();
                shangxia = 0;
                rv_client.scrollToTop();
                myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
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
     * 客户类别的pop
     *
     */
    public void showSortPopupWindow(View v) {
        // Reuses the area layout for client categories, retitling it, and stores the confirmed
        // text in strSort.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_area, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_all.getLayoutParams();
        lp.setMargins(Utils.getScreenWidth(getActivity()) / 5, 0, Utils.getScreenWidth(getActivity()) / 5, 0);
        ll_all.setLayoutParams(lp);

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        // Replaces the layout's title text, since the same layout also serves the area popup.
        tv_title.setText("选择客户类别");

        tv_area = (TextView) contentView.findViewById(R.id.tv_area);
        tv_area.getLayoutParams().width = Utils.getScreenWidth(getActivity()) / 4;
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);

        sortPicker();

        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SortCode.size() > 0) {
                    // The picker always opens at "A", whatever tv_area currently shows.
                    mSortDatePicker.show("A", SortCode);
                } else {
                    ToastUtil.showToastByThread(getActivity(), "暂无类别可选", Toast.LENGTH_SHORT);
                }
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category letter shown in tv_area becomes the userTypes value on the next
                // request.
                strSort = tv_area.getText().toString();
                shangxia = 0;
                rv_client.scrollToTop();
                myClientOkHttp(1, sots, sote, slts, slte, ac, on , 0, notOrders, strSort);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (!popupWindow.isFocusable()) {
                        return true;
                    }
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(v);
    }

    private void areapicker() {
        // A new picker is built for each area popup so that its handler writes into the tv_area of
        // the popup just created.
        mAreaDatePicker = new AreaDatePicker(getActivity(), new AreaDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_area.setText(time);
            }
        });

        mAreaDatePicker.setIsLoop(false); // 是否允许循环滚动
    }

    private void sortPicker() {
        // Like areapicker, rebuilt per popup so its handler updates the current popup's tv_area.
        mSortDatePicker = new SortDatePicker(getActivity(), new SortDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_area.setText(time);
            }
        });

        mSortDatePicker.setIsLoop(false); // 是否允许循环滚动
    }
    /**
     * 我的客户
     */
    private void myClientOkHttp(int page, String octs, String octe, String lts, String lte, String ac, String ordernum, final int start, String notOrders, String strSort) {
        // A page-1 call also resets the field, so any filter or sort change restarts paging; later
        // pages rely on onLoadMore having already advanced the field.
        if (page == 1) {
            this.page = 1;
        }

        // Posts every filter as a form parameter; unset filters go as empty strings.
        OkHttpUtils
                .post()
                .url("https://api.example/admin/index.php/Salesmans/myClient")
                .addParams("id", ywyid)
                .addParams("page", String.valueOf(page))
                .addParams("order_create_time_start", octs)
                .addParams("order_create_time_end", octe)
                .addParams("login_time_start", lts)
                .addParams("login_time_end", lte)
                .addParams("area_code", ac)
                .addParams("order_num_sort", ordernum)
                .addParams("order_end_time", notOrders)
                .addParams("userTypes", strSort)
                .build()
                .execute(new StringCallback() {
                    // A dialog is shown for event-driven reloads (start 1) or when shangxia is 0.
                    // Any dialog still open is dismissed first, so only one stays on screen.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        //第一次进来、筛选或者外部刷新时显示一个加载框
                        if (start == 1 || shangxia == 0) {
                            //前一个加载框还在时先关掉，免得一直留在屏幕上
                            if (dialoging != null) {
                                dialoging.dismiss();
                            }
                            dialoging = new LoadingDialogStatistics(getActivity()).setMessage("正在加载...");
                            dialoging.show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs after both success and failure and dismisses the most recently
                        // created dialog; a pull request creates none, so it just dismisses that
                        // one again.
                        dialoging.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shows a toast, stops the pull or load-more indicator, and for pages
                        // above 1 rolls the page counter back so the same page is requested next
                        // time.
                        ToastUtil.showToastByThread(getActivity(), "网络连接失败", Toast.LENGTH_SHORT);
                        rv_client.setPullLoadMoreCompleted();
                        //失败的页下次加载更多时重新请求
                        if (page > 1) ClientFragment.this.page--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("myClient数据", response);
                        // The raw JSON is logged and then mapped onto MyClientBean; errno 0 marks
                        // success.
                        MyClientBean myClientBean = JsonUtils.stringToObject(response, MyClientBean.class);
                        if (myClientBean.getErrno() == 0) {
                            // After any success the pull listeners' requests run without a dialog
                            // until a filter handler sets this back to 0.
                            shangxia = 1;
                            // Each of the four header indicators shows one image when its filter
                            // is empty and the other when it is set. The order and login
                            // indicators check both ends of their range.
                            if (octs.equals("") && octe.equals("")) {
                                iv_ordertime.setImageResource(R.mipmap.jiao_hui);
                            } else {
                                iv_ordertime.setImageResource(R.mipmap.jiao);
                            }

                            if (lts.equals("") && lte.equals("")) {
                                iv_logintime.setImageResource(R.mipmap.jiao_hui);
                            } else {
                                iv_logintime.setImageResource(R.mipmap.jiao);
                            }

                            if (ac.equals("")) {
                                iv_area.setImageResource(R.mipmap.jiao_hui);
                            } else {
                                iv_area.setImageResource(R.mipmap.jiao);
                            }

                            if (strSort.equals("")) {
                                iv_sort.setImageResource(R.mipmap.jiao_hui);
                            } else {
                                iv_sort.setImageResource(R.mipmap.jiao);
                            }

                            // Page 1 replaces the list; any other page is appended, so loading
                            // page 3 adds its rows after those of pages 1 and 2.
                            if (page == 1) {
                                data.clear();
                            }
                            // Rows are added in the order the server returned them.
                            for (int i = 0; i < myClientBean.getData().size(); i++) {
                                data.add(myClientBean.getData().get(i));
                            }
                            // An empty page after the first shows a "no more" toast; the page
                            // counter stays advanced in this case.
                            if (myClientBean.getData().size() < 1 && page > 1) {
                                ToastUtil.showToastByThread(getActivity(), "没有更多了!", Toast.LENGTH_SHORT);
                            }
                            // The adapter is refreshed and the pull indicator stopped after each
                            // successful response.
                            if (data != null) {
                                mClientDataAdapter.notifyDataSetChanged();
                                rv_client.setPullLoadMoreCompleted();
                            }
                        } else {
                            // A nonzero errno shows the server's message, stops the indicator and
                            // rolls back the page counter the same way onError does.
                            ToastUtil.showToastByThread(getActivity(), myClientBean.getMessage(), Toast.LENGTH_SHORT);
                            rv_client.setPullLoadMoreCompleted();
                            if (page > 1) ClientFragment.this.page--;
                        }
                    }
                });
    }
    /**
     * 获取区域代码
     *
     */
    private void areaCodeOkHttp() {
        // Fetches the area choices for this user, sending a fixed flag of "0", and on success
        // replaces the contents of areaCode.
        OkHttpUtils
                .post()
                .url("https://api.example/admin/index.php/Salesmans/areaCode")
                .addParams("id", ywyid)
                .addParams("isHukouduoshi","0")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(getActivity(), "网络连接失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("areaCode数据", response);
                        AreaCodeBean areaCodeBean = JsonUtils.stringToObject(response, AreaCodeBean.class);
                        // Only a zero errno changes the list; on error the previous choices are
                        // kept and the server's message is shown.
                        if (areaCodeBean.getErrno() == 0) {
                            // Clearing first means a repeated fetch replaces the old choices
                            // instead of adding duplicates.
                            areaCode.clear();
                            for (int i = 0; i < areaCodeBean.getAreaCode().size(); i++) {
                                areaCode.add(areaCodeBean.getAreaCode().get(i));
                            }
                        } else {
                            ToastUtil.showToastByThread(getActivity(), areaCodeBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 收到Claimtogiveup事件时刷新列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shuaxin(String event) {
        // Reloads page 1 with the current filters; start 1 forces the loading dialog even when
        // shangxia is 1.
        if (event.equals("Claimtogiveup")) {
            myClientOkHttp(1, sots, sote, slts, slte, ac, on , 1, notOrders, strSort);
        }
    }

    /**
     * 注销EventBus
     */
    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so each created view registers once;
        // EventBus throws if the same subscriber registers twice.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
