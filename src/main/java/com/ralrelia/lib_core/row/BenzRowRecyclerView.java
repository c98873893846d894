/*
 * Row kind for RecyclerView: getViewHolder creates a holder for a parent, and onBindViewHolder
 * fills a holder for a position.
 */
package com.ralrelia.lib_core.row;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BenzRowRecyclerView extends BenzRowBaseView {
    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent);
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
