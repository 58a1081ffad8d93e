/*
 * Fills the client statistics table: each row shows a shop name and five data columns taken from a
 * MyClientBean.DataBean. The shop name is cleaned by StringFilter and then StringName before
 * display. The row's icon and text colour are chosen by its user type letter. Tapping a row opens
 * ClientDetailsActivity with that client's id, cleaned shop name and phone as Intent extras. The
 * list is read by position throughout, so it must not change size without the adapter being
 * notified.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.activity.ClientDetailsActivity;
import com.dradetro.sale.bean.MyClientBean;
import com.dradetro.sale.utils.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 用于绑定分析数据
 */
public class ClientDataAdapter extends RecyclerView.Adapter<ClientDataAdapter.ViewHolder> {

    /**
     * Backing rows; getItemCount and every bind read straight from this list.
     */
    private List<MyClientBean.DataBean> list;
    private Context context;

    public ClientDataAdapter(Context context, List<MyClientBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // The listener keeps the position from bind time and reads list again on click, so it sees
        // any edits made to that element in the meantime.
        holder.ll_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userid = list.get(position).getUserId();

                // Only StringFilter is applied here, so the type prefix such as "A:" is passed on
                // in the extra, unlike the displayed name.
                String shopname = StringFilter(list.get(position).getShopName());
                String userphone = list.get(position).getUserPhone();
                 Intent it = new Intent(context, ClientDetailsActivity.class);
                it.putExtra("userid", userid);
                it.putExtra("shopname", shopname);
                it.putExtra("userphone", userphone);
                // A fixed marker value telling ClientDetailsActivity that it was opened from this
                // list.
                it.putExtra("istiger", "client");
                context.startActivity(it);
            }
        });

        // Each of the six columns is set to a sixth of the screen width by integer division, e.g.
        // 1080 px gives 180 px per column. The width is written on every bind before layout.
        holder.ll_aimsx.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_aims.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_actual.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_notOrderstime.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_rate.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_area.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        // The name goes through both filters in order. Example: "A:Shop-13000000000" loses
        // "-13000000000" in StringFilter, giving "A:Shop", and then loses "A:" in StringName,
        // giving "Shop".
        holder.tv_aimsx.setText(StringName(StringFilter(list.get(position).getShopName())));
        holder.tv_aims.setText(list.get(position).getOrderNum());
        holder.tv_actual.setText(list.get(position).getCreateTime());
        holder.tv_notOrderstime.setText(list.get(position).getEndOrderTime());
        holder.tv_rate.setText(list.get(position).getLoginTime());
        holder.tv_area.setText(list.get(position).getAreaCode());

        // getUserTypes() must be non-null, since equals is called on it. Every branch sets the
        // icon and all six text colours, so a recycled holder never keeps the look of its previous
        // row.
        if (list.get(position).getUserTypes().equals("A")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.a);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.black_1d));
        }else if (list.get(position).getUserTypes().equals("B")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.b);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.black_1d));
        }else if (list.get(position).getUserTypes().equals("C")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.c);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.black_1d));
        }else if (list.get(position).getUserTypes().equals("D")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.d);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.black_1d));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.black_1d));
        }else if (list.get(position).getUserTypes().equals("E")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.e);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.colorYellow));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.colorYellow));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.colorYellow));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.colorYellow));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.colorYellow));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.colorYellow));
        }else if (list.get(position).getUserTypes().equals("F")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.f);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.colorRed));
        }else if (list.get(position).getUserTypes().equals("G")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.g);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.colorRed));
        }else if (list.get(position).getUserTypes().equals("H")){
            holder.iv_aimsx.setBackgroundResource(R.mipmap.h);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.colorRed));
        }else {
            holder.iv_aimsx.setBackgroundResource(R.mipmap.h);
            holder.tv_aimsx.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_aims.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_actual.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_notOrderstime.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_rate.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_area.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //去除最后的当前统计数据的手机号码
    public static String StringFilter(String str) throws PatternSyntaxException {
        String regEx = "[-][1][3456789]\\d{9}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    //去除A-H加冒号的分类前缀
    public static String StringName(String str) throws PatternSyntaxException {
        String regEx = "[A-H][:]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Looks up the row's views once per inflated item, so that binds only set their values and
     * widths.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_tongji, ll_aimsx;
        private TextView tv_aimsx, tv_aims, tv_actual, tv_notOrderstime, tv_rate, tv_area;
        private ImageView iv_aimsx;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_tongji = (LinearLayout) itemView.findViewById(R.id.ll_tongji);
            ll_aimsx = (LinearLayout) itemView.findViewById(R.id.ll_aimsx);
            tv_aimsx = (TextView) itemView.findViewById(R.id.tv_aimsx);
            tv_aims = (TextView) itemView.findViewById(R.id.tv_aims);
            tv_actual = (TextView) itemView.findViewById(R.id.tv_actual);
            tv_notOrderstime = (TextView) itemView.findViewById(R.id.tv_notOrderstime);
            tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            iv_aimsx = (ImageView) itemView.findViewById(R.id.iv_aimsx);

        }
    }
}
