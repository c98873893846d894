/*
 * Shows one photo or video full screen from the "url" extra and lets the user ask to delete it. A
 * url containing ".mp4" plays in the VideoView with a loading spinner, and any other url is loaded
 * as an image with Glide. The delete icon in the navigation bar opens a confirmation dialog.
 * Confirming returns RESULT_OK to the caller and closes the screen.
 */
package com.dramerio.upb.module.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_core.util.StatusBarUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

public class PhotoPreviewActivity extends BaseActivity {

    /**
     * DATA caches the downloaded source bytes rather than resized results, so reopening the same
     * url skips the network.
     */
    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
    private String url;
    private ImageView ivDetail;

    private VideoView vvPhoto;

    /**
     * Started for a result because RESULT_OK is the only way this screen reports that deletion was
     * confirmed; requestCode lets the caller match it.
     */
    public static void start(Activity context, String url, int requestCode) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.getLeftView().setImageResource(R.drawable.icon_common_back_white);
        navigationBar.setBackground(getColor(R.color.black));
        navigationBar.getTitleView().setTextColor(getColor(R.color.white));
        navigationBar.getIvRight().setVisibility(View.VISIBLE);
        // The right icon is sized to 30dp, converted to pixels for the device density.
        navigationBar.getIvRight().getLayoutParams().width = CommonUtil.dip2px(this, 30.0F);
        navigationBar.getIvRight().getLayoutParams().height = CommonUtil.dip2px(this, 30.0F);
        navigationBar.getIvRight().setImageResource(R.drawable.icon_common_delete);
        // Only the positive button closes the screen; cancelling just dismisses the dialog and the
        // preview stays open.
        navigationBar.getIvRight().setOnClickListener(v -> new MaterialDialog.Builder(this)
                .content("要删除这张照片/视频吗？")
                .positiveText(R.string.common_delete)
                .negativeText(R.string.common_cancel_no_space)
                .contentColor(getColor(R.color.color_333333))
                .positiveColor(getColor(R.color.clolor_de5448))
                .negativeColor(getColor(R.color.color_333333))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // No data Intent is attached, so the caller must already know which item
                        // it opened. Leaving by back keeps the default RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show());
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        // A missing extra leaves url null, which falls to the image branch below.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarMode(this, false, R.color.black);
        ivDetail = findViewById(R.id.iv_detail);
        vvPhoto = findViewById(R.id.vv_photo);
        // The check matches ".mp4" anywhere in the string, including a query part, so other video
        // formats go to Glide as images.
        if (url != null && url.contains(".mp4")) {
            ivDetail.setVisibility(View.GONE);
            vvPhoto.setVisibility(View.VISIBLE);
            // The spinner is hidden when the video is prepared or fails, or the screen goes.
            LoadingProgressUtil.showProgress(this);
            vvPhoto.setMediaController(new MediaController(this));
            vvPhoto.setOnPreparedListener(mediaPlayer -> LoadingProgressUtil.hideProgress(this));
            vvPhoto.setOnErrorListener((mediaPlayer, what, extra) -> {
                LoadingProgressUtil.hideProgress(this);
                // Returning false leaves the error to the VideoView's own default handling after
                // the spinner is hidden.
                return false;
            });
            vvPhoto.setVideoURI(Uri.parse(url));
            vvPhoto.requestFocus();
            vvPhoto.start();
        } else {
            ivDetail.setVisibility(View.VISIBLE);
            vvPhoto.setVisibility(View.GONE);
            Glide.with(this).load(url).apply(options).into(ivDetail);
        }
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected void onDestroy() {
        LoadingProgressUtil.hideProgressWithoutAnim(this);
        super.onDestroy();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_photo_preview;
    }
}
