/*
 * Checks when the live player lets a viewer in. Parents pass by VIP status and viewing hours held
 * on the test backend; teachers pass by a live right that the camera list checks before it starts
 * the player. It also checks the cloud recording ranges that PlayActivity loads for a chosen day.
 * open builds the player from the extras the camera list would send, while tapCamera goes through
 * the real list and returns the intent it started, or null if it started none. A test that changes
 * the backend's hours restores them in a finally block, so other tests see the original list.
 */
package com.dramerio.upb.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dramerio.play.support.DateUtils;
import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.module.video.activity.ClassDeviceActivity;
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
        // The class name is set first because the title joins it with channel_name, as in 大一班-教室前.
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
        // The unpaid parent is turned away: the screen finishes itself and leaves a VIP toast.
        waitFor(unpaid::isFinishing);
        assertEquals("VIP已到期", ShadowToast.getTextOfLatestToast());

        // markPaid changes the account on the backend, so a second open gets through. The loading
        // view hides while the screen stays open.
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
        // swapLiveTime installs an empty list of hours and returns the previous list, which the
        // finally block puts back.
        List<Map<String, String>> hours = backend.swapLiveTime(new ArrayList<>());
        try {
            PlayActivity activity = open();
            waitFor(activity::isFinishing);
            assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        } finally {
            backend.swapLiveTime(hours);
        }
    }

    /** Taps the camera's picture in the teacher's camera list; answers the screen that it starts. */
    private static Intent tapCamera(String alias) {
        ClassDeviceActivity devices = Robolectric.buildActivity(ClassDeviceActivity.class).setup().get();
        View root = devices.getWindow().getDecorView();
        waitFor(() -> findText(root, alias) != null);
        View row = findText(root, alias);
        // Climbs from the alias text to the nearest ancestor that contains an iv_device, which is
        // that camera's row.
        while (row.findViewById(R.id.iv_device) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_device).performClick();
        // getNextStartedActivity is null when the tap started nothing, which is what the teacher
        // without the live right produces.
        return shadowOf(devices).getNextStartedActivity();
    }

    @Test
    public void teacherPlaysACameraOnlyWithTheLiveRight() {
        signInTeacher("zhang", "teacher123");
        Intent play = tapCamera("教室前");
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("SN1001", play.getStringExtra("device_sn"));

        signInTeacher("amy", "teacher123");
        assertNull(tapCamera("教室前"));
        // The refusal comes as a toast from the list, and no player is opened.
        assertEquals("抱歉，您暂未开通“实时视频”播放权限，请开通后再试，谢谢！", ShadowToast.getTextOfLatestToast());
    }

    /** Whether a round of history queries is under way. */
    private static boolean historyRunning(PlayActivity activity) {
        try {
            // The flag is read from a private field by reflection, and any lookup failure fails
            // the test as an AssertionError.
            java.lang.reflect.Field running = PlayActivity.class.getDeclaredField("mIsGetHistory");
            running.setAccessible(true);
            return running.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSelectedDayShowsTheCameraCloudRecordings() {
        signInTeacher("zhang", "teacher123");
        long yesterday = DateUtils.formatDateToSeconds(1);
        PlayActivity recorded = Robolectric.buildActivity(PlayActivity.class, tapCamera("教室前")).setup().get();
        List<Long> none = recorded.cloudArray;
        recorded.selectDateFunc(yesterday, 1);
        // cloudArray is compared by identity, so the wait ends when the screen assigns a new list,
        // whatever it contains.
        waitFor(() -> recorded.cloudArray != none);
        // 09:00-09:30 and 14:00-14:10, in milliseconds of the day
        assertEquals(List.of(32_400_000L, 34_200_000L, 50_400_000L, 51_000_000L), recorded.cloudArray);

        // without the network the day's cloud query fails; the round still ends, and the next day
        // chosen is queried
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the day's query fails. The wait is on the running flag rather
        // than cloudArray, because a failed round need not replace the list.
        shadowOf(network).setActiveNetworkInfo(null);
        recorded.selectDateFunc(DateUtils.formatDateToSeconds(2), 2);
        waitFor(() -> !historyRunning(recorded));
        shadowOf(network).setActiveNetworkInfo(connected);
        List<Long> failed = recorded.cloudArray;
        recorded.selectDateFunc(DateUtils.formatDateToSeconds(3), 3);
        // After the network is restored, a new day's query must replace the list again.
        waitFor(() -> recorded.cloudArray != failed);
        assertEquals(List.of(32_400_000L, 34_200_000L, 50_400_000L, 51_000_000L), recorded.cloudArray);

        PlayActivity unrecorded = Robolectric.buildActivity(PlayActivity.class, tapCamera("操场")).setup().get();
        List<Long> before = unrecorded.cloudArray;
        unrecorded.selectDateFunc(yesterday, 1);
        waitFor(() -> unrecorded.cloudArray != before);
        // A camera with no recordings still gets a new list, and it is empty.
        assertTrue(unrecorded.cloudArray.isEmpty());
    }
}
