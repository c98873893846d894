/*
 * Singleton that issues the cloud history request: it points the shared HttpMethods client at the
 * cloud history host, builds the call and subscribes the callback.
 */
package com.dramerio.upb.module.video.request;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.module.video.bean.CosCloudHistoryEntity;
import com.dramerio.upb.net.HttpMethods;
import com.dramerio.upb.net.URLConstant;

import io.reactivex.Observable;

import java.util.WeakHashMap;

public class PlayRequest {
    private PlayRequest() {}

    /**
     * PlayRequestHolder is loaded on the first getInstance call, and the JVM runs its static
     * initialization once, so every caller gets the same instance.
     */
    public static PlayRequest getInstance() {
        return PlayRequestHolder.mgr;
    }

    private static class PlayRequestHolder {
        private final static PlayRequest mgr = new PlayRequest();
    }

    public void requestCloudHistory(WeakHashMap<String, Object> params, WeakHashMap<String, Object> paramsField, RetrofitCallBack<CosCloudHistoryEntity> cb) {
        // This rebuilds the shared client's base URL, which then applies to every later request
        // made through HttpMethods, not only this one, until something changes it again.
        HttpMethods.getInstance().changeBaseUrl(URLConstant.API_Head_cloud_history);
        Observable<CosCloudHistoryEntity> observable = HttpMethods.getInstance().getHttpApi().requestCloudHistory(params, paramsField);
        HttpMethods.getInstance().toSubscribe(observable, cb);
    }
}
