/*
 * Drives the app from its launcher through login and the main tabs under Robolectric, against the
 * Backend that AppTest starts. start() builds LoginActivity from the manifest's launch intent and
 * answers its permission request as granted. upgradeDialog waits for the upgrade dialog,
 * identified by its commit button. The tests cover cancelling and accepting the upgrade, refusing
 * permissions, parent SMS login with its phone and code checks, and leaving during the countdown.
 * They also cover teacher password storage, object storage in BenzPreference, the three main tabs,
 * and the relogin prompt after the token is replaced.
 */
package com.dramerio.upb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.upb.AppTest;
import com.dramerio.upb.R;
import com.dramerio.upb.fragment.TeacherLoginFragment;
import com.dramerio.upb.module.me.activity.VipActivity;
import com.dramerio.upb.util.AccountManager;
import com.ralrelia.lib_core.util.BenzPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StartLoginTabsTest extends AppTest {

    /** Starts the app from its launcher, as Android does, and allows what it asks for. */
    private static LoginActivity launch() {
        return start().get();
    }

    private static ActivityController<LoginActivity> start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher is not LoginActivity, since every caller here
        // uses it as one.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        LoginActivity activity = controller.get();
        // what was allowed before is not asked again
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // An all-zero result array reports every permission as granted, because
            // PERMISSION_GRANTED is 0.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        return controller;
    }

    private static Dialog upgradeDialog() {
        // Another dialog may be the latest one before the upgrade dialog appears, so the wait also
        // requires its commit button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_upgrade_commit) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTheUpdateOverTheLoginAndDownloadsTheApk() {
        LoginActivity login = launch();
        Dialog upgrade = upgradeDialog();
        assertEquals("发现新版本 V1.0.1（2）", ((TextView) upgrade.findViewById(R.id.tv_dialog_upgrade_message)).getText().toString());
        upgrade.findViewById(R.id.btn_dialog_upgrade_cannel).performClick();
        assertFalse(upgrade.isShowing());
        assertNotNull(login.findViewById(R.id.et_phone));

        // A second launch against the same Backend brings up the upgrade offer again, and this
        // time it is accepted.
        LoginActivity again = launch();
        Dialog download = upgradeDialog();
        download.findViewById(R.id.btn_dialog_upgrade_commit).performClick();
        ProgressBar progress = download.findViewById(R.id.pb_dialog_download_progress);
        waitFor(() -> !download.isShowing());
        // A bar at 100 and a file size equal to stubs/backend/files/parent.apk show that the whole
        // file reached CommonUtil's download folder.
        assertEquals(100, progress.getProgress());
        assertEquals(new File("stubs/backend/files/parent.apk").length(), downloaded().length());
        // the installer needs the unknown-sources permission first
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去开启"));
        // The login activity stays alive behind the install prompt.
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusedPermissionLeadsToTheAppsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // A new int array starts at 0, which means granted, so every slot is set to
        // PERMISSION_DENIED first.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        // the phone's state allowed, the storage refused: still refused
        int[] storageRefused = refused.clone();
        // Only the first requested permission is granted and the rest stay denied, so the login
        // form must still be absent.
        storageRefused[0] = android.content.pm.PackageManager.PERMISSION_GRANTED;
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, storageRefused);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往开启"));
        assertNull(login.findViewById(R.id.et_phone));
        // A second answer refuses everything. The latest dialog's button must then open this
        // package's details settings.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往开启").performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }

    private static File downloaded() {
        return new File(com.dramerio.upb.util.CommonUtil.getDownloadFile(RuntimeEnvironment.getApplication()), "parent.apk");
    }

    @Test
    public void parentLogsInWithTheSmsCode() throws Exception {
        ActivityController<LoginActivity> controller = start();
        LoginActivity login = controller.get();
        upgradeDialog().findViewById(R.id.btn_dialog_upgrade_cannel).performClick();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_code);
        TextView getCode = login.findViewById(R.id.btn_code);

        // Ten digits: the app rejects the number with a toast before sending any request.
        phone.setText("1380000000");
        getCode.performClick();
        assertEquals("手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The trailing comma stops this from matching the log line for the longer number,
        // mobile=13800000001.
        assertFalse(logged("mobile=1380000000,"));

        phone.setText("13800000001");
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        // A disabled button whose text ends in "s" shows that the countdown has begun.
        assertTrue(getCode.getText().toString().endsWith("s"));
        String sms = smsCode("13800000001");

        // Picks a wrong code that differs from the real one, whatever the real one is.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "手机号或验证码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));

        // back at the login screen, with what it asks allowed, it is there once
        controller.pause().stop().restart().start().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // With a condition that is already true, waitFor only idles the main looper once.
        waitFor(() -> true);
        assertEquals(1, login.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());

        code.setText(sms);
        login.findViewById(R.id.btn_login).performClick();
        // Finishing and starting MainActivity mark success. The phone and the token must then be
        // stored in BenzPreference.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", BenzPreference.getInstance(login).getString("phone"));
        assertEquals(AccountManager.getInstance().getToken(), BenzPreference.getInstance(login).getString("token"));
    }

    @Test
    public void leavingTheLoginDuringTheCountdownStopsIt() {
        ActivityController<LoginActivity> controller = start();
        upgradeDialog().findViewById(R.id.btn_dialog_upgrade_cannel).performClick();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000003");
        TextView getCode = login.findViewById(R.id.btn_code);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        // Destroys the activity mid-countdown, then advances the main looper by three seconds of
        // ticks.
        controller.pause().stop().destroy();
        // the countdown's next ticks find no fragment to write to
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // No tick after destroy throws, and the label keeps its countdown form.
        assertTrue(getCode.getText().toString().endsWith("s"));
    }

    @Test
    public void teacherLoginKeepsThePasswordUnreadableAndFillsItInAgain() {
        // A plain FragmentActivity hosts TeacherLoginFragment alone, so the test reaches the form
        // without LoginActivity's upgrade dialog and permission request.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherLoginFragment()).commitNow();
        ((EditText) host.findViewById(R.id.et_username)).setText("zhang");
        ((EditText) host.findViewById(R.id.et_password)).setText("teacher123");
        host.findViewById(R.id.btn_login).performClick();
        // The host finishing marks a successful login that started MainActivity.
        waitFor(host::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // what the preferences file holds is not the password itself
        String stored = BenzPreference.getInstance(host).getString(TeacherLoginFragment.PASSWORD);
        // The stored value must be non-empty and must not contain the clear password.
        assertFalse(stored.isEmpty() || stored.contains("teacher123"));

        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherLoginFragment()).commitNow();
        // A new fragment fills the field with the clear password again, so the stored form is
        // turned back into the original text when the fragment is created.
        assertEquals("teacher123", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void preferencesGiveBackAStoredObject() {
        BenzPreference preference = BenzPreference.getInstance(RuntimeEnvironment.getApplication());
        // getObject must return a list equal, element by element, to the ArrayList passed to
        // putObject.
        preference.putObject("classes", new java.util.ArrayList<>(java.util.List.of("大一班", "大二班")));
        assertEquals(java.util.List.of("大一班", "大二班"), preference.getObject("classes"));
    }

    @Test
    public void mainShowsTheThreeTabs() throws Exception {
        // signInParent stores the token before MainActivity is built, so the activity opens for
        // this parent.
        signInParent("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();

        // video: the class's cameras, with the screenshot and the status the stand-in reports
        waitFor(() -> findText(root, "阳光幼儿园 - 大一班") != null && findText(root, "教室后") != null);
        // Waiting for this request in Backend's log ensures the screenshot call was made before
        // the live status is checked.
        waitFor(() -> logged("/device/media/screenshot"));
        TextView live = findText(root, "教室前");
        assertNotNull(findText(root, "直播中"));
        // an unpaid parent's tap on a camera goes to the VIP packages
        View camera = live;
        // Walks up from the camera's name to the item row with id rl_content, because the row is
        // the view that takes the click.
        while (camera.getId() != R.id.rl_content) {
            camera = (View) camera.getParent();
        }
        camera.performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // activities started after this one.
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // album: the class's shows
        main.findViewById(R.id.photo).performClick();
        waitFor(() -> findText(root, "2026-12-05") != null);

        // me: the parent, the class and no VIP
        main.findViewById(R.id.me).performClick();
        waitFor(() -> findText(root, "13800000002") != null);
        assertNotNull(findText(root, "大一班"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_vip).getVisibility());
        assertEquals("小明", AccountManager.getInstance().getParent().child.child_name);

        // back from me returns to video; back on video asks for a second one
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.rv_devices).isShown());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // a parent whose child has no class sees the no-class page
        signInParent("13900000001");
        MainActivity noClass = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(noClass.getWindow().getDecorView(), "孩子还没有加入班级") != null);

        // log out returns to login
        main.findViewById(R.id.me).performClick();
        main.findViewById(R.id.tv_logout).performClick();
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        assertFalse(logout.getBooleanExtra(LoginActivity.AUTO, true));
    }

    @Test
    public void tokenCodeFromTheStandInShowsReLoginThatOpensTheLauncher() throws Exception {
        signInParent("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main.getWindow().getDecorView(), "教室前") != null);
        // After the token is replaced, opening the me tab sends a request whose answer brings up
        // the relogin dialog, which is recognised by its text.
        AccountManager.getInstance().setToken("expired");
        main.findViewById(R.id.me).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "账号在其他地方登录，请重新登录") != null);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "好的").performClick();
        // The application's started activities are checked, which is where the launch from the
        // dialog's button is recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
