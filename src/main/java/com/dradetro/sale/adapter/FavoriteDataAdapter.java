/*
 * RecyclerView adapter that inflates item_favorite for each row and binds one entry's content and
 * creation time into two text views; the row count follows the list passed in.
 */
package com.dradetro.sale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.MyFavoriteBean;

import java.util.List;

/**
 * 我的收藏适配器
 */
public class FavoriteDataAdapter extends RecyclerView.Adapter<FavoriteDataAdapter.ViewHolder> {

    /**
     * Held by reference, so the owner's later changes appear after it calls a notify method.
     */
    private List<MyFavoriteBean.DataBean> list;
    private Context context;

    public FavoriteDataAdapter(Context context, List<MyFavoriteBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favorite, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.tv_content.setText(list.get(position).getContent());
        viewHolder.tv_time.setText(list.get(position).getCreateTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up both text views once per inflated row, so rebinding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
