/*
 * Shows each client of a visit list in an item_visit row with the shop name, an order status and
 * two checkboxes, one for visited and one for effective. Tapping a box does not commit a change by
 * itself. Instead it calls clientVisitOkHttp with a type from 1 to 4, which posts to the server.
 * Only when the reply's errno is 0 does it update the box, the label and the list entry, and then
 * rebind all rows. The effective box can only change once the entry counts as visited. The
 * caller's list is modified in place by successful replies.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.BaseBean;
import com.dradetro.sale.bean.ClientVisitListBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.ViewHolder> {

    private List<ClientVisitListBean.DataBean> list;
    private Context context;
    /**
     * Sent as the "id" form field in every visit request.
     */
    private String ywyid;

    public VisitAdapter(Context context, List<ClientVisitListBean.DataBean> list,String ywyid) {
        this.list = list;
        this.context = context;
        this.ywyid = ywyid;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_visit,viewGroup,false);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final int position) {

        viewHolder.tv_shopName.setText(ClientDataAdapter.StringFilter(list.get(position).getShopName()));

        // Only 0 means no order, shown in gray. Any other value shows the ordered label in the
        // main color.
        if (list.get(position).getIsOrder() == 0) {
            viewHolder.tv_order.setText("未下单");
            viewHolder.tv_order.setTextColor(context.getResources().getColor(R.color.gray_6));
        }else {
            viewHolder.tv_order.setText("已下单");
            viewHolder.tv_order.setTextColor(context.getResources().getColor(R.color.main_color));
        }

        // Any nonzero visit flag counts as visited. Calling setChecked here does not fire the
        // box's OnClickListener, so rebinding never sends a request; requests come only from real
        // taps.
        if (list.get(position).getIsVisit() == 0) {
            viewHolder.tv_visit.setText("未拜访");
            viewHolder.cb_visit.setChecked(false);
        }else {
            viewHolder.tv_visit.setText("已拜访");
            viewHolder.cb_visit.setChecked(true);
        }

        // Set anew on every bind, so a recycled holder never keeps the listener of the row it
        // showed before.
        viewHolder.cb_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. It is put back to the item's state and then
                // set only from the server reply. Type 1 marks the client visited, type 2 clears that.
                viewHolder.cb_visit.setChecked(list.get(position).getIsVisit() != 0);
                if (list.get(position).getIsVisit() == 0) {
                    clientVisitOkHttp(position,1,viewHolder.cb_visit,viewHolder.tv_visit);
                }else {
                    clientVisitOkHttp(position,2,viewHolder.cb_visit,viewHolder.tv_visit);
                }
            }
        });

        // Same rule as the visit flag: 0 shows not effective, and any other value shows effective.
        if (list.get(position).getIsOk() == 0) {
            viewHolder.tv_effective.setText("无效");
            viewHolder.cb_effective.setChecked(false);
        }else {
            viewHolder.tv_effective.setText("有效");
            viewHolder.cb_effective.setChecked(true);
        }

        viewHolder.cb_effective.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The effective box is locked until the entry is visited. The box is forced back
                // to unchecked, a toast is shown and no request is sent.
                if (list.get(position).getIsVisit() == 0) {
                    viewHolder.cb_effective.setChecked(false);
                    ToastUtil.showToastByThread(context,"请先拜访该客户!",Toast.LENGTH_SHORT);
                    return;
                }
                // The click's toggle is undone just as for the visit box. Type 3 marks the entry
                // effective and type 4 clears that.
                viewHolder.cb_effective.setChecked(list.get(position).getIsOk() != 0);
                if (list.get(position).getIsOk() == 0) {
                    clientVisitOkHttp(position,3,viewHolder.cb_effective,viewHolder.tv_effective);
                }else {
                    clientVisitOkHttp(position,4,viewHolder.cb_effective,viewHolder.tv_effective);
                }
            }
        });

    }


    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_shopName, tv_visit, tv_effective, tv_order;
        private CheckBox cb_visit, cb_effective;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_shopName = (TextView) itemView.findViewById(R.id.tv_shopName);
            tv_visit = (TextView) itemView.findViewById(R.id.tv_visit);
            cb_visit = (CheckBox) itemView.findViewById(R.id.cb_visit);
            tv_effective = (TextView) itemView.findViewById(R.id.tv_effective);
            cb_effective = (CheckBox) itemView.findViewById(R.id.cb_effective);
            tv_order = (TextView) itemView.findViewById(R.id.tv_order);
        }
    }


    //拜访客户接口
    private void clientVisitOkHttp (final int position, final int type, final CheckBox checkBox, final TextView textView) {
        // Posts three form fields: ywyid, the entry's user id, and the type as a decimal string,
        // for example "3" for marking effective.
        OkHttpUtils.post()
                .url("https://sales.example/admin/index.php/Salesmans/clientVisit")
                .addParams("id", ywyid)
                .addParams("user_id", list.get(position).getUserId())
                .addParams("type", "" + type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error nothing else is changed. The clicked box and the item
                        // keep their old state.
                        ToastUtil.showToastByThread(context,"网络连接错误",Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // When errno is not 0, the box, the label and the entry stay as they were,
                        // and the server's message is shown instead.
                        BaseBean baseBean = JsonUtils.stringToObject(response,BaseBean.class);
                        if (baseBean.getErrno() == 0) {
                            // Each type sets the box, the list flag and the label together, so the
                            // rebind below reads the same state the row now shows. For example,
                            // type 3 sets isOk to 1, checks the box and shows 有效.
                            if (type == 1) {
                                checkBox.setChecked(true);
                                list.get(position).setIsVisit(1);
                                textView.setText("已拜访");
                            }else if (type == 2) {
                                checkBox.setChecked(false);
                                list.get(position).setIsVisit(0);
                                textView.setText("未拜访");
                            }else if (type == 3) {
                                checkBox.setChecked(true);
                                list.get(position).setIsOk(1);
                                textView.setText("有效");
                            }else if (type == 4) {
                                checkBox.setChecked(false);
                                list.get(position).setIsOk(0);
                                textView.setText("无效");
                            }
                            // The row's views may show another client by now: bind the rows again.
                            notifyDataSetChanged();
                        }else {
                            ToastUtil.showToastByThread(context,baseBean.getMessage(),Toast.LENGTH_SHORT);
                        }

                    }
                });
    }

}
