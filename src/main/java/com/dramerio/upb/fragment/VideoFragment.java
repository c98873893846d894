/*
 * Shows the camera channels a user can watch as a list, choosing its data path by build flavor and
 * account role. On start, initAfter sends teacher-flavor builds to teacherDevice (plus
 * deviceStatus when the account is not a teacher) and other builds to parentDevice. Both load a
 * channel list into mChannelList and the adapter, then call requestStatus with a comma-joined list
 * of device-channel keys. requestStatus writes statuses back into mChannelList and calls getImages
 * for each channel whose status is 1; getImages stores the returned URL in that channel and in
 * AccountManager and redraws its row. Choosing a store through search re-runs the teacher path,
 * and refresh repeats the flavor's load at most once per ten seconds.
 */
package com.dramerio.upb.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.google.gson.Gson;
import com.dramerio.upb.R;
import com.dramerio.upb.adapter.StoreDataFilterAdapter;
import com.dramerio.upb.adapter.VideoAdapter;
import com.dramerio.upb.bean.BabyClassResponse;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.bean.DeviceImageResponse;
import com.dramerio.upb.bean.DeviceResponse;
import com.dramerio.upb.bean.SingleTag;
import com.dramerio.upb.bean.StatusResponse;
import com.dramerio.upb.bean.Store;
import com.dramerio.upb.bean.StoreResponse;
import com.dramerio.upb.module.video.activity.ClassListActivity;
import com.dramerio.upb.module.video.activity.InvitationActivity;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.Flavor;
import com.dramerio.upb.view.DropDownMenu;
import com.utils.progress.LoadingProgressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Passed to DropDownMenu.newInstance in initView as the menu's list listener.
 */
public class VideoFragment extends MainFragment implements DropDownMenu.OnListClickListener {

    private RecyclerView rvDevices;
    private VideoAdapter mVideoAdapter;
    private TextView tvName;
    private LinearLayout llFun;
    private ImageView ivSetting;
    private TextView tvSetting;
    private Drawable up;
    private Drawable down;
    private View popupView;
    private DropDownMenu mDownMenu;
    private StoreDataFilterAdapter mDataFilterAdapter;
    private RelativeLayout rlTop;
    private ImageView icon;
    private LinearLayout content;
    /**
     * Holds the Channel objects from the last successful load. requestStatus and getImages read
     * and change these same objects, so they rely on teacherDevice or parentDevice having set the
     * list first.
     */
    private List<Channel> mChannelList;
    /**
     * Cleared only for a teacher account whose class_id is "0". After that, refresh skips every
     * teacher-flavor reload for the life of this fragment.
     */
    private boolean canRefresh = true;
    /**
     * Time in milliseconds of the last refresh that passed the throttle. It starts at 0, so the
     * first refresh call always passes.
     */
    private long lastUpdateTime;

    public interface OnStoreChangeListener {
        void onStoreChange();
    }

    /**
     * Called after search switches the store. It may be null, and search checks for that.
     */
    private OnStoreChangeListener mStoreChangeListener;

