/*
 * Drives the parent's "me" screens under Robolectric: editing the baby's name, ordering a VIP
 * package through the pay screen, handling a WeChat pay answer, and handling a WeChat share
 * answer. Each test signs a parent in, builds an activity with Robolectric and clicks its views.
 * It then hands the started intent to the next activity, so one flow runs across screens. Finally
 * it reads the outcome back through AccountRequest instead of trusting what the screen shows.
 * parentInfo runs before any screen that reads the parent from AccountManager, and again
 * afterwards to fetch the saved state.
 */
package com.dramerio.upb.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.module.me.activity.BabyActivity;
import com.dramerio.upb.module.me.activity.PayActivity;
import com.dramerio.upb.module.me.activity.PayResultActivity;
import com.dramerio.upb.module.me.activity.VipActivity;
import com.dramerio.upb.parent.wxapi.WXPayEntryActivity;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ParentScreensTest extends AppTest {

    /** Loads the parent's info into the account, as MainActivity and the me tab do. */
    private static ParentInfoResponse.DataBean parentInfo() {
        Result<ParentInfoResponse> info = new Result<>();
        // The request is asynchronous, so the response lands in info and waitFor polls its
        // finished flag before value is read.
        AccountRequest.getInstance().requestParentInfo(AccountManager.getInstance().getCommonRequestParams(), info);
        waitFor(() -> info.finished);
        // Storing the parent before returning lets activities built afterwards find it in
        // AccountManager. A second call after an edit requests it again, so the caller sees saved
        // data, not screen text.
        AccountManager.getInstance().setParent(info.value.data.info);
        return info.value.data;
    }

    @Test
    public void babyProfileSavesTheNewNameAtTheStandIn() throws Exception {
        signInParent("13800000003");
        parentInfo();
        BabyActivity baby = Robolectric.buildActivity(BabyActivity.class).setup().get();
        EditText name = baby.findViewById(R.id.et_name);
        // The field starts with the child name already held by the signed-in parent's account.
        assertEquals("小红", name.getText().toString());

        name.setText(" ");
        // A single space leaves the OK button disabled, so whitespace-only names count as empty.
        assertFalse(baby.findViewById(R.id.btn_ok).isEnabled());

        name.setText("红红");
        baby.findViewById(R.id.btn_ok).performClick();
        // Saving is asynchronous and the screen finishes when it is done; reading back earlier
        // could still see the old name.
        waitFor(baby::isFinishing);
        // parentInfo requests the parent again, so this checks the saved record rather than the
        // edit field.
        assertEquals("红红", parentInfo().info.child.child_name);
    }

    @Test
    public void vipPackageOrderGoesToWeChatAndTheParentStaysUnpaid() throws Exception {
        signInParent("13800000004");
        parentInfo();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView list = vip.findViewById(R.id.rv_list);
        // The package list fills asynchronously; three rows are expected before any is tapped.
        waitFor(() -> list.getChildCount() == 3);
        assertNotNull(findText(list, "1个月"));
        // The first row is the one-month package; tapping its root selects it, and Next starts
        // PayActivity with the price as a string extra.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        vip.findViewById(R.id.btn_next).performClick();
        Intent order = shadowOf(vip).getNextStartedActivity();
        assertEquals("30", order.getStringExtra("package_price"));

        // The captured intent is passed in, so PayActivity sees the same extras the VIP screen
        // sent.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, order).setup().get();
        assertEquals("¥30", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 30);
        // The expected expiry is today plus the 30 days of the package, formatted yyyy-MM-dd;
        // building the screen and the expected text on the same day keeps them equal.
        assertEquals("到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()),
                ((TextView) pay.findViewById(R.id.tv_time)).getText().toString());
        ((CheckBox) pay.findViewById(R.id.cb_check)).setChecked(true);
        // The order count is taken before the click, so the new order sits at index orders.
        int orders = backend.orders().size();
        pay.findViewById(R.id.btn_next).performClick();
        waitFor(() -> backend.orders().size() == orders + 1);
        // The test device has no WeChat installed, so after the order is created the screen only
        // shows the install prompt and no payment happens.
        waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The order is recorded but stays unpaid, and the parent's is_vip flag remains 0.
        assertEquals(false, backend.orders().get(orders).get("paid"));
        assertEquals(0, parentInfo().info.is_vip);
    }

    @Test
    public void weChatPayAnswerOpensThePayResult() throws Exception {
        // The result screen reads the paid amount from AccountManager, so it is set before the pay
        // answer arrives.
        AccountManager.getInstance().setPayPrice("150");
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // An answer with errCode 0 makes the entry screen start PayResultActivity and finish
        // itself.
        entry.onResp(paid);
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertTrue(entry.isFinishing());
        PayResultActivity success = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("支付成功", ((TextView) success.findViewById(R.id.tv_tip1)).getText().toString());
        assertEquals("实付¥150", ((TextView) success.findViewById(R.id.tv_tip2)).getText().toString());
        // 完成 goes back to the one main screen, which then shows its video tab
        success.findViewById(R.id.btn_next).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        // Finishing returns to the main screen with position 0. Its singleTask launch mode means
        // the existing instance is reused, not stacked again.
        assertEquals(0, home.getIntExtra("position", -1));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, success.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);

        WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp failed = new PayResp();
        failed.errCode = -2;
        // An answer with errCode -2 opens the same result screen, but with the failure text.
        again.onResp(failed);
        PayResultActivity failure = Robolectric.buildActivity(PayResultActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("支付未成功", ((TextView) failure.findViewById(R.id.tv_tip1)).getText().toString());
    }

    @Test
    public void weChatShareAnswerDeletesTheSharedFileAndCloses() throws Exception {
        // Both the parent and the teacher share-entry activities are checked, since each must
        // handle the share answer the same way.
        Class<?>[] entries = {com.dramerio.upb.parent.wxapi.WXEntryActivity.class, com.dramerio.upb.teacher.wxapi.WXEntryActivity.class};
        for (Class<?> type : entries) {
            File shared = File.createTempFile("share", ".jpg");
            // The temporary file's path is stored where the entry screen looks for the shared
            // picture; after the answer the file must be gone.
            AccountManager.getInstance().setWxSharePath(shared.getAbsolutePath());
            // asSubclass narrows the class so Robolectric can build it as an Activity.
            Activity entry = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler) entry).onResp(new SendMessageToWX.Resp());
            assertFalse(shared.exists());
            assertTrue(entry.isFinishing());
        }
    }
}
