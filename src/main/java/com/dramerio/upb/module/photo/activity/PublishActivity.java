/*
 * Lets a teacher compose a post of text plus picked media and send it for their class. Tapping the
 * grid's add tile opens the picker with request code 10001; the returned items are appended to
 * mMediaList, and the grid is capped at 1 tile when the first item is a video or 9 otherwise.
 * Tapping a filled tile opens a preview with code 10002, and an OK result from it removes the tile
 * saved in mPosition. The publish button is enabled only while mMediaList is non-empty, and
 * publish() turns the list into a type code and a pipe-joined URL string before sending.
 */
package com.dramerio.upb.module.photo.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.common.activity.PicturePickerActivity;
import com.dramerio.upb.module.common.bean.MediaBean;
import com.dramerio.upb.module.photo.adapter.NewMediaAdapter;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.SpaceItemDecoration;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 展示发布界面
 */
public class PublishActivity extends BaseActivity implements NewMediaAdapter.OnItemClickListener {

    private EditText etContent;
    private RecyclerView rvImage;
    private TextView mRightView;
    private ArrayList<MediaBean> mMediaList = new ArrayList<>();
    private NewMediaAdapter mMediaAdapter;
    /**
     * Index of the tile last opened for preview; onActivityResult reads it when the preview
     * returns OK to choose which item to remove.
     */
    private int mPosition;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        mRightView = navigationBar.getRightView();
        mRightView.getLayoutParams().width = CommonUtil.dip2px(PublishActivity.this, 60);
        mRightView.getLayoutParams().height = CommonUtil.dip2px(PublishActivity.this, 24);
        mRightView.setText("发 布");
        mRightView.setTextColor(getColor(R.color.white));
        mRightView.setBackgroundResource(R.drawable.common_gradient_selector_4);
        // Stays disabled until onActivityResult has added at least one media item.
        mRightView.setEnabled(false);
        mRightView.setOnClickListener(v -> {
            publish();
        });
    }

    /**
     * On success it returns RESULT_OK to the caller and closes the screen; on error it shows the
     * server message and keeps the draft open.
     */
    private void publish() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("class_id", AccountManager.getInstance().getTeacher().class_id);
        // The title key is sent only when text was typed, so an empty box leaves it out of the
        // request.
        if (etContent.getText().length() > 0) {
            params.put("title", etContent.getText().toString());
        }
        params.put("type", getType());
        params.put("url", getUrl());
        ClassRequest.getInstance().requestPublishShow(AccountManager.getInstance().getCommonRequestParams(), params, new RetrofitCallBack<BaseResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(PublishActivity.this);
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(PublishActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                setResult(RESULT_OK);
                back();
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(PublishActivity.this, apiException.mMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins the item URLs with "|": for items a and b the loop builds "|a|b", and substring(1)
     * drops the leading separator to give "a|b".
     */
    private String getUrl() {
        if (mMediaList.isEmpty()) {
            return "";
        }
        String url = "";
        for (MediaBean mediaBean : mMediaList) {
            url += "|" + mediaBean.url;
        }
        return url.substring(1);
    }

    /**
     * Returns 0 when nothing is picked; otherwise the code comes from the first item alone.
     */
    private int getType() {
        if (mMediaList.isEmpty()) {
            return 0;
        }
        // The first item decides: video (2) publishes as type 3, anything else as type 2
        for (MediaBean mediaBean : mMediaList) {
            return mediaBean.type == 2 ? 3 : 2;
        }
        return 0;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        etContent = findViewById(R.id.et_content);
        rvImage = findViewById(R.id.rv_image);
        rvImage.setLayoutManager(new GridLayoutManager(this, 3));
        rvImage.addItemDecoration(new SpaceItemDecoration(CommonUtil.dip2px(mContext, 5), 3));
        // Starts with no data, so the grid shows only the add tile until media are picked.
        mMediaAdapter = new NewMediaAdapter(this, null, 9, this);
        rvImage.setAdapter(mMediaAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and a non-null Intent are required before the picker's list is
        // read.
        if (resultCode == RESULT_OK && requestCode == 10001 && data != null) {
            ArrayList<MediaBean> medias = data.getParcelableArrayListExtra(PicturePickerActivity.MEDIAS);
            mMediaList.addAll(medias);
            // A video first item lowers the cap to 1, so with one item present getItemCount gives
            // min(2, 1) = 1 and no add tile appears.
            if (mMediaList.get(0).type == 2) {
                mMediaAdapter.setMax(1);
            } else {
                mMediaAdapter.setMax(9);
            }
            mRightView.setEnabled(!mMediaList.isEmpty());
            mMediaAdapter.refresh(mMediaList);
        }

        if (resultCode == RESULT_OK && requestCode == 10002) {
            // Removes the tile recorded in onItemClick, then re-checks the publish button because
            // the list may now be empty.
            mMediaList.remove(mPosition);
            mRightView.setEnabled(!mMediaList.isEmpty());
            mMediaAdapter.refresh(mMediaList);
        }
    }

    @Override
    public void onItemClick(String url, int position, boolean isAdd) {
        if (isAdd) {
            // Asks the picker for the remaining slots only: with 3 items already picked it may
            // return up to 6.
            PicturePickerActivity.startForResult(PublishActivity.this, 9 - mMediaList.size(), 10001);
        } else {
            mPosition = position;
            PhotoPreviewActivity.start(PublishActivity.this, url, 10002);
        }
    }
}
