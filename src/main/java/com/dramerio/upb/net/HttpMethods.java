/*
 * Holds the app's single HTTP client setup and the Retrofit service built from it. The constructor
 * configures one OkHttpClient builder with a disk cache, a cache-control interceptor that depends
 * on connectivity, a header interceptor and timeouts, then builds Retrofit on the standard base
 * URL. changeBaseUrl reuses the same builder to replace both the Retrofit instance and the HttpApi
 * proxy. Callers therefore set the host with changeBaseUrl before calling getHttpApi, and pass the
 * returned Observable to toSubscribe to run it.
 */
package com.dramerio.upb.net;

import android.util.Log;

import com.ralrelia.lib_core.util.BenzIs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dramerio.upb.application.UpbApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpMethods {

    private static void logMessage(String msg) {
        Log.d("http", msg);
    }

    private static final int DEFAULT_CONNECT_TIMEOUT = 30;

    private static final int DEFAULT_WRITE_TIMEOUT = 30;

    private static final int DEFAULT_READ_TIMEOUT = 30;

    /**
     * Copied from URLConstant.BASE_STANDARD_URL when this class is initialized, so a later
     * reassignment of that field does not reach the first Retrofit built here.
     */
    private static String BASE_URL = URLConstant.BASE_STANDARD_URL;

    private static final String CACHE_NAME = "retrofit";

    private Retrofit retrofit;
    private HttpApi httpApi;

    /**
     * retry(0) resubscribes zero times, so an error reaches the observer after the single attempt.
     */
    private static int RETRY_COUNT = 0;
    /**
     * This Gson is lenient, accepting input such as unquoted names or single-quoted strings, and
     * is shared by every Retrofit instance this class builds.
     */
    private Gson gson = new GsonBuilder().setLenient().create();

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Kept after construction so that changeBaseUrl builds its client with the same cache,
     * interceptors and timeouts.
     */
    private OkHttpClient.Builder okHttpBuilder;

    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HttpMethods() {
        okHttpBuilder = new OkHttpClient.Builder();
        File cacheDir = new File(UpbApp.getInstance().getExternalCacheDir(), CACHE_NAME);
        // 50 * 1024 * 1024 = 52,428,800 bytes, the most OkHttp keeps in this disk cache.
        Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Checked once per request, before proceeding, so the same value picks both the
                // request rewrite and the response branch below.
                boolean isConnect = BenzIs.getInstance().isConnected(UpbApp.getInstance());
                // 无网络时 只读缓存
                if (!isConnect) {
                    // FORCE_CACHE makes OkHttp answer only from the cache; with no cached entry it
                    // returns a 504 response instead of going to the network.
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }
                final Response response = chain.proceed(request);
                // Both branches replace the response's Cache-Control header and remove any header
                // named retrofit.
                if (isConnect) {
                    int maxAge = 0;
                    // 有网络时 设置缓存超时时间0个小时
                    return response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader(CACHE_NAME)
                            .build();
                } else {
                    // 无网络时，设置超时为4周
                    int maxStale = 60 * 60 * 24 * 28;
                    // A max-stale of 60 * 60 * 24 * 28 = 2,419,200 seconds is 28 days.
                    return response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader(CACHE_NAME)
                            .build();
                }
            }
        };
        // Added first, so it runs before the header interceptor below and sees the caller's
        // request before those headers are added.
        okHttpBuilder.cache(cache)
                .addInterceptor(interceptor);
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request original = chain.request();

                // addHeader appends rather than replaces, so a request that already carries Accept
                // or Content-Type ends up with both values; method and body pass through
                // unchanged.
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .method(original.method(), original.body());
                requestBuilder.addHeader("platform", "android");
                final Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        okHttpBuilder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        // Lets OkHttp retry silently after certain connection failures, separately from the Rx
        // retry count used in toSubscribe.
        okHttpBuilder.retryOnConnectionFailure(true);
        Log.e("benz", "Build OkHttpClient");
        // The base URL passes through UrlUtil.generateUrl before Retrofit parses it, and Retrofit
        // rejects a base URL whose path does not end in a slash.
        this.retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(UrlUtil.getInstance().generateUrl(BASE_URL))
                .build();
        httpApi = retrofit.create(HttpApi.class);
    }

    /**
     * Each call builds a new OkHttpClient from the shared builder and swaps both retrofit and
     * httpApi, so proxies obtained earlier from getHttpApi keep using the old host.
     */
    public void changeBaseUrl(String newUrl) {
        retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(UrlUtil.getInstance().generateUrl(newUrl))
                .build();
        httpApi = retrofit.create(HttpApi.class);
    }

    public HttpApi getHttpApi() {
        return httpApi;
    }

    private static class SingletonHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    /**
     * The request runs on the io scheduler and the observer's callbacks arrive on the Android main
     * thread; disposing s also unsubscribes on io.
     */
    public <T> void toSubscribe(Observable<T> o, DisposableObserver<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(s);
    }
}
