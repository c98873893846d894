package com.dramerio.upb.module.photo.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.photo.fragment.PhotoListFragment;
import com.dramerio.upb.view.NavigationBar;

/**
 * Full-screen host for PhotoListFragment; its own navigation bar is hidden.
 */
public class PhotoListActivity extends BaseActivity {

@Override
public void initNavigationBar(NavigationBar navigationBar) {
    super.initNavigationBar(navigationBar);
    navigationBar.setVisibility(View.GONE);
}

@Override
protected void initBundle() {
    super.initBundle();
}

@Override
protected void initView() {
    super.initView();
    // The class_id and class_name extras pass straight through and are null if the caller omitted
    // them. commitAllowingStateLoss lets the commit run even after state has been saved. A
    // re-created activity keeps the album that the system restored.
    if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
        getSupportFragmentManager().beginTransaction().add(R.id.content, new PhotoListFragment(getIntent().getStringExtra("class_id"), getIntent().getStringExtra("class_name"))).commitAllowingStateLoss();
    }
}

@Override
protected void initAfter() {
    super.initAfter();
}

@Override
protected int initLayout() {
    return R.layout.activity_photo_list;
}

/**
 * The results of the screens that the album opens (publish, a show's detail) go to the album.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
}
