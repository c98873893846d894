/*
 * WeChat opens this activity to report back. onCreate and onNewIntent both pass the intent to the
 * IWXAPI, which calls onReq or onResp. Only payment responses lead on to PayResultActivity and
 * finish this screen; any other response leaves it open.
 */
package com.dramerio.upb.parent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramerio.upb.module.me.activity.PayResultActivity;
import com.dramerio.upb.parent.R;
import com.dramerio.upb.util.WeChatUtil;

/**
 * WeChat's answer to a payment: opens PayResultActivity with its errCode.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        // The API is built with the app id from WeChatUtil; the third argument turns off WeChat's
        // signature check.
        api = WXAPIFactory.createWXAPI(this, WeChatUtil.getInstance().getAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled when an existing
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("dev", "WXPayEntryActivity onResp : type = " + baseResp.getType() + " ; errCode = " + baseResp.errCode);
        // Only payment results are forwarded; other response types neither open the result screen
        // nor finish this one.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, PayResultActivity.class);
            // errCode is passed on unchanged; PayResultActivity decides what it means.
            intent.putExtra("errCode", baseResp.errCode);
            startActivity(intent);
            finish();
        }
    }
}
