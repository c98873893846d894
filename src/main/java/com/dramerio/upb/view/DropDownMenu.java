/*
 * Shows a selectable list as a full-width popup under an anchor view. showSelectList keeps one
 * PopupWindow for as long as the same content view is passed, binds the adapter and item listener
 * on each call, and reports a tapped row's name and code to the listener. Every dismissal of the
 * popup calls the listener's close.
 */
package com.dramerio.upb.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dramerio.upb.R;
import com.dramerio.upb.adapter.PopupListAdapter;

/**
 * A list that drops down under its anchor; a choice closes it and goes to the listener as the
 * item's name and code.
 */
public class DropDownMenu {
    private final Activity mActivity;
    private final OnListClickListener mListener;
    private PopupWindow mPopupWindow;

    public interface OnListClickListener {
        void search(String storeName, String storeId);

        void close();
    }

    private DropDownMenu(Activity activity, OnListClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public static DropDownMenu newInstance(Activity activity, OnListClickListener listener) {
        return new DropDownMenu(activity, listener);
    }

    public void showSelectList(View popupView, View anchor, PopupListAdapter adapter) {
        // A window is built only on first use or when a different content view is passed;
        // otherwise the existing window and its dismiss listener are reused.
        if (mPopupWindow == null || mPopupWindow.getContentView() != popupView) {
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The background drawable lets the focusable popup close on a touch outside it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(mActivity.getColor(R.color.white)));
            mPopupWindow.setOnDismissListener(mListener::close);
        }
        ListView list = popupView.findViewById(R.id.lv_popup);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            // Dismissing runs the dismiss listener, so close is called before search receives the
            // chosen row's name and code.
            mPopupWindow.dismiss();
            mListener.search(adapter.getShowKey(position, "name"), adapter.getShowKey(position, "code"));
        });
        mPopupWindow.showAsDropDown(anchor);
    }
}
