/*
 * A list row that shows the add-slot layout and passes each tap on its add area to the listener's
 * addItem, so whoever implements the listener makes the actual list change. It holds no slot data,
 * so each bind only wires up the click handler again.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.adapter.LiveAdapter;

public class LiveAddRow extends BenzRowRecyclerView {

    private Context mContext;
    private LiveAdapter.OnItemEventListener mListener;

    public LiveAddRow(Context context, LiveAdapter.OnItemEventListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public int getViewType() {
        // Fixed type 2, which differs from LiveRow's type 1.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        // Inflated with attachToRoot false so the RecyclerView attaches the view itself while the
        // parent's layout params still apply.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_live_add, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.llAdd.setOnClickListener(v -> {
            // With a null listener the add area does nothing on tap instead of failing.
            if (mListener != null) {
                mListener.addItem();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private LinearLayout llAdd;

        public ViewHolder(View itemView) {
            super(itemView);

            llAdd = itemView.findViewById(R.id.ll_add);
        }
    }
}
