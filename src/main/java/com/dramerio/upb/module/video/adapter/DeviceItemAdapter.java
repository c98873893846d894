/*
 * Binds a list of camera channels into tiles with a snapshot image, a name, a class name and an
 * optional check box. Each tile looks up its cached image URL and online status in AccountManager
 * under the key device_id + "-" + channel_id. A tap on the image opens PlayActivity when the
 * account has live playback permission. Check box taps go to OnItemCheckListener with the Channel
 * itself rather than its position.
 */
package com.dramerio.upb.module.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.bumptech.glide.Glide;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.module.video.activity.PlayActivity;
import com.dramerio.upb.net.URLConstant;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.CornerTransform;

import java.util.List;

public class DeviceItemAdapter extends RecyclerView.Adapter<DeviceItemAdapter.ViewHolder> {
    private Context mContext;
    private List<Channel> mList;
    private OnItemCheckListener mListener;
    /**
     * When false the check boxes are hidden, but their checked state is still bound from
     * Channel.check.
     */
    private boolean mShowCheck;

    public DeviceItemAdapter(Context context, List<Channel> list, boolean showCheck, OnItemCheckListener listener) {
        mContext = context;
        mListener = listener;
        mShowCheck = showCheck;
        mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Channel bean = mList.get(position);
        // Set on every bind so a recycled holder does not keep the previous channel's check.
        holder.cbDevice.setChecked(bean.check);
        if (mShowCheck) {
            holder.cbDevice.setVisibility(View.VISIBLE);
        } else {
            holder.cbDevice.setVisibility(View.GONE);
        }
        // Scales the image height with the screen height at a 113 to 667 ratio; a 1334 px tall
        // screen gives 226 px.
        holder.ivDevice.getLayoutParams().height = (int) (CommonUtil.getScreenHeight(mContext) * 113f / 667f);
        // Key like "12-3" for device 12, channel 3; the status lookup below uses the same key.
        String url = AccountManager.getInstance().getImage(bean.device_id + "-" + bean.channel_id);
        if (BenzIs.getInstance().notNullOrEmpty(url)) {
            // A new transform is built on each bind with an 8dp corner radius.
            CornerTransform transformation = new CornerTransform(mContext,CommonUtil.dip2px(mContext, 8));
            transformation.setExceptCorner(false, false, true, true);
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.shape_gray_8_top)
                    .transform(transformation)
                    .into(holder.ivDevice);
        } else {
            // An earlier load into this recycled view must not land later.
            Glide.with(mContext).clear(holder.ivDevice);
            holder.ivDevice.setImageResource(R.drawable.shape_gray_8_top);
        }
        final int status = AccountManager.getInstance().getStatus(bean.device_id + "-" + bean.channel_id);
        // Status 0 hides the image but keeps its space, so offline tiles keep the same height.
        if (status == 0) {
            holder.ivDevice.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDevice.setVisibility(View.VISIBLE);
        }
        holder.ivDevice.setOnClickListener(v -> {
            // The offline toast does not end the tap: the permission check below still runs and
            // may open the player.
            if (status == 0) {
                Toast.makeText(mContext.getApplicationContext(), "设备离线", Toast.LENGTH_SHORT).show();
            }
            // A null permission list is treated the same as a list without the live playback code.
            if (AccountManager.getInstance().getPermission() != null && AccountManager.getInstance().getPermission().contains(URLConstant.CODE_PLAYER_LIVE)) {
                PlayActivity.start(mContext, bean.device_id, bean.device_auto_id, bean.channel_id, bean.alias, bean.device_type_id);
            } else {
                Toast.makeText(mContext.getApplicationContext(), "抱歉，您暂未开通“实时视频”播放权限，请开通后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
        holder.tvDevice.setText(bean.alias);
        // Class id "0" shows "--" instead of a class name.
        holder.tvClass.setText(TextUtils.equals("0", bean.class_id) ? "--" : bean.class_name);
        holder.cbDevice.setOnClickListener(v -> {
            if (mListener != null) {
                // Reads the box state after the click has toggled it and passes the Channel, so
                // the listener does not depend on adapter positions.
                mListener.checkItem(holder.cbDevice.isChecked(), bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero items.
        return BenzIs.getInstance().isEmpty(mList) ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDevice;
        private CheckBox cbDevice;
        private TextView tvOff;
        private TextView tvDevice;
        private TextView tvClass;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cbDevice = itemView.findViewById(R.id.cb_class);
            ivDevice = itemView.findViewById(R.id.iv_device);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvClass = itemView.findViewById(R.id.tv_class);
            tvOff = itemView.findViewById(R.id.tv_off);
        }
    }

    /**
     * Receives the new checked state and the tapped channel; the adapter never writes
     * Channel.check itself.
     */
    public interface OnItemCheckListener {
        void checkItem(boolean check, Channel bean);
    }
}
