/*
 * A ranked list row for one class from VipStatisticsResponse: it shows the rank, class name, total
 * count and VIP count. Its detail text passes class_id and class_name to the StatisticsAdapter
 * listener. The rank comes from the constructor rather than the bind position, so the caller
 * decides the numbering.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.adapter.StatisticsAdapter;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;

public class StatisticsItemRow extends BenzRowRecyclerView {

    private Context mContext;
    private VipStatisticsResponse.DataBean.ListBean mBean;
    private int mRank;
    private StatisticsAdapter.OnItemEventListener mListener;

    public StatisticsItemRow(Context context, int rank, VipStatisticsResponse.DataBean.ListBean bean, StatisticsAdapter.OnItemEventListener listener) {
        this.mContext = context;
        this.mRank = rank;
        this.mBean = bean;
        this.mListener = listener;
    }

    @Override
    public int getViewType() {
        // Fixed type 3.
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_statistics_item, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The text is always set; for ranks 1 to 3 it is then hidden and a rank image is shown
        // instead.
        viewHolder.tvRank.setText(String.valueOf(mRank));
        // Ranks 1, 2 and 3 each get their own drawable; for example, rank 2 hides tvRank and shows
        // icon_rank_2.
        if (mRank == 1) {
            viewHolder.tvRank.setVisibility(View.GONE);
            viewHolder.ivRank.setVisibility(View.VISIBLE);
            viewHolder.ivRank.setImageResource(R.drawable.icon_rank_1);
        } else if (mRank == 2) {
            viewHolder.tvRank.setVisibility(View.GONE);
            viewHolder.ivRank.setVisibility(View.VISIBLE);
            viewHolder.ivRank.setImageResource(R.drawable.icon_rank_2);
        } else if (mRank == 3) {
            viewHolder.tvRank.setVisibility(View.GONE);
            viewHolder.ivRank.setVisibility(View.VISIBLE);
            viewHolder.ivRank.setImageResource(R.drawable.icon_rank_3);
        } else {
            viewHolder.tvRank.setVisibility(View.VISIBLE);
            viewHolder.ivRank.setVisibility(View.GONE);
            // Clearing the image matters for recycled holders, which would otherwise keep an
            // earlier rank image while hidden. Rank 4, for example, shows only the text 4.
            viewHolder.ivRank.setImageBitmap(null);
        }
        viewHolder.tvName.setText(mBean.class_name);
        viewHolder.tvTotal.setText(String.valueOf(mBean.total));
        viewHolder.tvVip.setText(String.valueOf(mBean.vip_total));
        // Only the detail text is clickable, not the whole row.
        viewHolder.tvDetail.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.itemClick(mBean.class_id, mBean.class_name);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private ImageView ivRank;
        private TextView tvRank;
        private TextView tvDetail;
        private TextView tvName;
        private TextView tvTotal;
        private TextView tvVip;

        public ViewHolder(View itemView) {
            super(itemView);

            ivRank = itemView.findViewById(R.id.iv_rank);
            tvRank = itemView.findViewById(R.id.tv_rank);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTotal = itemView.findViewById(R.id.tv_total);
            tvVip = itemView.findViewById(R.id.tv_vip);
        }
    }
}
