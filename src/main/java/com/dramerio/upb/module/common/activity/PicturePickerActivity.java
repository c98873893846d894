/*
 * Lets the user pick recent gallery pictures or short MP4 videos, uploads them to object storage
 * and returns the resulting URLs to the caller as MediaBean items under MEDIAS. A background
 * thread scans MediaStore into mAllMedia, then initAdapter fills the grid on the UI thread.
 * Checking items goes through onItemCheck, which keeps the shared selects list to a single kind,
 * so pictures and a video are never mixed. Confirming runs upload, which fetches temporary
 * credentials, compresses pictures with Luban and hands each file to startUpload. The last upload
 * callback finishes the activity or shows an error. The camera path skips all of this and returns
 * one item through onActivityResult.
 */
package com.dramerio.upb.module.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_core.util.StatusBarUtil;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.smtt.sdk.TbsVideo;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.common.adapter.BenzMediaAdapter;
import com.dramerio.upb.module.common.bean.BenzMedia;
import com.dramerio.upb.module.common.bean.MediaBean;
import com.dramerio.upb.module.common.bean.TxSignResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.DramerioCredentialProvider;
import com.dramerio.upb.view.NavigationBar;
import com.dramerio.upb.view.photo.Info;
import com.dramerio.upb.view.photo.PhotoView;
import com.utils.progress.LoadingProgressUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.WeakHashMap;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PicturePickerActivity extends BaseActivity implements BenzMediaAdapter.OnItemClickListener {


    private BenzMediaAdapter mMediaAdapter;
    private ContentResolver contentResolver;
    private GridView gridView;
    private Button btnOk;
    /**
     * Current selection limit. It drops to 1 while a video is selected and goes back to
     * initialSelectCount when pictures are chosen again.
     */
    private int canSelectCount;
    /**
     * Holds the limit the caller asked for, because canSelectCount is changed as the selection
     * switches between videos and pictures.
     */
    private int initialSelectCount;
    public static final String SELECT_COUNT = "canSelectCount";
    public static final String DIRECT_CAMERA = "DIRECT_CAMERA";

    /**
     * File paths of the checked items, shared with the adapter. upload and the completion count in
     * startUpload both read it.
     */
    private ArrayList<String> selects = new ArrayList<>();
    private ArrayList<MediaBean> selectMedia = new ArrayList<>();
    public static final String MEDIAS = "medias";
    public static final int REQUEST_CODE = 1001;
    private ArrayList<BenzMedia> mAllMedia;
    /**
     * Every upload task started is kept here so that onDestroy can cancel the ones still running.
     */
    private ArrayList<COSXMLUploadTask> mTasks = new ArrayList<>();
    /**
     * Counts finished uploads, both successes and failures. It is compared with selects.size() to
     * detect the end of the batch.
     */
    private int uploadIndex = 0;


    /**
     * Position info of the tapped thumbnail. The preview zooms out of it and back into it.
     */
    private Info mInfo;
    private PhotoView mPhotoView;
    private View mParent;
    private View mBg;

    /**
     * Base display mode given to the adapter. It becomes 1 whenever the limit is not 9, and the
     * adapter falls back to it when the selection is emptied.
     */
    private int mode = 0;

    /**
     * Sets only SELECT_COUNT. DIRECT_CAMERA is not set here, so this entry always shows the grid.
     */
    public static void startForResult(Activity activity, int selectCount, int requestCode) {
        Intent intent = new Intent(activity, PicturePickerActivity.class);
        intent.putExtra(SELECT_COUNT, selectCount);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    protected boolean interceptInitLayout() {
        // With DIRECT_CAMERA set, the camera opens right away and true is returned in place of the
        // base result. The camera's answer then arrives in onActivityResult.
        if (getIntent().getBooleanExtra(DIRECT_CAMERA, false)) {
            directCameraActivity();
            return true;
        }
        return super.interceptInitLayout();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_picture_picker;
    }

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.getLeftView().setImageResource(R.drawable.icon_common_close_white);
        navigationBar.setBackground(getColor(R.color.black));
        navigationBar.getTitleView().setTextColor(getColor(R.color.white));
        navigationBar.setTitle("最近项目");
    }

    private void upload() {
        // The counters and result list are reset so that a second confirm starts its count from
        // zero.
        uploadIndex = 0;
        mTasks.clear();
        selectMedia.clear();
        LoadingProgressUtil.showProgress(mActivity);
        // The credential request must succeed before any file is compressed or uploaded. On error
        // the progress is hidden and nothing starts.
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("2");
        params.put("type", 9);
        ClassRequest.getInstance().requestTxSign(params, new RetrofitCallBack<TxSignResponse>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(TxSignResponse result) {

                // Each path ends in exactly one startUpload call, either straight, after
                // compression, or after a failed compression. This keeps the callback count equal
                // to selects.size().
                for (String path : selects) {
                    if (path.endsWith("mp4")) {
                        startUpload(result.data, path, true);
                    } else {
                        // The filter keeps GIFs and empty paths from being compressed. Compressed
                        // output is written into the screenshot directory, and startUpload deletes
                        // those copies later.
                        Luban.with(PicturePickerActivity.this)
                                .load(path)
                                .ignoreBy(100)
                                .setTargetDir(CommonUtil.getScreenShotFile(PicturePickerActivity.this).getAbsolutePath())
                                .filter(candidate -> !(TextUtils.isEmpty(candidate) || candidate.toLowerCase().endsWith(".gif")))
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                        Log.e("benz", "开始压缩: " + path);
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        Log.e("benz", "压缩成功: " + file.getAbsolutePath());
                                        startUpload(result.data, file.getAbsolutePath(), false);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("benz", "压缩失败: " + path + " -- " + e.getMessage());
                                        // The picture goes up as it is, so the batch still ends.
                                        startUpload(result.data, path, false);
                                    }
                                }).launch();

                    }
                }

            }

            @Override
            public void onError(RetrofitCallBack.ApiException e) {
                LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                Toast.makeText(mActivity, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void startUpload(TxSignResponse.Data data, String path, boolean isVideo) {
        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setRegion("ap-shanghai")
                .setDebuggable(false)
                .builder();
        // A new storage service is built for every file, using the temporary id, key, token and
        // expiry from the signature response.
        TxSignResponse.Data.CredentialsBean credentialsBean = data.credentials;
        //使用临时密钥初始化
        DramerioCredentialProvider credentialProvider = new DramerioCredentialProvider(credentialsBean.tmpSecretId, credentialsBean.tmpSecretKey, credentialsBean.sessionToken, data.expiredTime);
        CosXmlService cosXmlService = new CosXmlService(mActivity, cosXmlServiceConfig, credentialProvider);

        TransferConfig transferConfig = new TransferConfig.Builder().build();

        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // The object key is a folder, the user id, an underscore, the current millis and the
        // source extension. For user 42 and "/sdcard/a.jpg" it becomes "picture/42_<millis>.jpg".
        // The dot-based substring assumes the path has an extension.
        COSXMLUploadTask cosxmlTask = transferManager.upload("ulu-upb-YOUR_APPID", (isVideo ? "video/" : "picture/") + AccountManager.getInstance().getTeacher().user_id + "_" + System.currentTimeMillis() + path.substring(path.lastIndexOf(".")), path, null);
        mTasks.add(cosxmlTask);
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // Only compressed copies are deleted here. Videos, and pictures that went up
                // uncompressed, are uploaded straight from the gallery path and are kept.
                if (!isVideo && !selects.contains(path)) {
                    new File(path).delete();
                }

                MediaBean bean = new MediaBean();
                bean.url = result.accessUrl;
                // The result type is 2 for a video and 0 for a picture, the same codes
                // onActivityResult reads from the camera.
                bean.type = (isVideo ? 2 : 0);
                selectMedia.add(bean);
                uploadIndex++;
                // Whichever callback brings the count to the selection size decides the outcome.
                // With 3 files, success, success and then failure shows the error. Failure,
                // success and then success returns the 2 URLs that succeeded.
                if (uploadIndex == selects.size()) {
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(MEDIAS, selectMedia);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                uploadIndex++;
                if (uploadIndex == selects.size()) {
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                    // The toast is posted to the UI thread because the failure callback is not
                    // guaranteed to run on it.
                    runOnUiThread(() -> {
                        Toast.makeText(mActivity, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        // A missing extra yields 0, and both limits start from that value.
        canSelectCount = getIntent().getIntExtra(SELECT_COUNT, 0);
        initialSelectCount = canSelectCount;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarMode(this, false, R.color.black);
        gridView = findViewById(R.id.gridView);
        btnOk = findViewById(R.id.btn_ok);
        mPhotoView = findViewById(R.id.img);
        mParent = findViewById(R.id.parent);
        mBg = findViewById(R.id.bg);

        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoView.enable();
        // Tapping the enlarged picture fades the dark background out and shrinks the image back to
        // mInfo. The overlay is hidden only after that animation ends.
        mPhotoView.setOnClickListener(v -> {
            mBg.startAnimation(out);
            mPhotoView.animaTo(mInfo, () -> mParent.setVisibility(View.GONE));
        });

        btnOk.setOnClickListener(v -> {
            // onItemCheck already stops the selection at the limit, so this check guards a
            // selection that is larger than the limit.
            if (selects.size() > canSelectCount) {
                Toast.makeText(mActivity, "你做多能选择" + canSelectCount + "张", Toast.LENGTH_SHORT).show();
            } else {
                upload();
            }

        });
        // The button starts disabled because nothing is selected yet, and onItemCheck keeps it in
        // sync afterwards.
        btnOk.setEnabled(!selects.isEmpty());

        // in and out are declared at the bottom of the class, but field initializers run during
        // construction, so they already exist here.
        in.setDuration(300);
        out.setDuration(300);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade-out ends, the background stays invisible until onResourceReady
                // shows it again.
                mBg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the preview is open, Back closes it with the same animation as a tap instead of
        // leaving the activity.
        if (mParent != null && mParent.getVisibility() == View.VISIBLE) {
            mBg.startAnimation(out);
            mPhotoView.animaTo(mInfo, new Runnable() {
                @Override
                public void run() {
                    mParent.setVisibility(View.GONE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        contentResolver = getContentResolver();
        // The scan needs the content resolver, so the resolver is stored first.
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks that already ended are cancelled as well, since the list is never pruned.
        for (COSXMLUploadTask task : mTasks) {
            if (task != null) {
                task.cancel();
            }
        }
    }

    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value onRequestPermissionsResult checks. If permission is
            // denied, the grid is never filled.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        } else {
            getAllMedia();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the storage permission request in requestPermission, so the scan runs
        // once the permission is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getAllMedia();
        }
    }


    private void getAllMedia() {
        // The MediaStore queries run off the main thread. The adapter is only built back on the UI
        // thread once mAllMedia is complete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mAllMedia is replaced on this thread, and the UI thread reads it only after
                // runOnUiThread.
                mAllMedia = new ArrayList<>();

                //扫描图片
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only JPEG and PNG rows are read. Rows whose file no longer exists on disk are
                // skipped.
                Cursor imageCursor = contentResolver.query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                if (imageCursor != null) {
                    while (imageCursor.moveToNext()) {
                        //获取图片的路径
                        String path = imageCursor.getString(imageCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        File file = new File(path);
                        if (file.exists()) {
                            long time = imageCursor.getLong(imageCursor.getColumnIndex("date_modified"));
                            // Pictures are stored with a duration of 0.
                            mAllMedia.add(new BenzMedia(path, 0, time));
                        }

                    }
                    imageCursor.close();
                }

                //扫描视频
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = getContentResolver()
                        .query(videoUri, null,
                                MediaStore.Video.Media.MIME_TYPE + "=?",
                                new String[]{"video/mp4"},
                                MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // Videos longer than 1000 * 60 * 3 = 180000 ms, which is three minutes,
                        // are left out. Video rows are not checked for file existence.
                        if (duration > 1000 * 60 * 3) {
                            continue;
                        }
                        mAllMedia.add(new BenzMedia(path, duration, time));
                    }
                    cursor.close();
                }

                // Both scans are merged into one list with the oldest first. This makes the newest
                // media sit at the end of the grid.
                Collections.sort(mAllMedia, new Comparator<BenzMedia>() {
                    @Override
                    public int compare(BenzMedia o1, BenzMedia o2) {
                        return (int) (o1.mTime - o2.mTime);
                    }
                });

                runOnUiThread(() -> initAdapter());

            }
        }).start();
    }

    private void initAdapter() {
        // The adapter receives the same selects list, so changes made in onItemCheck show up after
        // notifyDataSetChanged.
        mMediaAdapter = new BenzMediaAdapter(this, canSelectCount, mAllMedia, selects, this);
        mMediaAdapter.setCanSelect(canSelectCount);
        if (canSelectCount != 9) {
            mode = 1;
            mMediaAdapter.showMode(mode);
        }
        gridView.setAdapter(mMediaAdapter);
        // Selecting the last position scrolls the grid to the newest items.
        gridView.setSelection(mAllMedia.size());
    }

    private void directCameraActivity() {
        CameraActivity.startForResult(mActivity, REQUEST_CODE);
    }

    @Override
    public void onItemClick(Info info, String path, boolean isVideo) {
        // A click with an empty path opens the camera instead of a preview.
        if (BenzIs.getInstance().isEmpty(path)) {
            CameraActivity.startForResult(mActivity, REQUEST_CODE);
            return;
        }

        if (isVideo) {
            // Videos play only when the TBS player is available. Otherwise the click does nothing.
            if (TbsVideo.canUseTbsPlayer(mActivity)) {
                Bundle bundle = new Bundle();

                bundle.putInt("screenMode", 102);

                TbsVideo.openVideo(mActivity, path, bundle);
            }
            return;
        }

        // mInfo must be set before the load, because onResourceReady animates out of it.
        mInfo = info;
        Glide.with(mActivity)
                .load(path)
                .into(simpleTarget);

    }

    /**
     * One shared target receives every preview load. It shows the overlay and zooms out of the
     * thumbnail.
     */
    SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            mPhotoView.setImageDrawable(resource);
            mBg.startAnimation(in);
            mBg.setVisibility(View.VISIBLE);
            mParent.setVisibility(View.VISIBLE);
            mPhotoView.animaFrom(mInfo);
        }
    };


    @Override
    public void onItemCheck(String path, boolean isChecked) {
        if (isChecked) {
            // The extension is passed with its dot (".mp4", ".jpg"). needSwitch compares the kind,
            // video or picture.
            boolean needSwitch = needSwitch(path.substring(path.lastIndexOf(".")));
            if (needSwitch) {
                if (path.endsWith("mp4")) {
                    // Replacing the selection with a video allows only one item, and the adapter
                    // is given mode 2.
                    selects.clear();
                    canSelectCount = 1;
                    mMediaAdapter.setCanSelect(canSelectCount);
                    mMediaAdapter.showMode(2);
                } else {
                    selects.clear();
                    // Returning to pictures restores the caller's limit, and the adapter is given
                    // mode 1.
                    canSelectCount = initialSelectCount;
                    mMediaAdapter.setCanSelect(canSelectCount);
                    mMediaAdapter.showMode(1);
                }
                selects.add(path);
                mMediaAdapter.notifyDataSetChanged();
                btnOk.setEnabled(!selects.isEmpty());
                return;
            }
            // When an item is refused, notifyDataSetChanged redraws the grid so the tapped item
            // does not stay checked.
            if (selects.size() >= canSelectCount) {
                Toast.makeText(mActivity, "你做多能选择" + canSelectCount + "张", Toast.LENGTH_SHORT).show();
                mMediaAdapter.notifyDataSetChanged();
                return;
            }
            selects.add(path);
            mMediaAdapter.notifyDataSetChanged();

        } else {
            selects.remove(path);
            mMediaAdapter.notifyDataSetChanged();
        }
        // An empty selection resets the adapter to the base mode and limit. canSelectCount itself
        // is reset on the next check, because an empty selection always makes needSwitch return
        // true.
        if (selects.isEmpty()) {
            mMediaAdapter.showMode(mode);
            mMediaAdapter.setCanSelect(initialSelectCount);
            mMediaAdapter.notifyDataSetChanged();
        }
        btnOk.setEnabled(!selects.isEmpty());
        Log.e("benz", "已选：" + selects.size() + "，可选：" + canSelectCount);
    }

    /**
     * 判断是否需要切换模式
     */
    private boolean needSwitch(String extension) {
        // An empty selection always counts as a switch, so the first check sets the limit for its
        // kind.
        if (selects.isEmpty()) {
            return true;
        }
        for (String next : selects) {

            // Only the mp4 ending is compared. A ".png" against a selected "a.jpg" is false and
            // false, so there is no switch. A ".mp4" against it is a switch.
            if (next.endsWith("mp4") != extension.endsWith("mp4")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera's result is handled here. Its "url" and "type" extras are returned as a
        // single item, without going through upload.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null) {
            selectMedia.clear();
            String url = data.getStringExtra("url");
            int type = data.getIntExtra("type", 0);

            MediaBean mediaBean = new MediaBean();
            mediaBean.type = type;
            mediaBean.url = url;
            selectMedia.add(mediaBean);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(MEDIAS, selectMedia);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fade animations for the preview background. initView sets their duration to 300 ms.
     */
    private AlphaAnimation in = new AlphaAnimation(0, 1);
    private AlphaAnimation out = new AlphaAnimation(1, 0);
}
