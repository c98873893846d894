/*
 * Drives the class management screens under Robolectric against the backend that AppTest signs in
 * to: the class list, the add and edit form with its device and teacher pickers, the teacher list
 * with its letter side bar, and the invitation screen with its QR code. Pickers are started for a
 * result. Each flow therefore builds the picker from the intent its caller recorded (pick), lets
 * it finish, and then feeds its result code and intent back into the caller (answer), in that
 * order. Rows are found by their visible text, because a RecyclerView only has views for the rows
 * it has bound.
 */
package com.dramerio.upb.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.InvitationResponse;
import com.dramerio.upb.module.video.activity.ClassAddActivity;
import com.dramerio.upb.module.video.activity.ClassDeviceActivity;
import com.dramerio.upb.module.video.activity.ClassListActivity;
import com.dramerio.upb.module.video.activity.ClassTeacherActivity;
import com.dramerio.upb.module.video.activity.InvitationActivity;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.sidebar.SideBarLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ClassScreensTest extends AppTest {

    /**
     * Builds the class list screen and waits until the adapter holds more than one item and more
     * than one row is laid out, so callers can search it at once. The returned view's context is
     * the list activity, which the add flow uses as the caller for pick and answer.
     */
    private static RecyclerView listOfClasses() {
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_class);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1 && rows.getChildCount() > 1);
        return rows;
    }

    /** The list's text view that shows exactly this text, scrolling the list row by row to find it. */
    private static TextView inList(RecyclerView rows, String text) {
        // Each position is scrolled into view in turn, because a row further down exists as a
        // child view only once it has been bound. The item count is read again on each pass, and
        // null means no position showed the text.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            waitFor(() -> true);
            TextView found = findText(rows, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text view whose text begins with the name (a teacher row shows "name mail"). */
    private static TextView starting(View root, String name) {
        // Takes the first TextView under root, in findAll's order, whose text has the name as a
        // prefix. It returns null when none matches.
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().startsWith(name)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Climbs from the label through its parents and clicks the first CheckBox under the nearest
     * ancestor that holds one, which is the row's own box. If no label is found, row starts as
     * null and nothing is clicked, so callers wait for the label first.
     */
    private static void check(View root, String name) {
        TextView label = starting(root, name);
        for (View row = label; row != null; row = (View) row.getParent()) {
            List<CheckBox> boxes = findAll(row, CheckBox.class);
            if (!boxes.isEmpty()) {
                boxes.get(0).performClick();
                return;
            }
        }
    }

    /** Runs a picker that the screen started for a result, and hands its result back. */
    private static <T extends Activity> T pick(Activity from, Class<T> type) {
        // Each call takes the next recorded start-for-result from the shadow, so picks must follow
        // the order in which the screen started them. The picker is built with that very intent,
        // so any extras the caller set reach it.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    private static void answer(Activity from, Activity picker) {
        // Waits until the picker has called finish, then delivers its result code and result
        // intent to the caller. The request intent is rebuilt from the picker's class, and the
        // shadow uses it to find the request that started that class.
        waitFor(picker::isFinishing);
        shadowOf(from).receiveResult(new Intent(from, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void managerAddsEditsAndDeletesAClass() {
        signInTeacher("admin", "admin123");
        RecyclerView list = listOfClasses();
        // The admin's list already holds 大一班 with its device text, so the rows added later can be
        // told apart from it.
        assertNotNull(inList(list, "大一班"));
        assertNotNull(inList(list, "设备：教室前,教室后"));

        // add, from the list's add icon; the list reloads from the stand-in when the form is done
        Activity classes = (Activity) list.getContext();
        // The right navigation icon starts ClassAddActivity for a result, and pick runs it from
        // that request.
        classes.findViewById(R.id.iv_navigation_right).performClick();
        ClassAddActivity add = pick(classes, ClassAddActivity.class);
        add.findViewById(R.id.tv_device).performClick();
        ClassDeviceActivity devices = pick(add, ClassDeviceActivity.class);
        View deviceRoot = devices.getWindow().getDecorView();
        // Waits until the 食堂 label is laid out, because check silently does nothing when its label
        // is missing.
        waitFor(() -> findText(deviceRoot, "食堂") != null);
        check(deviceRoot, "操场");
        check(deviceRoot, "食堂");
        // the camera grids keep their spacing when the list binds them again
        RecyclerView sections = devices.findViewById(R.id.rv_device);
        // Rebinding every section runs each inner grid through its bind again. The assertion below
        // then catches a bind that adds a second spacing decoration.
        sections.getAdapter().notifyDataSetChanged();
        waitFor(() -> true);
        for (RecyclerView grid : findAll(sections, RecyclerView.class)) {
            // The outer list is excluded, so only the nested grids' decorations are counted.
            if (grid != sections) {
                assertEquals(1, grid.getItemDecorationCount());
            }
        }
        // Confirming finishes the device picker with its result, and answer then hands that result
        // to the form.
        findText(deviceRoot, "确 定").performClick();
        answer(add, devices);

        add.findViewById(R.id.tv_teacher).performClick();
        ClassTeacherActivity teachers = pick(add, ClassTeacherActivity.class);
        View teacherRoot = teachers.getWindow().getDecorView();
        // The teacher row text begins with the name, so starting is used here rather than an exact
        // text match.
        waitFor(() -> starting(teacherRoot, "陈老师") != null);
        check(teacherRoot, "陈老师");
        findText(teacherRoot, "确 定").performClick();
        answer(add, teachers);

        // without a name the class is not saved
        assertFalse(add.findViewById(R.id.btn_save).isEnabled());
        ((EditText) add.findViewById(R.id.et_name)).setText("大二班");
        // With a name typed, save finishes the form. Once answer passes the result back, the list
        // reloads, and the new row shows the picked devices joined by a comma and the chosen
        // teacher.
        add.findViewById(R.id.btn_save).performClick();
        answer(classes, add);
        waitFor(() -> inList(list, "大二班") != null);
        assertNotNull(inList(list, "设备：操场,食堂"));
        assertNotNull(inList(list, "老师：陈老师"));

        // edit, as the row's button opens it
        TextView row = inList(list, "大二班");
        ((View) row.getParent()).findViewById(R.id.btn_edit).performClick();
        // Editing opens the same form class from the row's edit button, and it is picked from the
        // list activity just like the add.
        ClassAddActivity edit = pick(classes, ClassAddActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("大三班");
        edit.findViewById(R.id.btn_save).performClick();
        answer(classes, edit);
        waitFor(() -> inList(list, "大三班") != null);
        // The old name must be gone, which shows the edit changed the row rather than adding
        // another.
        assertNull(inList(list, "大二班"));

        // delete, after the confirmation
        row = inList(list, "大三班");
        ((View) row.getParent()).findViewById(R.id.btn_edit).performClick();
        ClassAddActivity delete = pick(classes, ClassAddActivity.class);
        findText(delete.getWindow().getDecorView(), "删 除").performClick();
        // Delete opens a confirmation dialog, and only its confirm button finishes the form, so
        // answer waits on that click.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认删除").performClick();
        answer(classes, delete);
        waitFor(() -> inList(list, "大三班") == null);
    }

    @Test
    public void teachersComeInPinyinOrderAndTheSideBarJumpsToALetter() {
        signInTeacher("admin", "admin123");
        // Built directly rather than through pick, because only the list order and the side bar
        // are checked here.
        ClassTeacherActivity teachers = Robolectric.buildActivity(ClassTeacherActivity.class).setup().get();
        RecyclerView list = teachers.findViewById(R.id.rv_teacher);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (TextView name : findAll(list, TextView.class)) {
            if (name.getId() == R.id.tv_name) {
                // Only the tv_name views are kept, and each is cut at the first space, so "陈老师
                // mail" becomes "陈老师".
                names.add(name.getText().toString().split(" ")[0]);
            }
        }
        List<String> expected = List.of("Amy", "曹老师", "陈老师", "李老师", "张老师", "3号助教");
        // Only as many names as rows are laid out get compared. For example, four bound rows are
        // checked against Amy, 曹老师, 陈老师 and 李老师.
        assertEquals(expected.subList(0, names.size()), names);

        // a short list window, so that the jump has somewhere to go
        list.getLayoutParams().height = list.getChildAt(0).getHeight();
        list.requestLayout();
        // The list is shrunk to the height of one row, so the jump below has to scroll it.
        waitFor(() -> list.getHeight() == list.getChildAt(0).getHeight());
        View letters = ((SideBarLayout) teachers.findViewById(R.id.sbl_teacher)).getSortView();
        // the side bar holds A, C, L, Z, #: touch the L
        float y = letters.getHeight() * 2.5f / 5;
        long now = SystemClock.uptimeMillis();
        // A down event and then an up event at the same point and time. The x value of 5 only has
        // to fall inside the bar.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // idleFor runs the main looper work that falls due within two seconds, so any posted or
        // delayed scroll has finished before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Position 3 holds 李老师, the first name under L in the expected order, so it must be the
        // top visible row.
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invitationShowsTheSecretAsAQrCodeAndNoClassWithoutOne() throws Exception {
        signInTeacher("zhang", "teacher123");
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ImageView qr = invitation.findViewById(R.id.iv_share);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Result<InvitationResponse> secret = new Result<>();
        // The secret is fetched again through the same request, so the expected QR text comes from
        // the server's answer rather than a fixed value.
        AccountRequest.getInstance().requestSecret(AccountManager.getInstance().getCommonRequestParams(), secret);
        waitFor(() -> secret.finished);

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels go to ZXing: RGBLuminanceSource turns them into luminance,
        // HybridBinarizer into black and white, and QRCodeReader reads the text. decode throws
        // when it finds no code, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The code holds the invitation URL, then the secret, then the signed-in teacher's class
        // as classname.
        assertEquals(InvitationActivity.URL + secret.value.data.secret + "&classname=大一班", text);

        // 保存到相册 puts the card into the phone's pictures
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        invitation.findViewById(R.id.tv_download).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(Pictures.SAVED.get(Pictures.SAVED.size() - 1).getAbsolutePath());
        // The saved image must be as wide as the laid-out temp view.
        assertEquals(invitation.findViewById(R.id.temp).getWidth(), saved.getWidth());

        // the card goes to WeChat, which is not on this phone, from a file that the answer deletes
        invitation.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The share file at getWxSharePath must exist after the attempt.
        assertTrue(new File(AccountManager.getInstance().getWxSharePath()).exists());

        signInTeacher("amy", "teacher123");
        // The controller is kept so the same screen can be recreated below, as a rotation would.
        ActivityController<InvitationActivity> controller = Robolectric.buildActivity(InvitationActivity.class).setup();
        InvitationActivity none = controller.get();
        waitFor(() -> findText(none.getWindow().getDecorView(), "您尚未加入班级") != null);
        // A teacher without a class gets the notice, and the content view is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.content).getVisibility());
        // turned, the screen is made anew with the page and its texts
        InvitationActivity turned = controller.recreate().get();
        // The recreated screen must build its notice text again.
        waitFor(() -> findText(turned.getWindow().getDecorView(), "请联系园长给您设置班级") != null);
    }
}
