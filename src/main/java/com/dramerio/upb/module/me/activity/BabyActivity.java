/*
 * Lets the user edit the child's profile. initView fills the name, relation and gender from the
 * parent record cached by AccountManager, and text watchers re-check the form after each edit. The
 * OK button sends the edited fields with the common request parameters. On success the screen
 * closes; on failure a toast appears and the screen stays open.
 */
package com.dramerio.upb.module.me.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class BabyActivity extends BaseActivity {

    private EditText etName;
    private RadioGroup rgSex;
    private RadioButton rbBoy;
    private RadioButton rbGirl;
    private EditText etParent;
    private Button btnOk;

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);

            bar.setTitle("宝宝资料");

    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();

        etName = findViewById(R.id.et_name);
        rgSex = findViewById(R.id.rg_sex);
        rbBoy = findViewById(R.id.rb_boy);
        rbGirl = findViewById(R.id.rb_girl);
        etParent = findViewById(R.id.et_parent);
        btnOk = findViewById(R.id.btn_ok);

        // The cached parent and its child must already be loaded before this screen opens, since
        // they are read here without checks.
        ParentInfoResponse.DataBean.InfoBean.ChildBean child = AccountManager.getInstance().getParent().child;
        etName.setText(child.child_name);
        etParent.setText(child.relation);
        // Gender 1 checks the boy button; any other value, including 0, checks the girl button,
        // matching the 1/2 encoding that edit() sends.
        if (child.gender == 1) {
            rbBoy.setChecked(true);
        } else {
            rbGirl.setChecked(true);
        }

        rbBoy.setOnCheckedChangeListener((compoundButton, b) -> enable());

        // The watchers are added after the fields are filled, so the initial text does not run
        // enable(). The button keeps its layout state until the first change.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enable();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etParent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enable();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnOk.setOnClickListener(view -> edit());
    }

    /**
     * Sends the child id from the cached record, the trimmed name and relation, and gender as 1
     * when the boy button is checked or 2 otherwise.
     */
    private void edit() {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("child_id", AccountManager.getInstance().getParent().child.child_id);
        params.put("child_name", etName.getText().toString().trim());
        params.put("gender", rbBoy.isChecked() ? 1 : 2);
        params.put("relation", etParent.getText().toString().trim());

        AccountRequest.getInstance().requestChildEdit(params, new RetrofitCallBack<BaseResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(BabyActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Progress is hidden without animation just before back() leaves the screen.
                // onFinish is empty, so the success path and the error path each hide the progress
                // themselves.
                LoadingProgressUtil.hideProgressWithoutAnim(BabyActivity.this);
                back();
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(BabyActivity.this, "修改宝宝资料失败，请稍后重试", Toast.LENGTH_SHORT).show();
                LoadingProgressUtil.hideProgress(BabyActivity.this);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    /**
     * The button is enabled only when both name and relation have non-blank text after trimming,
     * so "  " counts as empty. The gender choice has no effect on it.
     */
    private void enable() {
        btnOk.setEnabled(etName.getText().toString().trim().length() > 0 &&
                etParent.getText().toString().trim().length() > 0);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_baby;
    }
}
