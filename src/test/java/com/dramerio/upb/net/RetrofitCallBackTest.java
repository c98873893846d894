/*
 * Checks how the shared callback routes server answers. A nonzero code reaches the caller's error
 * with the server's code and message and no value. A token the server never issued instead raises
 * a re-login dialog and leaves the caller's error unset. The dialog needs a current activity, so
 * the second test pushes one onto ActivityStackUtils and finishes it at the end, so later tests
 * don't see it.
 */
package com.dramerio.upb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.ralrelia.lib_core.util.ActivityStackUtils;
import com.ralrelia.lib_core.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.WeakHashMap;

public class RetrofitCallBackTest extends AppTest {

    @Test
    public void nonZeroCodeReachesOnErrorWithApiErrorsMessage() {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams("4");
        params.put("account", "zhang");
        // The password is sent as its MD5 digest, and this one matches no account.
        params.put("pwd", MD5Util.MD5("not the password"));
        Result<UserResponse> result = new Result<>();
        AccountRequest.getInstance().login(params, result);
        waitFor(() -> result.finished);

        assertNull(result.value);
        assertEquals(701001, result.error.mCode);
        assertEquals("账号或密码有误，请重新输入；若忘记密码请联系企业管理员。", result.error.mMsg);
    }

    @Test
    public void tokenCodeShowsTheReLoginDialogInsteadOfOnError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityStackUtils.getInstance().pushActivity(activity);
        // A token the server never issued triggers the re-login path rather than an ordinary
        // error.
        AccountManager.getInstance().setToken("a token the stand-in never gave");
        Result<ParentInfoResponse> result = new Result<>();
        AccountRequest.getInstance().requestParentInfo(AccountManager.getInstance().getCommonRequestParams(), result);
        waitFor(() -> result.finished);

        assertNull(result.error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "账号在其他地方登录，请重新登录"));
        findText(root, "好的").performClick();
        // Tapping confirm starts the login screen from the pushed activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dramerio.upb.activity.LoginActivity", started.getComponent().getClassName());
        // The flags are compared exactly: NEW_TASK together with CLEAR_TASK, and nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        ActivityStackUtils.getInstance().finishActivity(activity);
    }
}
