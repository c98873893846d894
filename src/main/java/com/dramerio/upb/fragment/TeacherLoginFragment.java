/*
 * Logs a user in from a username and password form, prefilling both fields from saved preferences
 * and saving them again after a successful login. One text watcher on both fields keeps the login
 * button enabled only while both are non-empty, and shows the eye icon only while the password is
 * non-empty. Pressing login sends the trimmed account and the MD5 of the trimmed password through
 * AccountRequest. On success it stores the token and user in AccountManager, opens MainActivity
 * and finishes the host activity.
 */
package com.dramerio.upb.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrelia.lib_core.util.BenzPreference;
import com.ralrelia.lib_core.util.MD5Util;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.activity.MainActivity;
import com.dramerio.upb.base.BaseFragment;
import com.dramerio.upb.bean.UserResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.ClearEditText;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class TeacherLoginFragment extends BaseFragment {

    /**
     * Preference keys for the last username and password; the password key is read and written
     * with an extra true flag in both places.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    private Button btnLogin;
    private ImageView btnEye;
    ClearEditText etUsername, etPassword;
    private TextWatcher mTextWatcher;


    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        etUsername = rootView.findViewById(R.id.et_username);
        etPassword = rootView.findViewById(R.id.et_password);
        btnEye = rootView.findViewById(R.id.btn_eye);
        btnLogin = rootView.findViewById(R.id.btn_login);

        etUsername.setText(BenzPreference.getInstance(mActivity).getString(USERNAME));
        etPassword.setText(BenzPreference.getInstance(mActivity).getString(PASSWORD, true));

        // The starting state is set here from the prefilled text, because the watcher is added
        // only after setText and so does not fire for it.
        btnLogin.setEnabled(etUsername.getText().length() > 0 && etPassword.getText().length() > 0);

        if(etPassword.getText().length() > 0) {
            btnEye.setVisibility(View.VISIBLE);
        } else {
            btnEye.setVisibility(View.GONE);
        }

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads both fields directly rather than charSequence, so one watcher serves both
                // edits; e.g. clearing the username while a password is present leaves the eye
                // visible but disables login.
                int len = etPassword.getText().length();
                if(len > 0) {
                    btnEye.setVisibility(View.VISIBLE);
                } else {
                    btnEye.setVisibility(View.GONE);
                }

                btnLogin.setEnabled(etUsername.getText().length() > 0 && etPassword.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };


        etUsername.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);

        // The password is shown in plain text only while the eye icon is held down
        btnEye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnEye.setImageResource(R.drawable.icon_common_open_eye);
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // Keeps the cursor after the last character when the transformation
                        // changes.
                        etPassword.setSelection(etPassword.length());
                        break;

                    case MotionEvent.ACTION_UP:
                        btnEye.setImageResource(R.drawable.icon_common_close_eye);
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        etPassword.setSelection(etPassword.length());
                        break;
                }

                // Returning true consumes the gesture, so this view goes on receiving the later
                // events up to ACTION_UP.
                return true;
            }
        });

        btnLogin.setOnClickListener(v -> {
            WeakHashMap<String,Object> params = AccountManager.getInstance().getCommonRequestParams("4");
            params.put("account", etUsername.getText().toString().trim());
            // The request carries the MD5 of the password, not its plain text; trimming applies
            // only to the values sent.
            params.put("pwd", MD5Util.MD5(etPassword.getText().toString().trim()));
            AccountRequest.getInstance().login(params, new RetrofitCallBack<UserResponse>() {
                @Override
                public void onBegin() {
                    LoadingProgressUtil.showProgress(mActivity);
                }

                @Override
                public void onSuccess(UserResponse response) {
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                    // Saves the untrimmed text as typed, so the next prefill restores exactly what
                    // was entered.
                    BenzPreference.getInstance(mActivity).putString(USERNAME, etUsername.getText().toString());
                    BenzPreference.getInstance(mActivity).putString(PASSWORD, etPassword.getText().toString(), true);

                    AccountManager.getInstance().setToken(response.data.token);
                    AccountManager.getInstance().setUser(response.data);
                    startActivity(new Intent(mActivity, MainActivity.class));
                    // Finishing the host activity after starting MainActivity takes the login
                    // screen off the back stack.
                    mActivity.finish();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(ApiException e) {

                    // On failure the progress is hidden and the server message shown, while the
                    // fields keep their text for another try.
                    LoadingProgressUtil.hideProgressWithoutAnim(mActivity);
                    Toast.makeText(mActivity, e.mMsg, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_teacher_login;
    }


}