    public VideoFragment(OnStoreChangeListener storeChangeListener) {
        mStoreChangeListener = storeChangeListener;
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // This fragment is handed to the menu as its listener; the tvName click handler below
        // opens the menu.
        mDownMenu = DropDownMenu.newInstance(mActivity, this);
        content = contentView.findViewById(R.id.content);
        rlTop = contentView.findViewById(R.id.rl_top);
        icon = contentView.findViewById(R.id.icon);
        tvName = contentView.findViewById(R.id.tv_name);
        llFun = contentView.findViewById(R.id.ll_fun);
        ivSetting = contentView.findViewById(R.id.iv_setting);
        tvSetting = contentView.findViewById(R.id.tv_setting);

        rvDevices = contentView.findViewById(R.id.rv_devices);
        rvDevices.setLayoutManager(new LinearLayoutManager(mContext));
        mVideoAdapter = new VideoAdapter(mActivity);
        rvDevices.setAdapter(mVideoAdapter);

        // setCompoundDrawables draws a drawable with the bounds it already has, unlike the
        // WithIntrinsicBounds variant. Both arrows are therefore given their intrinsic size here,
        // before any of the tvName calls use them.
        down = mActivity.getDrawable(R.drawable.common_arrow_down_white);
        down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
        up = mActivity.getDrawable(R.drawable.common_arrow_up_white);
        up.setBounds(0, 0, up.getIntrinsicWidth(), up.getIntrinsicHeight());

        // Inflated with a null parent, so it takes no layout params from a container. The menu
        // shows it anchored under rlTop.
        popupView = getLayoutInflater().inflate(R.layout.layout_popup, null);
        mDataFilterAdapter = new StoreDataFilterAdapter(getActivity());
        // One filter entry per store of the account, pairing the store name with its id. If the
        // account has no store data, the list stays empty.
        List<SingleTag> items = new ArrayList<>();
        if (AccountManager.getInstance().getStore() != null && AccountManager.getInstance().getStore().data != null) {
            for (Store.StoresBean item : AccountManager.getInstance().getStore().data.items) {
                items.add(new SingleTag(item.store, item.store_id));
            }
        }
        mDataFilterAdapter.setSelectedPosition(0);
        mDataFilterAdapter.setItems(items);
        // The arrow turns up only when the menu actually opens. Parent builds and accounts with
        // one store or none return early, so tvName then acts as a plain label.
        tvName.setOnClickListener(v -> {
            if (Flavor.isParent()) return;
            Store store = AccountManager.getInstance().getStore();
            if (store == null || store.data == null || store.data.current_count <= 1) return;
            tvName.setCompoundDrawables(null, null, up, null);
            mDownMenu.showSelectList(popupView, rlTop, mDataFilterAdapter);
        });

        // Teacher accounts open the invitation screen and every other role opens the class list.
        // In parent builds initAfter hides llFun.
        llFun.setOnClickListener(v -> {
            if (AccountManager.getInstance().isTeacher()) {
                startActivity(new Intent(mActivity, InvitationActivity.class));
            } else {
                startActivity(new Intent(mActivity, ClassListActivity.class));
            }
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        if (Flavor.isParent()) {
            llFun.setVisibility(View.GONE);
            // Caps the name at the screen width minus 56dp, using the room llFun no longer takes.
            tvName.setMaxWidth(CommonUtil.getScreenWidth(mContext) - CommonUtil.dip2px(mContext, 56));
        }

        // Content stays hidden until a load succeeds; teacherDevice and parentDevice make it
        // visible again.
        content.setVisibility(View.GONE);

        if (Flavor.isTeacher()) {
            // A teacher account with class_id "0" gets the no-class page instead of the list. No
            // request is sent, and canRefresh then blocks later reloads.
            if (TextUtils.equals("0", AccountManager.getInstance().getTeacher().class_id) && AccountManager.getInstance().isTeacher()) {
                canRefresh = false;
                content.setVisibility(View.GONE);
                // commitAllowingStateLoss lets the add go through even after state was saved, but
                // the change can then be lost on restore.
                getChildFragmentManager().beginTransaction().add(R.id.no_class, new NoClassFragment("您尚未加入班级", "请联系园长给您设置班级")).commitAllowingStateLoss();
                return;
            }

            Store store = AccountManager.getInstance().getStore();
            // With one store or none there is no menu to open, so the arrow is removed.
            if (store == null || store.data == null || store.data.current_count <= 1) {
                tvName.setCompoundDrawables(null, null, null, null);
            }
            // Names longer than 10 characters are cut to their first 10; a 14-character name shows
            // characters 0 through 9. parentDevice and search apply the same cut.
            if (AccountManager.getInstance().getStoreName().length()>10){
                tvName.setText(AccountManager.getInstance().getStoreName().substring(0,10));
            }else {
                tvName.setText(AccountManager.getInstance().getStoreName());
            }
            llFun.setVisibility(View.VISIBLE);
            if (AccountManager.getInstance().isTeacher()) {
                ivSetting.setImageResource(R.drawable.common_invitation);
                tvSetting.setText("邀请家长");
            }
            // Teacher accounts load only the channel list. Other teacher-flavor roles also fetch
            // the store status through deviceStatus.
            teacherDevice(true);
            if (!AccountManager.getInstance().isTeacher()) {
                deviceStatus();
            }
        } else {
            llFun.setVisibility(View.GONE);
            parentDevice(true);
        }
    }

    /**
     * Requests status for the current store with device_count 1. The first returned entry whose
     * store_id matches the account's current store goes to the adapter. An empty list or no match
     * leaves the adapter as it was, and errors are ignored.
     */
    private void deviceStatus() {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_ids", AccountManager.getInstance().getStoreId());
        params.put("device_count", 1);
        ClassRequest.getInstance().requestStoreStatus(params, new RetrofitCallBack<StoreResponse>() {
            @Override
            public void onSuccess(StoreResponse response) {
                if (!BenzIs.getInstance().isEmpty(response.data.stores)) {
                    for (StoreResponse.Data.StoresBean storesBean : response.data.stores) {
                        if (TextUtils.equals(storesBean.store_id, AccountManager.getInstance().getStoreId())) {
                            mVideoAdapter.render(storesBean);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * devices is a JSON array of device-channel pairs. For each returned item, this finds the
     * first channel with the same device serial and channel id and copies the URL into it. It
     * caches the URL and status in AccountManager under a key such as X-2 for serial X and channel
     * 2, then redraws only that row.
     */
    private void getImages(String devices) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("devices", devices);
        ClassRequest.getInstance().requestDeviceImage(params, new RetrofitCallBack<DeviceImageResponse>() {
            @Override
            public void onSuccess(DeviceImageResponse response) {
                for (DeviceImageResponse.DataBean.ItemsBean item : response.data.items) {
                    for (Channel channel : mChannelList) {
                        if (TextUtils.equals(item.device_sn, channel.device_id) && TextUtils.equals(item.channel_id, channel.channel_id)) {
                            channel.image_url = item.url;
                            AccountManager.getInstance().addImage(item.device_sn + "-" + item.channel_id, item.url);
                            AccountManager.getInstance().addStatus(item.device_sn + "-" + item.channel_id, channel.channel_status);
                            // The row position must match the adapter's layout. For parent builds
                            // and teacher accounts, a channel at index 2 is row 2; otherwise it is
                            // row 3.
                            if (Flavor.isParent() || AccountManager.getInstance().isTeacher()) {
                                mVideoAdapter.notifyItemChanged(mChannelList.indexOf(channel));
                            } else {
                                // the adapter shows an extra row ahead of the channels here
                                mVideoAdapter.notifyItemChanged(mChannelList.indexOf(channel) + 1);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Loads the child's class, store and channel list. The result is the no-class page, an empty
     * list, or the rendered channels followed by requestStatus. showProgress only decides whether
     * the spinner appears.
     */
    private void parentDevice(boolean showProgress) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        ClassRequest.getInstance().getBabyDevice(params, new RetrofitCallBack<BabyClassResponse>() {
            @Override
            public void onBegin() {
                if (showProgress) {
                    LoadingProgressUtil.showProgress(mActivity);
                }
            }

            @Override
            public void onSuccess(BabyClassResponse response) {
                // With no data at all, the content is shown in its empty state and any no-class
                // page is left in place.
                if (BenzIs.getInstance().isEmpty(response.data)) {
                    content.setVisibility(View.VISIBLE);
                    mVideoAdapter.renderEmpty();
                    return;
                }
                // Looked up first so the no-class page is neither added twice nor removed when it
                // is absent.
                Fragment noClass = getChildFragmentManager().findFragmentById(R.id.no_class);
                // A class_id of "0" shows NoClassFragment instead of the device list, once.
                if (TextUtils.equals(response.data.classX.class_id, "0")) {
                    content.setVisibility(View.GONE);
                    if (noClass == null) {
                        getChildFragmentManager().beginTransaction().add(R.id.no_class, new NoClassFragment("孩子还没有加入班级", "无法观看“宝贝课堂”，请咨询班级老师获取邀请码！")).commitAllowingStateLoss();
                    }
                } else {
                    // A class that came later takes the place of the no-class page.
                    if (noClass != null) {
                        getChildFragmentManager().beginTransaction().remove(noClass).commitAllowingStateLoss();
                    }
                    content.setVisibility(View.VISIBLE);
                    // Parent builds never open the store menu, so the arrow is removed.
                    tvName.setCompoundDrawables(null, null, null, null);
                    // Only the store name is cut to 10 characters; the class name is appended in
                    // full after " - ".
                    if (response.data.store.store_name.length()>10){
                        tvName.setText(response.data.store.store_name.substring(0,10) + " - " + response.data.classX.class_name);
                    }else {
                        tvName.setText(response.data.store.store_name + " - " + response.data.classX.class_name);
                    }
                    // Kept in AccountManager so later code can read the names without this
                    // response.
                    AccountManager.getInstance().setClassName(response.data.classX.class_name);
                    AccountManager.getInstance().setStoreName(response.data.store.store_name);
                    // mChannelList is replaced even when the new list is empty, so later status or
                    // image replies work against the new list.
                    mChannelList = response.data.list;
                    if (BenzIs.getInstance().isEmpty(mChannelList)) {
                        mVideoAdapter.renderEmpty();
                        return;
                    }
                    mVideoAdapter.render(mChannelList);
                    // The loop puts a comma before each pair and substring(1) drops the leading
                    // one: channels (A,1) and (B,2) give "A-1,B-2". The list is non-empty here, so
                    // there is always a character to drop.
                    StringBuilder builder = new StringBuilder();
                    for (Channel item : mChannelList) {
                        builder.append(",");
                        builder.append(item.device_id);
                        builder.append("-");
                        builder.append(item.channel_id);
                    }
                    requestStatus(builder.substring(1));
                }
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(mContext, e.mMsg, Toast.LENGTH_SHORT).show();
                // On error the list is hidden and the no-class page is used as the error screen.
                content.setVisibility(View.GONE);
                // A failed request shows the same no-class screen as a child without a class, once.
                if (getChildFragmentManager().findFragmentById(R.id.no_class) == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.no_class, new NoClassFragment("孩子还没有加入班级", "无法观看“宝贝课堂”，请咨询班级老师获取邀请码！")).commitAllowingStateLoss();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error and hides the spinner even when showProgress was
                // false.
                LoadingProgressUtil.hideProgress(mActivity);
            }
        });
    }

    /**
     * Loads the channels for the current store id. Only the channels of the first element in the
     * returned list are used.
     */
    private void teacherDevice(boolean showProgress) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_ids", AccountManager.getInstance().getStoreId());
        ClassRequest.getInstance().requestTeacherDevice(params, new RetrofitCallBack<DeviceResponse>() {
            @Override
            public void onBegin() {
                if (showProgress) {
                    LoadingProgressUtil.showProgress(mActivity);
                }
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // Content becomes visible on any success, including an empty one.
                if (content.getVisibility() != View.VISIBLE) {
                    content.setVisibility(View.VISIBLE);
                }
                if (BenzIs.getInstance().isEmpty(response.data)) {
                    mVideoAdapter.renderEmpty();
                } else {
                    mChannelList = response.data.get(0).channels;
                    if (BenzIs.getInstance().isEmpty(mChannelList)) {
                        mVideoAdapter.renderEmpty();
                        return;
                    }
                    mVideoAdapter.render(mChannelList);
                    StringBuilder builder = new StringBuilder();
                    for (Channel item : mChannelList) {
                        builder.append(",");
                        builder.append(item.device_id);
                        builder.append("-");
                        builder.append(item.channel_id);
                    }
                    requestStatus(builder.substring(1));
                }
            }

            @Override
            public void onError(ApiException e) {
                // Unlike parentDevice, an error leaves the current list and its visibility as they
                // were.
                Toast.makeText(mContext, e.mMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(mActivity);
            }
        });
    }

    /**
     * sn holds the comma-joined keys built by the loaders. Each returned sn is split into device
     * and channel, and the matching channel takes the new status. The whole list is then rendered
     * once, and each pair with status 1 gets its own image request.
     */
    private void requestStatus(String sn) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("sn", sn);
        ClassRequest.getInstance().requestChannelStatus(params, new RetrofitCallBack<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse response) {
                if (BenzIs.getInstance().isEmpty(response.data)) {
                    return;
                }
                List<Channel.DeviceChannel> channels = new ArrayList<>();
                for (StatusResponse.DataBean datum : response.data) {
                    // split[0] is read as the device id and split[1] as the channel id, mirroring
                    // the device-channel keys sent in sn.
                    String[] split = datum.sn.split("-");
                    // Only channels with status 1 get an image request; every status is still
                    // written into its channel below.
                    if (datum.channel_status == 1) {
                        channels.add(new Channel.DeviceChannel(split[0], split[1]));
                    }
                    for (Channel channel : mChannelList) {
                        if (TextUtils.equals(channel.device_id, split[0]) && TextUtils.equals(channel.channel_id, split[1])) {
                            channel.channel_status = datum.channel_status;
                            break;
                        }
                    }
                }
                // Rendered once after the loop, so the adapter redraws with all statuses together
                // rather than once per entry.
                mVideoAdapter.render(mChannelList);
                Gson gson = new Gson();
                List<Channel.DeviceChannel> batch = new ArrayList<>();
                // Each loop pass sends one request whose body is a one-element JSON array. batch
                // can be cleared and reused because toJson has already turned it into a string
                // before the next pass.
                for (Channel.DeviceChannel channel : channels) {
                    batch.clear();
                    batch.add(channel);
                    getImages(gson.toJson(batch));
                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void search(String storeName, String storeId) {
        mVideoAdapter.clear();
        AccountManager.getInstance().setStoreName(storeName);
        if (storeName.length()>10){
            tvName.setText(storeName.substring(0,10));
        }else {
            tvName.setText(storeName);
        }
        AccountManager.getInstance().setStoreId(storeId);
        AccountManager.getInstance().clearImage();
        AccountManager.getInstance().clearStatus();
        teacherDevice(true);
        deviceStatus();
        if (mStoreChangeListener != null) {
            mStoreChangeListener.onStoreChange();
        }
    }

    @Override
    public void refresh(boolean showProgress) {
        // Example: with calls at 0s and 7s, the second sees 7000 and returns without updating
        // lastUpdateTime. A call at 12s then sees 12000 and goes through.
        long elapsed = System.currentTimeMillis() - lastUpdateTime;
        Log.e("VideoFragment", "time : " + elapsed);
        // refresh at most once every 10 seconds
        if (elapsed < 10000L) return;
        // The timestamp is taken before the role checks, so a call that canRefresh blocks still
        // restarts the ten-second window.
        lastUpdateTime = System.currentTimeMillis();
        if (Flavor.isTeacher()) {
            if (!canRefresh) return;
            teacherDevice(showProgress);
            if (!AccountManager.getInstance().isTeacher()) {
                deviceStatus();
            }
        } else {
            parentDevice(showProgress);
        }
    }

    @Override
    public void close() {
        // Restores the down arrow that the tvName click handler swapped for the up arrow before
        // opening the menu.
        tvName.setCompoundDrawables(null, null, down, null);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_video;
    }
}
