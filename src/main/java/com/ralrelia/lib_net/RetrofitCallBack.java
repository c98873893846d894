/*
 * Adapts an RxJava2 observer into four hooks for Retrofit requests: onBegin on subscribe,
 * onSuccess for each item, and onFinish after completion or error. Transport, HTTP and parse
 * failures become an ApiException with code -1 and a Chinese message, which is handed to the
 * abstract onError(ApiException). Server ApiExceptions whose code is in ApiError.TOKEN_INVALID
 * instead show a non-cancelable dialog that restarts the app. Exceptions thrown by onSuccess are
 * printed and never reach onError.
 */
package com.ralrelia.lib_net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_core.util.ActivityStackUtils;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * RxJava2 请求配合 Retrofit 封装处理类实现
 */
public abstract class RetrofitCallBack<T> extends DisposableObserver<T> {
    /**
     * 请求开始
     */
    @Override
    protected void onStart() {
        // DisposableObserver calls onStart once the subscription is set, so onBegin runs before
        // any onNext.
        super.onStart();
        onBegin();
    }

    /**
     * 请求成功
     *
     * @param t 返回的数据
     */
    @Override
    public void onNext(T t) {
        // A throw from onSuccess is only logged; the stream continues, and onFinish still comes
        // from onComplete.
        try {
            onSuccess(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求异常
     *
     * @param e 异常
     */
    @Override
    public void onError(Throwable e) {
        // Each onError call below passes an ApiException, so overload resolution picks the
        // abstract onError(ApiException) rather than this method, and no recursion happens.
        try {
            if (e instanceof SocketTimeoutException) {
                onError(new ApiException(-1, "请求超时"));
            } else if (e instanceof ConnectException) {
                onError(new ApiException(-1, "网络连接超时"));
            } else if (e instanceof SSLHandshakeException) {
                onError(new ApiException(-1, "安全证书异常"));
            } else if (e instanceof HttpException) {
                int code = ((HttpException) e).code();
                // 504 is reported as a network problem and 404 as a missing address; any other
                // status, such as 500, gets the generic failure text.
                if (code == 504) {
                    onError(new ApiException(-1, "网络异常，请检查您的网络状态"));
                } else if (code == 404) {
                    onError(new ApiException(-1, "请求的地址不存在"));
                } else {
                    onError(new ApiException(-1, "请求失败"));
                }
            } else if (e instanceof UnknownHostException) {
                onError(new ApiException(-1, "域名解析失败"));
            } else if (e instanceof JsonParseException
                    || e instanceof JSONException) {
                onError(new ApiException(-1, "解析错误"));
            } else if (e instanceof ApiException) {
                ApiException ex = (ApiException) e;
                // Example: mCode 701006 becomes "701006", matches, and triggers the dialog without
                // calling onError; 701016 does not match and is passed on unchanged.
                if (ApiError.isTokenContains(String.valueOf(ex.mCode))) {
                    // With no activity on the stack, neither the dialog nor onError runs; only
                    // onFinish follows.
                    if (ActivityStackUtils.getInstance().topActivity() != null) {
                        final Context context = ActivityStackUtils.getInstance().topActivity();
                        new MaterialDialog.Builder(context)
                                .title("提示")
                                .content("账号在其他地方登录，请重新登录")
                                .positiveText("好的")
                                .titleColor(Color.parseColor("#333333"))
                                .contentColor(Color.parseColor("#333333"))
                                .positiveColor(Color.parseColor("#5577FF"))
                                .cancelable(false)// dialog setCancelable(false);
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onAny(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        // CLEAR_TASK together with NEW_TASK discards the current
                                        // task, so the launch activity starts with no earlier
                                        // screens behind it.
                                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }
                                })
                                .show();
                    }

                } else {
                    onError(ex);
                }
            } else {
                onError(new ApiException(-1, "未知错误"));
            }
        } catch (Exception e1) {
            // Any throw inside the branches, including one from the subclass's onError, falls back
            // to a generic unknown error.
            onError(new ApiException(-1, "未知错误"));
        } finally {
            // Runs whichever branch was taken, so every error path ends in onFinish.
            onFinish();
        }
    }

    /**
     * 请求完成
     */
    @Override
    public void onComplete() {
        // Rx delivers either onComplete or onError, not both, so onFinish runs once per request.
        onFinish();
    }

    /**
     * 请求成功时需要执行的方法
     *
     * @param t 请求到的数据
     */
    public abstract void onSuccess(T t);

    /**
     * 请求完成时需要执行的方法
     */
    public abstract void onFinish();

    /**
     * 请求异常时需要执行的方法
     *
     * @param apiException ApiException
     */
    public abstract void onError(ApiException apiException);

    /**
     * 请求开始
     */
    public abstract void onBegin();


    /**
     * 自定义异常类
     */
    public static class ApiException extends RuntimeException {

        public String mMsg;
        /**
         * -1 marks failures detected locally in this class; other values are compared against
         * ApiError.TOKEN_INVALID.
         */
        public int mCode;

        public ApiException(int code, String message) {
            super(message);
            this.mCode = code;
            this.mMsg = message;
        }
    }
}
