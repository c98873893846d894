/*
 * Receives the WeChat SDK's callbacks: each intent delivered to the activity, at creation or
 * later, goes to the IWXAPI built in onCreate, which calls back onReq or onResp here. On any
 * response it deletes the temporary share file, and it closes itself for send-message results.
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
import com.dramerio.upb.parent.R;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.WeChatUtil;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        Log.e("dev", "onCreate");
        api = WXAPIFactory.createWXAPI(this, WeChatUtil.getInstance().getAppId(),false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("dev", "onNewIntent");
        // Replaces the stored intent so later getIntent() calls see this one rather than the one
        // that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("dev", "WXEntryActivity onResp : type = " + baseResp.getType() + " ; errCode = " + baseResp.errCode);
        // Runs for every response type and result code. Any exception, such as one from a null
        // share path, is only printed, so the finish check below still runs.
        try {
            // 分享完成后删除临时分享文件
            File file = new File(AccountManager.getInstance().getWxSharePath());
            file.delete();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WXEntryActivity.this.finish();
        }

    }
}
