/*
 * Binds one channel to a card in a recycler list, showing its image, name, class, live-time list,
 * status badge and a tap action that depends on flavor, VIP state and permissions. The constructor
 * works out once how many time entries fit on one text line, and onBindViewHolder uses that count
 * to decide whether the time text starts collapsed behind an arrow. The bind and click lambdas
 * share the single mChannel, so every holder bound by this row shows and acts on the same channel.
 * getViewType returns 2, which sets these cards apart from the title row's type 1.
 */
package com.dramerio.upb.row.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.ralrelia.lib_core.util.BenzIs;
import com.bumptech.glide.Glide;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.module.me.activity.VipActivity;
import com.dramerio.upb.module.video.activity.PlayActivity;
import com.dramerio.upb.net.URLConstant;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.CornerTransform;
import com.dramerio.upb.util.Flavor;

public class VideoItemRow extends BenzRowRecyclerView {

    private Context mContext;
    private Channel mChannel;
    /**
     * Estimated number of live-time entries that fit on one line of tvTime, never below 1.
     */
    private int maxNumForOneLine;

    public VideoItemRow(Context context, Channel channel) {
        this.mContext = context;
        this.mChannel = channel;

        // Measures a sample entry at the 12dp text size against the screen width minus 130dp; for
        // example a 690px width and a 230px sample give 3 entries per line, with the fraction
        // truncated.
        Paint p = new Paint();
        p.setTextSize(CommonUtil.dip2px(mContext, 12));
        String timeStr = "09:00-10:00；";
        float length = p.measureText(timeStr);
        float width = CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 130);
        maxNumForOneLine = (int)(width / length);
        // Narrow screens can give 0, and clamping to 1 still lets the collapse check trigger once
        // there is more than one entry.
        if (maxNumForOneLine < 1) {
            maxNumForOneLine = 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        return new VideoItemRow.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoItemRow.ViewHolder viewHolder = (VideoItemRow.ViewHolder) holder;

        ViewGroup.LayoutParams layoutParams = viewHolder.rlContent.getLayoutParams();
        int width = CommonUtil.getScreenWidth(mContext);
        // Keeps a 359:180 aspect ratio on the width less 16dp; at 1080px and density 3 that is
        // (1080 - 48) * 180 / 359 = 517. Multiplying before dividing keeps the integer result from
        // losing precision.
        layoutParams.height = (width - CommonUtil.dip2px(mContext, 16)) * 180 / 359;

        if (mChannel != null) {
            // A channel_status of 0 hides the device image; any other value shows it.
            if (mChannel.channel_status == 0) {
                viewHolder.ivDevice.setVisibility(View.GONE);
            } else {
                viewHolder.ivDevice.setVisibility(View.VISIBLE);
            }

            // Loads through Glide with 8dp corners. The four flags tell CornerTransform which
            // corners to leave alone, and the placeholder shows while the image loads.
            if (BenzIs.getInstance().notNullOrEmpty(mChannel.image_url)) {
                CornerTransform transformation = new CornerTransform(mContext, CommonUtil.dip2px(mContext, 8));
                transformation.setExceptCorner(false, false, true, true);
                Glide.with(mContext).load(mChannel.image_url).transform(transformation).dontAnimate().placeholder(R.drawable.shape_gray_8_top).into(viewHolder.ivDevice);
            } else {
                // An earlier load into this recycled view must not land later.
                Glide.with(mContext).clear(viewHolder.ivDevice);
                viewHolder.ivDevice.setImageResource(R.drawable.shape_gray_8_top);
            }

            viewHolder.tvDeviceName.setText(mChannel.alias);

            viewHolder.tvClassName.setText(TextUtils.isEmpty(mChannel.class_name) ? "班级：--" : "班级：" + mChannel.class_name);

            // More entries than fit means the text starts on one line with a down arrow. Otherwise
            // the arrow is INVISIBLE rather than GONE, so it still takes up its space in the
            // layout.
            if (mChannel.live_time.size() > maxNumForOneLine) {
                viewHolder.tvTime.setMaxLines(1);
                viewHolder.ivDown.setVisibility(View.VISIBLE);
                viewHolder.ivDown.setImageResource(R.drawable.common_arrow_down_gray);
            } else {
                viewHolder.ivDown.setVisibility(View.INVISIBLE);
            }
            viewHolder.tvTime.setText(mChannel.getLiveTimeString());

            // A max-lines value of 1 is read as collapsed and expands to 10 lines; any other value
            // collapses back to 1. The listener is replaced on each bind, so it always refers to
            // this holder.
            viewHolder.ivDown.setOnClickListener(v -> {
                if  (viewHolder.tvTime.getMaxLines() == 1) {
                    viewHolder.tvTime.setMaxLines(10);
                    viewHolder.ivDown.setImageResource(R.drawable.common_arrow_up_gray);
                } else {
                    viewHolder.tvTime.setMaxLines(1);
                    viewHolder.ivDown.setImageResource(R.drawable.common_arrow_down_gray);
                }
            });

            // Order sets priority: a class_id of "0" wins over the live flag, then is_live_time ==
            // 1 means live, and anything else means stopped. Each branch sets text, background,
            // icon and padding so a recycled view keeps nothing from an earlier state.
            if (TextUtils.equals(mChannel.class_id, "0")) {
                viewHolder.tvStatus.setText("未开放区域");
                viewHolder.tvStatus.setBackgroundResource(R.drawable.shape_gray_8);
                viewHolder.tvStatus.setCompoundDrawables(null, null, null, null);
                viewHolder.tvStatus.setCompoundDrawablePadding(0);
            } else if (mChannel.is_live_time == 1) {
                viewHolder.tvStatus.setText("直播中");
                viewHolder.tvStatus.setBackgroundResource(R.drawable.shape_green_8);
                Drawable dwLive = mContext.getDrawable(R.drawable.video_live);
                // setCompoundDrawables draws with the bounds as given, so the intrinsic size must
                // be set first or the icon will not show.
                dwLive.setBounds(0, 0, dwLive.getIntrinsicWidth(), dwLive.getIntrinsicHeight());
                viewHolder.tvStatus.setCompoundDrawables(dwLive, null, null, null);
                viewHolder.tvStatus.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 4));
            } else {
                viewHolder.tvStatus.setText("已停播");
                viewHolder.tvStatus.setBackgroundResource(R.drawable.shape_red_8);
                Drawable dwStop = mContext.getDrawable(R.drawable.video_stop);
                dwStop.setBounds(0, 0, dwStop.getIntrinsicWidth(), dwStop.getIntrinsicHeight());
                viewHolder.tvStatus.setCompoundDrawables(dwStop, null, null, null);
                viewHolder.tvStatus.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 4));
            }

            // Reset to GONE before the check so a recycled view does not keep the label from an
            // earlier bind.
            viewHolder.tvStop.setVisibility(View.GONE);
            // Shown only in the parent flavor, for a channel that is not live while its
            // channel_status is 1.
            if (Flavor.isParent() && mChannel.is_live_time != 1 && mChannel.channel_status == 1) {
                viewHolder.tvStop.setVisibility(View.VISIBLE);
            }

            // Parent flavor: a non-VIP account goes to VipActivity, a VIP account with the channel
            // not live gets no action, and otherwise playback starts. Other flavors:
            // channel_status 0 shows an offline toast, a permission list containing
            // CODE_PLAYER_LIVE starts playback, and a null or non-matching list shows a
            // no-permission toast.
            viewHolder.rlContent.setOnClickListener(v -> {
                if (Flavor.isParent()) {
                    if (AccountManager.getInstance().getParent().is_vip != 1) {
                        mContext.startActivity(new Intent(mContext, VipActivity.class));
                        return;
                    }
                    if (mChannel.is_live_time != 1) {
                        return;
                    }
                    PlayActivity.start(mContext, mChannel.device_id, mChannel.device_auto_id, mChannel.channel_id, mChannel.alias, mChannel.device_type_id);
                } else {
                    if (mChannel.channel_status == 0) {
                        Toast.makeText(mContext.getApplicationContext(), "设备离线", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AccountManager.getInstance().getPermission() != null && AccountManager.getInstance().getPermission().contains(URLConstant.CODE_PLAYER_LIVE)) {
                        PlayActivity.start(mContext, mChannel.device_id, mChannel.device_auto_id, mChannel.channel_id, mChannel.alias, mChannel.device_type_id);
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), "抱歉，您暂未开通“实时视频”播放权限，请开通后再试，谢谢！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getViewType() {
        // Must differ from the title row's type 1 so the adapter keeps the two layouts apart.
        return 2;
    }

    /**
     * Holds the row's views, looked up by ID once when the layout is inflated and reused on each
     * bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlContent;
        private ImageView ivDevice;
        private ImageView ivDown;
        private TextView tvOff;
        private TextView tvClassName;
        private TextView tvDeviceName;
        private TextView tvTime;
        private TextView tvTemp;
        private TextView tvStatus;
        private TextView tvStop;

        ViewHolder(View rootView) {
            super(rootView);

            this.ivDevice = rootView.findViewById(R.id.iv_device);
            this.ivDown = rootView.findViewById(R.id.iv_down);
            this.tvOff = rootView.findViewById(R.id.tv_off);
            this.tvStatus = rootView.findViewById(R.id.tv_status);
            this.tvDeviceName = rootView.findViewById(R.id.tv_device_name);
            this.tvClassName = rootView.findViewById(R.id.tv_class_name);
            this.tvTime = rootView.findViewById(R.id.tv_time);
            this.tvTemp = rootView.findViewById(R.id.tv_temp);
            this.tvStop = rootView.findViewById(R.id.tv_stop);
            this.rlContent = rootView.findViewById(R.id.rl_content);
        }
    }
}
