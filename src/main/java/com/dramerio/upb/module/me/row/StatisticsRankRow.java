/*
 * A static list row that only inflates the rank layout; it holds no data and binds nothing, so all
 * of its content comes from the layout.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;

public class StatisticsRankRow extends BenzRowRecyclerView {

    private Context mContext;

    public StatisticsRankRow(Context context) {
        this.mContext = context;
    }

    @Override
    public int getViewType() {
        // Fixed type 2, the same number LiveAddRow returns, though the two inflate different
        // layouts.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_statistics_rank, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
