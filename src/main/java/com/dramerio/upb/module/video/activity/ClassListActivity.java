/*
 * Lists the store's classes and is the entry point for creating a new one. initData fetches the
 * list and hands it to ClassAdapter, showing a count label only when the list is not empty. The
 * add icon opens ClassAddActivity in mode 1. When that screen returns RESULT_OK, the list is
 * fetched again so the new class appears.
 */
package com.dramerio.upb.module.video.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.ClassDeviceResponse;
import com.dramerio.upb.module.video.adapter.ClassAdapter;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class ClassListActivity extends BaseActivity {

    private RecyclerView rvClass;
    private ClassAdapter mClassAdapter;
    private TextView tvClass;
    /**
     * Request code for the add screen; onActivityResult reloads only for this code.
     */
    public static final int ADD_CLASS_CODE = 1001;
    @Override
    public void initNavigationBar(NavigationBar navigation){
        super.initNavigationBar(navigation);
        navigation.setTitle("班级列表");
        navigation.getIvRight().setVisibility(View.VISIBLE);
        navigation.getIvRight().setImageResource(R.drawable.icon_common_add);
        navigation.getIvRight().setOnClickListener(v -> {
            Intent intent = new Intent(ClassListActivity.this,ClassAddActivity.class);
            // Mode 1 makes ClassAddActivity hide delete and show the add title. No class_id is
            // passed, so its save creates a new class.
            intent.putExtra("mode",1);
            startActivityForResult(intent,ADD_CLASS_CODE);
        });
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        rvClass = findViewById(R.id.rv_class);
        tvClass = findViewById(R.id.tv_class);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        mClassAdapter = new ClassAdapter(this,this);
        rvClass.setAdapter(mClassAdapter);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Initial load; onActivityResult calls initData again after a successful add.
        initData();
    }


    private void initData(){
        WeakHashMap<String,Object> params = AccountManager.getInstance().getCommonRequestParams();
        // store_id is put into the map returned for the common params, not into a separate map.
        params.put("store_id",AccountManager.getInstance().getStoreId());
        ClassRequest.getInstance().requestClassDeviceList(params, new RetrofitCallBack<ClassDeviceResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(ClassListActivity.this);
            }

            @Override
            public void onSuccess(ClassDeviceResponse response) {
                // The label shows the list size, so three classes give a count of 3. An empty list
                // hides the label, but render still receives the list either way.
                if(!BenzIs.getInstance().isEmpty(response.data.list)){
                    tvClass.setVisibility(View.VISIBLE);
                    tvClass.setText("共" + response.data.list.size() + "个班级");
                }else{
                    tvClass.setVisibility(View.GONE);
                }
                mClassAdapter.render(response.data.list);
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(ClassListActivity.this,"班级列表获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so both outcomes clear the progress indicator.
                LoadingProgressUtil.hideProgress(ClassListActivity.this);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled add, leaves the current list as it is.
        if(resultCode==RESULT_OK){
            if(requestCode==ADD_CLASS_CODE){
                initData();
            }
        }
    }
}
