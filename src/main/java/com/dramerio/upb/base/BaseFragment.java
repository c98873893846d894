/*
 * Fragment version of the same frame: the shared container layout is inflated and sized to fill
 * its parent. The subclass layout from initLayout goes into the container, and the whole tree is
 * handed to setRootView. Unlike the activity, the navigation bar starts hidden and its left view
 * gets no click handler. showUserView runs before initNavigationBar, as in the activity.
 */
package com.dramerio.upb.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralrelia.lib_core.BenzBaseFragment;
import com.dramerio.upb.R;
import com.dramerio.upb.view.NavigationBar;

import java.util.ArrayList;

public class BaseFragment extends BenzBaseFragment {

    private NavigationBar mNavigationBar;
    private FrameLayout mContainer;
    private View mUserView;
    public boolean mIsDestroy = false;
    /**
     * Public and shared; matchCarNo hands this same list out to callers.
     */
    public ArrayList<String> mNameList = new ArrayList<>();

    @Override
    protected void onCreateInitLayout(LayoutInflater inflater) {
        View baseContainer = inflater.inflate(R.layout.base_container, null);
        // Set by hand because inflating with a null parent leaves the root without layout params
        // of its own.
        baseContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavigationBar = baseContainer.findViewById(R.id.navigation);
        mContainer = baseContainer.findViewById(R.id.container);
        mNavigationBar.setVisibility(View.GONE);
        mUserView = inflater.inflate(initLayout(), null);
        mContainer.addView(mUserView);
        setRootView(baseContainer);
        showUserView();
        initNavigationBar(mNavigationBar);
    }

    @Override
    protected int initLayout() {
        return 0;
    }

    public void initNavigationBar(NavigationBar navigationBar) {

    }

    public void rendListAdapter(String key) {

    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initBundle() {

    }

    @Override
    protected void initAfter() {

    }

    @Override
    protected boolean interceptOnCreate(Bundle savedInstanceState) {
        return false;
    }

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

    /**
     * A null or empty name gives null. Any other name gives mNameList itself, not filtered by name
     * and not a copy, so a caller that changes the result changes the fragment's list.
     */
    public ArrayList<String> matchCarNo(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return mNameList;
    }


    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so showUserView stops doing work during teardown.
        mIsDestroy = true;
        super.onDestroy();
    }
}
