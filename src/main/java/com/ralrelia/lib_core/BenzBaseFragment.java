/*
 * A base fragment that fixes the setup order. onCreate hands the saved state to interceptOnCreate,
 * and the first onCreateView builds the root view through onCreateInitLayout, then runs
 * initBundle, initView and initAfter once. The root view is kept when the fragment's view is
 * recreated, so later onCreateView calls return that same view instead of building a new one.
 */
package com.ralrelia.lib_core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment counterpart of BenzBaseActivity: the subclass builds its root view in
 * onCreateInitLayout and hands it over with setRootView; the steps then run in the same order.
 */
public abstract class BenzBaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    protected Context mContext;
    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // mContext holds the application context, not the activity; mActivity holds the activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interceptOnCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call builds the view. On later calls the kept view is first detached from its
        // old parent, because a view can have only one parent and could not be attached again
        // otherwise.
        if (mRootView == null) {
            // A subclass that overrides onCreateInitLayout must call setRootView before
            // onCreateInitStep, since initView receives mRootView.
            onCreateInitLayout(inflater);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected void onCreateInitLayout(LayoutInflater inflater) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        setRootView(inflater.inflate(initLayout(), null));
        onCreateInitStep();
    }

    protected void setRootView(View rootView) {
        mRootView = rootView;
    }

    protected void onCreateInitStep() {
        initBundle();
        initView(mRootView);
        initAfter();
    }

    protected abstract boolean interceptOnCreate(Bundle savedInstanceState);

    protected abstract int initLayout();

    protected abstract void initBundle();

    protected abstract void initView(View view);

    protected abstract void initAfter();
}
