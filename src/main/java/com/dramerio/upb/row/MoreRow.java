/*
 * A load-more footer row that decides what to show each time it is bound. When the listener
 * reports more data, it calls loadMore, shows the progress bar and loading hint, and sizes itself
 * to wrap its content. When there is no listener or no more data, it sets the end hint but hides
 * itself with zero height. Because loadMore runs inside onBindViewHolder, a fetch is triggered
 * each time this footer is bound while showMoreView returns true.
 */
package com.dramerio.upb.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.listener.OnLoadMoreListener;

public class MoreRow extends BenzRowRecyclerView {
    private Context mContext;
    private OnLoadMoreListener loadMoreListener;

    public MoreRow(Context context,OnLoadMoreListener onLoadMoreListener) {
        this.mContext = context;
        this.loadMoreListener=onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the layout's own root params are dropped. onBindViewHolder
        // therefore always sets params explicitly in both branches.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.row_item_more, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        boolean loadMore=false;
        if (loadMoreListener!=null){
            // loadMore runs on every bind while showMoreView is true, for example each time the
            // footer scrolls back into view, so the listener has to cope with repeated calls.
            if (loadMoreListener.showMoreView()){
                loadMore=true;
                loadMoreListener.loadMore();
                viewHolder.getProgress().setVisibility(View.VISIBLE);
                viewHolder.getHint().setVisibility(View.VISIBLE);
                viewHolder.getHint().setText("努力加载...");
                // Width MATCH_PARENT and height WRAP_CONTENT let the spinner and hint take their
                // natural height while loading.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.itemView.setLayoutParams(params);
            }
        }
        viewHolder.itemView.setVisibility(loadMore?View.VISIBLE:View.INVISIBLE);
        // This branch runs both when no listener was given and when showMoreView is false. It ends
        // with the item GONE and zero height, so the end hint text set here is not visible.
        if (!loadMore){
            viewHolder.getProgress().setVisibility(View.GONE);
            viewHolder.getHint().setVisibility(View.VISIBLE);
            viewHolder.getHint().setText("—  我是有底线的  —");
            viewHolder.itemView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewHolder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getViewType() {
        // Integer.MAX_VALUE - 1 gives the footer its own view type, separate from EmptyRow and
        // SpaceRow.
        return Integer.MAX_VALUE - 1;
    }

    /**
     * Looks up the progress bar and hint once, at construction. The setters let callers replace
     * those references, and the getters return whatever was set last.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public void setProgress(ProgressBar progress) {
            this.progress = progress;
        }

        public void setHint(TextView hint) {
            this.hint = hint;
        }

        private ProgressBar progress;
        private TextView hint;

        public ViewHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.progress);
            hint = view.findViewById(R.id.hint);
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public TextView getHint() {
            return hint;
        }
    }
}
