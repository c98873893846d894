/*
 * Shows a placeholder with a main message and an optional tip, both carried in the fragment's
 * arguments. The two-argument constructor puts them in a Bundle, initBundle reads them back, and
 * initView puts them on screen, so the texts survive the system re-creating the fragment with the
 * no-argument constructor.
 */
package com.dramerio.upb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseFragment;
import com.dramerio.upb.view.NavigationBar;

public class NoClassFragment extends BaseFragment {
    private LinearLayout llEmpty;
    private ImageView ivNone;
    private TextView tvNone;
    private String none;
    private String tip;
    private TextView tvTip;

    /**
     * For the system, which re-creates the fragment with the texts in its arguments.
     */
    public NoClassFragment() {
    }

    public NoClassFragment(String none, String tip) {
        Bundle arguments = new Bundle();
        arguments.putString("none", none);
        arguments.putString("tip", tip);
        setArguments(arguments);
    }

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment needs arguments before it reaches this step.
        none = requireArguments().getString("none");
        tip = requireArguments().getString("tip");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        llEmpty = view.findViewById(R.id.ll_empty);
        ivNone = view.findViewById(R.id.iv_none);
        tvNone = view.findViewById(R.id.tv_none);
        tvTip = view.findViewById(R.id.tv_tip);
        // TextUtils.isEmpty treats null and "" alike, so a missing tip hides its line instead of
        // leaving a blank one.
        if (TextUtils.isEmpty(tip)) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }
        tvNone.setText(none);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_no_class;
    }
}
