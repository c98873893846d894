/*
 * Lists per-child statistics for one class, whose id and name arrive as intent extras. initAfter
 * requests the statistics for the current store and class and hands the returned list to
 * ClassStatisticsAdapter. onResume reruns that request on every resume after the first, so the
 * list is reloaded when returning from the detail screen. Tapping a row opens
 * StatisticsDetailActivity with the class id and the tapped child's id.
 */
package com.dramerio.upb.module.me.activity;

import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.adapter.ClassStatisticsAdapter;
import com.dramerio.upb.module.me.bean.ClassStatisticsResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class ClassStatisticsActivity extends BaseActivity implements ClassStatisticsAdapter.OnItemEventListener {

    private RecyclerView rvClass;
    private ClassStatisticsAdapter mAdapter;
    private String class_id;
    private String class_name;
    private boolean needRefresh = false;

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);

        // class_id is read from the same extra here and in initBundle, so it holds the same value
        // whichever runs first.
        class_id = getIntent().getStringExtra("class_id");
        class_name = getIntent().getStringExtra("class_name");
        // The title is the statistics label followed by the class name in full-width parentheses;
        // a missing extra shows as "null".
        bar.setTitle(getString(R.string.me_parent_statistics) + "（" + class_name + "）");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only sets the flag, and each later resume reloads the list through
        // initAfter.
        if (needRefresh) {
            initAfter();
        } else {
            needRefresh = true;
        }
    }

    @Override
    protected void initBundle() {
        super.initBundle();

        class_id = getIntent().getStringExtra("class_id");
    }

    @Override
    protected void initView() {
        super.initView();

        rvClass = findViewById(R.id.rv_class);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ClassStatisticsAdapter(this, this);
        rvClass.setAdapter(mAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();

        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_id", AccountManager.getInstance().getStoreId());
        params.put("class_id", class_id);

        AccountRequest.getInstance().requestClassStatistics(params, new RetrofitCallBack<ClassStatisticsResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(ClassStatisticsActivity.this);
            }

            @Override
            public void onSuccess(ClassStatisticsResponse classStatisticsResponse) {
                // data.list goes straight to the adapter. The progress for both outcomes is hidden
                // in onFinish.
                mAdapter.render(classStatisticsResponse.data.list);
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(ClassStatisticsActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(ClassStatisticsActivity.this);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_parent_statistics_class;
    }

    @Override
    public void itemClick(String child_id) {
        // The detail screen receives this screen's class_id together with the child id supplied by
        // the adapter.
        Intent intent = new Intent(this, StatisticsDetailActivity.class);
        intent.putExtra("class_id", class_id);
        intent.putExtra("child_id", child_id);
        startActivity(intent);
    }

}
