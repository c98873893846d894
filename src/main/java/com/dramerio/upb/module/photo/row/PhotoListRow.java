/*
 * Shows one day's group in the photo list: a date header, and under it a nested vertical list of
 * that day's posts, built by a PhotoItemAdapter that the row keeps across binds.
 */
package com.dramerio.upb.module.photo.row;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.PhotoList;
import com.dramerio.upb.module.photo.adapter.PhotoItemAdapter;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;

public class PhotoListRow extends BenzRowRecyclerView {

    private Activity mContext;
    private PhotoItemAdapter mPhotoItemAdapter;
    private final ArrayList<PhotoList.DataBean> mBeans;
    private final String mDate;

    public PhotoListRow(Activity context, String date, ArrayList<PhotoList.DataBean> beans) {
        this.mContext = context;
        this.mDate = date;
        this.mBeans = beans;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_photo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        String date = mDate;
        // The date string is read as yyyy-MM-dd. Today's and yesterday's dates are replaced by the
        // words for "today" and "yesterday", and any other date is shown as stored.
        if (CommonUtil.isToday("yyyy-MM-dd", mDate)) {
            date = "今天";
        } else if (CommonUtil.isYesterday("yyyy-MM-dd", mDate)) {
            date = "昨天";
        }
        vh.tvDate.setText(date);
        // A new manager is needed on each bind because one LayoutManager cannot be attached to two
        // RecyclerViews, and this holder may differ from the last one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        vh.rvImage.setLayoutManager(layoutManager);
        // The adapter is built on the first bind, and later binds re-render mBeans into it. It goes
        // to whichever holder this row is bound to.
        if (mPhotoItemAdapter == null) {
            // The label handed to the adapter is the display text, so the nested posts get "今天"
            // rather than the raw date when it is today.
            mPhotoItemAdapter = new PhotoItemAdapter(mContext, mContext, mBeans, date);
        } else {
            mPhotoItemAdapter.render(mBeans, date);
        }
        vh.rvImage.setAdapter(mPhotoItemAdapter);
    }

    @Override
    public int getViewType() {
        // Type 1 marks a day header row, as opposed to the post rows of type 2.
        return 1;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private RecyclerView rvImage;

        public ViewHolder(View itemView) {
            super(itemView);
            rvImage = itemView.findViewById(R.id.rv_image);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
