/*
 * Shows the store's camera channels so the user can tick those that belong to a class, then
 * returns the choice to ClassAddActivity. The list is fetched once in initAfter. Only the first
 * device group in the response is used, and its channels are split into a selectable list and a
 * display-only list. Tick changes arrive through checkItem, which updates mSelectList and calls
 * enable. The confirm button joins the ticked channels into the comma-separated id and name
 * strings the caller reads.
 */
package com.dramerio.upb.module.video.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.Channel;
import com.dramerio.upb.bean.DeviceResponse;
import com.dramerio.upb.module.video.adapter.DeviceAdapter;
import com.dramerio.upb.module.video.adapter.DeviceItemAdapter;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ClassDeviceActivity extends BaseActivity implements DeviceItemAdapter.OnItemCheckListener {

    private RecyclerView rvDevice;
    private TextView mRightView;
    private DeviceAdapter mDeviceAdapter;
    private String class_id;
    /**
     * Channels the user may tick: those whose class_id is "0" or equals the class being edited.
     * Null until a fetch succeeds with channels.
     */
    private List<Channel> mSelectList;

    @Override
    public void initNavigationBar(NavigationBar navigation){
        super.initNavigationBar(navigation);
        navigation.setTitle("选择摄像头");
        mRightView = navigation.getRightView();
        mRightView.getLayoutParams().width = CommonUtil.dip2px(this,60);
        mRightView.getLayoutParams().height = CommonUtil.dip2px(this,24);
        mRightView.setText(getString(R.string.common_ok_space));
        mRightView.setTextColor(getColor(R.color.white));
        mRightView.setBackgroundResource(R.drawable.common_gradient_selector_4);
        // Starts disabled and is enabled only by enable() once a channel is ticked. This ensures
        // the loop below appends at least one entry before substring(1) runs.
        mRightView.setEnabled(false);
        mRightView.setOnClickListener(v -> {
            String deviceId = "";
            String deviceName = "";
            // Each ticked channel adds a leading comma. For example, channels 5/1 and 7/2 build
            // ",5-1,7-2", and substring(1) then drops the first comma to give "5-1,7-2".
            for(Channel channel : mSelectList){
                if(channel.check){
                    deviceName += "," + channel.alias;
                    deviceId += "," + channel.device_auto_id+"-"+channel.channel_id;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("deviceId",deviceId.substring(1));
            intent.putExtra("deviceName",deviceName.substring(1));
            setResult(RESULT_OK,intent);
            back();

        });
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        rvDevice = findViewById(R.id.rv_device);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        mDeviceAdapter = new DeviceAdapter(this,this);
        rvDevice.setAdapter(mDeviceAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_ids",AccountManager.getInstance().getStoreId());
        ClassRequest.getInstance().requestTeacherDevice(params, new RetrofitCallBack<DeviceResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(ClassDeviceActivity.this);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                if(BenzIs.getInstance().isEmpty(response.data)){
                    mDeviceAdapter.renderEmpty();
                }else{
                    // Only the first element of data is read; channels in any later elements are
                    // not shown.
                    List<Channel> channels = response.data.get(0).channels;
                    if(BenzIs.getInstance().isEmpty(channels)){
                        mDeviceAdapter.renderEmpty();
                        return;
                    }
                    mSelectList = new ArrayList<>();
                    List<Channel> showList = new ArrayList<>();
                    // The caller's current selection, in the same device_auto_id-channel_id form
                    // the confirm button produces, so entries can be matched by string.
                    String deviceIds = getIntent().getStringExtra("deviceId");
                    String class_id = getIntent().getStringExtra("class_id");
                    List<String> idList = new ArrayList<>();
                    if(deviceIds!=null){
                        String[] temp = deviceIds.split(",");
                        for(String d : temp){
                            idList.add(d);
                        }
                    }

                    // Pre-check by key, then partition. A channel assigned to another class goes
                    // to showList; an unassigned ("0") or same-class channel goes to mSelectList.
                    // When adding, class_id is null, so only "0" channels are selectable.
                    for(Channel d : channels){
                        if(idList.contains(d.device_auto_id+"-"+d.channel_id)){
                            d.check = true;
                        }
                        if(!TextUtils.equals("0",d.class_id)&& !TextUtils.equals(class_id,d.class_id)){
                            showList.add(d);
                        }else{
                            mSelectList.add(d);
                        }
                    }
                    // Re-evaluated after pre-checking so an edit with existing channels can be
                    // confirmed without touching anything.
                    enable();
                    mDeviceAdapter.render(mSelectList,showList);
                }
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(ClassDeviceActivity.this,"设备列表获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Hiding the progress here, not in onSuccess or onError, clears it on both paths.
                LoadingProgressUtil.hideProgress(ClassDeviceActivity.this);

            }
        });
    }

    /**
     * Enables the button as soon as any selectable channel is ticked. If there is no list yet or
     * nothing is ticked, the button is disabled.
     */
    private void enable(){
        if(mSelectList!=null){
            for(Channel channel : mSelectList){
                if(channel.check){
                    mRightView.setEnabled(true);
                    return;
                }
            }
        }
        mRightView.setEnabled(false);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_class_device;
    }

    /**
     * Finds the entry in mSelectList with the same device_id and channel_id and copies the tick
     * state. Matching uses device_id, while the returned key uses device_auto_id.
     */
    @Override
    public void checkItem(boolean check, Channel channel) {
        for(Channel d : mSelectList){
            if(TextUtils.equals(channel.device_id,d.device_id)&& TextUtils.equals(channel.channel_id,d.channel_id)){
                d.check = check;
                break;
            }
        }
        enable();
    }
}
