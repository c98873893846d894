/*
 * initBundle copies type, title, id, urls and position from the intent into fields, which
 * initNavigationBar and initView then read, so it has to run before them. Videos use urls[0]. They
 * go to Tencent's TBS player when it can be used, and otherwise to the layout's VideoView. Any
 * other type lists every URL in a horizontal RecyclerView that snaps page by page. For teachers,
 * the right icon asks for confirmation and then posts the show's id for deletion. A successful
 * delete returns RESULT_OK, which the caller that started this screen with REQUEST_CODE takes as
 * the cue to reload.
 */
package com.dramerio.upb.module.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.photo.adapter.DetailAdapter;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.ralrelia.lib_core.util.StatusBarUtil;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.tencent.smtt.sdk.TbsVideo;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

/**
 * One show: its pictures side by side from the tapped one (type 2), or its video (type 1). A
 * teacher deletes the show here; the album that opened it then reloads (request code 1).
 */
public class PhotoDetailActivity extends BaseActivity {
    public static final int TYPE_VIDEO = 1;
    public static final int REQUEST_CODE = 1;

    private int type;
    private String title;
    private String id;
    private String[] urls;
    private int position;

    /**
     * Only an Activity can get a result back, so it starts this screen with REQUEST_CODE. Any
     * other context gets a plain start with FLAG_ACTIVITY_NEW_TASK, which a non-activity context
     * needs, and no deletion can be reported back.
     */
    public static void start(Context context, int type, String title, String id, String[] urls, int position) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("urls", urls);
        intent.putExtra("position", position);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        // The default of 2 means an intent without a type shows pictures; any value other than
        // TYPE_VIDEO takes the picture path.
        type = getIntent().getIntExtra("type", 2);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        urls = getIntent().getStringArrayExtra("urls");
        // Without a position the pictures open at the first one.
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle(title);
        // Only teachers get the delete icon; for others the right icon is left as the base class
        // set it.
        if (AccountManager.getInstance().isTeacher()) {
            navigationBar.getIvRight().setVisibility(View.VISIBLE);
            navigationBar.getIvRight().setImageResource(R.drawable.icon_common_delete);
            // Confirming dismisses the dialog and then calls delete; cancelling only dismisses it.
            navigationBar.getIvRight().setOnClickListener(v -> new MaterialDialog.Builder(this)
                    .content(R.string.common_delete_tip)
                    .positiveText(R.string.common_delete)
                    .negativeText(R.string.common_cancel_no_space)
                    .contentColor(getColor(R.color.color_333333))
                    .positiveColor(getColor(R.color.clolor_de5448))
                    .negativeColor(getColor(R.color.color_333333))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            delete();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show());
        }
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        RecyclerView rvDetail = findViewById(R.id.rv_detail);
        VideoView vvDetail = findViewById(R.id.vv_detail);
        // Both paths read urls[0], so a video show needs at least one URL.
        if (type == TYPE_VIDEO) {
            rvDetail.setVisibility(View.GONE);
            // If TBS is available, the video opens in TBS's own screen and the method returns.
            // This activity stays underneath with its list hidden and its VideoView left as the
            // layout has it.
            if (TbsVideo.canUseTbsPlayer(this)) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);
                TbsVideo.openVideo(this, urls[0], bundle);
                return;
            }
            // Fallback: play in the VideoView with the platform's controls, starting at once.
            vvDetail.setVisibility(View.VISIBLE);
            vvDetail.setMediaController(new MediaController(this));
            vvDetail.setVideoURI(Uri.parse(urls[0]));
            vvDetail.start();
        } else {
            vvDetail.setVisibility(View.GONE);
            rvDetail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The snap helper makes each swipe settle on a single picture.
            new PagerSnapHelper().attachToRecyclerView(rvDetail);
            rvDetail.setAdapter(new DetailAdapter(this, urls));
            // Scrolling runs after the adapter is set, so the list opens on the picture that was
            // tapped.
            rvDetail.scrollToPosition(position);
        }
    }

    private void delete() {
        // The request body carries only the show's id; the common account parameters travel
        // separately.
        WeakHashMap<String, Object> body = new WeakHashMap<>();
        body.put("id", id);
        ClassRequest.getInstance().requestShowDelete(AccountManager.getInstance().getCommonRequestParams(), body, new RetrofitCallBack<BaseResponse>() {
            // onBegin shows the progress and onFinish hides it, so the progress spans the whole
            // request whether it succeeds or fails.
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(PhotoDetailActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The delete succeeded: RESULT_OK tells the caller to reload, and this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(ApiException e) {
                // On failure the screen stays open and shows the server's or library's message.
                Toast.makeText(PhotoDetailActivity.this, e.mMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(PhotoDetailActivity.this);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_photo_detail;
    }
}
