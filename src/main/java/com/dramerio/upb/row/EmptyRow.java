/*
 * A RecyclerView row with no data that shows the fixed empty-state layout. Its view type is
 * distinct from the other footer rows.
 */
package com.dramerio.upb.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;

public class EmptyRow extends BenzRowRecyclerView{
    private Context mContext;
    public EmptyRow(Context context){
        this.mContext = context;
    }
    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        // Inflates against parent with attachToRoot false, so the layout's root params are
        // resolved for the RecyclerView while the RecyclerView itself attaches the view.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_empty, parent, false));
    }

    /**
     * Left empty on purpose, because the layout is static and has no per-position data to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getViewType() {
        // Integer.MAX_VALUE - 2 keeps this type apart from MoreRow (MAX_VALUE - 1) and SpaceRow
        // (MAX_VALUE), so the three holders are never recycled into one another.
        return Integer.MAX_VALUE - 2;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
