/*
 * Binds class album summaries into a RecyclerView. render replaces the list and redraws it, and
 * each row shows the class name, photo total and the day of the latest upload. Tapping a row opens
 * PhotoListActivity for that class.
 */
package com.dramerio.upb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.ClassPhotoResponse;
import com.dramerio.upb.module.photo.activity.PhotoListActivity;

import java.util.List;

/**
 * 相册适配器
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.GridViewHolder> {
    private Context mContext;
    private List<ClassPhotoResponse.DataBean> mClasses;

    public PhotoAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the list as given; a null or empty list gives zero rows through getItemCount.
     */
    public void render(List<ClassPhotoResponse.DataBean> classes) {
        mClasses = classes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        ClassPhotoResponse.DataBean dataBean = mClasses.get(position);
        holder.tvName.setText(dataBean.class_name);
        holder.tvNum.setText(dataBean.total);
        // Keeps only the part before the first space, so a value holding a date and a time shows
        // just the date; an empty value shows "--".
        holder.tvTime.setText("最新发布：" + (BenzIs.getInstance().isEmpty(dataBean.last_time) ? "--" : dataBean.last_time.split(" ")[0]));
        holder.root.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, PhotoListActivity.class);
            // The class is passed as extras under the keys class_id and class_name.
            intent.putExtra("class_id", dataBean.class_id);
            intent.putExtra("class_name", dataBean.class_name);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder is never reached without data.
        return BenzIs.getInstance().isEmpty(mClasses) ? 0 : mClasses.size();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNum;
        private TextView tvName;
        private TextView tvTime;
        private RelativeLayout root;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
