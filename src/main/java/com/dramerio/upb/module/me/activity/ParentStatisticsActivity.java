/*
 * Shows the current store's statistics, grouped by class. initAfter fetches them and hands the
 * response data to StatisticsAdapter. onResume calls initAfter again on every resume after the
 * first, so the list is fresh when the user comes back. Tapping a class opens
 * ClassStatisticsActivity for that class.
 */
package com.dramerio.upb.module.me.activity;

import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.adapter.StatisticsAdapter;
import com.dramerio.upb.module.me.bean.VipStatisticsResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class ParentStatisticsActivity extends BaseActivity implements StatisticsAdapter.OnItemEventListener {

    private StatisticsAdapter mAdapter;

    private RecyclerView rvClass;

    /**
     * Stays false until the first onResume, so that first resume does not fetch. Every later
     * resume calls initAfter again.
     */
    private boolean needRefresh = false;


    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle(getString(R.string.me_parent_statistics));
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();

        rvClass = findViewById(R.id.rv_class);

        rvClass.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StatisticsAdapter(this,this);
        rvClass.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. Later ones, such as returning from
        // ClassStatisticsActivity, reload the statistics.
        if (needRefresh)
            initAfter();
        else
            needRefresh = true;
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Statistics are requested for the store_id added to the common params, and the response
        // data goes straight to the adapter's render.
        WeakHashMap<String, Object> map = AccountManager.getInstance().getCommonRequestParams();
        map.put("store_id", AccountManager.getInstance().getStoreId());
        AccountRequest.getInstance().requestVipStatistics(map, new RetrofitCallBack<VipStatisticsResponse>(){

            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(ParentStatisticsActivity.this);
            }

            @Override
            public void onSuccess(VipStatisticsResponse vipStatisticsResponse) {
                mAdapter.render(vipStatisticsResponse.data);
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(ParentStatisticsActivity.this,"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(ParentStatisticsActivity.this);
            }
        });
    }

    @Override
    public void itemClick(String classId, String className) {
        Intent intent = new Intent(this,ClassStatisticsActivity.class);
        intent.putExtra("class_id",classId);
        intent.putExtra("class_name",className);
        startActivity(intent);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_parent_statistics;
    }
}
