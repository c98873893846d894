/*
 * Logs a parent in with a phone number and an SMS code. initView fills in the last saved phone,
 * and one TextWatcher on both fields keeps the two buttons enabled only when their inputs are
 * non-empty. The code button checks the number, requests a code and, on success, starts a
 * 60-second countdown; the startCountDown flag, shared by the watcher and the timer, keeps typing
 * from re-enabling the button mid-countdown. The login button sends code and phone; on success the
 * phone and token are saved, MainActivity opens and the host activity finishes. onDestroy cancels
 * any running timer.
 */
package com.dramerio.upb.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralrelia.lib_core.util.BenzPreference;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.google.android.material.button.MaterialButton;
import com.dramerio.upb.R;
import com.dramerio.upb.activity.MainActivity;
import com.dramerio.upb.base.BaseFragment;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.view.ClearEditText;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class ParentLoginFragment extends BaseFragment implements View.OnClickListener {
    private ClearEditText etPhone;
    private ClearEditText etCode;
    private MaterialButton btnCode;
    private Button btnLogin;
    private TextWatcher mTextWatcher;
    private boolean startCountDown;
    private CountDownTimer countDownTimer;
    /**
     * Keys under which the last phone number and the login token are saved in BenzPreference.
     */
    public static final String PHONE = "phone";
    public static final String TOKEN = "token";

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        etPhone = view.findViewById(R.id.et_phone);
        etCode = view.findViewById(R.id.et_code);
        btnCode = view.findViewById(R.id.btn_code);
        btnLogin = view.findViewById(R.id.btn_login);
        etPhone.setText(BenzPreference.getInstance(mActivity).getString(PHONE));
        // The watcher is attached only after the prefilled text is set, so it does not fire for
        // it; this line gives the code button its starting state.
        btnCode.setEnabled(etPhone.getText().length() > 0);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During a countdown the timer controls the code button, so the watcher leaves it
                // alone.
                if (!startCountDown) {
                    btnCode.setEnabled(etPhone.getText().length() > 0);
                }
                // Login needs both a phone and a code; clearing either field disables it again.
                btnLogin.setEnabled(etPhone.getText().length() > 0 && etCode.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One watcher serves both fields, because each button depends on both texts.
        etPhone.addTextChangedListener(mTextWatcher);
        etCode.addTextChangedListener(mTextWatcher);
        btnCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_code) {
            // A number that fails CommonUtil.isMobileNO only shows a toast; no request is sent.
            if (!CommonUtil.isMobileNO(etPhone.getText().toString().trim())) {
                Toast.makeText(mActivity, "手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
            // code_type 1 is sent with both the code request and the login request.
            params.put("code_type", 1);
            params.put("mobile", etPhone.getText().toString().trim());
            AccountRequest.getInstance().requestVerifyCode(params, new RetrofitCallBack<BaseResponse>() {
                @Override
                public void onBegin() {
                    LoadingProgressUtil.showProgress(mActivity);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    // Set before the timer starts, so the watcher stops touching the code button
                    // from the first tick.
                    startCountDown = true;
                    // Runs 60 seconds with a tick each second; each tick shows the whole seconds
                    // left, so 42,500 ms remaining shows "42s" because the division drops the
                    // remainder.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setEnabled(false);
                            btnCode.setText(getString(R.string.login_get_code));
                            btnCode.setText(String.format("%ds", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            // Clears the flag and re-enables the code button only if a phone
                            // number is still entered.
                            startCountDown = false;
                            btnCode.setEnabled(etPhone.getText().length() > 0);
                            btnCode.setText(getString(R.string.login_get_code));
                        }
                    }.start();
                }

                @Override
                public void onFinish() {
                    LoadingProgressUtil.hideProgress(mActivity);
                }

                @Override
                public void onError(RetrofitCallBack.ApiException e) {
                    Toast.makeText(mActivity, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (v.getId() == R.id.btn_login) {
            // The trimmed phone and code are sent with the same common parameters used for the
            // code request.
            WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
            params.put("code_type", 1);
            params.put("code", etCode.getText().toString().trim());
            params.put("mobile", etPhone.getText().toString().trim());
            AccountRequest.getInstance().parentLogin(params, new RetrofitCallBack<UserResponse>() {
                @Override
                public void onBegin() {
                    LoadingProgressUtil.showProgress(mActivity);
                }

                @Override
                public void onSuccess(UserResponse response) {
                    // The indicator is hidden here and in onError because this callback's onFinish
                    // does nothing.
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                    // The countdown is stopped before leaving, so its ticks stop updating this
                    // screen.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The saved phone is put back into etPhone the next time initView runs.
                    BenzPreference.getInstance(mActivity).putString(PHONE, etPhone.getText().toString());
                    BenzPreference.getInstance(mActivity).putString(TOKEN, response.data.token);
                    // The token goes to AccountManager before MainActivity starts, so requests
                    // made from there can include it.
                    AccountManager.getInstance().setToken(response.data.token);
                    startActivity(new Intent(mActivity, MainActivity.class));
                    // Finishing the host activity takes the login screen out of the back stack.
                    mActivity.finish();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(RetrofitCallBack.ApiException e) {
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                    Toast.makeText(mActivity, "手机号或验证码有误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The countdown's ticks need the fragment, so it stops when the login screen goes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_parent_login;
    }
}
