/*
 * Shows a fixed array of image URLs, one per row, loading each with Glide; when BenzIs reports the
 * array empty there are no rows.
 */
package com.dramerio.upb.module.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.bumptech.glide.Glide;
import com.dramerio.upb.R;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    private Context mContext;
    private String[] mUrls;

    public DetailAdapter(Context context, String[] urls) {
        mContext = context;
        mUrls = urls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_photo_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Clearing the recycled view first cancels any load still pending for the row it showed
        // before, so that image cannot land on the new row.
        Glide.with(holder.ivDetail.getContext()).clear(holder.ivDetail);
        Glide.with(mContext).load(mUrls[position]).into(holder.ivDetail);
    }

    @Override
    public int getItemCount() {
        return BenzIs.getInstance().isEmpty(mUrls) ? 0 : mUrls.length;
    }

    /**
     * Looks up the image view once per holder, so binding does not search the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDetail;
        public ViewHolder(View itemView) {
            super(itemView);
            ivDetail = itemView.findViewById(R.id.iv_detail);
        }
    }

}
