/*
 * Shows a reload screen whose button calls back to a listener. The listener comes from the
 * constructor or, failing that, from the host activity once the view is built.
 */
package com.dramerio.upb.fragment;

import android.view.View;

import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseFragment;
import com.dramerio.upb.view.NavigationBar;

public class ReLoadFragment extends BaseFragment {
    private OnReloadListener mReloadListener;

    /**
     * For the system, which re-creates the fragment: the host activity is then the listener.
     */
    public ReLoadFragment() {
    }

    public ReLoadFragment(OnReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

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

        // A listener passed to the constructor wins. The activity is used only when none was
        // given, as after the system re-creates the fragment through the empty constructor.
        if (mReloadListener == null && mActivity instanceof OnReloadListener) {
            mReloadListener = (OnReloadListener) mActivity;
        }
        rootView.findViewById(R.id.btn_reload).setOnClickListener(v -> {
            // With no listener found, a click does nothing.
            if (mReloadListener != null) {
                mReloadListener.reload();
            }
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_reload;
    }

    public interface OnReloadListener {
        void reload();
    }
}
