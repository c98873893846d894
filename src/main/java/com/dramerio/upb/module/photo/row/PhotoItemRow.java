/*
 * Binds one photo post: its optional title and then either a video cover or a grid of images. For
 * type 3 posts, the cover is loaded from a signed URL that the server issues. That URL is cached
 * per row in mSignUrls so later binds skip the request, and tapping the cover opens the detail
 * screen with it. For other types, the url field holds image URLs joined by "|". These are laid
 * out in a grid whose column count depends on how many there are, through one ImageAdapter that
 * the row keeps across binds.
 */
package com.dramerio.upb.module.photo.row;

import android.app.Activity;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.PhotoList;
import com.dramerio.upb.module.common.bean.MediaResponse;
import com.dramerio.upb.module.photo.activity.PhotoDetailActivity;
import com.dramerio.upb.module.photo.adapter.ImageAdapter;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.CornerTransform;
import com.dramerio.upb.util.SpaceItemDecoration;

import java.util.WeakHashMap;

public class PhotoItemRow extends BenzRowRecyclerView {

    private Activity mContext;
    private PhotoList.DataBean mDataBean;
    /**
     * Signed video URLs keyed by getUrlKey(). The map belongs to this row object, so it outlives
     * any one holder.
     */
    private ArrayMap<String, String> mSignUrls;
    private ImageAdapter mImageAdapter;
    private String mTitle;

    public PhotoItemRow(Activity context, String title, PhotoList.DataBean dataBean) {
        this.mContext = context;
        this.mDataBean = dataBean;
        this.mTitle = title;
        mSignUrls = new ArrayMap<>();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_photo_list_item_detail, parent, false));
    }

    /**
     * DATA caches the downloaded source on disk, not the transformed result, so the rounded-corner
     * transform is applied again on each load.
     */
    RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.tvTitle.setText(mDataBean.title);
        if (BenzIs.getInstance().isEmpty(mDataBean.title)) {
            vh.tvTitle.setVisibility(View.GONE);
        } else {
            vh.tvTitle.setVisibility(View.VISIBLE);
        }

        final int widthMax = CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 70);
        // Keeps the video box at a 305:172 ratio of the width left after 70 dp of margins. For
        // example, a 1080 px screen at density 3 loses 210 px, leaving 870 px, and integer
        // division gives a height of 870 * 172 / 305 = 490 px.
        vh.rlVideo.getLayoutParams().height = widthMax * 172 / 305;

        if (mDataBean.type == 3) {
            vh.rlVideo.setVisibility(View.VISIBLE);
            vh.rvImages.setVisibility(View.GONE);

            // Clears what a recycled holder last showed, so an older post's cover is not seen
            // while the signed URL is fetched.
            Glide.with(vh.ivVideo.getContext()).clear(vh.ivVideo);

            if (mSignUrls.get(mDataBean.getUrlKey()) == null) {
                WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("2");
                params.put("type", 9);
                params.put("video_url", mDataBean.url);
                ClassRequest.getInstance().getSignedUrl(params, new RetrofitCallBack<MediaResponse>() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onSuccess(MediaResponse mediaResponse) {
                        // The URL is cached before the position check, so even if this holder has
                        // moved on, the next bind of this row loads it straight from the map.
                        mSignUrls.put(mDataBean.getUrlKey(), mediaResponse.data);
                        // The holder may show another post by now.
                        if (vh.getAdapterPosition() != position) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(mediaResponse.data)
                                .placeholder(R.drawable.shape_ccc_8)
                                .apply(options)
                                .transform(new CornerTransform(mContext, CommonUtil.dip2px(mContext, 8)))
                                .into(vh.ivVideo);
                    }

                    // On failure nothing is cached, so the cover stays blank and the next bind
                    // asks the server again.
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else {
                Glide.with(mContext)
                        .load(mSignUrls.get(mDataBean.getUrlKey()))
                        .placeholder(R.drawable.shape_ccc_8)
                        .apply(options)
                        .transform(new CornerTransform(mContext, CommonUtil.dip2px(mContext, 8)))
                        .into(vh.ivVideo);
            }
        } else {
            vh.rlVideo.setVisibility(View.GONE);
            vh.rvImages.setVisibility(View.VISIBLE);

            // split takes a regex, so the pipe must be escaped. "a|b|c" gives three URLs, and an
            // empty url gives one empty string.
            String[] urls = mDataBean.url.split("\\|");
            // A holder bound again drops the spacing of its earlier bind.
            while (vh.rvImages.getItemDecorationCount() > 0) {
                vh.rvImages.removeItemDecorationAt(0);
            }
            // One image gets one column, two or four get a 2-column grid, and three or five or
            // more get three columns, so four images form a 2 x 2 square.
            if (urls.length == 1) {
                vh.rvImages.setLayoutManager(new GridLayoutManager(mContext, 1));
                vh.rvImages.addItemDecoration(new SpaceItemDecoration(CommonUtil.dip2px(mContext, 4), 1));
            } else if (urls.length == 2 || urls.length == 4) {
                vh.rvImages.setLayoutManager(new GridLayoutManager(mContext, 2));
                vh.rvImages.addItemDecoration(new SpaceItemDecoration(CommonUtil.dip2px(mContext, 4), 2));
            } else {
                vh.rvImages.setLayoutManager(new GridLayoutManager(mContext, 3));
                vh.rvImages.addItemDecoration(new SpaceItemDecoration(CommonUtil.dip2px(mContext, 4), 3));
            }

            // The adapter is created on the first bind, and later binds render new data into the
            // same adapter, which goes to whichever holder this row is bound to.
            if (mImageAdapter == null) {
                mImageAdapter = new ImageAdapter(mContext, mTitle, mDataBean.id, urls);
            } else {
                mImageAdapter.render(mTitle, mDataBean.id, urls);
            }
            vh.rvImages.setAdapter(mImageAdapter);
        }

        // The listener is set on every bind, including image posts where the video box is hidden.
        // It does nothing until a signed URL has been cached.
        vh.rlVideo.setOnClickListener(view -> {
                    if (!BenzIs.getInstance().isEmpty(mSignUrls)) {
                        PhotoDetailActivity.start(mContext, PhotoDetailActivity.TYPE_VIDEO, mTitle, mDataBean.id, new String[]{mSignUrls.get(mDataBean.getUrlKey())}, 0);
                    }
                }
        );
    }

    @Override
    public int getViewType() {
        // Type 2 tells the shared list adapter that this is a post row, distinct from the day
        // header row's type 1.
        return 2;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvImages;
        private RelativeLayout rlVideo;
        private ImageView ivVideo;
        private TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            rlVideo = itemView.findViewById(R.id.rl_video);
            ivVideo = itemView.findViewById(R.id.iv_video);
            rvImages = itemView.findViewById(R.id.rv_images);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
