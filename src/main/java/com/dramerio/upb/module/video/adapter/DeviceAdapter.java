/*
 * Fills a row adapter with at most two DeviceItemRow groups, online channels first and offline
 * second, and passes the same check listener to both.
 */
package com.dramerio.upb.module.video.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.module.video.row.DeviceItemRow;
import com.dramerio.upb.row.EmptyRow;

import java.util.List;

public class DeviceAdapter extends BenzRowRecyclerViewAdapter {

    private DeviceItemAdapter.OnItemCheckListener mListener;

    public DeviceAdapter(Context context, DeviceItemAdapter.OnItemCheckListener listener) {
        super(context);
        mListener = listener;
    }

    public void render(List<Channel> onlineDevices, List<Channel> offlineDevices) {
        mExRowRepo.clear();
        // An empty or null group adds no row; if both groups are empty the list shows nothing, and
        // renderEmpty is the call that shows the empty row.
        if (!BenzIs.getInstance().isEmpty(onlineDevices)){
            // The boolean is true for the online group and false for the offline group.
            mExRowRepo.addLast(new DeviceItemRow(mContext, onlineDevices,true,mListener));
        }
        if (!BenzIs.getInstance().isEmpty(offlineDevices)){
            mExRowRepo.addLast(new DeviceItemRow(mContext, offlineDevices,false,mListener));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces any device rows with a single empty-state row.
     */
    public void renderEmpty() {
        mExRowRepo.clear();
        mExRowRepo.addLast(new EmptyRow(mContext));
        notifyDataSetChanged();
    }
}
