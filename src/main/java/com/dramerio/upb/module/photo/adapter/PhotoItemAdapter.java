/*
 * Builds a vertical list with one PhotoItemRow per bean, each preceded by a 15dp white SpaceRow
 * and followed by one final spacer. The constructor and render(beans, title) both rebuild
 * mExRowRepo from scratch, and every row gets the same title.
 */
package com.dramerio.upb.module.photo.adapter;

import android.app.Activity;
import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.PhotoList;
import com.dramerio.upb.module.photo.row.PhotoItemRow;
import com.dramerio.upb.row.SpaceRow;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;

public class PhotoItemAdapter extends BenzRowRecyclerViewAdapter {

    private ArrayList<PhotoList.DataBean> mBeans;
    private String mTitle;
    private Activity mActivity;

    public PhotoItemAdapter(Context context, Activity activity, ArrayList<PhotoList.DataBean> beans, String title) {
        super(context);
        mBeans = beans;
        mTitle = title;
        mActivity = activity;
        render();
    }

    public void render(ArrayList<PhotoList.DataBean> beans, String title) {
        mBeans = beans;
        mTitle = title;
        render();
    }

    /**
     * For n beans the repo holds 2n + 1 rows, and an empty list leaves just the trailing spacer;
     * mBeans must not be null because size() is called on it.
     */
    private void render() {
        mExRowRepo.clear();
        for (int i = 0; i < mBeans.size(); i++) {
            mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 15), mContext.getColor(R.color.white)));
            mExRowRepo.addLast(new PhotoItemRow(mActivity, mTitle, mBeans.get(i)));
        }
        mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 15), mContext.getColor(R.color.white)));
        notifyDataSetChanged();
    }
}
