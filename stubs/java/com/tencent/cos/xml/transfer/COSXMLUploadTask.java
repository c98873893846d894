/*
 * Stand-in for the storage client (cos-android), which no registry serves: only the members the
 * app calls. TransferManager.upload really sends the file by HTTP PUT to the bucket's host, with the
 * temporary credentials, and reports the file's address or the failure on the main thread.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one upload on its own thread: send builds a single signed PUT of the whole file, keeps the
 * call so cancel can abort it, and posts the outcome to the listener on the main thread, skipping
 * it when no listener is set. The SDK's upload task switches to a multipart upload for a large
 * file, but this stub sends every file in one request.
 */
public class COSXMLUploadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final CosXmlService service;
    private final CosXmlRequest request;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile CosXmlResultListener listener;
    private volatile Call call;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.file = new File(srcPath);
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    void start() {
        new Thread(this::send, "COSXMLUploadTask").start();
    }

    private void send() {
        String url = "https://" + request.bucket + ".cos." + service.getConfig().getRegion() + ".myqcloud.com/" + request.cosPath;
        try {
            SessionQCloudCredentials credentials = service.getCredentialProvider().getCredentials();
            Request put = new Request.Builder().url(url)
                    .header("Authorization", credentials.sign("put", "/" + request.cosPath))
                    .header("x-cos-security-token", credentials.getToken())
                    .put(RequestBody.create(MediaType.get("application/octet-stream"), file))
                    .build();
            call = CLIENT.newCall(put);
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    CosXmlResult result = new CosXmlResult();
                    result.httpCode = response.code();
                    result.accessUrl = url;
                    deliver(() -> listener.onSuccess(request, result));
                } else {
                    CosXmlServiceException error = new CosXmlServiceException(response.code(), response.message());
                    deliver(() -> listener.onFail(request, null, error));
                }
            }
        } catch (IOException | RuntimeException e) {
            CosXmlClientException error = new CosXmlClientException(e.getMessage(), e);
            deliver(() -> listener.onFail(request, error, null));
        }
    }

    /** Reports on the main thread, once the caller has set its listener. */
    private void deliver(Runnable report) {
        main.post(() -> {
            if (listener != null) {
                report.run();
            }
        });
    }
}
