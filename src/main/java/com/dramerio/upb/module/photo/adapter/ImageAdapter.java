/*
 * Lays out one post's pictures in a square grid whose cell size depends on the picture count, and
 * opens a detail screen on tap. Each raw URL is exchanged for a signed URL through getSignedUrl.
 * Results are cached in mSignUrls, keyed by the URL's last path segment, so a later bind or a tap
 * reuses them instead of asking again. render() swaps in another post's data but keeps the cache,
 * so equal keys across posts share one signed URL.
 */
package com.dramerio.upb.module.photo.adapter;

import android.app.Activity;
import android.text.TextUtils;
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
import com.dramerio.upb.module.common.bean.MediaResponse;
import com.dramerio.upb.module.photo.activity.PhotoDetailActivity;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.CornerTransform;

import java.util.WeakHashMap;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.GridViewHolder> {

    private Activity mContext;
    private String[] mUrls;
    /**
     * Maps a URL key to its signed URL; entries are added only from successful responses and are
     * never removed.
     */
    private ArrayMap<String, String> mSignUrls;
    private String mTitle;
    private String mId;
    /**
     * Caches the fetched source data on disk, so a cached signed URL can reload without another
     * download.
     */
    RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    public ImageAdapter(Activity context, String title, String id, String[] urls) {
        mContext = context;
        mUrls = urls;
        mTitle = title;
        mId = id;
        mSignUrls = new ArrayMap<>();
    }

    public void render(String title, String id, String[] urls) {
        mUrls = urls;
        mTitle = title;
        mId = id;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_photo_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        // One picture spans the screen minus 90dp. Two or four pictures get two columns from the
        // screen minus 94dp, and any other count gets three from the screen minus 98dp. For
        // example, three pictures on a 1080px screen where 98dp is 294px give (1080 - 294) / 3 =
        // 262px squares.
        int width = 0;
        if (mUrls.length == 1) {
            width = CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 90);
        } else if (mUrls.length == 2 || mUrls.length == 4) {
            width = (CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 94)) / 2;
        } else {
            width = (CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 98)) / 3;
        }
        holder.pic.getLayoutParams().width = width;
        holder.pic.getLayoutParams().height = width;

        // The clear runs before either path, so a recycled cell stops its previous load even while
        // waiting on a signed URL.
        Glide.with(holder.pic.getContext()).clear(holder.pic);
        // On a cache miss the server is asked; an error leaves the cell blank, and the next bind
        // of that cell asks again because nothing was cached.
        if (mSignUrls.get(getUrlKey(mUrls[position])) == null) {
            final String url = mUrls[position];
            WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("2");
            params.put("type", 9);
            params.put("video_url", url);
            ClassRequest.getInstance().getSignedUrl(params, new RetrofitCallBack<MediaResponse>() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(MediaResponse response) {
                    // The result is cached even if the cell has moved on, so the next bind of this
                    // picture loads straight from the cache.
                    mSignUrls.put(getUrlKey(url), response.data);
                    // The cell may show another picture by now.
                    if (holder.getAdapterPosition() != position) {
                        return;
                    }
                    Glide.with(mContext)
                            .load(response.data)
                            .placeholder(R.drawable.shape_ccc_8)
                            .apply(options)
                            .transform(new CornerTransform(mContext, CommonUtil.dip2px(mContext, 8)))
                            .into(holder.pic);
                }

                @Override
                public void onError(RetrofitCallBack.ApiException apiException) {

                }
            });
        } else {
            Glide.with(mContext)
                    .load(mSignUrls.get(getUrlKey(mUrls[position])))
                    .placeholder(R.drawable.shape_ccc_8)
                    .apply(options)
                    .transform(new CornerTransform(mContext, CommonUtil.dip2px(mContext, 8)))
                    .into(holder.pic);
        }

        // Gathers signed URLs for every picture at tap time; any not fetched yet stay null in the
        // array handed to the detail screen.
        holder.pic.setOnClickListener(v -> {
            String[] signedUrls = new String[mUrls.length];
            for (int i = 0; i < mUrls.length; i++) {
                signedUrls[i] = mSignUrls.get(getUrlKey(mUrls[i]));
            }
            // The detail screen opens only once the tapped picture's signed URL is cached.
            if (signedUrls[position] != null){
                PhotoDetailActivity.start(mContext, 2, mTitle, mId, signedUrls, position);
            }
        });
    }

    /**
     * Uses the text after the last "/": "a/b/c.jpg" gives "c.jpg". A URL with no slash returns
     * whole because lastIndexOf gives -1, and null or empty gives "".
     */
    private String getUrlKey(String url){
        if (TextUtils.isEmpty(url)){
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public int getItemCount() {
        return BenzIs.getInstance().isEmpty(mUrls) ? 0 : mUrls.length;
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.iv_pic);
        }
    }

}
