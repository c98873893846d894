/*
 * Backs the publish grid: one tile per picked MediaBean plus a trailing add tile, capped at mMax
 * tiles. Each thumbnail comes from a signed URL fetched through getSignedUrl and cached in
 * mSignUrls by the bean's getUrlKey(), so later binds load straight from the cache. Taps report
 * through OnItemClickListener with isAdd true for the add tile; for a filled tile they pass the
 * cached signed URL, which is null if it has not arrived yet. The list is held by reference via
 * refresh(), and setMax does not redraw by itself, so the owner calls refresh after it.
 */
package com.dramerio.upb.module.photo.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramerio.upb.R;
import com.dramerio.upb.module.common.bean.MediaBean;
import com.dramerio.upb.module.common.bean.MediaResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class NewMediaAdapter extends RecyclerView.Adapter {

    private List<MediaBean> mMedia;
    private Context mContext;
    /**
     * Upper bound on tiles, counting the add tile.
     */
    private int mMax;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Computed once, as a third of the screen width minus 50dp, truncated: at 1080px with 50dp as
     * 150px that is 310px.
     */
    private int mWidth;
    private ArrayMap<String, String> mSignUrls = new ArrayMap<>();
    RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    public interface OnItemClickListener {
        void onItemClick(String url, int position, boolean isAdd);
    }

    public NewMediaAdapter(Context context, List<MediaBean> data, int max, OnItemClickListener onItemClickListener) {
        mContext = context;
        // May be null, in which case only the add tile is shown.
        mMedia = data;
        mMax = max;
        mOnItemClickListener = onItemClickListener;
        mWidth = (int) ((CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 50)) / 3f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_new_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.ivIcon.getLayoutParams().width = mWidth;
        viewHolder.ivIcon.getLayoutParams().height = mWidth;
        // Clears the recycled tile's old bitmap so it does not show the previous item while a new
        // load is pending.
        viewHolder.ivIcon.setImageBitmap(null);
        // Positions past the end of the list, and null beans, show the add image.
        if (mMedia != null && position < mMedia.size()) {
            MediaBean mediaBean = mMedia.get(position);
            if (mediaBean != null) {
                if (mSignUrls.get(mediaBean.getUrlKey()) != null) {
                    Glide.with(mContext).load(mSignUrls.get(mediaBean.getUrlKey())).apply(options).into(viewHolder.ivIcon);
                } else {
                    WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("2");
                    params.put("type", 9);
                    params.put("video_url", mediaBean.url);
                    ClassRequest.getInstance().getSignedUrl(params, new RetrofitCallBack<MediaResponse>() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(MediaResponse response) {
                            // The result is cached even if the tile has been rebound, so a later
                            // bind finds it.
                            mSignUrls.put(mediaBean.getUrlKey(), response.data);
                            // The cell may show another item by now.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            // Only items of type 0 or 2 get a thumbnail here; other types leave
                            // the tile blank.
                            if (mediaBean.type == 0){
                                Glide.with(mContext).load(response.data).apply(options).into(viewHolder.ivIcon);
                            } if (mediaBean.type == 2){
                                Glide.with(mContext).load(response.data).apply(options).into(viewHolder.ivIcon);
                            }
                        }

                        @Override
                        public void onError(RetrofitCallBack.ApiException apiException) {

                        }
                    });
                }
            } else {
                viewHolder.ivIcon.setImageResource(R.drawable.add);
            }
        } else {
            viewHolder.ivIcon.setImageResource(R.drawable.add);
        }
        // The click uses the position captured at bind time and re-checks it against the current
        // list before choosing add or preview.
        viewHolder.ivIcon.setOnClickListener(v -> {
            if (mMedia != null && position < mMedia.size()) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mSignUrls.get(mMedia.get(position).getUrlKey()), position, false);
                }
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, position, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one for the add tile, limited by mMax: 3 items with a cap of 9 give 4 tiles, while
        // 9 items give min(10, 9) = 9, which hides the add tile.
        return BenzIs.getInstance().isEmpty(mMedia) ? 1 : Math.min(mMedia.size() + 1, mMax);
    }

    public void refresh(ArrayList<MediaBean> mediaList) {
        mMedia = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the cap; the grid changes on the next refresh or notify.
     */
    public void setMax(int max) {
        mMax = max;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
