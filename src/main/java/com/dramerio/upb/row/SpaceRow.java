/*
 * A fixed-height spacer row whose height and background color are fixed at construction and
 * applied again on every bind.
 */
package com.dramerio.upb.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;

public class SpaceRow extends BenzRowRecyclerView{

    private Context mContext;
    private int mHeight;
    private int mBackgroundColor;
    public SpaceRow(Context context, int height, int backgroundColor){
        mHeight = height;
        mContext = context;
        mBackgroundColor = backgroundColor;
    }
    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        // Inflated against parent without attaching, so the RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_space, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Reapplied on each bind because holders of this view type can be recycled between
        // SpaceRows built with different colors.
        viewHolder.tvSpace.setBackgroundColor(mBackgroundColor);
        // LayoutParams take pixels, so the height passed to the constructor is used as raw pixels,
        // and a height of 0 collapses the row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        viewHolder.tvSpace.setLayoutParams(params);
    }

    @Override
    public int getViewType() {
        // Every SpaceRow shares Integer.MAX_VALUE as its view type whatever its height, which is
        // why bind must reset both height and color.
        return Integer.MAX_VALUE;
    }


    /**
     * Holds the single TextView that supplies the spacer's color and height.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvSpace;

        ViewHolder(View itemView) {
            super(itemView);
            tvSpace = itemView.findViewById(R.id.tv_space);
        }
    }
}
