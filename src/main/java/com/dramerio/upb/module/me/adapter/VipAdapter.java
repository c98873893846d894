/*
 * Plain RecyclerView adapter that draws one cell per payment package and reports taps by position.
 * It holds the caller's list rather than a copy, so flag changes the caller makes are drawn on the
 * next rebind. Each cell's background follows its entry's check flag, and a tap only forwards the
 * bound position to the listener, leaving selection to it.
 */
package com.dramerio.upb.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.R;
import com.dramerio.upb.module.me.bean.PayListResponse;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Null until renderData is first called; getItemCount then reports 0, so no cell is bound.
     */
    private List<PayListResponse.DataBean.ListBean> mList;
    private OnItemCheckListener mOnItemCheckListener;

    public VipAdapter(Context context, OnItemCheckListener listener) {
        mContext = context;
        mOnItemCheckListener = listener;
    }

    public void renderData(List<PayListResponse.DataBean.ListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_vip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The month count is shown followed by a fixed suffix; the price text is set as given.
        holder.tvMonth.setText(mList.get(position).package_month + "个月");
        holder.tvPrice.setText(mList.get(position).package_price);

        if (mList.get(position).check) {
            holder.root.setBackgroundResource(R.drawable.shape_yellow_6);
        } else {
            holder.root.setBackgroundResource(R.drawable.shape_white_6);
        }

        // The lambda keeps the position from this bind; renderData and VipActivity.check both
        // refresh with notifyDataSetChanged, which rebinds the cells.
        holder.root.setOnClickListener(view -> {

            if (mOnItemCheckListener != null) {
                mOnItemCheckListener.check(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private TextView tvMonth;
        private TextView tvPrice;

        public ViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.root);
            tvMonth = view.findViewById(R.id.tv_month);
            tvPrice = view.findViewById(R.id.tv_price);
        }
    }

    public interface OnItemCheckListener {
        void check(int position);
    }
}
