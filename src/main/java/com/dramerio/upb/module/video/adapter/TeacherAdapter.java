/*
 * Shows teacher rows as a list grouped by index word, with a header on the first row of each group
 * and a spacer on the rows after it. It reads SortBean fields for the word, name, mail, class
 * name, check and enable state. Check box taps go to OnItemCheckListener with the row position,
 * and the adapter never changes the beans itself.
 */
package com.dramerio.upb.module.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.R;
import com.dramerio.upb.module.video.bean.SortBean;

import java.util.ArrayList;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Shared with the caller, which updates check on it and relies on positions here matching its
     * own indices.
     */
    private ArrayList<SortBean> mList;
    private OnItemCheckListener mListener;

    public TeacherAdapter(Context context, ArrayList<SortBean> list, OnItemCheckListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final SortBean bean = mList.get(position);
        // Reset first because holders are reused; only a row that repeats the previous word shows
        // the spacer.
        holder.space.setVisibility(View.GONE);
        // The header shows on the first row and wherever the word changes, so words A, A, B give
        // header, spacer, header.
        if (position == 0) {
            holder.tvKey.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.equals(bean.word, mList.get(position - 1).word)) {
                holder.tvKey.setVisibility(View.GONE);
                holder.space.setVisibility(View.VISIBLE);
            } else {
                holder.tvKey.setVisibility(View.VISIBLE);
            }
        }
        holder.tvClassName.setVisibility(TextUtils.isEmpty(bean.className) ? View.GONE : View.VISIBLE);
        holder.cbClass.setChecked(bean.check);
        // Disabled rows still show their checked state but cannot be toggled, and their name is
        // drawn in light grey.
        holder.cbClass.setEnabled(bean.enable);
        if (bean.enable) {
            holder.tvName.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.tvName.setTextColor(Color.parseColor("#cccccc"));
        }
        holder.tvKey.setText(bean.word);
        // Name and mail are separated by one space.
        holder.tvName.setText(bean.name + " " + bean.mail);
        holder.tvClassName.setText(bean.className);
        holder.cbClass.setOnClickListener(v -> {
            if (mListener != null) {
                // Passes the new state after the toggle and the position captured at bind time.
                mListener.checkItem(holder.cbClass.isChecked(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKey;
        private CheckBox cbClass;
        private TextView tvName;
        private TextView tvClassName;
        private View space;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvKey = itemView.findViewById(R.id.tv_key);
            cbClass = itemView.findViewById(R.id.cb_class);
            tvName = itemView.findViewById(R.id.tv_name);
            tvClassName = itemView.findViewById(R.id.tv_class_name);
            space = itemView.findViewById(R.id.space);
        }
    }

    /**
     * Called with the new checked state and the row's index in the list passed to the constructor.
     */
    public interface OnItemCheckListener {
        void checkItem(boolean check, int pos);
    }
}
