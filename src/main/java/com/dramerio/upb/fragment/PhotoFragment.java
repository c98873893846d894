/*
 * Lists the store's classes in a two-column photo grid, or shows a no-class placeholder when there
 * are none. initAfter hides the content and calls request, and refresh calls the same request.
 * request sends the common parameters plus store_id; an empty result shows a NoClassFragment
 * inside the no_class frame, while a non-empty one removes that placeholder, renders the list and
 * shows the class count. showLoading only decides whether the indicator appears; onFinish hides it
 * either way.
 */
package com.dramerio.upb.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.adapter.PhotoAdapter;
import com.dramerio.upb.bean.ClassPhotoResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class PhotoFragment extends MainFragment {
    private RecyclerView rvClass;
    private PhotoAdapter mPhotoAdapter;
    private TextView tvClass;
    private LinearLayout content;
    private FrameLayout mNoClassLayout;
    private NoClassFragment mNoClassFragment;

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);
        // The bar is shown with its left view hidden and the photo title.
        bar.setVisibility(View.VISIBLE);
        bar.getLeftView().setVisibility(View.GONE);
        bar.setTitle(R.string.main_photo);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        content = view.findViewById(R.id.content);
        tvClass = view.findViewById(R.id.tv_class);
        rvClass = view.findViewById(R.id.rv_class);
        mNoClassLayout = view.findViewById(R.id.no_class);
        // Two cells per row.
        rvClass.setLayoutManager(new GridLayoutManager(mContext, 2));
        mPhotoAdapter = new PhotoAdapter(mActivity);
        rvClass.setAdapter(mPhotoAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // The content stays hidden until a response decides between it and the placeholder.
        content.setVisibility(View.GONE);
        request(true);
    }

    @Override
    public void refresh(boolean showLoading) {
        request(showLoading);
    }

    private void request(boolean showLoading) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_id", AccountManager.getInstance().getStoreId());
        ClassRequest.getInstance().requestClassPhotoList(params, new RetrofitCallBack<ClassPhotoResponse>() {
            @Override
            public void onBegin() {
                if (showLoading) {
                    LoadingProgressUtil.showProgress(mActivity);
                }
            }

            @Override
            public void onSuccess(ClassPhotoResponse response) {
                if (BenzIs.getInstance().isEmpty(response.data)) {
                    content.setVisibility(View.GONE);
                    mNoClassLayout.setVisibility(View.VISIBLE);
                    // One placeholder at a time: a new one only once the earlier one is removed.
                    if (mNoClassFragment == null || !mNoClassFragment.isAdded()) {
                        mNoClassFragment = new NoClassFragment("您尚未设置班级", "请返回校园视频页面设置班级");
                        // commitAllowingStateLoss lets the commit go through even after the state
                        // is saved, where commit would throw, at the cost of the change being lost
                        // if the state is restored.
                        getChildFragmentManager().beginTransaction().add(R.id.no_class, mNoClassFragment).commitAllowingStateLoss();
                    }
                } else {
                    mNoClassLayout.setVisibility(View.GONE);
                    // The reference is kept after removal, so isAdded is false next time and an
                    // empty result creates a new placeholder.
                    if (mNoClassFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(mNoClassFragment).commitAllowingStateLoss();
                    }
                    content.setVisibility(View.VISIBLE);
                    mPhotoAdapter.render(response.data);
                    // The count is the list size, so three classes show the text with 3 in it.
                    tvClass.setText("共" + response.data.size() + "个班级");
                }
            }

            @Override
            public void onError(RetrofitCallBack.ApiException e) {
                Toast.makeText(mContext, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs on both success and error, hiding the indicator even when none was shown.
                LoadingProgressUtil.hideProgress(mActivity);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_photo;
    }
}
