/*
 * Shows the goods lines of one order: code, name, spec, unit price, quantity and subtotal, each in
 * a column one sixth of the screen wide. ClientDetailsAdapter creates an instance per bound order,
 * passing that order's goods list, and sets it on the row's nested RecyclerView.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.ClientDetailBean;
import com.dradetro.sale.utils.Utils;

import java.util.List;

public class ClientDetailsItemAdapter extends RecyclerView.Adapter<ClientDetailsItemAdapter.ViewHolder> {
    private Context context;
    private List<ClientDetailBean.DataBean.GoodsBean> list;

    public ClientDetailsItemAdapter(Context context, List<ClientDetailBean.DataBean.GoodsBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ClientDetailsItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item layout's root are not applied;
        // RecyclerView gives the item default layout params instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientdetails_item, null, false);
        return new ClientDetailsItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientDetailsItemAdapter.ViewHolder holder, final int position) {

        // Six columns of screen width / 6 by integer division, matching the header widths set in
        // ClientDetailsAdapter so each value sits under its heading.
        holder.tv_bianma.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_name.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_guige.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_danjia.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_num.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_jie.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        // The values are written in the same column order as the header: code, name, spec, unit
        // price, quantity, subtotal.
        holder.tv_bianma.setText(list.get(position).getGoodsSn());
        holder.tv_name.setText(list.get(position).getGoodsName());
        holder.tv_guige.setText(list.get(position).getGuige());
        holder.tv_danjia.setText(list.get(position).getGoodsPrice());
        holder.tv_num.setText(list.get(position).getGoodsNum());
        holder.tv_jie.setText(list.get(position).getSubtotal());


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the six column views found once when the item layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bianma, tv_name, tv_guige, tv_danjia, tv_num, tv_jie;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_bianma = (TextView) itemView.findViewById(R.id.tv_bianma);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_guige = (TextView) itemView.findViewById(R.id.tv_guige);
            tv_danjia = (TextView) itemView.findViewById(R.id.tv_danjia);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_jie = (TextView) itemView.findViewById(R.id.tv_jie);
        }
    }
}
