/*
 * Wraps the account, profile, statistics, payment, live-view and update calls of the app's HTTP
 * API behind one singleton. Every method follows the same three steps: it points
 * HttpMethods.getInstance() at the base URL of the service for the call, obtains the API and
 * builds the Observable from the caller's parameters, then hands the Observable and callback to
 * toSubscribe. Results therefore reach the caller only through the callback. Each method sets its
 * base URL itself before getting the API, so none depends on which request ran before it.
 */
package com.dramerio.upb.request;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.bean.DeviceTokenResponse;
import com.dramerio.upb.bean.DomainResponse;
import com.dramerio.upb.bean.InvitationResponse;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.TeacherInfoResponse;
import com.dramerio.upb.bean.UpdateResponse;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.module.me.bean.ClassStatisticsResponse;
import com.dramerio.upb.module.me.bean.LiveResponse;
import com.dramerio.upb.module.me.bean.LiveTimeResponse;
import com.dramerio.upb.module.me.bean.ParentStatisticsResponse;
import com.dramerio.upb.module.me.bean.PayListResponse;
import com.dramerio.upb.module.me.bean.PayResponse;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.net.HttpMethods;
import com.dramerio.upb.net.URLConstant;
import com.dramerio.upb.net.UrlUtil;
import com.dramerio.upb.util.Flavor;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class AccountRequest {

    private AccountRequest() {
    }

    /**
     * The single instance is created when getInstance first loads AccountRequestHolder; the class
     * keeps no state of its own.
     */
    public static AccountRequest getInstance() {
        return AccountRequestHolder.mgr;
    }

    private static class AccountRequestHolder {
        private static final AccountRequest mgr = new AccountRequest();
    }

    /**
     * Logs in against BASE_AUTH_URL, unlike parentLogin, which goes to BASE_MARKING; both deliver
     * a UserResponse.
     */
    public void login(WeakHashMap<String, Object> params, RetrofitCallBack<UserResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_AUTH_URL);
        // Built after changeBaseUrl so the API is obtained once the auth base URL is in place.
        Observable<UserResponse> observable = HttpMethods.getInstance().getHttpApi().login(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void parentLogin(WeakHashMap<String, Object> params, RetrofitCallBack<UserResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<UserResponse> observable = HttpMethods.getInstance().getHttpApi().parentLogin(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The result comes back as a plain BaseResponse rather than a dedicated bean.
     */
    public void requestVerifyCode(WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestVerifyCode(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestUserInfo(WeakHashMap<String, Object> params, RetrofitCallBack<TeacherInfoResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<TeacherInfoResponse> observable = HttpMethods.getInstance().getHttpApi().requestUserInfo(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The only call whose base URL comes from UrlUtil; because HOST_DOMAIN is an instance field,
     * it is reached through getInstance().
     */
    public void requestDomainList(WeakHashMap<String, Object> params, RetrofitCallBack<DomainResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(UrlUtil.getInstance().HOST_DOMAIN);
        Observable<DomainResponse> observable = HttpMethods.getInstance().getHttpApi().requestDomainList(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * requestParentInfo and requestSecret differ only in API method and response bean,
     * ParentInfoResponse versus InvitationResponse.
     */
    public void requestParentInfo(WeakHashMap<String, Object> params, RetrofitCallBack<ParentInfoResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<ParentInfoResponse> observable = HttpMethods.getInstance().getHttpApi().requestParentInfo(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestSecret(WeakHashMap<String, Object> params, RetrofitCallBack<InvitationResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<InvitationResponse> observable = HttpMethods.getInstance().getHttpApi().requestSecret(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }


    /**
     * Returns the same InvitationResponse bean as requestSecret, but the path is chosen at call
     * time and passed to the API method as an argument rather than fixed in it.
     */
    public void requestVideoSecret(WeakHashMap<String, Object> params, RetrofitCallBack<InvitationResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        // The parent flavor uses the parent share path; any other flavor uses the teacher path.
        String url = Flavor.isParent() ? "/ypb/parent/share" : "/ypb/teacher/share";
        Observable<InvitationResponse> observable = HttpMethods.getInstance().getHttpApi().requestVideoSecret(url, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * requestLiveTime, requestLiveTimeUpdate and requestParentLiveTime all go to BASE_MARKING but
     * return different beans: LiveTimeResponse, a plain BaseResponse and LiveResponse.
     */
    public void requestLiveTime(WeakHashMap<String, Object> params, RetrofitCallBack<LiveTimeResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<LiveTimeResponse> observable = HttpMethods.getInstance().getHttpApi().requestLiveTime(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Takes two maps, query and params, which are handed to the API method separately in that
     * order. Swapping them at a call site sends each set of values to the other slot.
     */
    public void requestLiveTimeUpdate(WeakHashMap<String, Object> query, WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack) {
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestLiveTimeUpdate(query, params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The three statistics calls differ only in API method and response bean (VIP, class, parent);
     * each takes a single params map on BASE_MARKING.
     */
    public void requestVipStatistics(WeakHashMap<String, Object> params, RetrofitCallBack<VipStatisticsResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<VipStatisticsResponse> observable = HttpMethods.getInstance().getHttpApi().requestVipStatistics(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestClassStatistics(WeakHashMap<String, Object> params, RetrofitCallBack<ClassStatisticsResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<ClassStatisticsResponse> observable = HttpMethods.getInstance().getHttpApi().requestClassStatistics(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestParentStatistics(WeakHashMap<String, Object> params, RetrofitCallBack<ParentStatisticsResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<ParentStatisticsResponse> observable = HttpMethods.getInstance().getHttpApi().requestParentStatistics(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The delete and edit calls return a plain BaseResponse, so the callback gets no typed payload
     * beyond what BaseResponse holds.
     */
    public void requestParentDelete(WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestParentDelete(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestChildEdit(WeakHashMap<String, Object> params, RetrofitCallBack<BaseResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<BaseResponse> observable = HttpMethods.getInstance().getHttpApi().requestChildEdit(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestParentLiveTime(WeakHashMap<String, Object> params, RetrofitCallBack<LiveResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<LiveResponse> observable = HttpMethods.getInstance().getHttpApi().requestParentLiveTime(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * requestPayList returns the PayListResponse bean and requestPay returns the PayResponse bean;
     * both send only the caller's params map.
     */
    public void requestPayList(WeakHashMap<String, Object> params, RetrofitCallBack<PayListResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<PayListResponse> observable = HttpMethods.getInstance().getHttpApi().requestPayList(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    public void requestPay(WeakHashMap<String, Object> params, RetrofitCallBack<PayResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_MARKING);
        Observable<PayResponse> observable = HttpMethods.getInstance().getHttpApi().requestPay(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * The only call with a literal base URL, an external device platform, and the only one split
     * into headParams and bodyParams. The body is a LinkedHashMap, which keeps keys in the order
     * the caller inserted them, while headParams is a WeakHashMap like the other methods'
     * parameters.
     */
    public void requestParentLiveToken(WeakHashMap<String, Object> headParams, LinkedHashMap<String, Object> bodyParams, RetrofitCallBack<DeviceTokenResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl("https://open.device-platform.example/");
        Observable<DeviceTokenResponse> observable = HttpMethods.getInstance().getHttpApi().requestParentLiveToken(headParams, bodyParams);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }

    /**
     * Uses BASE_UPDATE_URL. Besides this call, only login, requestDomainList and
     * requestParentLiveToken leave BASE_MARKING; every other request uses it.
     */
    public void requestUpdate(WeakHashMap<String, Object> params, RetrofitCallBack<UpdateResponse> callBack){
        HttpMethods.getInstance().changeBaseUrl(URLConstant.BASE_UPDATE_URL);
        Observable<UpdateResponse> observable = HttpMethods.getInstance().getHttpApi().requestUpdate(params);
        HttpMethods.getInstance().toSubscribe(observable, callBack);
    }


}
