/*
 * Lists the parents linked to one child and lets the user delete a parent. The class_id and
 * child_id come in as extras. initAfter loads the parent list for child_id and renders it, or
 * closes the screen when the list is empty. The adapter calls delete with a parent id, and a
 * successful delete runs initAfter again, so the list always reflects the server. Deleting the
 * last parent therefore also closes the screen.
 */
package com.dramerio.upb.module.me.activity;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.adapter.StatisticsDetailAdapter;
import com.dramerio.upb.module.me.bean.ParentStatisticsResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.dramerio.upb.view.SlideRecyclerView;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class StatisticsDetailActivity extends BaseActivity implements StatisticsDetailAdapter.OnDeleteListener {

    /**
     * Both come from intent extras. class_id is used only when deleting, while child_id is used
     * for both loading and deleting.
     */
    private String class_id, child_id;

    private StatisticsDetailAdapter mAdapter;

    private SlideRecyclerView rvClass;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle("家长信息");
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        class_id = getIntent().getStringExtra("class_id");
        child_id = getIntent().getStringExtra("child_id");
    }

    @Override
    protected void initView() {
        super.initView();

        rvClass = findViewById(R.id.rv_class);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StatisticsDetailAdapter(this, this);
        rvClass.setAdapter(mAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        WeakHashMap<String, Object> map = AccountManager.getInstance().getCommonRequestParams();
        // The list is requested by child_id alone, added to the common params.
        map.put("child_id", child_id);
        AccountRequest.getInstance().requestParentStatistics(map, new RetrofitCallBack<ParentStatisticsResponse>() {

            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(StatisticsDetailActivity.this);
            }

            @Override
            public void onSuccess(ParentStatisticsResponse parentStatisticsResponse) {
                // An empty parent list closes the screen instead of rendering. This also happens
                // after the last parent is deleted.
                if (BenzIs.getInstance().isEmpty(parentStatisticsResponse.data.list)) {
                    back();
                } else {
                    mAdapter.render(parentStatisticsResponse.data.list);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(StatisticsDetailActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(StatisticsDetailActivity.this);
            }
        });
    }

    @Override
    public void delete(String parent_id) {
        // A delete identifies the parent link by child, parent and class ids together.
        WeakHashMap<String, Object> map = AccountManager.getInstance().getCommonRequestParams();
        map.put("child_id", child_id);
        map.put("parent_id", parent_id);
        map.put("class_id", class_id);
        AccountRequest.getInstance().requestParentDelete(map, new RetrofitCallBack<BaseResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(StatisticsDetailActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // On success the list is reloaded through initAfter rather than edited locally, so
                // rows match server state. A failed delete leaves the list as it was.
                initAfter();
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(StatisticsDetailActivity.this, "删除，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgressWithoutAnim(StatisticsDetailActivity.this);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_parent_statistics_detail;
    }
}
