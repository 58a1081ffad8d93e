/*
 * Binds a client's order list: each row shows the order number, time and total, along with
 * remarks, payment type, address and driver, and it nests a second RecyclerView of that order's
 * goods through ClientDetailsItemAdapter. Whether a row's detail section is shown is stored in the
 * order bean as isOpen. It is read on bind and flipped on tap, so the state survives scrolling.
 * Holders are marked non-recyclable, so each bind sets up its own views.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.ClientDetailBean;
import com.dradetro.sale.utils.Utils;

import java.util.ArrayList;
import java.util.List;

//客户详情
public class ClientDetailsAdapter extends RecyclerView.Adapter<ClientDetailsAdapter.ViewHolder> {

    private List<ClientDetailBean.DataBean> list;
    /**
     * Reassigned on every bind, so after binding it holds only the goods of the most recently
     * bound order; each nested adapter keeps its own reference to its list.
     */
    private List<ClientDetailBean.DataBean.GoodsBean> goods;
    private Context context;

    public ClientDetailsAdapter(Context context, List<ClientDetailBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientdetails, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stops RecyclerView from reusing this holder for another position, so the nested list and
        // the toggle listener stay tied to one order.
        holder.setIsRecyclable(false);
        //加载图片资源
        final Drawable drawable = context.getResources().getDrawable(R.mipmap.xiala);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the arrow would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Header columns get a sixth of the screen width each and the three summary cells a third,
        // e.g. 1080 px gives 180 px and 360 px. The goods rows use the same sixths, so their
        // columns line up with this header.
        holder.tv_bianma1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_name1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_guige1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_danjia1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_num1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;
        holder.tv_jie1.getLayoutParams().width = Utils.getScreenWidth(context) / 6;

        holder.tv_ordernum.getLayoutParams().width = Utils.getScreenWidth(context) / 3;
        holder.tv_time.getLayoutParams().width = Utils.getScreenWidth(context) / 3;
        holder.ll_money.getLayoutParams().width = Utils.getScreenWidth(context) / 3;
        holder.tv_ordernum.setText(list.get(position).getOrderNo());
        holder.tv_time.setText(list.get(position).getCreateTime());
        holder.tv_money.setText(list.get(position).getRealTotalMoney());
        // 设置订单详细信息
        holder.tv_order_remarks.setText("订单备注: "+list.get(position).getOrderRemarks());
        holder.tv_payment_method.setText("支付方式: "+list.get(position).getPayType());
        holder.tv_shipping_address.setText("收货地址: "+list.get(position).getUserAddress());
        //司机信息
        holder.tv_driverName.setText("司机姓名: "+list.get(position).getChauName());
        holder.tv_driverPhone.setText("司机电话: "+list.get(position).getChauPhone());



        // A fresh list copied element by element from the order's goods. getGoods() must be
        // non-null, or size() throws.
        goods = new ArrayList<>();

        for (int i = 0; i < list.get(position).getGoods().size(); i++) {
            goods.add(list.get(position).getGoods().get(i));
        }
        Log.i("数组长度",String.valueOf(goods.size()));
            // A new nested adapter is made on every bind and replaces the one previously set on
            // this holder's inner list.
            ClientDetailsItemAdapter mClientDetailsItemAdapter = new ClientDetailsItemAdapter(context, goods);
            holder.rv_item_clientdetails.setAdapter(mClientDetailsItemAdapter);



        // isOpen == 1 means collapsed: the details are hidden and the arrow removed. Any other
        // value shows the details with the arrow.
        if (list.get(position).getIsOpen() == 1) {
            holder.ll_details.setVisibility(View.GONE);
            holder.tv_details.setCompoundDrawables(null, null, null, null);
        } else {
            holder.ll_details.setVisibility(View.VISIBLE);
            holder.tv_details.setCompoundDrawables(null, null, drawable, null);
        }


        // The view and the bean flag are changed together, so a later rebind of this position
        // draws the same state the user left it in.
        holder.tv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).getIsOpen() == 1) {
                    holder.ll_details.setVisibility(View.VISIBLE);
                    holder.tv_details.setCompoundDrawables(null, null, drawable, null);
                    list.get(position).setIsOpen(0);
                    Log.i("开", String.valueOf(position));
                } else {
                    Log.i("关", String.valueOf(position));
                    list.get(position).setIsOpen(1);
                    holder.ll_details.setVisibility(View.GONE);
                    holder.tv_details.setCompoundDrawables(null, null, null, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_driverName,tv_driverPhone,tv_bianma1, tv_name1, tv_guige1, tv_danjia1, tv_num1, tv_jie1,tv_ordernum, tv_time, tv_money, tv_details,
                        tv_order_remarks,tv_payment_method,tv_shipping_address;
        private LinearLayout ll_money, ll_details;
        private RecyclerView rv_item_clientdetails;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_driverName = (TextView) itemView.findViewById(R.id.tv_driverName);
            tv_driverPhone = (TextView) itemView.findViewById(R.id.tv_driverPhone);
            tv_bianma1 = (TextView) itemView.findViewById(R.id.tv_bianma1);
            tv_name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            tv_guige1 = (TextView) itemView.findViewById(R.id.tv_guige1);
            tv_danjia1 = (TextView) itemView.findViewById(R.id.tv_danjia1);
            tv_num1 = (TextView) itemView.findViewById(R.id.tv_num1);
            tv_jie1 = (TextView) itemView.findViewById(R.id.tv_jie1);
            ll_money = (LinearLayout) itemView.findViewById(R.id.ll_money);
            ll_details = (LinearLayout) itemView.findViewById(R.id.ll_details);
            tv_ordernum = (TextView) itemView.findViewById(R.id.tv_ordernum);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_details = (TextView) itemView.findViewById(R.id.tv_details);
            tv_order_remarks = (TextView) itemView.findViewById(R.id.tv_order_remarks);
            tv_payment_method = (TextView) itemView.findViewById(R.id.tv_payment_method);
            tv_shipping_address = (TextView) itemView.findViewById(R.id.tv_shipping_address);
            rv_item_clientdetails = (RecyclerView) itemView.findViewById(R.id.rv_item_clientdetails);
            // With nested scrolling off, the inner goods list moves with the outer list instead of
            // capturing the scroll.
            rv_item_clientdetails.setNestedScrollingEnabled(false);
            // A one-column grid, so goods are laid out as a plain vertical list; context is the
            // enclosing adapter's field.
            rv_item_clientdetails.setLayoutManager(new GridLayoutManager(context, 1));
        }
    }


}
