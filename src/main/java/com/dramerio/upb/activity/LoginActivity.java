/*
 * Runs the login entry screen: it clears the current account, makes sure the phone-state and
 * storage permissions are held, and only then runs an update check and adds the teacher or parent
 * login fragment chosen by flavor. A response whose strategy is not "0" shows an UpgradeDialog
 * with this activity as its callback. When a download finishes, the APK path is kept in mApkFile,
 * the unknown-sources install permission is checked on Android O and above (possibly via a
 * settings round trip that returns through onActivityResult), the installer is launched, and the
 * process is ended. onRestart re-enters the permission check, so the update check repeats while
 * the fragment is added once.
 */
package com.dramerio.upb.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_core.util.ActivityStackUtils;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.UpdateResponse;
import com.dramerio.upb.fragment.ParentLoginFragment;
import com.dramerio.upb.fragment.TeacherLoginFragment;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.Flavor;
import com.dramerio.upb.view.NavigationBar;
import com.dramerio.upb.view.UpgradeDialog;
import com.utils.progress.LoadingProgressUtil;

import java.io.File;
import java.util.WeakHashMap;

public class LoginActivity extends BaseActivity implements
        UpgradeDialog.IUpgradeCallback{

    /**
     * Intent extra key; initBundle reads it with a default of true, so only startWithoutAuto
     * produces false.
     */
    public static final String AUTO = "auto";
    /**
     * Distinct request codes let the permission callback and onActivityResult tell the two flows
     * apart.
     */
    private static final int GET_PERMISSION_REQUEST = 100;
    private static final int REQUEST_CODE_APP_INSTALL = 200;
    /**
     * Set false while a permission request is pending and true just before goNext runs.
     */
    private boolean granted;
    private boolean auto;
    private UpgradeDialog upgradeDialog;
    /**
     * Kept as a field because the settings round trip comes back through onActivityResult, which
     * has no file argument.
     */
    private File mApkFile;

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    public static void startWithoutAuto(Context context) {
        // Clearing the task leaves this login screen as the only activity in the new task.
        Intent intent = new Intent(context, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AUTO, false);
        context.startActivity(intent);
    }

    @Override
    public void initNavigationBar(NavigationBar bar) {
        bar.getLeftView().setVisibility(View.GONE);
        bar.setTitle(R.string.app_name);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        auto = getIntent().getBooleanExtra(AUTO, true);
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_PERMISSION_REQUEST) {
            // Every permission asked for must be granted, not only the first.
            boolean denied = false;
            for (int result : grantResults) {
                // OR-ing each result means one refusal anywhere marks the whole request denied,
                // e.g. [GRANTED, DENIED, GRANTED] gives true.
                denied |= result != PackageManager.PERMISSION_GRANTED;
            }
            // Android reports empty result arrays when the request is interrupted, so that case is
            // treated like a refusal.
            if (grantResults.length < 1) {
                showPermissionToast("请到应用-权限管理中开启存储空间权限，否则会导致程序无法使用！");
            } else if (denied) {
                showPermissionToast("请到应用-权限管理中开启存储空间权限，否则会导致程序无法使用！");
            } else {
                granted = true;
                goNext();
            }
        }
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        AccountManager.getInstance().reset();//在登录页面时清除一下账号内容
        getPermissions();
    }

    private void getPermissions() {
        // Below Android M these permissions are granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Missing any one of the three triggers a request for all three.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                granted = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        GET_PERMISSION_REQUEST);
            } else {
                granted = true;
                goNext();
            }
        } else {
            granted = true;
            goNext();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Dismissing here lets the next update check show the dialog again rather than leaving a
        // stale one on screen.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        // Returning from the settings screen lands here, so the permissions are re-checked and
        // goNext runs again once they are held.
        getPermissions();
    }

    private void goNext() {
        // Runs on every goNext, so each successful permission pass repeats the update check.
        update();
        // onRestart comes here again: the login screen is added once.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        if (Flavor.isTeacher()) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if
            // state was already saved when the permission callback arrives.
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    new TeacherLoginFragment()).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    new ParentLoginFragment()).commitAllowingStateLoss();
        }
    }

    private void showPermissionToast(String content) {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content(content)
                .cancelable(true)
                .positiveText("前往开启")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();

                        // startActivity throws if no activity handles the settings intent;
                        // catching it leaves the user on this dialog-free screen.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package URI points the details screen at this app.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    private void update() {
        final AccountManager accountManager = AccountManager.getInstance();
        WeakHashMap<String, Object> requestParams = accountManager.getCommonRequestParams("2");

        String packageName = getPackageName();
        String localVersionName = "";
        String localVersionCode = "";
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(packageName, 0);
            localVersionName = pkgInfo.versionName;
            // Example: versionName "1.0.0" and versionCode 1 send version "1.0.0_1" and build "1".
            localVersionCode = pkgInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            // On failure versionName stays empty, so the server receives version "_0" and build
            // "0".
            localVersionCode = "0";
        }

        requestParams.put("package_name", packageName);
        requestParams.put("version", localVersionName + "_" + localVersionCode);
        requestParams.put("build", localVersionCode);

        AccountRequest.getInstance().requestUpdate(requestParams,
                new RetrofitCallBack<UpdateResponse>() {
                    @Override
                    public void onBegin() {
                        LoadingProgressUtil.showProgress(LoginActivity.this);
                    }

                    @Override
                    public void onError(RetrofitCallBack.ApiException ex) {
                    }

                    @Override
                    public void onSuccess(UpdateResponse resp) {
                        // 不是无升级策略时弹出升级对话框
                        if (!"0".equals(resp.data.strategy)) {
                            if (upgradeDialog == null) {
                                upgradeDialog = new UpgradeDialog(LoginActivity.this, resp.data);
                            }
                            // Registering this activity routes the dialog's download result to
                            // onDialogDownLoadSuccess.
                            upgradeDialog.addCallback(LoginActivity.this);
                            upgradeDialog.show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onBegin shows and onFinish hides the progress, so the indicator is
                        // paired around each request.
                        LoadingProgressUtil.hideProgress(LoginActivity.this);
                    }
                }
        );
    }

    @Override
    public void onDialogDownLoadSuccess(File file) {
        // 下载完成,开始安装
        installApplication(file);
    }

    @Override
    public void onDialogUpgradeSuccess() {

    }

    @Override
    public void onDialogUpgradeFailed() {

    }

    @Override
    public void onDialogUpgradeLater(String version, String strategy) {

    }

    public void installApplication(File apkFile) {
        // Stored before the permission check so installApp can still find the file after the
        // settings round trip.
        this.mApkFile = apkFile;
        // 适配8.0安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(LoginActivity.this)) {
                startInstallPermissionSettingActivity();
                return;
            }
        }
        installApp();
    }

    // 安装应用
    private void installApp() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(CommonUtil.getFileForUri(this, mApkFile, installIntent),
                "application/vnd.android.package-archive");
        // The installer is started before the activities are finished, because nothing runs after
        // killProcess.
        startActivity(installIntent);

        // 关闭所有页面并结束进程
        ActivityStackUtils.getInstance().finishAllActivity(LoginActivity.this,true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 8.0安装未知应用判断
     *
     * @return boolean
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            // A null context is reported as lacking permission, which sends the caller to the
            // settings dialog.
            return false;
        }
        // canRequestPackageInstalls exists only from Android O, so callers guard it with the SDK
        // check.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 开启安装未知应用权限的界面
     */
    public void startInstallPermissionSettingActivity() {
        // Not cancelable, so the only way out is the settings screen; onActivityResult shows it
        // again until the permission is on.
        new MaterialDialog.Builder(this)
            .title("提示")
            .content("安装应用需要打开“未知应用安装权限”，请去设置中开启权限，否则将不能安装成功。")
            .cancelable(false)
            .positiveText("去开启")
            .callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    dialog.dismiss();
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
                }
            })
            .build()
            .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored because the settings screen does not report the choice; the
        // permission is queried directly instead.
        if (requestCode == REQUEST_CODE_APP_INSTALL) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isHasInstallPermissionWithO(this)) {
                    startInstallPermissionSettingActivity();
                    return;
                }
                installApp();
            } else {
                installApp();
            }
            return;
        }
        // Other request codes fall through to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
