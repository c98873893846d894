/*
 * Builds the channel list as rows in the inherited row repository: an optional store header row
 * followed by one row per channel, or a single empty row. Both render overloads rebuild the rows
 * from the latest channels and store together, so either can be called first. clear drops both.
 */
package com.dramerio.upb.adapter;

import android.content.Context;

import com.ralrelia.lib_core.row.BenzRowRecyclerViewAdapter;
import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.bean.StoreResponse;
import com.dramerio.upb.row.EmptyRow;
import com.dramerio.upb.row.video.VideoItemRow;
import com.dramerio.upb.row.video.VideoTitleRow;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.Flavor;

import java.util.List;

public class VideoAdapter extends BenzRowRecyclerViewAdapter {
    private List<Channel> mChannels;
    private StoreResponse.Data.StoresBean mStore;

    public VideoAdapter(Context context) {
        super(context);
    }

    public void render(List<Channel> channels) {
        mChannels = channels;
        // Rows are rebuilt from scratch each time; with no channels the list ends up empty rather
        // than showing the empty row.
        mExRowRepo.clear();
        if (!BenzIs.getInstance().isEmpty(mChannels)) {
            // The header appears only in the teacher flavor for an account whose isTeacher is
            // false, and it uses the last rendered store, which may still be null.
            if( Flavor.isTeacher()&& !AccountManager.getInstance().isTeacher()){
                //教师版中非教师账号显示门店标头
                mExRowRepo.addLast(new VideoTitleRow(mContext, mStore));
            }
            for (int i = 0; i < mChannels.size(); i++) {
                mExRowRepo.addLast(new VideoItemRow(mContext, mChannels.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    public void render(StoreResponse.Data.StoresBean store) {
        // Saving the store and then rebuilding redraws the header with the current channels;
        // without channels nothing is shown.
        mStore = store;
        mExRowRepo.clear();
        if (!BenzIs.getInstance().isEmpty(mChannels)) {
            if( Flavor.isTeacher()&&!AccountManager.getInstance().isTeacher()){
                //教师版中非教师账号显示门店标头
                mExRowRepo.addLast(new VideoTitleRow(mContext, mStore));
            }
            for (int i = 0; i < mChannels.size(); i++) {
                mExRowRepo.addLast(new VideoItemRow(mContext, mChannels.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the empty row but keeps mChannels and mStore, so a later render
     * rebuilds from them.
     */
    public void renderEmpty() {
        mExRowRepo.clear();
        mExRowRepo.addLast(new EmptyRow(mContext));
        notifyDataSetChanged();
    }

    public void clear() {
        mChannels = null;
        mStore = null;
        mExRowRepo.clear();
        notifyDataSetChanged();
    }

}
