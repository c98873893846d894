/*
 * Base for popup list adapters: it stores a left margin in mX for subclasses to apply and declares
 * hooks for selection, item access, display text and highlight colour.
 */
package com.dramerio.upb.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class PopupListAdapter extends BaseAdapter {
    protected float mX;

    public void setMargin(float x) {
        mX = x;
    }

    public abstract void setSelectedPosition(int position);

    public abstract List<?> getItems();

    public abstract String getShowKey(int position, String code);

    public abstract void setSelectColor(int color);
}
