/*
 * Runs the parent SMS login against the backend: it requests a code for a mobile, reads it back
 * with smsCode, and sends it to parentLogin. The tests check that the token comes back, that a
 * code works only once, and that a wrong code ends in error 304008. Each test uses its own mobile
 * so that one test's code cannot affect the other.
 */
package com.dramerio.upb.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.util.AccountManager;

import org.junit.Test;

import java.util.WeakHashMap;

public class AccountRequestTest extends AppTest {

    /**
     * The code request and the login share these params, code_type included; login adds only the
     * code.
     */
    private static WeakHashMap<String, Object> params(String mobile) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("code_type", 1);
        params.put("mobile", mobile);
        return params;
    }

    private static Result<UserResponse> login(String mobile, String code) {
        WeakHashMap<String, Object> params = params(mobile);
        params.put("code", code);
        Result<UserResponse> login = new Result<>();
        AccountRequest.getInstance().parentLogin(params, login);
        // Blocks until the callback finishes, so callers can read value or error straight away.
        waitFor(() -> login.finished);
        return login;
    }

    @Test
    public void smsCodeFromTheLogSignsTheParentInOnce() throws Exception {
        Result<BaseResponse> code = new Result<>();
        AccountRequest.getInstance().requestVerifyCode(params("13800000001"), code);
        waitFor(() -> code.finished);
        assertNull(code.error);
        String sms = smsCode("13800000001");
        assertNotNull(sms);

        Result<UserResponse> login = login("13800000001", sms);
        assertNull(login.error);
        // A successful login returns a 32-character token.
        assertEquals(32, login.value.data.token.length());

        // the code is accepted once
        assertEquals(304008, login("13800000001", sms).error.mCode);
    }

    @Test
    public void wrongCodeEndsInOnErrorWithTheStandInsCode() throws Exception {
        Result<BaseResponse> code = new Result<>();
        AccountRequest.getInstance().requestVerifyCode(params("13800000002"), code);
        waitFor(() -> code.finished);
        // Picks a code that cannot be the real one: 000000, or 111111 when 000000 is the code
        // sent.
        String wrong = "000000".equals(smsCode("13800000002")) ? "111111" : "000000";

        Result<UserResponse> login = login("13800000002", wrong);
        assertNull(login.value);
        assertEquals(304008, login.error.mCode);
    }
}
