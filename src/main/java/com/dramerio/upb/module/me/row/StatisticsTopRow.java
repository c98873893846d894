/*
 * A summary row built from VipStatisticsResponse.DataBean: it shows the store name from
 * AccountManager, the paid and unpaid counts with their percentage strings, and a progress bar
 * filled in proportion to paid users. The store name is read from AccountManager at bind time, not
 * at construction.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.util.AccountManager;

public class StatisticsTopRow extends BenzRowRecyclerView {

    private Context mContext;
    private VipStatisticsResponse.DataBean mData;

    public StatisticsTopRow(Context context, VipStatisticsResponse.DataBean data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_statistics_top, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(AccountManager.getInstance().getStoreName());
        // The newline puts count and percentage on two lines; count_vip 3 gives 付费3人 followed by
        // the percentage string.
        viewHolder.tvLeft.setText("付费" + mData.count_vip + "人\n" + mData.count_vip_percent);
        viewHolder.tvRight.setText("未付费" + mData.count_not_vip + "人\n" + mData.count_not_vip_percent);
        // With no users at all, the bar is set to 50 of 100, half full, instead of a max of 0.
        // Otherwise, 3 paid and 9 unpaid give a max of 12 and progress of 3, a quarter full.
        if (mData.count_vip + mData.count_not_vip == 0) {
            viewHolder.pbPay.setMax(100);
            viewHolder.pbPay.setProgress(50);
        } else {
            viewHolder.pbPay.setMax(mData.count_vip + mData.count_not_vip);
            viewHolder.pbPay.setProgress(mData.count_vip);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private TextView tvName;
        private ProgressBar pbPay;
        private TextView tvLeft;
        private TextView tvRight;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            pbPay = itemView.findViewById(R.id.pb_pay);
            tvLeft = itemView.findViewById(R.id.tv_left);
            tvRight = itemView.findViewById(R.id.tv_right);
        }
    }
}
