/*
 * Shows whether a payment succeeded, based on the errCode extra. initView sets the icon, texts and
 * button label for success or failure. Both the button and the navigation back arrow follow the
 * same rule: on success they open MainActivity with position 0 and then close this screen, and on
 * failure they only close it.
 */
package com.dramerio.upb.module.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.upb.R;
import com.dramerio.upb.activity.MainActivity;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.view.NavigationBar;

public class PayResultActivity extends BaseActivity {

    private ImageView ivPay;
    private TextView tvTip1, tvTip2;
    private Button btnNext;

    /**
     * Result code from the errCode extra. A value of 0, which is also the default when the extra
     * is absent, counts as success; any other value counts as failure.
     */
    private int errCode;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        // On success the back arrow first opens MainActivity with position 0, then closes this
        // screen. On failure it only closes.
        navigationBar.getLeftView().setOnClickListener(v -> {
            if (errCode == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
            back();
        });
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        errCode = getIntent().getIntExtra("errCode", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        ivPay = findViewById(R.id.iv_pay);
        tvTip1 = findViewById(R.id.tv_tip1);
        tvTip2 = findViewById(R.id.tv_tip2);
        btnNext = findViewById(R.id.btn_next);

        // On success the screen shows the amount that PayActivity stored, read back through
        // AccountManager.getPayPrice.
        if (errCode == 0) {
            ivPay.setImageResource(R.drawable.pay_success);
            tvTip1.setText("支付成功");
            tvTip2.setTextColor(getColor(R.color.color_333333));
            tvTip2.setText("实付¥" + AccountManager.getInstance().getPayPrice());
            btnNext.setText("完成");
        } else {
            ivPay.setImageResource(R.drawable.pay_fail);
            tvTip1.setText("支付未成功");
            tvTip2.setTextColor(getColor(R.color.color_999999));
            tvTip2.setText("很抱歉，您缴费未成功");
            btnNext.setText("返回");
        }

        // Routes the same way as the navigation back arrow.
        btnNext.setOnClickListener(v -> {
            if (errCode == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
            back();
        });
    }


    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_pay_result;
    }
}
