/*
 * Builds the list rows for a finance breakdown, one row per group from AccountingBean. Each row
 * shows a coloured marker and the group's label with its share of zNum as a percentage. The
 * percentage is computed again on every bind from the row's getNum() and the zNum fixed at
 * construction.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.AccountingBean;

import java.text.DecimalFormat;
import java.util.List;

//用于绑定财务统计
public class AccountingAdapter extends RecyclerView.Adapter<AccountingAdapter.ViewHolder> {
    /**
     * Marker backgrounds, reused in turn; must hold at least one entry or the modulo in
     * onBindViewHolder divides by zero.
     */
    Drawable[] allDrawable;
    /**
     * Divisor for every row's percentage; it is kept as given and never recomputed from list.
     */
    private int zNum;//用户总人数
    private List<AccountingBean.DataBean> list;
    private Context context;

    /**
     * Each row takes the drawable at its own position, starting again from the first past the end
     * of allDrawable.
     */
    public AccountingAdapter(Context context, List<AccountingBean.DataBean> list, Drawable[] allDrawable,int zNum) {
        this.list = list;
        this.context = context;
        this.zNum = zNum;
        this.allDrawable = allDrawable;
    }

    @Override
    public AccountingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accounting, parent, false);
        return new AccountingAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountingAdapter.ViewHolder holder, final int position) {
        // Float division, so a zNum of 0 gives Infinity or NaN rather than throwing. Example:
        // getNum() 3 and zNum 8 give 0.375.
        float percent = (float)(list.get(position).getNum()) / (float)zNum;
        // The pattern forces at least two integer digits and exactly two decimals: 0.375 becomes
        // 37.50, 0.05 becomes 05.00, 1.0 becomes 100.00.
        DecimalFormat df = new DecimalFormat("00.00");
        String percentString = df.format(percent * 100) + "%";
        holder.iv_point.setBackground(allDrawable[position % allDrawable.length]);
        holder.tv_text.setText(list.get(position).getUserTypes() + "  (" + percentString + ")");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_point;
        private TextView tv_text;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_point = (ImageView) itemView.findViewById(R.id.iv_point);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);

        }
    }
}
