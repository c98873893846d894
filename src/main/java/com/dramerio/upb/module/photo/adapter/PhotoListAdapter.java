/*
 * Turns a page of photo posts into rows grouped by date: one PhotoListRow per date, under a top
 * spacer and above a MoreRow, or a single EmptyRow when nothing came back. render() rebuilds
 * mExRowRepo on each call, and buildTree does the grouping.
 */
package com.dramerio.upb.module.photo.adapter;

import android.app.Activity;
import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.PhotoList;
import com.dramerio.upb.listener.OnLoadMoreListener;
import com.dramerio.upb.module.photo.row.PhotoListRow;
import com.dramerio.upb.row.EmptyRow;
import com.dramerio.upb.row.MoreRow;
import com.dramerio.upb.row.SpaceRow;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoListAdapter extends BenzRowRecyclerViewAdapter {

    private Activity mActivity;
    /**
     * Handed to MoreRow when render() builds it, so it must be set before render for the more-row
     * to receive it.
     */
    private OnLoadMoreListener mLoadMoreListener;

    public PhotoListAdapter(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * A null or empty list shows a single EmptyRow. Otherwise there is a top spacer, one
     * PhotoListRow per date, and the more-row.
     */
    public void render(PhotoList photoList) {
        mExRowRepo.clear();
        if (BenzIs.getInstance().isEmpty(photoList) || BenzIs.getInstance().isEmpty(photoList.data)) {
            mExRowRepo.addLast(new EmptyRow(mContext));
        } else {
            LinkedHashMap<String, ArrayList<PhotoList.DataBean>> beans = buildTree(photoList);
            mExRowRepo.addLast(new SpaceRow(mContext, CommonUtil.dip2px(mContext, 15), mContext.getColor(R.color.white)));
            for (Map.Entry<String, ArrayList<PhotoList.DataBean>> entry : beans.entrySet()) {
                mExRowRepo.addLast(new PhotoListRow(mActivity, entry.getKey(), entry.getValue()));
            }
            // The last row loads the next page while there is one.
            mExRowRepo.addLast(new MoreRow(mContext, mLoadMoreListener));
        }
        notifyDataSetChanged();
    }

    /**
     * Groups beans by the first space-separated token of create_time and keeps first-appearance
     * order. For example, times "X 1", "Y 2", "X 3" give X with the first and third beans, then Y
     * with the second, and equal dates merge even when they are not adjacent. create_time must not
     * be null.
     */
    private LinkedHashMap<String, ArrayList<PhotoList.DataBean>> buildTree(PhotoList photoList) {
        LinkedHashMap<String, ArrayList<PhotoList.DataBean>> groups = new LinkedHashMap<>();
        for (PhotoList.DataBean bean : photoList.data) {
            String date = bean.create_time.split(" ")[0];
            ArrayList<PhotoList.DataBean> items = groups.get(date);
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(bean);
            // Putting an existing key again keeps its original place in the LinkedHashMap, so
            // group order follows each date's first bean.
            groups.put(date, items);
        }
        return groups;
    }

}
