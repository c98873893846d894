/*
 * Declares the server endpoints as a Retrofit interface; HttpMethods creates the implementation
 * with retrofit.create, and its base URL, interceptors and Gson converter apply to every method
 * here. Each method returns an RxJava Observable that sends the request only when subscribed,
 * which HttpMethods.toSubscribe does on the io scheduler. Most parameters travel as WeakHashMap
 * query maps, most POST methods send a map as the body, and a few take a URL path or a header map
 * instead. Only requestCloudHistory is form encoded.
 */
package com.dramerio.upb.net;

import com.dramerio.upb.bean.BabyClassResponse;
import com.dramerio.upb.bean.BabyPhotoResponse;
import com.dramerio.upb.bean.ClassDeviceResponse;
import com.dramerio.upb.bean.ClassPhotoResponse;
import com.dramerio.upb.bean.DeviceImageResponse;
import com.dramerio.upb.bean.DeviceResponse;
import com.dramerio.upb.bean.DeviceTokenResponse;
import com.dramerio.upb.bean.DomainResponse;
import com.dramerio.upb.bean.InvitationResponse;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.PermissionsResponse;
import com.dramerio.upb.bean.StatusResponse;
import com.dramerio.upb.bean.Store;
import com.dramerio.upb.bean.StoreResponse;
import com.dramerio.upb.bean.TeacherInfoResponse;
import com.dramerio.upb.bean.TeacherListResponse;
import com.dramerio.upb.bean.TeacherPhotoResponse;
import com.dramerio.upb.bean.UpdateResponse;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.module.common.bean.MediaResponse;
import com.dramerio.upb.module.common.bean.TxSignResponse;
import com.dramerio.upb.module.me.bean.ClassStatisticsResponse;
import com.dramerio.upb.module.me.bean.LiveResponse;
import com.dramerio.upb.module.me.bean.LiveTimeResponse;
import com.dramerio.upb.module.me.bean.ParentStatisticsResponse;
import com.dramerio.upb.module.me.bean.PayListResponse;
import com.dramerio.upb.module.me.bean.PayResponse;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.module.video.bean.CosCloudHistoryEntity;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.WeakHashMap;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Every fixed path begins with a slash, so Retrofit resolves it against the host root and drops
 * any path segment in the base URL; for example a base whose path is /api/ still yields
 * /ypb/user/info, not /api/ypb/user/info.
 */
public interface HttpApi {

    /**
     * Retrofit throws IllegalArgumentException when a query map here or below holds a null key or
     * value, so absent parameters must be left out of the map rather than mapped to null.
     */
    @GET("/access/login")
    Observable<UserResponse> login(@QueryMap WeakHashMap<String, Object> params);

    /**
     * Body maps are written by the converter factory that HttpMethods registers with its Gson
     * instance, so the map's entries become the fields of the request body.
     */
    @POST("/ypb/message/code/get")
    Observable<BaseResponse> requestVerifyCode(@Body WeakHashMap<String, Object> params);

    /**
     * The code check returns the same UserResponse type that login returns.
     */
    @POST("/ypb/message/code/check")
    Observable<UserResponse> parentLogin(@Body WeakHashMap<String, Object> params);

    /**
     * Every map in this interface is a WeakHashMap, which lets the garbage collector drop an entry
     * once its key has no other strong reference.
     */
    @GET("/ypb/user/info")
    Observable<TeacherInfoResponse> requestUserInfo(@QueryMap WeakHashMap<String, Object> params);

