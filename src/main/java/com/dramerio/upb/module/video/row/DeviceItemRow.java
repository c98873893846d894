/*
 * Renders one section of cameras that are either selectable or not: a title, a tip shown only in
 * the non-selectable case, and a nested two-column grid of the given channels. The select flag
 * fixed at construction drives both the texts and the DeviceItemAdapter, which receives the same
 * list, flag and check listener. Each bind builds a fresh layout manager and adapter for the
 * nested list, while the spacing decoration is added once per holder.
 */
package com.dramerio.upb.module.video.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.module.video.adapter.DeviceItemAdapter;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.SpaceItemDecoration;

import java.util.List;

public class DeviceItemRow extends BenzRowRecyclerView {
    private Context mContext;
    private List<Channel> mList;
    private boolean mSelect;
    /**
     * Passed through unchanged to the nested adapter; this row never calls it itself.
     */
    private DeviceItemAdapter.OnItemCheckListener mListener;

    public DeviceItemRow(Context context, List<Channel> list, boolean select, DeviceItemAdapter.OnItemCheckListener listener) {
        this.mContext = context;
        this.mList = list;
        this.mSelect = select;
        this.mListener = listener;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // For example, select=false sets the unselectable title and shows the tip; select=true
        // hides the tip with GONE so it takes no space in the layout.
        if (mSelect) {
            holder.tvTitle.setText("可选择的摄像头");
            holder.tvTip.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setText("不可选择的摄像头");
            holder.tvTip.setVisibility(View.VISIBLE);
        }
        holder.rvDevices.setLayoutManager(new GridLayoutManager(mContext, 2));
        // The decoration's span count of 2 must match the two columns of the GridLayoutManager
        // above. A holder bound again keeps the one it has.
        if (holder.rvDevices.getItemDecorationCount() == 0) {
            holder.rvDevices.addItemDecoration(new SpaceItemDecoration(CommonUtil.dip2px(mContext, 4), 2));
        }
        // The row's list object is handed over as is, with no copy made here, so the new adapter
        // starts from the list's contents at bind time.
        holder.rvDevices.setAdapter(new DeviceItemAdapter(mContext, mList, mSelect, mListener));
    }

    /**
     * Holds the title, tip and nested grid views found in the row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTip;
        private RecyclerView rvDevices;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTip = view.findViewById(R.id.tv_tip);
            rvDevices = view.findViewById(R.id.rv_devices);
        }
    }
}
