/*
 * Wraps the WeChat open SDK for payment and picture sharing through one shared instance. pay
 * copies a server order into a PayReq. showShareDialog opens a bottom sheet whose two buttons call
 * share with the chat or the moments scene, and share writes the bitmap to a JPEG file before
 * building the image message. Both paths end in send, which registers the app id from resources
 * and shows a toast when WeChat is missing or refuses the request.
 */
package com.dramerio.upb.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dramerio.upb.R;
import com.dramerio.upb.application.UpbApp;
import com.dramerio.upb.module.me.bean.PayResponse;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WeChat: paying an order and sharing a picture to a chat or the moments. The app id is the
 * wechat_app_id setting.
 */
public class WeChatUtil {
    private static final WeChatUtil INSTANCE = new WeChatUtil();

    private WeChatUtil() {
    }

    public static WeChatUtil getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        // The id is read from string resources on every call; send uses it both to create and to
        // register the API.
        return UpbApp.getInstance().getString(R.string.wechat_app_id);
    }

    /** Hands the server's order to WeChat; its answer comes to wxapi.WXPayEntryActivity. */
    public void pay(PayResponse.DataBean order) {
        PayReq req = new PayReq();
        // Every field is passed to WeChat exactly as the server returned it, signature included;
        // nothing is recomputed here.
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packageValue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        send(req);
    }

    /** Asks where to share the picture: a chat or the moments. */
    public void showShareDialog(Activity activity, Bitmap bitmap) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        Window window = dialog.getWindow();
        // Bottom gravity with match-parent width turns the dialog into a full-width sheet at the
        // foot of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.tv_wechat).setOnClickListener(v -> {
            dialog.dismiss();
            share(activity, bitmap, SendMessageToWX.Req.WXSceneSession);
        });
        dialog.findViewById(R.id.tv_moments).setOnClickListener(v -> {
            dialog.dismiss();
            share(activity, bitmap, SendMessageToWX.Req.WXSceneTimeline);
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Shares the picture from a file, which wxapi.WXEntryActivity deletes once WeChat answers. */
    private void share(Activity activity, Bitmap bitmap, int scene) {
        // A timestamped name keeps successive shares from writing to the same file; the folder
        // comes from CommonUtil.getScreenShotFile.
        File file = new File(CommonUtil.getScreenShotFile(activity), "share_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on success or failure; a write error shows a toast
        // and returns before anything reaches WeChat.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved path is what lets the entry activity find and delete this file after WeChat
        // answers.
        AccountManager.getInstance().setWxSharePath(file.getAbsolutePath());
        WXImageObject image = new WXImageObject();
        // The image is handed over by file path, not as bytes.
        image.setImagePath(file.getAbsolutePath());
        WXMediaMessage message = new WXMediaMessage(image);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction tag differ from one request to the next.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        send(req);
    }

    /** WeChat must be on the phone; the SDK tells. */
    private void send(BaseReq req) {
        // A new API object is created and registered on every send.
        IWXAPI api = WXAPIFactory.createWXAPI(UpbApp.getInstance(), getAppId(), false);
        api.registerApp(getAppId());
        // sendReq runs only if WeChat is installed; either failure shows the same install prompt.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            Toast.makeText(UpbApp.getInstance(), "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
