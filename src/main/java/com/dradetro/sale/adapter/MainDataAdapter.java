/*
 * Binds a list of CensusBean.DataBean entries into a RecyclerView, one item_main row per entry,
 * showing getJobName, getTargetNum, getFactNum and getPercent in four equal columns. The adapter
 * keeps the caller's list by reference and reads it on every bind and count, so changes to that
 * list only show once the adapter is notified. Rows alternate between two background colors by
 * position.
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
import com.dradetro.sale.bean.CensusBean;
import com.dradetro.sale.utils.Utils;

import java.util.List;

/**
 * 数据统计适配器
 */

public class MainDataAdapter extends RecyclerView.Adapter<MainDataAdapter.ViewHolder> {

    /**
     * Shared with the caller rather than copied, so getItemCount and onBindViewHolder always see
     * its current size and contents.
     */
    private List<CensusBean.DataBean> list;
    private Context context;

    public MainDataAdapter(Context context,List<CensusBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main,viewGroup,false);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder,final int position) {
        // Even positions (0, 2, 4…) get R.color.ou and odd ones get R.color.ji. Both branches set
        // a color because a recycled holder still carries the background of the row it showed
        // before.
        if (position % 2 == 0) {
            viewHolder.ll_tongji.setBackgroundResource(R.color.ou);
        }else {
            viewHolder.ll_tongji.setBackgroundResource(R.color.ji);
        }
        // Each column is a quarter of the screen width by integer division. For example, 1080 px
        // gives 270 px per column, so four columns fill the row with at most 3 px left over.
        viewHolder.tv_aimsx.getLayoutParams().width = Utils.getScreenWidth(context)/4;
        viewHolder.tv_aims.getLayoutParams().width = Utils.getScreenWidth(context)/4;
        viewHolder.tv_actual.getLayoutParams().width = Utils.getScreenWidth(context)/4;
        viewHolder.tv_rate.getLayoutParams().width = Utils.getScreenWidth(context)/4;

        viewHolder.tv_aimsx.setText(list.get(position).getJobName());
        viewHolder.tv_aims.setText(list.get(position).getTargetNum());
        viewHolder.tv_actual.setText(list.get(position).getFactNum());
        viewHolder.tv_rate.setText(list.get(position).getPercent());

    }


    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_tongji;
        private TextView tv_aimsx, tv_aims, tv_actual, tv_rate;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_tongji = (LinearLayout) itemView.findViewById(R.id.ll_tongji);
            tv_aimsx = (TextView) itemView.findViewById(R.id.tv_aimsx);
            tv_aims = (TextView) itemView.findViewById(R.id.tv_aims);
            tv_actual = (TextView) itemView.findViewById(R.id.tv_actual);
            tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
        }
    }

}
