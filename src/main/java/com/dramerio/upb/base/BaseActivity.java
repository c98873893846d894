/*
 * Gives each screen a shared frame: a navigation bar above a container that holds the subclass's
 * own layout, whose id comes from initLayout. onCreateInitLayout builds the frame, wires the bar's
 * left view to back(), and sets it as content. It then calls showUserView, which reveals the user
 * view and runs onCreateInitStep, and only after that lets the subclass set up the bar in
 * initNavigationBar. The activity is pushed onto ActivityStackUtils during layout setup and
 * removed in onDestroy, where mIsDestroy is also set so showUserView stops working.
 */
package com.dramerio.upb.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralrelia.lib_core.BenzBaseActivity;
import com.ralrelia.lib_core.util.ActivityStackUtils;
import com.ralrelia.lib_core.util.StatusBarUtil;
import com.dramerio.upb.R;
import com.dramerio.upb.view.NavigationBar;

public class BaseActivity extends BenzBaseActivity {

    private NavigationBar mNavigationBar;
    private FrameLayout mContainer;

    private View mUserView;

    public boolean mIsDestroy = false;

    @Override
    protected void onCreateInitLayout() {
        // Each activity built on this class is registered here; onDestroy passes the same instance
        // to finishActivity.
        ActivityStackUtils.getInstance().pushActivity(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View baseContainer = inflater.inflate(R.layout.base_container, null);
        mNavigationBar = baseContainer.findViewById(R.id.navigation);
        mContainer = baseContainer.findViewById(R.id.container);
        mNavigationBar.setVisibility(View.VISIBLE);
        mNavigationBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // Subclasses supply the layout id by overriding initLayout; it is inflated with no parent,
        // so the container decides its size.
        mUserView = inflater.inflate(initLayout(), null);
        mContainer.addView(mUserView);
        setContentView(baseContainer);
        // Runs before initNavigationBar, so onCreateInitStep sees a visible user view while the
        // bar has only the setup done above.
        showUserView();
        initNavigationBar(mNavigationBar);
    }

    @Override
    protected int initLayout() {
        return 0;
    }

    public void initNavigationBar(NavigationBar navigationBar) {

    }


    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void initBundle() {

    }

    @Override
    protected void initAfter() {

    }

    @Override
    protected boolean interceptOnCreateBefore(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected boolean interceptOnCreateAfter(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected boolean interceptInitLayout() {
        return false;
    }

    /**
     * With step false only the visibility changes; with true onCreateInitStep also runs. Once
     * mIsDestroy is true it returns at once.
     */
    protected void showUserView(boolean step) {
        if (mIsDestroy) {
            return;
        }
        if (mUserView != null) {
            mUserView.setVisibility(View.VISIBLE);
        }
        if (step) {
            onCreateInitStep();
        }
    }

    protected void showUserView() {
        showUserView(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so any showUserView call during teardown returns early.
        mIsDestroy = true;
        super.onDestroy();
        // Runs after super.onDestroy and removes this instance from the stack it joined in
        // onCreateInitLayout.
        ActivityStackUtils.getInstance().finishActivity(this);
    }

    public void back() {
        // peekDecorView gives null when the window has no decor view yet; then there is no window
        // token, so hiding the keyboard is skipped and the activity just finishes.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }
}
