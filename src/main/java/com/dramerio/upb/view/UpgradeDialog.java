/*
 * Shows an update prompt and, once the user confirms, downloads the APK from the response's link
 * on a background thread into a local file. The worker thread posts progress, success or failure
 * codes to a Handler, which updates the download panel and, on success, dismisses the dialog and
 * hands the file to the registered callback. A strategy of "1" lets the user postpone or cancel.
 * Any other strategy makes declining close every activity through ActivityStackUtils. The UI and
 * the worker share mIsDownloadAPK as a stop flag and mApkFile as the target file.
 */
package com.dramerio.upb.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.lib_core.util.ActivityStackUtils;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.UpdateResponse;
import com.dramerio.upb.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Message codes sent from the download thread and dispatched in mHandler.handleMessage.
     */
    private static final int DOWNLOAD_FAILED = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_UPDATE = 3;
    private static final String DEFAULT_APK_NAME = "parent.apk";

    private RelativeLayout mLayoutUpgrade;
    private TextView mTvUpgrade;
    private Button mBtnCommit, mBtnCancel;

    private RelativeLayout mLayoutDownLoad;
    private TextView mTvProgress, mTvFailed;
    private Button mBtnDownloadCancel, mBtnRetry;
    private ProgressBar mPbProgress;
    private View mViewDownloadLine;

    private final UpdateResponse.DataBean mUpgrade;
    private final boolean mCanCancel;
    /**
     * Volatile because the worker thread reads it after each chunk while the cancel buttons clear
     * it on the UI thread. Setting it false stops the loop within one chunk.
     */
    private volatile boolean mIsDownloadAPK = false;
    private File mApkFile;

    private IUpgradeCallback mCallback;
    private MaxHeightListView  mLvUpgradeDetailInfo;

    public UpgradeDialog(Context context, UpdateResponse.DataBean dataBean)
    {
        super(context, R.style.DialogDefaultStyle);
        mUpgrade = dataBean;
        // Only the exact string "1" makes the upgrade optional. A null or any other strategy value
        // makes it forced.
        mCanCancel = "1".equals(dataBean.strategy);

        // Back presses and outside touches are disabled, so the dialog can be left only through
        // its buttons.
        setBackKeyToDismiss(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_upgrade);

        // Views must be looked up before showViewUpgrade and registerListener use the fields.
        initViews();
        showViewUpgrade();
        registerListener();
    }

    /* views */
    private void initViews()
    {
        mLayoutUpgrade = findViewById(R.id.ll_dialog_upgrade);
        mLayoutDownLoad = findViewById(R.id.ll_dialog_download);

        mTvUpgrade = findViewById(R.id.tv_dialog_upgrade_message);
        mBtnCommit = findViewById(R.id.btn_dialog_upgrade_commit);
        mBtnCancel = findViewById(R.id.btn_dialog_upgrade_cannel);

        mTvProgress = findViewById(R.id.tv_dialog_download_progress);
        mTvFailed = findViewById(R.id.tv_dialog_download_failed);
        mBtnDownloadCancel = findViewById(R.id.btn_dialog_download_cannel);
        mBtnRetry = findViewById(R.id.btn_dialog_download_retry);
        mViewDownloadLine = findViewById(R.id.view_dialog_download_line);
        mPbProgress = findViewById(R.id.pb_dialog_download_progress);

        mLvUpgradeDetailInfo = findViewById(R.id.tv_dialog_upgrade_message_detail);
    }

    /* listener */
    private void registerListener()
    {
        mBtnCommit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnDownloadCancel.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);

    }

    /* view visible */
    private void showViewUpgrade()
    {
        mLayoutDownLoad.setVisibility(View.GONE);
        mLayoutUpgrade.setVisibility(View.VISIBLE);

        mBtnCancel.setText(mCanCancel ? R.string.info_dialog_upgrade_cannel : R.string.info_dialog_upgrade_exit);

        TextView tvDetailTop = findViewById(R.id.tv_dialog_upgrade_message_detail_top);
        try
        {

            String version = mUpgrade.version;
            // The version is expected in the form "name_code", e.g. "2.1.0_35" becomes "2.1.0" and
            // "35". A value without an underscore throws ArrayIndexOutOfBoundsException, and a
            // null value throws NullPointerException. Both land in the catch block below.
            String[] arrVersions = version.split("_");
            mTvUpgrade.setText(mContext.getString(R.string.user_version_code,arrVersions[0],arrVersions[1]));

            if (mUpgrade != null && !TextUtils.isEmpty(mUpgrade.info))
            {
                tvDetailTop.setVisibility(View.VISIBLE);
                mTvUpgrade.setVisibility(View.VISIBLE);
                // Each "<br>"-separated fragment becomes one list row, e.g. "Fix A<br>Fix B" gives
                // two rows.
                String[] arrInfos = mUpgrade.info.split("<br>");
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext,
                        R.layout.item_update_textview, R.id.tv_update_item, arrInfos);
                mLvUpgradeDetailInfo.setAdapter(arrayAdapter);
            }else{
                tvDetailTop.setVisibility(View.GONE);
                mTvUpgrade.setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            // Fallback text is set, but the message and detail header are hidden anyway, so only
            // the buttons remain.
            mTvUpgrade.setText(mContext.getString(R.string.user_version_code,"1.0.0","0"));
            tvDetailTop.setVisibility(View.GONE);
            mTvUpgrade.setVisibility(View.GONE);
        }

    }

    private void showViewDownload()
    {
        mLayoutUpgrade.setVisibility(View.GONE);
        mLayoutDownLoad.setVisibility(View.VISIBLE);

        mBtnRetry.setVisibility(View.GONE);
        mViewDownloadLine.setVisibility(View.GONE);
        // Progress is reset on every call because retry reuses this panel after a partial or
        // failed download.
        mTvProgress.setText("0%");
        mPbProgress.setProgress(0);
        // Cancel on the download panel reads as "exit" for forced upgrades, matching the activity
        // shutdown in onClick.
        mBtnDownloadCancel.setText(mCanCancel ? R.string.info_dialog_logout_cancel : R.string.info_dialog_upgrade_exit);
    }

    /* download apk */
    private void downloadAPK()
    {
        mTvFailed.setText(R.string.info_dialog_upgrade_start);
        // Every attempt targets the same file name in the download directory. A null result means
        // the file could not be created, so failure is reported without starting a thread.
        mApkFile = CommonUtil.createNewFile(CommonUtil.getDownloadFile(mContext), DEFAULT_APK_NAME);
        if (mApkFile == null)
        {
            mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            return;
        }

        // Each attempt, including each retry, starts a new thread running mRunnable.
        new Thread(mRunnable).start();
    }

    /* download apk in background, reporting progress to the handler */
    private final Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mIsDownloadAPK = true;

            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try
            {
                // getInputStream already opens the connection and throws on many error responses.
                // Such exceptions are reported as failure by the catch block.
                conn = (HttpURLConnection) new URL(mUpgrade.link).openConnection();
                in = conn.getInputStream();
                out = new FileOutputStream(mApkFile);
                conn.connect();

                // getContentLength returns -1 when the server sends no length, which the progress
                // calculation below guards against.
                long len = conn.getContentLength();
                long count = 0;
                byte[] buffer = new byte[2048];

                // Any status other than 200 is treated as a failed download.
                if (conn.getResponseCode() == 200)
                {
                    while (true)
                    {
                        // Connectivity is checked before every read, so losing the network
                        // mid-download reports failure and ends the loop.
                        if(!CommonUtil.isNetWorkAvailable(mContext)){
                            mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                            break;
                        }

                        int read = in.read(buffer);
                        // read returns -1 at end of stream, which is treated as a complete
                        // download.
                        if (read <= 0)
                        {
                            mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                            break;
                        }
                        out.write(buffer, 0, read);
                        count = count + read;

                        // Without a content length the progress stays at 0 until the end.
                        int rate = len > 0 ? (int) (count * 100.0F / len) : 0;
                        Message msg = mHandler.obtainMessage();
                        msg.arg1 = rate;
                        msg.what = DOWNLOAD_UPDATE;
                        mHandler.sendMessage(msg);

                        // The stop flag is checked after the chunk is written and reported. A
                        // cancelled download therefore sends neither a success nor a failure
                        // message.
                        if (!mIsDownloadAPK)
                        {
                            break;
                        }
                    }
                } else
                {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            } finally
            {
                // The flag is cleared on every exit path, whether success, failure, exception or
                // cancel.
                mIsDownloadAPK = false;
                try
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                    if (out != null)
                    {
                        out.close();
                    }
                } catch (Exception e)
                {

                }
            }
        }
    };

    /* handler update ui */
    private final Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Pending messages with the same code are dropped. A backlog of progress updates
            // therefore collapses to the one being handled.
            mHandler.removeMessages(msg.what);
            switch (msg.what)
            {
                case DOWNLOAD_SUCCESS:
                    mPbProgress.setProgress(100);
                    mTvProgress.setText("100%");

                    // The dialog is dismissed before the callback runs, so the callback receives
                    // the file with the dialog already gone.
                    dismiss();

                    if (mCallback != null)
                    {
                        mCallback.onDialogDownLoadSuccess(mApkFile);
                    }
                    break;
                case DOWNLOAD_UPDATE:
                    int progress = msg.arg1;
                    mPbProgress.setProgress(progress);
                    mTvProgress.setText(progress + "%");
                    break;
                case DOWNLOAD_FAILED:
                    // On failure the cancel button stays usable and the retry button and its
                    // divider appear. The panel stays open.
                    mBtnDownloadCancel.setEnabled(true);
                    mBtnRetry.setVisibility(View.VISIBLE);
                    mViewDownloadLine.setVisibility(View.VISIBLE);
                    mTvFailed.setText(R.string.info_dialog_upgrade_failed);
                    break;
            }
        }
    };

    /* add callback */
    public void addCallback(IUpgradeCallback callback)
    {
        // Only one callback is kept, and a later call replaces the earlier one. Without a callback
        // the download still finishes but the file is not handed on.
        mCallback = callback;
    }

    /* IUpgradeCallback */
    public interface IUpgradeCallback
    {
        void onDialogUpgradeSuccess();

        /**
         * Receives the version and strategy strings exactly as they came in the response when the
         * user postpones an optional upgrade.
         */
        void onDialogUpgradeLater(String version, String strategy);

        void onDialogUpgradeFailed();

        /**
         * Called on the Handler's thread after a successful download, with the same file object
         * the worker wrote into.
         */
        void onDialogDownLoadSuccess(File file);

    }

    /* dialog button click */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Confirming swaps to the download panel before starting, so progress messages land on
            // visible views.
            case R.id.btn_dialog_upgrade_commit: // 确定升级
                showViewDownload();
                downloadAPK();

                break;

            case R.id.btn_dialog_upgrade_cannel: // 后续再说  下次吧  退出
                dismiss();
                
                // Clearing the flag stops a download that may still be running.
                mIsDownloadAPK = false;
                if (!mCanCancel)
                {
                    // Declining a forced upgrade closes all activities instead of notifying the
                    // callback.
                    ActivityStackUtils.getInstance().finishAllActivity(mContext, true);
                } else
                {
                    if (mCallback != null)
                    {
                        mCallback.onDialogUpgradeLater(mUpgrade.version, mUpgrade.strategy);
                    }
                }
                break;

            case R.id.btn_dialog_download_cannel: // 取消下载  退出
                dismiss();
                
                // Cancelling stops the running download loop after its current chunk. Optional
                // upgrades then report failure to the callback.
                mIsDownloadAPK = false;
                if (!mCanCancel)
                {
                    ActivityStackUtils.getInstance().finishAllActivity(mContext, true);
                } else
                {
                    if (mCallback != null)
                    {
                        mCallback.onDialogUpgradeFailed();
                    }
                }
                break;

            case R.id.btn_dialog_download_retry: // 重试
                // Retry resets the progress display and starts a fresh download thread writing to
                // the same file name.
                showViewDownload();
                downloadAPK();

                break;
        }
    }
}
