package com.dramerio.upb.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.module.video.activity.PlayActivity;
import com.dramerio.upb.util.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayActivityTest extends AppTest {

    private PlayActivity open() {
        AccountManager.getInstance().setClassName("大一班");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("device_sn", "SN1001");
        intent.putExtra("device_auto_id", "101");
        intent.putExtra("channel_id", "1");
        intent.putExtra("channel_name", "教室前");
        intent.putExtra("device_type_id", 1);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidParentGetsTheVipMessageAndThePaidOneWatches() throws Exception {
        signInParent("13800000006");
        PlayActivity unpaid = open();
        assertEquals("大一班-教室前", ((TextView) unpaid.findViewById(R.id.title)).getText().toString());
        waitFor(unpaid::isFinishing);
        assertEquals("VIP已到期", ShadowToast.getTextOfLatestToast());

        backend.markPaid("13800000006", 1);
        PlayActivity paid = open();
        View loading = paid.findViewById(R.id.loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertFalse(paid.isFinishing());
    }

    @Test
    public void paidParentOutsideTheViewingHoursIsToldItEnded() throws Exception {
        signInParent("13800000007");
        backend.markPaid("13800000007", 1);
        List<Map<String, String>> hours = backend.swapLiveTime(new ArrayList<>());
        try {
            PlayActivity activity = open();
            waitFor(activity::isFinishing);
            assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        } finally {
            backend.swapLiveTime(hours);
        }
    }
}
