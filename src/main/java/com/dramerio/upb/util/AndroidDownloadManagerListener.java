/*
 * Callbacks for a download: onPrepare, onSuccess with a path, onFailed with the error.
 */
package com.dramerio.upb.util;

public interface AndroidDownloadManagerListener {

    void onSuccess(String path);

    void onPrepare();

    void onFailed(Throwable t);
}
