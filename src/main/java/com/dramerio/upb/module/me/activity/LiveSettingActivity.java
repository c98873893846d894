/*
 * Lets the user keep a list of live time slots for the current store, each a start and end time.
 * initAfter builds the hour and minute picker labels and loads the saved slots into mLiveTimes.
 * The adapter calls back into addItem, editItem and deleteItem, and each of these changes
 * mLiveTimes in place and then passes it to the adapter again. The OK button runs checkAndSave. It
 * rejects slots that are reversed or that overlap, and only then does update send the whole list
 * as JSON and close the screen.
 */
package com.dramerio.upb.module.me.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.module.me.adapter.LiveAdapter;
import com.dramerio.upb.module.me.bean.LiveTime;
import com.dramerio.upb.module.me.bean.LiveTimeResponse;
import com.dramerio.upb.net.BaseResponse;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.TimeCheckUtil;
import com.dramerio.upb.view.NavigationBar;
import com.dramerio.upb.view.SlideRecyclerView;
import com.utils.progress.LoadingProgressUtil;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LiveSettingActivity extends BaseActivity implements LiveAdapter.OnItemEventListener {

    /**
     * Slots being edited. They are filled from the server in initAfter and changed in place by
     * addItem, editItem and deleteItem. The whole list is what update serializes.
     */
    private ArrayList<LiveTime> mLiveTimes;
    private LiveAdapter mLiveAdapter;
    /**
     * Picker labels, built once in initAfter: hours holds "00" to "23" and minutes holds "00" to
     * "59".
     */
    private ArrayList<String> hours,minutes;
    /**
     * Current picker choice for the open time sheet. It is shared by the sheet's listeners and its
     * confirm button, and reset on every editItem call.
     */
    private String tempHour, tempMin;

    private SlideRecyclerView rvTime;
    private Button btnOk;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        super.initNavigationBar(navigationBar);
        navigationBar.setTitle(getString(R.string.live_time_set));
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();

        rvTime = findViewById(R.id.rv_time);
        btnOk = findViewById(R.id.btn_ok);

        rvTime.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the item listener, so taps in the list come back here as
        // addItem, editItem and deleteItem.
        mLiveAdapter = new LiveAdapter(this,this,rvTime);
        rvTime.setAdapter(mLiveAdapter);

        btnOk.setOnClickListener(v -> {
            checkAndSave();
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        // One loop fills both lists. Values below 10 get a leading zero, so i = 7 yields "07", and
        // only values of i below 24 also go into hours.
        for (int i=0;i<60;i++) {
            String time;
            if (i < 10)
                time = "0" + i;
            else
                time = String.valueOf(i);
            if (i < 24)
                hours.add(time);
            minutes.add(time);
        }
        mLiveTimes = new ArrayList<>();

        WeakHashMap<String, Object> map = AccountManager.getInstance().getCommonRequestParams();
        map.put("store_id", AccountManager.getInstance().getStoreId());
        AccountRequest.getInstance().requestLiveTime(map, new RetrofitCallBack<LiveTimeResponse>(){

            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(LiveSettingActivity.this);
            }

            @Override
            public void onSuccess(LiveTimeResponse data) {
                // Server slots are appended to the list created just above, and the adapter is
                // refreshed with it.
                mLiveTimes.addAll(data.data.live_time);
                mLiveAdapter.setData(mLiveTimes);
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(LiveSettingActivity.this,"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(LiveSettingActivity.this);
            }
        });
    }

    @Override
    public void addItem() {
        // At most nine slots are allowed: with nine already present, the tap only shows a toast.
        if (mLiveTimes.size() >= 9) {
            Toast.makeText(this,"最多可添加9个时间段",Toast.LENGTH_SHORT).show();
            return;
        }
        LiveTime liveTime = new LiveTime();
        mLiveTimes.add(liveTime);
        mLiveAdapter.setData(mLiveTimes);
    }

    @Override
    public void editItem(final int position, final boolean isStart) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.layout_time_select, null);
        ImageView close = sheetView.findViewById(R.id.close);
        TextView ok = sheetView.findViewById(R.id.btn_ok);
        LoopView hour = sheetView.findViewById(R.id.lv_hour);
        LoopView min = sheetView.findViewById(R.id.lv_min);

        hour.setItems(hours);
        min.setItems(minutes);

        String hourStr,minStr;
        if (isStart) {
            // Times are read as "HH:mm" split on the colon. indexOf on the zero-padded lists finds
            // the picker position only when both parts are two digits, e.g. "09:05" gives hour
            // index 9 and minute index 5.
            hourStr = mLiveTimes.get(position).start.split(":")[0];
            minStr = mLiveTimes.get(position).start.split(":")[1];
        } else {
            hourStr = mLiveTimes.get(position).end.split(":")[0];
            minStr = mLiveTimes.get(position).end.split(":")[1];
        }

        hour.setCurrentPosition(hours.indexOf(hourStr));
        min.setCurrentPosition(minutes.indexOf(minStr));

        close.setOnClickListener(v -> bottomSheetDialog.dismiss());
        // Seeding with the current value means that confirming without scrolling writes the same
        // time back.
        tempHour = hourStr;
        tempMin = minStr;
        hour.setListener(index -> tempHour = hours.get(index));
        min.setListener(index -> tempMin = minutes.get(index));
        // Confirm joins the picks as "HH:mm" into the start or end of the slot at position,
        // refreshes the list and closes the sheet.
        ok.setOnClickListener(v -> {
            String time = tempHour + ":" + tempMin;
            if (isStart)
                mLiveTimes.get(position).start = time;
            else
                mLiveTimes.get(position).end = time;
            mLiveAdapter.setData(mLiveTimes);
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

    }

    @Override
    public void deleteItem(final int position) {
        new MaterialDialog.Builder(this)
                .content(R.string.common_delete_tip)
                .positiveText(R.string.common_delete)
                .negativeText(R.string.common_cancel_no_space)
                .contentColor(getColor(R.color.color_333333))
                .positiveColor(getColor(R.color.clolor_de5448))
                .negativeColor(getColor(R.color.color_333333))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The position captured when the dialog was built is removed, and only on
                        // the positive button.
                        mLiveTimes.remove(position);
                        mLiveAdapter.setData(mLiveTimes);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Checks all slots before anything is sent. Any failure shows live_time_tip and returns
     * without saving.
     */
    private void checkAndSave() {
        //判断是否冲突
        for (int i=0;i<mLiveTimes.size();i++) {
            // Each slot needs its start strictly before its end, in minutes as computed by
            // TimeCheckUtil.getMinute. A slot from 10:00 to 09:30 fails, and so does one whose
            // start equals its end.
            if (TimeCheckUtil.getMinute(mLiveTimes.get(i).start) >= TimeCheckUtil.getMinute(mLiveTimes.get(i).end)) {
                Toast.makeText(this,R.string.live_time_tip,Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Next, every unordered pair i < j is tested once with TimeCheckUtil.overlaps. With the
        // nine-slot cap that is at most 36 checks.
        for (int i=0;i<mLiveTimes.size()-1;i++) {
            for (int j=i+1;j<mLiveTimes.size();j++) {
                if (TimeCheckUtil.overlaps(TimeCheckUtil.toMinutes(mLiveTimes.get(i)),
                        TimeCheckUtil.toMinutes(mLiveTimes.get(j)))) {
                    Toast.makeText(this,R.string.live_time_tip,Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        update();
    }

    private void update() {
        Gson gson = new Gson();

        // The common request params go in as the header map, while store_id and the slot list
        // travel in a separate body map.
        final WeakHashMap<String, Object> header = AccountManager.getInstance().getCommonRequestParams();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("store_id", AccountManager.getInstance().getStoreId());
        // Gson serializes the whole list, including slots the user did not touch.
        map.put("live_time_json",gson.toJson(mLiveTimes));
        AccountRequest.getInstance().requestLiveTimeUpdate(header,map, new RetrofitCallBack<BaseResponse>(){

            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(LiveSettingActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse liveTimeResponse) {
                // Progress is hidden here and in onError because onFinish is empty. On success the
                // screen closes after the toast.
                LoadingProgressUtil.hideProgressWithoutAnim(LiveSettingActivity.this);
                Toast.makeText(LiveSettingActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                back();
            }

            @Override
            public void onError(ApiException apiException) {
                Toast.makeText(LiveSettingActivity.this,"保存失败，请稍后重试",Toast.LENGTH_SHORT).show();
                LoadingProgressUtil.hideProgress(LiveSettingActivity.this);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_live_setting;
    }
}
