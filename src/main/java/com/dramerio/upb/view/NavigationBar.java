package com.dramerio.upb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerio.upb.R;

/**
 * The bar above every screen: back button on the left, title in the middle, a text button and an
 * icon button on the right (both hidden until a screen uses them).
 */
public class NavigationBar extends RelativeLayout {
    private ImageView mLeftView;
    private TextView mTitleView;
    private TextView mRightView;
    private ImageView mIvRight;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        mLeftView = findViewById(R.id.iv_navigation_left);
        mTitleView = findViewById(R.id.tv_navigation_title);
        mRightView = findViewById(R.id.tv_navigation_right);
        mIvRight = findViewById(R.id.iv_navigation_right);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int titleRes) {
        mTitleView.setText(titleRes);
    }

    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    public ImageView getLeftView() {
        return mLeftView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightView() {
        mRightView.setVisibility(VISIBLE);
        return mRightView;
    }

    public ImageView getIvRight() {
        return mIvRight;
    }
}
