/*
 * Runs a fixed onCreate pipeline for activities. Three subclass hooks can stop it at set points.
 * Otherwise the layout id from initLayout becomes the content view, then initBundle, initView and
 * initAfter run in that order. mActivity and mContext are assigned only when the first two hooks
 * return false.
 */
package com.ralrelia.lib_core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public abstract class BenzBaseActivity extends FragmentActivity {
    // define some var
    protected FragmentActivity mActivity;
    /**
     * Holds the application context, not the activity, so it outlives this screen.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returning true ends onCreate before super.onCreate, so nothing below runs.
        if (interceptOnCreateBefore(savedInstanceState)) {
            // 中断了 oncreate before
            return;
        }
        // 正常调用 oncreate
        super.onCreate(savedInstanceState);

        // Returning true leaves mActivity and mContext null and sets no layout.
        if (interceptOnCreateAfter(savedInstanceState)) {
            return;
        }

        mActivity = this;
        mContext = getApplicationContext();

        // When this returns true, the fields are set but no layout or init steps run here.
        if (!interceptInitLayout()) {
            onCreateInitLayout();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    protected void onDestroy() {
        // 子类先释放自己的所有资源，再调用父类的自由资源
        super.onDestroy();
    }

    protected void onCreateInitLayout() {
        setContentView(initLayout());

        // Runs only after setContentView, so initView can look up views in the inflated layout.
        onCreateInitStep();
    }

    protected void onCreateInitStep() {
        // 1.获取bundle
        initBundle();

        // 2.初始化控件
        initView();

        // 3.其他的收尾工作
        initAfter();
    }

    /**
     * 拦截 onCreate(Bundle savedInstanceState) 第一个函数执行前
     */
    protected abstract boolean interceptOnCreateBefore(Bundle savedInstanceState);

    /**
     * 拦截 onCreate(Bundle savedInstanceState) 第二个函数执行前
     */
    protected abstract boolean interceptOnCreateAfter(Bundle savedInstanceState);

    /**
     * 拦截 onCreate(Bundle savedInstanceState) 第三个函数执行前
     */
    protected abstract boolean interceptInitLayout();

    /**
     * 第一步：初始化布局
     */
    protected abstract int initLayout();

    /**
     * 第2步：获取Bundle信息
     */
    protected abstract void initBundle();

    /**
     * 第3步：初始化View控件
     */
    protected abstract void initView();

    /**
     * 第4步：其他操作的实现
     */
    protected abstract void initAfter();
}
