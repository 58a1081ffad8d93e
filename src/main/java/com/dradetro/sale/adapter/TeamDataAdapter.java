/*
 * Binds MyTeamBean.DataBean entries into item_team rows, one per entry. Each row shows getName
 * followed by five values: getRegisterNum, getAnewOrder, getOrderNum, getResurrection and
 * getUserPrices. Like the other adapters, it keeps the caller's list and reads it on each bind. It
 * sizes the five value columns from the screen width every time a row is bound.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.MyTeamBean;
import com.dradetro.sale.utils.Utils;

import java.util.List;

/**
 * 团队统计适配器
 */

public class TeamDataAdapter extends RecyclerView.Adapter<TeamDataAdapter.ViewHolder> {

    private List<MyTeamBean.DataBean> list;
    private Context context;

    public TeamDataAdapter(Context context,List<MyTeamBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team,viewGroup,false);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder,final int position) {
        // The width is worked left to right in integers. For 1080 px: 1080/4 = 270, 270*3 = 810,
        // 810/5 = 162, so the five value columns share three quarters of the row, 162 px each.
        viewHolder.tv_zhuce.getLayoutParams().width = Utils.getScreenWidth(context)/4*3/5;
        viewHolder.tv_new.getLayoutParams().width = Utils.getScreenWidth(context)/4*3/5;
        viewHolder.tv_order.getLayoutParams().width = Utils.getScreenWidth(context)/4*3/5;
        viewHolder.tv_revival.getLayoutParams().width = Utils.getScreenWidth(context)/4*3/5;
        viewHolder.tv_all.getLayoutParams().width = Utils.getScreenWidth(context)/4*3/5;

        // tv_name gets no width here, so its size comes from item_team.
        viewHolder.tv_name.setText(list.get(position).getName());
        viewHolder.tv_zhuce.setText(list.get(position).getRegisterNum());
        viewHolder.tv_new.setText(list.get(position).getAnewOrder());
        viewHolder.tv_order.setText(list.get(position).getOrderNum());
        viewHolder.tv_revival.setText(list.get(position).getResurrection());
        viewHolder.tv_all.setText(list.get(position).getUserPrices());

    }


    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_tongji;
        private TextView tv_name, tv_zhuce, tv_new, tv_order, tv_revival, tv_all;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_zhuce = (TextView) itemView.findViewById(R.id.tv_zhuce);
            tv_new = (TextView) itemView.findViewById(R.id.tv_new);
            tv_order = (TextView) itemView.findViewById(R.id.tv_order);
            tv_revival = (TextView) itemView.findViewById(R.id.tv_revival);
            tv_all = (TextView) itemView.findViewById(R.id.tv_all);
        }
    }

}
