/*
 * Confirms an order for a package before paying. The package id, length in months and price arrive
 * as intent extras. The screen shows the parent's name, phone, price and the projected expiry
 * date. When the agreement box is checked, the next button asks the server for payment data for
 * package_id. On success it stores the price in AccountManager and passes the returned data to
 * WeChatUtil.pay.
 */
package com.dramerio.upb.module.me.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.bean.PayResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.WeChatUtil;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.WeakHashMap;

public class PayActivity extends BaseActivity {

    private TextView tvTime, tvName, tvPhone, tvMonth, tvPrice;
    private CheckBox cbCheck;
    private Button btnNext;

    /**
     * Package fields come as string extras. package_month must parse as an integer for validTime,
     * and package_price is shown and stored as given.
     */
    private String package_id, package_month, package_price;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle("确定订单信息");
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        package_id = getIntent().getStringExtra("package_id");
        package_month = getIntent().getStringExtra("package_month");
        package_price = getIntent().getStringExtra("package_price");
    }

    @Override
    protected void initView() {
        super.initView();
        tvTime = findViewById(R.id.tv_time);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvMonth = findViewById(R.id.tv_month);
        tvPrice = findViewById(R.id.tv_price);
        cbCheck = findViewById(R.id.cb_check);
        btnNext = findViewById(R.id.btn_next);

        // The next button does nothing unless the agreement box is checked, and no message is
        // shown otherwise.
        btnNext.setOnClickListener(view -> {
            if (cbCheck.isChecked())
                pay();
        });
    }


    @Override
    protected void initAfter() {
        super.initAfter();
        tvTime.setText("到期时间：" + validTime());
        // The name line joins the child's name and the parent's relation, both taken from the
        // stored parent account.
        tvName.setText(AccountManager.getInstance().getParent().child.child_name +
                "的" + AccountManager.getInstance().getParent().child.relation);
        tvPhone.setText(AccountManager.getInstance().getParent().mobile);
        tvMonth.setText("缴费总价（" + package_month + "个月）");
        tvPrice.setText("¥" + package_price);

    }

    /**
     * Starts from the parent's current valid_time in yyyy-MM-dd format, or from today when that is
     * empty or fails to parse. It then adds 30 days per month, so a 3-month package adds 90 days,
     * and formats the result the same way.
     */
    private String validTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        if (TextUtils.isEmpty(AccountManager.getInstance().getParent().valid_time)) {
            date = new Date();
        } else {
            try {
                date = sdf.parse(AccountManager.getInstance().getParent().valid_time);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Each month counts as exactly 30 days, not a calendar month. Integer.parseInt throws if
        // package_month is null or not a whole number.
        calendar.add(Calendar.DATE, Integer.parseInt(package_month) * 30);
        return sdf.format(calendar.getTime());
    }

    private void pay() {
        WeakHashMap<String, Object> map = AccountManager.getInstance().getCommonRequestParams();
        // Only package_id is sent; the price shown on screen is not part of the request.
        map.put("package_id",package_id);
        AccountRequest.getInstance().requestPay(map, new RetrofitCallBack<PayResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(PayActivity.this);
            }

            @Override
            public void onSuccess(PayResponse payResponse) {
                // The price is stored before payment starts so PayResultActivity can show it as
                // the amount paid.
                AccountManager.getInstance().setPayPrice(package_price);
                // The server's payment data is passed unchanged to WeChatUtil.pay.
                WeChatUtil.getInstance().pay(payResponse.data);
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(PayActivity.this, "发起支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(PayActivity.this);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_pay;
    }
}
