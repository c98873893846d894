/*
 * Stand-in for the storage client (cos-android), which no registry serves: only the members the
 * app calls. TransferManager.upload really sends the file by HTTP PUT to the bucket's host, with the
 * temporary credentials, and reports the file's address or the failure on the main thread.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** Starts sending srcPath to the bucket under cosPath. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
