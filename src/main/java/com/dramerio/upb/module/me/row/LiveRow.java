/*
 * A list row for one LiveTime slot: it shows the start and end text and turns user gestures into
 * calls on LiveAdapter.OnItemEventListener, each keyed by the position captured at construction. A
 * tap on the start or end text asks for an edit of that side, and the delete button asks for
 * deletion. The delete icon asks the SlideRecyclerView to open its slide menu, and a long press
 * offers a popup delete except at position 0. The row itself never changes the list; the listener
 * does.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.adapter.LiveAdapter;
import com.dramerio.upb.module.me.bean.LiveTime;
import com.dramerio.upb.view.SlideRecyclerView;

public class LiveRow extends BenzRowRecyclerView {

    private Context mContext;
    private final LiveTime mTime;
    /**
     * Position given at construction; every callback reports this value, not the position argument
     * passed to onBindViewHolder.
     */
    private final int mPosition;
    /**
     * Read on each bind to decide whether the delete button is shown.
     */
    private boolean mShowDelete;
    private LiveAdapter.OnItemEventListener mListener;
    private SlideRecyclerView mRecyclerView;

    public LiveRow(Context context, LiveTime time, int position, boolean showDelete, LiveAdapter.OnItemEventListener listener, SlideRecyclerView recyclerView) {
        this.mContext = context;
        this.mTime = time;
        this.mPosition = position;
        this.mShowDelete = showDelete;
        this.mListener = listener;
        this.mRecyclerView = recyclerView;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_live, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvStart.setText(mTime.start);
        viewHolder.tvEnd.setText(mTime.end);
        // Both branches set visibility because a recycled holder may still carry the other state
        // from an earlier row.
        if (mShowDelete) {
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnDelete.setVisibility(View.GONE);
        }
        // The icon only opens the slide menu; the deletion itself goes through btnDelete.
        viewHolder.ivDelete.setOnClickListener(v -> {
            if (mRecyclerView != null) {
                mRecyclerView.openMenu();
            }
        });
        viewHolder.btnDelete.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.deleteItem(mPosition);
            }
        });
        viewHolder.tvStart.setOnClickListener(v -> {
            if (mListener != null) {
                // true marks the start side, matching tvStart; the end text passes false below.
                mListener.editItem(mPosition, true);
            }
        });
        viewHolder.tvEnd.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.editItem(mPosition, false);
            }
        });
        viewHolder.root.setOnLongClickListener(v -> {
            // At position 0 the long press is consumed without a menu, so the first slot gets no
            // popup delete; returning true still keeps a click from firing after it.
            if (mPosition == 0) {
                return true;
            }
            // The popup is anchored to the right-hand view and centred on it.
            PopupMenu menu = new PopupMenu(mContext, viewHolder.right, Gravity.CENTER);
            menu.getMenuInflater().inflate(R.menu.delete_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(menuItem -> {
                if (mListener != null) {
                    mListener.deleteItem(mPosition);
                }
                return true;
            });
            menu.show();
            // Returning true marks the long press as consumed.
            return true;
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private ImageView ivDelete;
        private ImageView btnDelete;
        private RelativeLayout root;
        private ImageView right;
        private TextView tvStart;
        private TextView tvEnd;

        public ViewHolder(View itemView) {
            super(itemView);

            ivDelete = itemView.findViewById(R.id.iv_delete);
            root = itemView.findViewById(R.id.root);
            right = itemView.findViewById(R.id.right);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            tvStart = itemView.findViewById(R.id.tv_start);
            tvEnd = itemView.findViewById(R.id.tv_end);
        }
    }
}
