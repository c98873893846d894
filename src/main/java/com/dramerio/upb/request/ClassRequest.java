/*
 * Sends the app's class, device, store, photo and media network requests, each through the shared
 * HttpMethods singleton. Every method follows the same three steps: it sets the base URL on that
 * shared client, then obtains the HTTP API from it and builds the observable, then hands the
 * observable and the caller's callback to toSubscribe. The base URL is therefore state held on the
 * shared client and not on this class, and each request depends on its URL being set before
 * getHttpApi is called. ClassRequest keeps no fields of its own, so one instance serves every
 * caller.
 */
package com.dramerio.upb.request;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.bean.BabyClassResponse;
import com.dramerio.upb.bean.BabyPhotoResponse;
import com.dramerio.upb.bean.ClassDeviceResponse;
import com.dramerio.upb.bean.ClassPhotoResponse;
import com.dramerio.upb.bean.DeviceImageResponse;
import com.dramerio.upb.bean.DeviceResponse;
import com.dramerio.upb.bean.DeviceTokenResponse;
import com.dramerio.upb.bean.PermissionsResponse;
import com.dramerio.upb.bean.StatusResponse;
import com.dramerio.upb.bean.Store;
import com.dramerio.upb.bean.StoreResponse;
import com.dramerio.upb.bean.TeacherListResponse;
import com.dramerio.upb.bean.TeacherPhotoResponse;
import com.dramerio.upb.module.common.bean.MediaResponse;
import com.dramerio.upb.module.common.bean.TxSignResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.net.HttpMethods;
import com.dramerio.upb.net.URLConstant;
import com.dramerio.upb.util.Flavor;

import io.reactivex.Observable;

import java.util.WeakHashMap;

/**
 * Singleton that issues the class, device, store and media requests. Each method points the shared
 * HttpMethods client at its base URL, then builds and subscribes the call, with the result
 * delivered to callBack. BASE_MARKING serves the baby, teacher and class calls, BASE_STANDARD_URL
 * the store list, device image, TxSign and signed URL, and BASE_BASE_URL the store status, device
 * token and permissions.
 */
public class ClassRequest {

    /**
     * Private so that the holder class creates the only instance.
     */
    private ClassRequest() {
    }

    /**
     * Returns the holder's instance. The JVM initializes ClassRequestHolder only on its first use,
     * so the instance is created lazily on the first call to this method, and class initialization
     * makes the creation happen exactly once even when threads race.
     */
    public static ClassRequest getInstance() {
        return ClassRequestHolder.mgr;
    }

    /**
     * Lazy-initialization holder. It is loaded and its field assigned only when getInstance first
     * reads mgr.
     */
    private static class ClassRequestHolder {
        private final static ClassRequest mgr = new ClassRequest();
    }

