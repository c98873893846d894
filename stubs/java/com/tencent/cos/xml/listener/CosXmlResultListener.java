/*
 * Stand-in for the storage client (cos-android), which no registry serves: only the members the
 * app calls. TransferManager.upload really sends the file by HTTP PUT to the bucket's host, with the
 * temporary credentials, and reports the file's address or the failure on the main thread.
 */
package com.tencent.cos.xml.listener;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public interface CosXmlResultListener {
    void onSuccess(CosXmlRequest request, CosXmlResult result);

    void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException);
}
