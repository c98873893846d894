/*
 * Builds the square grid cells of a photo and video picker. Each cell shows a Glide thumbnail, or
 * a camera tile when the item's path is empty, along with a checkbox, a duration badge for videos
 * and an overlay that swallows touches. Selection state lives in the caller's list of selected
 * paths and limit; the adapter only reads them and reports taps and checkbox changes through
 * OnItemClickListener. showMode and setCanSelect affect only cells built by later getView calls,
 * so the caller must refresh the adapter after changing them.
 */
package com.dramerio.upb.module.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.lib_core.util.BenzIs;
import com.bumptech.glide.Glide;
import com.dramerio.upb.R;
import com.dramerio.upb.module.common.bean.BenzMedia;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.view.photo.Info;
import com.dramerio.upb.view.photo.PhotoView;

import java.util.ArrayList;

public class BenzMediaAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<BenzMedia> paths;

    /**
     * Mode 0 leaves every item enabled, mode 2 blocks items whose path does not end in "mp4", and
     * any other value blocks those that do.
     */
    public void showMode(int mode) {
        this.mode = mode;
    }

    private int mode = 0;
    private ArrayList<String> mSelects;
    /**
     * Maximum number of selected paths; once mSelects reaches this size, every unselected item
     * gets the blocking overlay.
     */
    private int canSelect = 0;

    public BenzMediaAdapter(Context context, int canSelect ,ArrayList<BenzMedia> paths, ArrayList<String> selects, OnItemClickListener onItemClickListener) {
        this.paths = paths;
        this.mContext = context;
        this.mSelects = selects;
        this.mOnItemClickListener = onItemClickListener;
        this.canSelect = canSelect;
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    public void setCanSelect(int canSelect){
        this.canSelect = canSelect;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call and the recycled view passed in is ignored, so
        // nothing from an earlier item carries over.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
        ImageView ivImage = view.findViewById(R.id.image);
        ImageView ivCamera = view.findViewById(R.id.camera);
        View vSpace = view.findViewById(R.id.space);
        FrameLayout flCheck = view.findViewById(R.id.check);
        CheckBox cbCheck = view.findViewById(R.id.cb_check);
        RelativeLayout rlRoot = view.findViewById(R.id.root);
        LinearLayout llVideo = view.findViewById(R.id.ll_video);
        TextView tvTime = view.findViewById(R.id.tv_time);
        // Four equal square columns across the screen width less 60dp of spacing; a 1080px screen
        // at density 3 gives (1080 - 180) / 4 = 225px per side.
        int wh = (int) ((CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 60)) / 4f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        rlRoot.setLayoutParams(layoutParams);
        ivImage.getLayoutParams().width = wh;
        ivImage.getLayoutParams().height = wh;
        BenzMedia media = paths.get(i);
        if (mode == 0) {
            vSpace.setVisibility(View.GONE);
        } else if( mode == 2) {
            if (media.mPath.endsWith("mp4")) {
                vSpace.setVisibility(View.GONE);
            } else {
                vSpace.setVisibility(View.VISIBLE);
            }
        } else  {
            if (media.mPath.endsWith("mp4")) {
                vSpace.setVisibility(View.VISIBLE);
            } else {
                vSpace.setVisibility(View.GONE);
            }
        }
        // This runs after the mode check, so reaching the limit can add the overlay to an item the
        // mode left enabled, but it never removes one.
        if (!BenzIs.getInstance().isEmpty(mSelects)) {
            if (mSelects.contains(media.mPath)) {
                cbCheck.setChecked(true);
            } else {
                cbCheck.setChecked(false);
            }
            // With canSelect 9 and 9 paths selected, every unselected item is blocked, while the
            // selected ones stay tappable so they can still be unchecked.
            if (canSelect == mSelects.size() && !mSelects.contains(media.mPath)) {
                vSpace.setVisibility(View.VISIBLE);
            }
        } else {
            cbCheck.setChecked(false);
        }
        // An empty path marks the camera entry, which has no checkbox, a grey background and an
        // icon one third the cell's side.
        if (TextUtils.isEmpty(media.mPath)) {
            cbCheck.setVisibility(View.GONE);
            rlRoot.setBackgroundColor(Color.parseColor("#eeeeee"));
            ivImage.setVisibility(View.GONE);
            ivCamera.setVisibility(View.VISIBLE);
            wh = wh / 3;
            ivCamera.getLayoutParams().width = wh;
            ivCamera.getLayoutParams().height = wh;
        } else {
            ivCamera.setVisibility(View.GONE);
            ivImage.setVisibility(View.VISIBLE);
            rlRoot.setBackgroundResource(R.drawable.solid);
            cbCheck.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(media.mPath).centerCrop().into(ivImage);
        }
        // mDuration is in milliseconds: 75500 gives 75 seconds, shown as "1:15", and 5000 gives
        // "0:05". Seconds are padded to two digits but minutes are not.
        if (media.mDuration > 0) {
            llVideo.setVisibility(View.VISIBLE);
            int second = media.mDuration / 1000;
            tvTime.setText(String.format("%d:%s", second / 60, second % 60 < 10 ? "0" + second % 60 : second % 60 + ""));
        } else {
            llVideo.setVisibility(View.GONE);
        }
        rlRoot.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The camera tile reports null image info and isVideo false, while a thumbnail tap
                // is ignored until Glide has set a drawable on the image view.
                if (BenzIs.getInstance().isEmpty(media.mPath)) {
                    mOnItemClickListener.onItemClick(null, media.mPath, false);
                } else {
                    if (ivImage.getDrawable() != null) {
                        mOnItemClickListener.onItemClick(PhotoView.getImageViewInfo(ivImage), media.mPath, media.mDuration > 0);
                    }
                }
            }
        });
        cbCheck.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The adapter never edits mSelects itself, so the caller's list decides the
                // checked state when cells are rebuilt.
                mOnItemClickListener.onItemCheck(media.mPath, cbCheck.isChecked());
            }
        });
        // The checkbox has already toggled when its own listener runs. A tap on the frame around
        // it toggles the checkbox as a tap on it would.
        flCheck.setOnClickListener(v -> cbCheck.performClick());
        // Swallows touches so disabled items cannot be clicked
        vSpace.setOnTouchListener((v, motionEvent) -> true);
        return view;
    }

    /**
     * Callbacks for the picker's owner. onItemClick gets the empty path for the camera tile.
     */
    public interface OnItemClickListener {
        void onItemClick(Info image, String path, boolean isVideo);

        void onItemCheck(String path, boolean isCheck);
    }
}
