/*
 * Lets the user create a class, edit it or delete it, choosing a teacher and a set of camera
 * channels in two child screens. Initial values arrive as intent extras. The teacher and device
 * choices come back through onActivityResult, which overwrites mUserId and mDeviceId and re-runs
 * enable, so the save button turns on only once a name, a teacher and a device are all present.
 * Save calls the add or the edit request depending on whether class_id is empty. A successful add,
 * edit or delete sets RESULT_OK and closes the screen so the caller can reload.
 */
package com.dramerio.upb.module.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class ClassAddActivity extends BaseActivity{

    private TextView tvTeacher,tvDevice,mNavigationBarRightView;
    private EditText etName;
    private Button save;
    /**
     * Comma-separated ids handed back by the pickers. mDeviceId holds entries of the form
     * device_auto_id-channel_id, for example "5-1,7-2" for two channels. class_id is null when
     * creating a class.
     */
    private String mUserId , mDeviceId , class_id;
    /**
     * Request codes that route onActivityResult to the teacher branch or the device branch; they
     * only need to differ from each other.
     */
    private static final int TEACHER_CODE = 10001;
    private static final int DEVICE_CODE = 10002;
    /**
     * Read from the "mode" extra with a default of 1. A value of 1 means a new class; any other
     * value means editing.
     */
    private int mode;
    @Override
    public void initNavigationBar(NavigationBar navigation){
        super.initNavigationBar(navigation);
        mNavigationBarRightView = navigation.getRightView();
        mNavigationBarRightView.setText(getString(R.string.common_delete_space));
        navigation.getRightView().setTextColor(Color.parseColor("#FF3A3A"));
        navigation.getRightView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // mode only decides the title and whether the delete button is visible. Which save request
        // runs is decided separately from class_id in initView.
        mode = getIntent().getIntExtra("mode",1);
        if(mode == 1){
            mNavigationBarRightView.setVisibility(View.GONE);
            navigation.setTitle("添加班级");
        }else{
            navigation.setTitle("编辑班级");
        }
        // The listener is attached in both modes, but in mode 1 the view is GONE, so it cannot be
        // tapped.
        mNavigationBarRightView.setOnClickListener(v -> delete());
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        tvTeacher = findViewById(R.id.tv_teacher);
        tvDevice = findViewById(R.id.tv_device);
        etName = findViewById(R.id.et_name);
        save = findViewById(R.id.btn_save);
        // Prefill from extras. When editing, the caller supplies the current ids and names. When
        // adding, ClassListActivity passes only "mode", so these are null and the fields stay
        // blank.
        Intent intent = getIntent();
        mDeviceId =intent.getStringExtra("deviceId");
        mUserId=intent.getStringExtra("teacherId");
        class_id = getIntent().getStringExtra("class_id");
        etName.setText(intent.getStringExtra("class_name"));
        tvTeacher.setTextColor(getColor(R.color.color_333333));
        tvDevice.setTextColor(getColor(R.color.color_333333));
        tvTeacher.setText(intent.getStringExtra("teacherName"));
        tvDevice.setText(intent.getStringExtra("deviceName"));
        // Called once before the watcher is attached so the save button's first state matches the
        // prefilled values.
        enable();
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Passes the current teacher id and class_id so the picker knows what is already chosen.
        tvTeacher.setOnClickListener(v -> {
            Intent tIntent = new Intent(ClassAddActivity.this,ClassTeacherActivity.class);
            tIntent.putExtra("userId",mUserId);
            tIntent.putExtra("class_id",class_id);
            startActivityForResult(tIntent,TEACHER_CODE);
        });
        // ClassDeviceActivity splits deviceId on commas to pre-check channels. It uses class_id to
        // keep this class's own channels selectable.
        tvDevice.setOnClickListener(v -> {
            Intent dIntent = new Intent(ClassAddActivity.this,ClassDeviceActivity.class);
            dIntent.putExtra("deviceId",mDeviceId);
            dIntent.putExtra("class_id",class_id);
            startActivityForResult(dIntent,DEVICE_CODE);
        });

        // An empty class_id means the class does not exist on the server yet, so it is added;
        // otherwise that class is edited.
        save.setOnClickListener(v -> {
            if(BenzIs.getInstance().isEmpty(class_id)){
                add();
            }else{
                edit();
            }

        });

    }


    /**
     * Sends the trimmed name and the raw comma-separated id strings from the pickers. The common
     * request params go as a separate argument instead of being merged into this map.
     */
    private void add(){
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("store_id",AccountManager.getInstance().getStoreId());
        params.put("class_name",etName.getText().toString().trim());
        params.put("teacher_ids",mUserId);
        params.put("device_channel_ids",mDeviceId);
        ClassRequest.getInstance().requestAddClass(AccountManager.getInstance().getCommonRequestParams(),
                params, new RetrofitCallBack<BaseResponse>() {
                    @Override
                    public void onBegin() {
                        LoadingProgressUtil.showProgress(ClassAddActivity.this);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        LoadingProgressUtil.hideProgressWithoutAnim(ClassAddActivity.this);
                        // RESULT_OK is what makes ClassListActivity fetch its list again after an
                        // add.
                        setResult(Activity.RESULT_OK);
                        back();
                    }

                    @Override
                    public void onError(ApiException e) {
                        LoadingProgressUtil.hideProgress(ClassAddActivity.this);
                        Toast.makeText(ClassAddActivity.this,e.mMsg,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }


    /**
     * Same fields as add() plus class_id, which tells the server which class to update.
     */
    private void edit(){
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("class_id",class_id);
        params.put("store_id",AccountManager.getInstance().getStoreId());
        params.put("class_name",etName.getText().toString().trim());
        params.put("teacher_ids",mUserId);
        params.put("device_channel_ids",mDeviceId);
        ClassRequest.getInstance().requestEditClass(AccountManager.getInstance().getCommonRequestParams(),
                params, new RetrofitCallBack<BaseResponse>() {
                    @Override
                    public void onBegin() {
                        LoadingProgressUtil.showProgress(ClassAddActivity.this);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        LoadingProgressUtil.hideProgressWithoutAnim(ClassAddActivity.this);
                        setResult(Activity.RESULT_OK);
                        back();
                    }

                    @Override
                    public void onError(ApiException e) {
                        LoadingProgressUtil.hideProgressWithoutAnim(ClassAddActivity.this);
                        Toast.makeText(ClassAddActivity.this,e.mMsg,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }


    /**
     * Asks for confirmation first. Only the positive button goes on to requestDelete; cancel just
     * dismisses the dialog.
     */
    private void delete(){
        new MaterialDialog.Builder(this)
                .content("删除后不可恢复，确认要删除吗？")
                .positiveText("确认删除")
                .negativeText(R.string.common_cancel)
                .contentColor(getColor(R.color.color_333333))
                .positiveColor(getColor(R.color.clolor_de5448))
                .negativeColor(getColor(R.color.color_333333))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        requestDelete();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Sends only class_id. It is reachable only through the delete button, which is visible only
     * when mode is not 1.
     */
    private void requestDelete(){
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("class_id",class_id);
        ClassRequest.getInstance().requestDeleteClass(AccountManager.getInstance().getCommonRequestParams(),
                params, new RetrofitCallBack<BaseResponse>() {
                    @Override
                    public void onBegin() {
                        LoadingProgressUtil.showProgress(ClassAddActivity.this);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        LoadingProgressUtil.hideProgressWithoutAnim(ClassAddActivity.this);
                        setResult(Activity.RESULT_OK);
                        back();
                    }

                    @Override
                    public void onError(ApiException e) {
                        LoadingProgressUtil.hideProgressWithoutAnim(ClassAddActivity.this);
                        Toast.makeText(ClassAddActivity.this,e.mMsg,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }




    /**
     * Save is enabled only when the name has at least one character and both id strings are
     * non-empty. It runs on every text change and after each picker returns.
     */
    private void enable(){
        if(etName.getText().length()>0&& BenzIs.getInstance().notNullOrEmpty(mDeviceId)&&
                BenzIs.getInstance().notNullOrEmpty(mUserId)){
            save.setEnabled(true);
        }else{
            save.setEnabled(false);
        }
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_class_add;
    }

    /**
     * A cancelled picker does not return RESULT_OK, so the previous selection and button state are
     * kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==TEACHER_CODE){
                // Replaces the previous teacher selection entirely; the shown name comes straight
                // from the picker's result.
                mUserId = data.getStringExtra("userId");
                String userName = data.getStringExtra("userName");
                tvTeacher.setTextColor(getColor(R.color.color_333333));
                tvTeacher.setText(userName);
                enable();
            }else if(requestCode==DEVICE_CODE){
                mDeviceId = data.getStringExtra("deviceId");
                String deviceName = data.getStringExtra("deviceName");
                tvDevice.setTextColor(getColor(R.color.color_333333));
                tvDevice.setText(deviceName);
                enable();

            }
        }

    }
}
