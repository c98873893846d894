/*
 * Tests two teacher-side features under Robolectric. The first is the statistics drill-down: store
 * figures, then a class, then a child, then removing one of the child's parents. The second is the
 * live viewing-hours editor: adding, setting, removing, saving and rejecting slots. rows and slots
 * wait for list content and pick out rows; turn and set reproduce finger drags on the time sheet's
 * wheels. savedHours reads the stored hours back as text. Both hours tests replace the backend's
 * hour list with a known one and restore the previous list in finally, so other tests are
 * unaffected.
 */
package com.dramerio.upb.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.BabyClassResponse;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.module.me.activity.ClassStatisticsActivity;
import com.dramerio.upb.module.me.activity.LiveSettingActivity;
import com.dramerio.upb.module.me.activity.ParentStatisticsActivity;
import com.dramerio.upb.module.me.activity.StatisticsDetailActivity;
import com.dramerio.upb.module.me.bean.LiveTimeResponse;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class StatisticsAndHoursTest extends AppTest {

    private static View rows(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_class);
        // Waits until the adapter is set and more than one child is laid out, so rows past the
        // first exist before texts are searched.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return list;
    }

    @Test
    public void statisticsOpenAClassAndAChildAndRemoveAParent() {
        signInTeacher("admin", "admin123");
        Result<VipStatisticsResponse> figures = new Result<>();
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_id", "1");
        // The figures are fetched directly with store_id 1, so the expected labels are built from
        // the same data the screen shows.
        AccountRequest.getInstance().requestVipStatistics(params, figures);
        waitFor(() -> figures.finished);

        ParentStatisticsActivity statistics = Robolectric.buildActivity(ParentStatisticsActivity.class).setup().get();
        View list = rows(statistics);
        VipStatisticsResponse.DataBean data = figures.value.data;
        // Each label joins the head count and the percentage across a line break, for example
        // "付费3人" then the percent on the next line.
        assertNotNull(findText(list, "付费" + data.count_vip + "人\n" + data.count_vip_percent));
        assertNotNull(findText(list, "未付费" + data.count_not_vip + "人\n" + data.count_not_vip_percent));
        TextView middle = findText(list, "中二班");
        ((View) middle.getParent()).findViewById(R.id.tv_detail).performClick();
        Intent classIntent = shadowOf(statistics).getNextStartedActivity();
        assertEquals(ClassStatisticsActivity.class.getName(), classIntent.getComponent().getClassName());

        ClassStatisticsActivity byClass = Robolectric.buildActivity(ClassStatisticsActivity.class, classIntent).setup().get();
        View children = rows(byClass);
        ((View) findText(children, "小刚").getParent()).performClick();
        StatisticsDetailActivity detail = Robolectric.buildActivity(StatisticsDetailActivity.class,
                shadowOf(byClass).getNextStartedActivity()).setup().get();
        View parents = rows(detail);
        // The child has two parents, told apart by their phone lines; one is removed and the other
        // must remain.
        TextView grandpa = findText(parents, "手机：13800000005");
        assertNotNull(findText(parents, "手机：13800000004"));
        View row = (View) grandpa.getParent();
        // The delete button is not a sibling of the phone text, so the walk climbs ancestors until
        // one contains it.
        while (row.findViewById(R.id.btn_delete) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_delete).performClick();
        // Deleting first asks for confirmation; the dialog's 删除 button carries out the removal.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        // Removal is asynchronous, so the test waits for the phone line to vanish before checking
        // that the other parent stayed.
        waitFor(() -> findText(parents, "手机：13800000005") == null);
        assertNotNull(findText(parents, "手机：13800000004"));
    }

    /** The rows of the slots, in order. */
    private static List<View> slots(RecyclerView list) {
        // The always-true wait lets pending work run once, so the children counted below are
        // freshly laid out.
        waitFor(() -> true);
        List<View> slots = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a start field are skipped, so index 0 is always the first slot,
            // whatever other rows the list holds.
            if (list.getChildAt(i).findViewById(R.id.tv_start) != null) {
                slots.add(list.getChildAt(i));
            }
        }
        return slots;
    }

    /** Turns a wheel of the time sheet from one value to another, as a finger drags it in the sheet's window. */
    private static void turn(Dialog sheet, int wheel, int from, int to) {
        // Events go to the dialog's decor view because getLocationInWindow gives coordinates in
        // that window.
        View view = sheet.findViewById(wheel);
        View window = sheet.getWindow().getDecorView();
        // Until the wheel is laid out its size is zero and the centre point below would be wrong.
        waitFor(() -> view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The drag covers 40dp per value step, split into four moves. For example, from 12 to 8 at
        // density 1, step is 4 * 40 / 4 = 40px, and the finger ends 160px lower. Dragging down
        // lowers the value; a negative step drags up.
        float step = (from - to) * 40 * view.getResources().getDisplayMetrics().density / 4;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        // The finger lifts where the last move ended, without pausing, so the wheel settles on the
        // value it was dragged to.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
    }

    /** Sets a slot's start or end in the sheet that its row opens. */
    private static void set(RecyclerView list, int slot, boolean start, String time) {
        TextView field = slots(list).get(slot).findViewById(start ? R.id.tv_start : R.id.tv_end);
        // The current text, such as "12:00", gives the starting hour and minute for each wheel.
        String[] old = field.getText().toString().split(":");
        String[] now = time.split(":");
        // Tapping the field opens the time sheet, which is then taken as the latest dialog.
        field.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        turn(sheet, R.id.lv_hour, Integer.parseInt(old[0]), Integer.parseInt(now[0]));
        turn(sheet, R.id.lv_min, Integer.parseInt(old[1]), Integer.parseInt(now[1]));
        sheet.findViewById(R.id.btn_ok).performClick();
        // The row updates asynchronously after OK, so the test waits until it shows exactly the
        // requested time.
        waitFor(() -> time.equals(((TextView) slots(list).get(slot).findViewById(start ? R.id.tv_start : R.id.tv_end)).getText().toString()));
    }

    private static LiveSettingActivity hours() {
        LiveSettingActivity hours = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        RecyclerView list = hours.findViewById(R.id.rv_time);
        // Slots load asynchronously; at least one slot row must exist before the screen is used.
        waitFor(() -> !slots(list).isEmpty());
        return hours;
    }

    private static String savedHours() {
        Result<LiveTimeResponse> saved = new Result<>();
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_id", "1");
        AccountRequest.getInstance().requestLiveTime(params, saved);
        waitFor(() -> saved.finished);
        StringBuilder text = new StringBuilder();
        // Slots are joined as start-end pairs separated by spaces. For example, two slots give
        // "08:00-09:00 10:00-11:00", with the trailing space trimmed.
        saved.value.data.live_time.forEach(slot -> text.append(slot.start).append('-').append(slot.end).append(' '));
        return text.toString().trim();
    }

    @Test
    public void viewingHoursAreAddedRemovedAndSaved() throws Exception {
        // The backend's hours are replaced by a single 12:00-13:00 slot, and the previous list is
        // kept so finally can restore it.
        List<Map<String, String>> original = backend.swapLiveTime(new ArrayList<>(List.of(Map.of("start", "12:00", "end", "13:00"))));
        try {
            signInTeacher("admin", "admin123");
            LiveSettingActivity hours = hours();
            RecyclerView list = hours.findViewById(R.id.rv_time);
            assertEquals("12:00", ((TextView) slots(list).get(0).findViewById(R.id.tv_start)).getText().toString());

            // two new slots: 08:00-09:00 and 10:00-11:00
            hours.findViewById(R.id.ll_add).performClick();
            set(list, 1, true, "08:00");
            set(list, 1, false, "09:00");
            // Each add appends a slot after the existing ones, so the two new slots are indexes 1
            // and 2 while the first still exists.
            hours.findViewById(R.id.ll_add).performClick();
            set(list, 2, true, "10:00");
            set(list, 2, false, "11:00");
            // the first slot is removed by its slide menu, after the confirmation
            slots(list).get(0).findViewById(R.id.btn_delete).performClick();
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            // After the first slot is deleted, the two new slots remain and are the ones saved.
            waitFor(() -> slots(list).size() == 2);
            hours.findViewById(R.id.btn_ok).performClick();
            waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            // The stored order matches the order on screen.
            assertEquals("08:00-09:00 10:00-11:00", savedHours());

            // the parents' cameras follow the new hours
            signInParent("13800000001");
            Result<BabyClassResponse> cameras = new Result<>();
            ClassRequest.getInstance().getBabyDevice(AccountManager.getInstance().getCommonRequestParams(), cameras);
            waitFor(() -> cameras.finished);
            // A parent's camera list reports the new hours, each slot followed by a full-width
            // semicolon, including after the last.
            assertEquals("08:00-09:00；10:00-11:00；", cameras.value.data.list.get(0).getLiveTimeString());
        } finally {
            // Restoring in finally keeps the seeded hours from leaking into other tests, even when
            // an assertion fails.
            backend.swapLiveTime(original);
        }
    }

    @Test
    public void slotsThatEndBeforeTheyStartOrOverlapAreNotSaved() throws Exception {
        // A single 08:00-09:00 slot is seeded so the new slot can be made to clash with it.
        List<Map<String, String>> original = backend.swapLiveTime(new ArrayList<>(List.of(Map.of("start", "08:00", "end", "09:00"))));
        try {
            signInTeacher("admin", "admin123");
            LiveSettingActivity hours = hours();
            RecyclerView list = hours.findViewById(R.id.rv_time);
            hours.findViewById(R.id.ll_add).performClick();
            set(list, 1, true, "09:30");
            set(list, 1, false, "08:00");
            // Clearing toasts first means the assertion sees only the toast from this click.
            ShadowToast.reset();
            hours.findViewById(R.id.btn_ok).performClick();
            // Saving is refused with the live_time_tip message, and no request goes out.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_time_tip), ShadowToast.getTextOfLatestToast());

            // 08:30-09:30 overlaps 08:00-09:00
            set(list, 1, true, "08:30");
            set(list, 1, false, "09:30");
            ShadowToast.reset();
            hours.findViewById(R.id.btn_ok).performClick();
            // Overlapping slots are refused with the same message as reversed ones.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_time_tip), ShadowToast.getTextOfLatestToast());
            // After both refusals the stored hours still hold only the seeded slot.
            assertEquals("08:00-09:00", savedHours());
        } finally {
            backend.swapLiveTime(original);
        }
    }
}
