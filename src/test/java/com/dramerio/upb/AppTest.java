package com.dramerio.upb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramerio.upb.util.AccountManager;
import com.ralrelia.lib_net.RetrofitCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;

/**
 * Base of the tests that run the app against the back-end stand-in: starts it once, and waits for
 * answers while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        AccountManager.getInstance().reset();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest SMS code that the stand-in wrote to its log for this phone. */
    protected static String smsCode(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(new File("target/backend.log").toPath(), StandardCharsets.UTF_8);
        Pattern pattern = Pattern.compile("SMS code for " + mobile + ": (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** Signs a parent in as the login screen does (SMS code from the stand-in's log) and keeps the token. */
    protected static void signInParent(String mobile) throws Exception {
        java.util.WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("code_type", 1);
        params.put("mobile", mobile);
        Result<com.dramerio.upb.net.BaseResponse> code = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().requestVerifyCode(params, code);
        waitFor(() -> code.finished);
        params = AccountManager.getInstance().getCommonRequestParams();
        params.put("code_type", 1);
        params.put("mobile", mobile);
        params.put("code", smsCode(mobile));
        Result<com.dramerio.upb.bean.UserResponse> login = new Result<>();
        com.dramerio.upb.request.AccountRequest.getInstance().parentLogin(params, login);
        waitFor(() -> login.finished);
        AccountManager.getInstance().setToken(login.value.data.token);
    }

    /** A callback that keeps what reached it. */
    public static class Result<T> extends RetrofitCallBack<T> {
        public T value;
        public ApiException error;
        public boolean finished;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onError(ApiException apiException) {
            error = apiException;
        }

        @Override
        public void onBegin() {
        }
    }
}
