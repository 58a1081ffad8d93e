/*
 * Lists SelectClientBean.DataBean clients in item_tiger rows of five equal columns: the shop name
 * with "-"-prefixed phone numbers removed, getUnum, getCreateTime, getLastTime and getAreaCode.
 * Tapping a row opens ClientDetailsActivity for that entry, passing its user id, filtered shop
 * name, phone and the fixed marker istiger = "tiger". StringFilter cleans the name both for
 * display and for the extra, so the two always match.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.activity.ClientDetailsActivity;
import com.dradetro.sale.bean.SelectClientBean;
import com.dradetro.sale.utils.Utils;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TigerDataAdapter extends RecyclerView.Adapter<TigerDataAdapter.ViewHolder> {

    private List<SelectClientBean.DataBean> list;
    private Context context;

    public TigerDataAdapter(Context context,List<SelectClientBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tiger,viewGroup,false);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder,final int position) {
        // A new listener is set on every bind, replacing the one a recycled holder carried. It
        // captures this bind's position and reads the list only when tapped, so it sends whatever
        // entry is at that index at tap time.
        viewHolder.ll_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userid = list.get(position).getUserId();
                String shopname = StringFilter(list.get(position).getShopName());
                String userphone = list.get(position).getUserPhone();
                // All four extras are strings, and istiger is always the constant "tiger" when
                // started from this list.
                Intent it = new Intent(context, ClientDetailsActivity.class);
                it.putExtra("userid",userid);
                it.putExtra("shopname",shopname);
                it.putExtra("userphone",userphone);
                it.putExtra("istiger","tiger");
                context.startActivity(it);
            }
        });
        // Row height is a tenth of the screen height and each column is a fifth of its width. For
        // example, a 1920×1080 screen gives 192 px rows and 216 px columns.
        viewHolder.ll_tongji.getLayoutParams().height = Utils.getScreenHeight(context)/10;
        viewHolder.tv_aimsx.getLayoutParams().width = Utils.getScreenWidth(context)/5;
        viewHolder.tv_aims.getLayoutParams().width = Utils.getScreenWidth(context)/5;
        viewHolder.tv_actual.getLayoutParams().width = Utils.getScreenWidth(context)/5;
        viewHolder.tv_rate.getLayoutParams().width = Utils.getScreenWidth(context)/5;
        viewHolder.tv_area.getLayoutParams().width = Utils.getScreenWidth(context)/5;

        viewHolder.tv_aimsx.setText(StringFilter(list.get(position).getShopName()));
        viewHolder.tv_aims.setText(list.get(position).getUnum());
        viewHolder.tv_actual.setText(list.get(position).getCreateTime());
        viewHolder.tv_rate.setText(list.get(position).getLastTime());
        viewHolder.tv_area.setText(list.get(position).getAreaCode());
    }


    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_tongji;
        private TextView tv_aimsx, tv_aims, tv_actual, tv_rate, tv_area;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_tongji = (LinearLayout) itemView.findViewById(R.id.ll_tongji);
            tv_aimsx = (TextView) itemView.findViewById(R.id.tv_aimsx);
            tv_aims = (TextView) itemView.findViewById(R.id.tv_aims);
            tv_actual = (TextView) itemView.findViewById(R.id.tv_actual);
            tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
        }
    }

    /**
     * 去掉字符串中以"-"开头的手机号
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Matches a "-" followed by 1, then one digit from 3 to 9, then nine more digits, which is
        // eleven digits after the dash. Every match is removed and trim drops the spaces left
        // around it, so "Shop A -13800000000" becomes "Shop A". A number without the "-" before it
        // is kept.
        String   regEx  ="[-][1][3456789]\\d{9}";
        Pattern p=Pattern.compile(regEx);
        return   p.matcher(str).replaceAll("").trim();
    }

}