    @GET("/app/upgrade")
    Observable<UpdateResponse> requestUpdate(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/class/with/show")
    Observable<ClassPhotoResponse> requestClassPhotoList(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/class/list")
    Observable<ClassDeviceResponse> requestClassDeviceList(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/device/live")
    Observable<BabyClassResponse> requestBabyDevice(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/device/list")
    Observable<DeviceResponse> requestTeacherDevice(@QueryMap WeakHashMap<String, Object> params);

    @GET("/play/play_token")
    Observable<DeviceTokenResponse> requestDeviceToken(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/show/list")
    Observable<BabyPhotoResponse> requestBabyPhotos(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/class/show")
    Observable<TeacherPhotoResponse> requestTeacherPhotos(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/parent/info")
    Observable<ParentInfoResponse> requestParentInfo(@QueryMap WeakHashMap<String, Object> params);

    /**
     * Unlike the rest, this takes a header map, whose entries Retrofit adds as request headers
     * using each value's toString, and a LinkedHashMap for the query, which keeps its parameters
     * in insertion order in the URL.
     */
    @GET("/h/jhKlO/device/device_token")
    Observable<DeviceTokenResponse> requestParentLiveToken(@HeaderMap WeakHashMap<String, Object> headers, @QueryMap LinkedHashMap<String, Object> params);

    @GET("/ypb/parent/list")
    Observable<ParentStatisticsResponse> requestParentStatistics(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/child/list")
    Observable<ClassStatisticsResponse> requestClassStatistics(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/live/time")
    Observable<LiveTimeResponse> requestLiveTime(@QueryMap WeakHashMap<String, Object> params);

    /**
     * The POSTs from here through requestShowDelete split their input: the query map goes in the
     * URL and the body map goes through the converter.
     */
    @POST("/ypb/live/time/set")
    Observable<BaseResponse> requestLiveTimeUpdate(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    @POST("/ypb/class/add")
    Observable<BaseResponse> requestAddClass(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    @POST("/ypb/class/edit")
    Observable<BaseResponse> requestEditClass(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    @POST("/ypb/class/del")
    Observable<BaseResponse> requestDeleteClass(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    @POST("/ypb/class/show/add")
    Observable<BaseResponse> requestPublishShow(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    @POST("/ypb/class/show/del")
    Observable<BaseResponse> requestShowDelete(@QueryMap WeakHashMap<String, Object> params, @Body WeakHashMap<String, Object> body);

    /**
     * Unlike the class POSTs above it, the child edit sends only a body, with no query map.
     */
    @POST("/ypb/child/edit")
    Observable<BaseResponse> requestChildEdit(@Body WeakHashMap<String, Object> body);

    @GET("/ypb/class/with/vip")
    Observable<VipStatisticsResponse> requestVipStatistics(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/teacher/list")
    Observable<TeacherListResponse> requestTeacherList(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/device/live_time")
    Observable<LiveResponse> requestParentLiveTime(@QueryMap WeakHashMap<String, Object> params);

    /**
     * Parent removal takes all its parameters in the query string.
     */
    @GET("/ypb/parent/remove")
    Observable<BaseResponse> requestParentDelete(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/secret")
    Observable<InvitationResponse> requestSecret(@QueryMap WeakHashMap<String, Object> params);

    /**
     * The {url} placeholder is filled unencoded, so slashes in the value stay as path separators,
     * and because the template has no leading slash the value resolves relative to the base URL;
     * Retrofit rejects a null value for it.
     */
    @GET("{url}")
    Observable<InvitationResponse> requestVideoSecret(@Path(encoded = true, value = "url") String url, @QueryMap WeakHashMap<String, Object> params);

    @GET("/device/media/screenshot")
    Observable<DeviceImageResponse> requestDeviceImage(@QueryMap WeakHashMap<String, Object> params);

    @GET("/ypb/package/list")
    Observable<PayListResponse> requestPayList(@QueryMap WeakHashMap<String, Object> params);

    @POST("/ypb/package/pay")
    Observable<PayResponse> requestPay(@Body WeakHashMap<String, Object> body);

    /**
     * 获取权限
     */
    @GET("/role/user_permissions_functional_list")
    Observable<PermissionsResponse> requestPermissions(@QueryMap WeakHashMap<String, Object> params);

    /**
     * 通道状态列表
     */
    @GET("/fastDevice/filter_store_list")
    Observable<StoreResponse> requestStoreStatus(@QueryMap WeakHashMap<String, Object> params);

    /**
     * 门店列表
     */
    @GET("/business/group/store/all")
    Observable<Store> requestStoreList(@QueryMap WeakHashMap<String, Object> params);

    @GET("/domain/get_list")
    Observable<DomainResponse> requestDomainList(@QueryMap WeakHashMap<String, Object> params);

    /**
     * Uses the same unencoded path substitution as requestVideoSecret, combined with a query map
     * and a converted body.
     */
    @POST("{url}")
    Observable<StatusResponse> requestChannelStatus(@Path(encoded = true, value = "url") String url, @QueryMap WeakHashMap<String, Object> params,
                                                    @Body WeakHashMap<String, Object> body);

    /**
     * Form encoded: the field map entries are URL-encoded into the request body while the query
     * map stays in the URL. PlayRequest switches the base URL to the cloud history host before
     * calling this.
     */
    @FormUrlEncoded
    @POST("/video/history")
    Observable<CosCloudHistoryEntity> requestCloudHistory(@QueryMap WeakHashMap<String, Object> map,
                                                          @FieldMap WeakHashMap<String, Object> paramsField);

    @GET("/addevice/get/signedurl")
    Observable<MediaResponse> getSignedUrl(@QueryMap WeakHashMap<String, Object> params);

    /**
     * Like every endpoint here, its host is whatever base URL HttpMethods built the current proxy
     * with.
     */
    @GET("/addevice/get/tmpinfo")
    Observable<TxSignResponse> requestTxSign(@QueryMap WeakHashMap<String, Object> params);
}
