/*
 * Shows a class invitation as a QR code for parents, with buttons to save it to the gallery or
 * share it through WeChat. initAfter chooses between two states: a teacher whose class id is "0"
 * gets a no-class placeholder fragment instead of the content. Everyone else gets a secret from
 * the server, which is appended with the class name to the invite URL and rendered into ivShare.
 * Saving and sharing both capture shareContent through getQrImage.
 */
package com.dramerio.upb.module.video.activity;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.InvitationResponse;
import com.dramerio.upb.fragment.NoClassFragment;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.QRCodeUtil;
import com.dramerio.upb.util.WeChatUtil;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

public class InvitationActivity extends BaseActivity {
    /**
     * Prefix of the invite link; the server secret and then "&classname=" plus the class name are
     * appended to it.
     */
    public static final String URL = "https://ms.vendor.example/zh/ukid/invite/accept/?secret=";
    private TextView tvName;
    private ImageView ivShare;
    private TextView tvDownload;
    private TextView tvShare;
    private LinearLayout content;
    private LinearLayout shareContent;
    /**
     * Container for NoClassFragment, used only when the teacher has no class.
     */
    private FrameLayout noClass;

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);
        bar.setTitle("邀请家长");
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        noClass = findViewById(R.id.no_class);
        content = findViewById(R.id.content);
        tvName = findViewById(R.id.tv_name);
        ivShare = findViewById(R.id.iv_share);
        tvDownload = findViewById(R.id.tv_download);
        tvShare = findViewById(R.id.tv_share);
        shareContent = findViewById(R.id.temp);
        tvDownload.setOnClickListener(v -> {
            // Saves the rendered share content layout, not just the QR bitmap, so any text inside that
            // layout is included. Title and description are empty.
            String saved = MediaStore.Images.Media.insertImage(getContentResolver(), getQrImage(), "", "");
            // insertImage returns null when the gallery insert fails, which selects the failure
            // toast.
            Toast.makeText(InvitationActivity.this, saved != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        });
        // Shares the same captured layout bitmap that the save button stores.
        tvShare.setOnClickListener(v -> WeChatUtil.getInstance().showShareDialog(InvitationActivity.this, getQrImage()));
    }

    /**
     * Uses the drawing cache of the share content. The image reflects whatever that layout currently shows,
     * including before the QR code has loaded.
     */
    private Bitmap getQrImage() {
        shareContent.buildDrawingCache();
        return shareContent.getDrawingCache();
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Both conditions are needed: only a teacher account with class id "0" gets the
        // placeholder, and every other case requests the secret.
        if (TextUtils.equals("0", AccountManager.getInstance().getTeacher().class_id) && AccountManager.getInstance().isTeacher()) {
            content.setVisibility(View.GONE);
            // commitAllowingStateLoss lets the placeholder be added even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.no_class, new NoClassFragment("您尚未加入班级", "请联系园长给您设置班级")).commitAllowingStateLoss();
        } else {
            tvName.setText("加入" + AccountManager.getInstance().getTeacher().class_name);
            AccountRequest.getInstance().requestSecret(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<InvitationResponse>() {
                @Override
                public void onBegin() {
                    LoadingProgressUtil.showProgress(InvitationActivity.this);
                }

                @Override
                public void onSuccess(InvitationResponse response) {
                    // The dip2px result for 200 is doubled, so a 500 px conversion gives a 1000 by
                    // 1000 bitmap.
                    int size = CommonUtil.dip2px(InvitationActivity.this, 200) * 2;
                    // Kept in mBitmap as well as shown, though saving and sharing capture the
                    // layout rather than this field.
                    mBitmap = QRCodeUtil.createQRCodeBitmap(URL + response.data.secret + "&classname=" + AccountManager.getInstance().getTeacher().class_name, size, size);
                    ivShare.setImageBitmap(mBitmap);
                    // The spinner is hidden here and in onError, because onFinish is empty.
                    LoadingProgressUtil.hideProgress(InvitationActivity.this);
                }

                @Override
                public void onError(RetrofitCallBack.ApiException e) {
                    Toast.makeText(InvitationActivity.this, "二维码生成失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    LoadingProgressUtil.hideProgress(InvitationActivity.this);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Last generated QR bitmap.
     */
    private Bitmap mBitmap;

    @Override
    protected int initLayout() {
        return R.layout.activity_invitation;
    }
}
