/*
 * Receives callbacks from the WeChat SDK. It creates the API with the app id from WeChatUtil and
 * hands both the launch intent and any later intent to handleIntent, which calls back onReq or
 * onResp. Each response deletes the shared file at the path kept by AccountManager. The activity
 * finishes only for send-message responses.
 */
package com.dramerio.upb.teacher.wxapi;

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
import com.dramerio.upb.R;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.WeChatUtil;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);

        Log.e("benz", "onCreate");
        api = WXAPIFactory.createWXAPI(this, WeChatUtil.getInstance().getAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("benz", "onNewIntent");
        // Replacing the stored intent makes later getIntent calls return this newer one, not the
        // launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        Log.e("benz", "onResp");

        try {
            // File.delete reports failure by returning false; the catch covers exceptions such as
            // a null path making the File constructor throw.
            new File(AccountManager.getInstance().getWxSharePath()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            finish();
        }
    }
}
