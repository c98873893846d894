/*
 * Binds one class list entry from the class device response into a row showing the class name, its
 * teachers and its devices, and wires the row's edit button to open ClassAddActivity for that
 * class. The row keeps the activity and the item it was built with; the holder looks up its four
 * text views once when created, and each bind fills them from the item. The edit screen's result
 * goes back to the same activity through startActivityForResult.
 */
package com.dramerio.upb.module.video.row;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.ClassDeviceResponse;
import com.dramerio.upb.module.video.activity.ClassAddActivity;
import com.dramerio.upb.module.video.activity.ClassListActivity;

public class ClassItemRow extends BenzRowRecyclerView {
    private Activity mContext;
    private ClassDeviceResponse.DataBean.ListBean mItem;

    public ClassItemRow(Activity context, ClassDeviceResponse.DataBean.ListBean item) {
        this.mContext = context;
        this.mItem = item;
    }

    @Override
    public int getViewType() {
        // Returns the fixed type 1, the same value DeviceItemRow reports.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        // Inflated against parent so the layout params resolve, but not attached; the RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_class_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // With a null item nothing is set, so a recycled holder keeps the texts and edit listener
        // from its previous binding.
        if (mItem != null) {
            holder.tvName.setText(mItem.class_name);
            holder.tvTeacher.setText("老师：" + mItem.getTeacherString());
            holder.tvDevice.setText("设备：" + mItem.getDeviceString());
            holder.edit.setOnClickListener(o -> {
                Intent intent = new Intent(mContext, ClassAddActivity.class);
                // Mode is fixed at 2 here; the names and ids come from the item's own getters, so
                // the edit screen opens with the same teacher and device values the row shows.
                intent.putExtra("mode", 2);
                intent.putExtra("class_id", mItem.class_id);
                intent.putExtra("class_name", mItem.class_name);
                intent.putExtra("teacherName", mItem.getTeacherString());
                intent.putExtra("deviceName", mItem.getDeviceString());
                intent.putExtra("teacherId", mItem.getTeacherId());
                intent.putExtra("deviceId", mItem.getDeviceId());
                // The result returns to mContext's onActivityResult under ClassListActivity's
                // request code, so that activity must handle this code.
                mContext.startActivityForResult(intent, ClassListActivity.ADD_CLASS_CODE);
            });
        }
    }

    /**
     * Caches the views found in the inflated layout so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvTeacher;
        private TextView tvDevice;
        private TextView edit;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTeacher = view.findViewById(R.id.tv_teacher);
            tvDevice = view.findViewById(R.id.tv_device);
            edit = view.findViewById(R.id.btn_edit);
        }
    }
}
