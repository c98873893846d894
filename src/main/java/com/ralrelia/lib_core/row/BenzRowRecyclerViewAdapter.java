/*
 * Adapts the rows in mExRowRepo to a RecyclerView. Each position's row supplies the view type and
 * binds the holder. Creating a holder for a type goes to the first row in the list that reports
 * that type. The count and binding read the same list by position, so rows must not change between
 * getItemCount and the bind calls unless the adapter is notified.
 */
package com.ralrelia.lib_core.row;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

/**
 * RecyclerView adapter over a list of rows: each row gives its view type, makes its holder and
 * binds it.
 */
public class BenzRowRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected LinkedList<BenzRowRecyclerView> mExRowRepo = new LinkedList<>();

    public BenzRowRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        return mExRowRepo.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows of one type share one holder layout, so the first matching row builds it. A type
        // with no row left in the list throws.
        for (BenzRowRecyclerView row : mExRowRepo) {
            if (row.getViewType() == viewType) {
                return row.getViewHolder(parent);
            }
        }
        throw new IllegalStateException("no row of type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mExRowRepo.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mExRowRepo.size();
    }
}
