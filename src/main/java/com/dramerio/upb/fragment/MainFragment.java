/*
 * Base for main-screen tabs, each reloading its data through refresh.
 */
package com.dramerio.upb.fragment;

import com.dramerio.upb.base.BaseFragment;

public abstract class MainFragment extends BaseFragment {
    public abstract void refresh(boolean showLoading);
}
