/*
 * Stand-in for the storage client (cos-android), which no registry serves: only the members the
 * app calls. TransferManager.upload really sends the file by HTTP PUT to the bucket's host, with the
 * temporary credentials, and reports the file's address or the failure on the main thread.
 */
package com.tencent.cos.xml.exception;

/** The file could not be sent: read or network failure. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