    /**
     * Passes the caller's map straight to requestBabyDevice as the request parameters. Nothing is
     * read back here, because the response or error reaches the caller only through callBack.
     */
    public void getBabyDevice(WeakHashMap<String, Object> map, RetrofitCallBack<BabyClassResponse> callBack) {
        // The base URL has to be switched before getHttpApi is called on the next line, otherwise
        // the API could still carry the base URL left by the previous request.
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BabyClassResponse> observable = HttpMethods.getInstance().getHttpApi().requestBabyDevice(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestTeacherDevice(WeakHashMap<String, Object> map, RetrofitCallBack<DeviceResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<DeviceResponse> observable = HttpMethods.getInstance().getHttpApi().requestTeacherDevice(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Unlike the other calls, the request path is not fixed by the API method. It is picked here
     * from the build flavor and passed in as an argument.
     */
    public void requestChannelStatus(WeakHashMap<String, Object> map, RetrofitCallBack<StatusResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        // For example, in the parent flavor the request goes to "/ypb/device_channel/status" on
        // BASE_MARKING, and in every other flavor to "/ypb/device/status".
        String url = Flavor.isParent() ? "/ypb/device_channel/status" : "/ypb/device/status";
        // The same map object is passed as both the second and third arguments, so whatever it
        // holds is sent in both of those roles.
        Observable<StatusResponse> observable = HttpMethods.getInstance().getHttpApi().requestChannelStatus(url, map, map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Unlike the class calls around it, the store list is fetched from BASE_STANDARD_URL.
     */
    public void requestStoreList(WeakHashMap<String, Object> map, RetrofitCallBack<Store> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_STANDARD_URL);
        Observable<Store> observable = HttpMethods.getInstance().getHttpApi().requestStoreList(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestDeviceImage(WeakHashMap<String, Object> map, RetrofitCallBack<DeviceImageResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_STANDARD_URL);
        Observable<DeviceImageResponse> observable = HttpMethods.getInstance().getHttpApi().requestDeviceImage(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Store status, device token and permissions are the only calls that use BASE_BASE_URL, so any
     * request issued after one of them must set its own base URL again, as every method here does.
     */
    public void requestStoreStatus(WeakHashMap<String, Object> map, RetrofitCallBack<StoreResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_BASE_URL);
        Observable<StoreResponse> observable = HttpMethods.getInstance().getHttpApi().requestStoreStatus(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestDeviceToken(WeakHashMap<String, Object> map, RetrofitCallBack<DeviceTokenResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_BASE_URL);
        Observable<DeviceTokenResponse> observable = HttpMethods.getInstance().getHttpApi().requestDeviceToken(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestPermissions(WeakHashMap<String, Object> map, RetrofitCallBack<PermissionsResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_BASE_URL);
        Observable<PermissionsResponse> observable = HttpMethods.getInstance().getHttpApi().requestPermissions(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Same pattern as getBabyDevice: the map is the request parameters and BabyPhotoResponse is
     * delivered to callBack.
     */
    public void getBabyPhotos(WeakHashMap<String, Object> map, RetrofitCallBack<BabyPhotoResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BabyPhotoResponse> observable = HttpMethods.getInstance().getHttpApi().requestBabyPhotos(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestTeacherPhotos(WeakHashMap<String, Object> map, RetrofitCallBack<TeacherPhotoResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<TeacherPhotoResponse> observable = HttpMethods.getInstance().getHttpApi().requestTeacherPhotos(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Both class list calls below go to BASE_MARKING, just like the baby and teacher calls above
     * them.
     */
    public void requestClassDeviceList(WeakHashMap<String, Object> map, RetrofitCallBack<ClassDeviceResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<ClassDeviceResponse> observable = HttpMethods.getInstance().getHttpApi().requestClassDeviceList(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestClassPhotoList(WeakHashMap<String, Object> map, RetrofitCallBack<ClassPhotoResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<ClassPhotoResponse> observable = HttpMethods.getInstance().getHttpApi().requestClassPhotoList(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestTeacherList(WeakHashMap<String, Object> map, RetrofitCallBack<TeacherListResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<TeacherListResponse> observable = HttpMethods.getInstance().getHttpApi().requestTeacherList(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The two-map calls from here to requestShowDelete forward map and params to the API in that
     * order. Swapping the arguments at a call site would send each set of values in the other's
     * role.
     */
    public void requestAddClass(WeakHashMap<String, Object> map, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestAddClass(map, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestDeleteClass(WeakHashMap<String, Object> map, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestDeleteClass(map, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestEditClass(WeakHashMap<String, Object> map, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestEditClass(map, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Publish and delete of a show use the same two-map form and the same BASE_MARKING base as the
     * class edits.
     */
    public void requestPublishShow(WeakHashMap<String, Object> map, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestPublishShow(map, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestShowDelete(WeakHashMap<String, Object> map, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestShowDelete(map, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }


    /**
     * The signing and signed URL calls share BASE_STANDARD_URL with the store list and device
     * image.
     */
    public void requestTxSign(WeakHashMap<String, Object> map, RetrofitCallBack<TxSignResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_STANDARD_URL);
        Observable<TxSignResponse> observable = HttpMethods.getInstance().getHttpApi().requestTxSign(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Returns a MediaResponse through callBack. The base URL is set again here, not assumed from
     * requestTxSign, because the two calls may be made separately.
     */
    public void getSignedUrl(WeakHashMap<String, Object> map, RetrofitCallBack<MediaResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_STANDARD_URL);
        Observable<MediaResponse> observable = HttpMethods.getInstance().getHttpApi().getSignedUrl(map);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }
}
