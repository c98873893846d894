/*
 * A list row showing one child from ClassStatisticsResponse: the child's name and one line
 * combining the total and paid counts. A tap anywhere on the row passes child_id to the
 * ClassStatisticsAdapter listener, so without a listener the row does nothing on tap.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.adapter.ClassStatisticsAdapter;
import com.dramerio.upb.module.me.bean.ClassStatisticsResponse;

public class StatisticsClassRow extends BenzRowRecyclerView {

    private Context mContext;
    private ClassStatisticsResponse.DataBean.ListBean mBean;
    private ClassStatisticsAdapter.OnItemEventListener mListener;

    public StatisticsClassRow(Context context, ClassStatisticsResponse.DataBean.ListBean bean, ClassStatisticsAdapter.OnItemEventListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mBean = bean;
    }

    @Override
    public int getViewType() {
        // Fixed type 4.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_statistics_class, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(mBean.child_name);
        // For total 12 and vip_total 3 this reads 家长数：12人（3人已付费）, with the paid count inside
        // full-width parentheses.
        viewHolder.tvTotal.setText("家长数：" + mBean.total + "人（" + mBean.vip_total + "人已付费）");
        viewHolder.root.setOnClickListener(v -> {
            // Without a listener the tap is ignored.
            if (mListener != null) {
                mListener.itemClick(mBean.child_id);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private LinearLayout root;
        private TextView tvName;
        private TextView tvTotal;

        public ViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTotal = itemView.findViewById(R.id.tv_total);
        }
    }
}
