/*
 * Rebuilds its row list from the class device response, with one ClassItemRow per class separated
 * by white spacers, or a single empty row when there are no classes.
 */
package com.dramerio.upb.module.video.adapter;

import android.app.Activity;
import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.ClassDeviceResponse;
import com.dramerio.upb.module.video.row.ClassItemRow;
import com.dramerio.upb.row.EmptyRow;
import com.dramerio.upb.row.SpaceRow;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;

public class ClassAdapter extends BenzRowRecyclerViewAdapter {
    /**
     * Passed to each ClassItemRow; empty and spacer rows use the adapter context instead.
     */
    private Activity mActivity;

    public ClassAdapter(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    public void render(ArrayList<ClassDeviceResponse.DataBean.ListBean> listBeans) {
        // Clearing first makes each render call replace the rows instead of appending to them.
        mExRowRepo.clear();
        if (BenzIs.getInstance().isEmpty(listBeans)) {
            mExRowRepo.addLast(new EmptyRow(mContext));
        } else {
            // Each class is followed by a 6dp white spacer, so three classes give six rows and the
            // last row is a spacer.
            for (int i = 0; i < listBeans.size(); i++) {
                mExRowRepo.addLast(new ClassItemRow(mActivity, listBeans.get(i)));
                mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 6), mContext.getColor(R.color.white)));
            }
        }

        notifyDataSetChanged();
    }
}
