/*
 * Lets the user pick one of the payment packages fetched from the server and go on to payment with
 * it. initAfter requests the list, hands the same list object to VipAdapter and selects its last
 * entry. Taps in the grid come back through check, which moves the single check flag and records
 * mPosition. The next button reads mList and mPosition and passes the chosen package's id, month
 * count and price to PayActivity as intent extras.
 */
package com.dramerio.upb.module.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.adapter.VipAdapter;
import com.dramerio.upb.module.me.bean.PayListResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.List;

public class VipActivity extends BaseActivity implements VipAdapter.OnItemCheckListener {

    private RecyclerView rvList;
    private VipAdapter mVipAdapter;
    private Button btnNext;
    /**
     * Same list instance that VipAdapter renders, so check flags set here show up when the adapter
     * rebinds.
     */
    private List<PayListResponse.DataBean.ListBean> mList;
    /**
     * Index of the chosen package; it starts at 0 and becomes -1 when the loaded list is empty.
     */
    private int mPosition;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle("悠儿通VIP");
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        super.initView();
        rvList = findViewById(R.id.rv_list);
        btnNext = findViewById(R.id.btn_next);

        // Three columns, so six packages fill two rows.
        rvList.setLayoutManager(new GridLayoutManager(this, 3));
        mVipAdapter = new VipAdapter(this, this);
        rvList.setAdapter(mVipAdapter);

        btnNext.setOnClickListener(view -> {
            // Nothing selected yet (list not loaded or empty)
            if (mList == null || mPosition < 0 || mPosition >= mList.size()) {
                return;
            }
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("package_id", mList.get(mPosition).package_id);
            intent.putExtra("package_month", mList.get(mPosition).package_month);
            intent.putExtra("package_price", mList.get(mPosition).package_price);
            startActivity(intent);
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();

        AccountRequest.getInstance().requestPayList(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<PayListResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(VipActivity.this);
            }

            @Override
            public void onSuccess(PayListResponse response) {
                mList = response.data.list;
                mVipAdapter.renderData(mList);
                // Select the last package by default
                check(mList.size() - 1);
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(VipActivity.this, "VIP套餐获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(VipActivity.this);
            }
        });
    }

    /**
     * Marks only the given position as checked, clears every other flag, then redraws all cells.
     * With four packages, check(3) leaves the flags false, false, false, true; check(-1) on an
     * empty list runs no loop and stores -1. It needs mList to be set, which holds once onSuccess
     * has run, because the adapter shows no cells before that.
     */
    @Override
    public void check(int position) {
        mPosition = position;
        for (int i = 0; i < mList.size(); i++) {
            if (position == i) {
                mList.get(i).check = true;
            } else {
                mList.get(i).check = false;
            }
        }
        mVipAdapter.notifyDataSetChanged();
    }
}
