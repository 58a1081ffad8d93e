/*
 * Binds StatisticsBean.DataBean entries into item_statistics rows. Each row shows a colored dot,
 * the entry's name with its share of the total zNum as a percentage, and its amount in yuan. The
 * caller supplies the colors and the total along with the list, and the color array is indexed by
 * the same position as the list.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.StatisticsBean;
import com.dradetro.sale.view.CircleRelativeLayout;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 数据统计适配器
 */

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {

    private List<StatisticsBean.DataBean> list;
    private Context context;
    /**
     * The denominator for every row's percentage, fixed when the adapter is built.
     */
    private int zNum;
    /**
     * One color per row. It needs at least as many entries as the list, because the row position
     * indexes it directly.
     */
    int[] color;

    public StatisticsAdapter(Context context,List<StatisticsBean.DataBean> list,int[] color,int zNum) {
        this.list = list;
        this.context = context;
        this.zNum = zNum;
        this.color = color;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_statistics,viewGroup,false);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The amount is cast to int before dividing, so its decimals are dropped. For example,
        // money 1234.56 with zNum 5000 gives 1234 / 5000 = 0.2468.
        float money = (float) (int) list.get(position).getMoney() / (float) zNum;
        DecimalFormat df = new DecimalFormat( "00.00" );//“00”可表示，当百分比为个位数时，显示0N%
        // Continuing the example, 0.2468 × 100 = 24.68 is shown as "24.68%". A share of 0.05 gives
        // "05.00%" because the pattern always keeps two integer digits.
        String str = df.format(money * 100) + "%";//百分比


        viewHolder.iv_point.setColor(color[position]);
        viewHolder.tv_text.setText(list.get(position).getName()+"  ("+str+")");
        viewHolder.tv_money.setText("金额: "+list.get(position).getMoney()+"元");


    }


    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleRelativeLayout iv_point;
        private TextView tv_text, tv_money;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_point = (CircleRelativeLayout) itemView.findViewById(R.id.iv_point);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }

}
