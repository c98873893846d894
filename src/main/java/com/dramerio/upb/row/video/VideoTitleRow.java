/*
 * Builds the header row for a store. It adds the store's online and offline device counts, then
 * shows the total and the online percentage formatted by CommonUtil.getFloatValue. When no store
 * bean is given, it shows dashes in place of both numbers. Its view type is 1, apart from the item
 * rows.
 */
package com.dramerio.upb.row.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.StoreResponse;
import com.dramerio.upb.util.CommonUtil;

public class VideoTitleRow extends BenzRowRecyclerView {

    private Context mContext;
    private StoreResponse.Data.StoresBean mStoresBean;

    public VideoTitleRow(Context context, StoreResponse.Data.StoresBean bean) {
        this.mContext = context;
        this.mStoresBean = bean;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        return new VideoTitleRow.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_video_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoTitleRow.ViewHolder viewHolder = (VideoTitleRow.ViewHolder) holder;
        if (mStoresBean != null) {
            // The total is the sum of the two counts, so a negative count would throw off both the
            // total and the rate.
            int totalCount = mStoresBean.online + mStoresBean.offline;
            // For example, 45 online and 5 offline give 50 devices at 90.0; no devices give 0.
            float rate = totalCount == 0 ? 0 : mStoresBean.online * 100f / totalCount;
            viewHolder.tvTitle.setText("设备总数 " + totalCount + " 个，总在线率 " + CommonUtil.getFloatValue(String.valueOf(rate)) + " %");
        } else {
            // A null bean shows placeholders in place of the count and the rate.
            viewHolder.tvTitle.setText("设备总数 -- 个，总在线率 -- %");
        }
    }

    @Override
    public int getViewType() {
        // The adapter uses this value to choose the title layout, set apart from the item row's 2.
        return 1;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        ViewHolder(View rootView) {
            super(rootView);

            tvTitle = rootView.findViewById(R.id.tv_title);
        }
    }
}
