/*
 * Plays one device channel live and lets the user seek into that day's recordings. The teacher
 * flavor gets a device token, starts live play and loads today's history. Other flavors first
 * check the paid and live-time flags, start a countdown that leaves the screen, and then fetch a
 * signed live token. Picking a day runs a history round: NVR, SD and cloud queries fire together,
 * each merges start/end pairs into the seek bar, and three finish flags decide when the round ends
 * and whether a queued day runs next. A released drag is debounced, then played from the first
 * source whose ranges cover the chosen time.
 */
package com.dramerio.upb.module.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.StatusBarUtil;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.lib_player.UluLandscapeSeekTimeBar;
import com.dramerio.lib_player.VideoPlayLoadView;
import com.dramerio.play.UluPlayerView;
import com.dramerio.play.UluVideoHistory;
import com.dramerio.play.listener.OnUluHistoryListener;
import com.dramerio.play.listener.OnUluPlayListener;
import com.dramerio.play.struct.MessageNum;
import com.dramerio.play.struct.UluCamera;
import com.dramerio.play.struct.UluPlayerConfiguration;
import com.dramerio.play.support.DateUtils;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.DeviceTokenResponse;
import com.dramerio.upb.module.me.bean.LiveResponse;
import com.dramerio.upb.module.video.bean.CloudHistoryReq;
import com.dramerio.upb.module.video.bean.CosCloudHistoryEntity;
import com.dramerio.upb.module.video.request.PlayRequest;
import com.dramerio.upb.net.URLConstant;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.Flavor;
import com.dramerio.upb.util.MacSignature;
import com.dramerio.upb.util.OnMultiClickListener;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

public class PlayActivity extends BaseActivity {

    /**
     * The four identifiers come from the start() extras and are sent with the token, live and
     * cloud history requests.
     */
    private String device_auto_id;
    private String channel_id;
    private String device_sn;
    private String channel_name;
    /**
     * Filled by a successful token response and read for both live and playback credentials; play
     * and the history queries read it, so they run from a token success callback.
     */
    private DeviceTokenResponse.DataBean tokenBean;
    private UluPlayerView mUluPlayerView;
    private VideoPlayLoadView mPlayZoneViewLoading;
    private ToggleButton mTitlePlay;
    private UluLandscapeSeekTimeBar mBottomSeekBar;
    private RecyclerView mDateList;
    /**
     * One camera object reused by live play and playback; runPlaybackFunc overwrites its device
     * id, token and channel, and seek sets its rate and, for cloud, its URL.
     */
    private UluCamera mCamera = new UluCamera();
    private TextView mBottomPlayTime;
    private RelativeLayout rlLandscape;
    /**
     * Set by play and cleared by stop, so it is true only while the live stream is the current
     * source; the live label ignores taps while it is true.
     */
    private boolean isLive = true;
    private TextView tvLive;
    private TextView title;
    /**
     * Flipped by the play/pause toggle and reset to false each time play or seek starts a stream,
     * so the next toggle always pauses.
     */
    private boolean mIsPause;
    private TextView mTitleBack;
    /**
     * Local midnight of the selected day in milliseconds; added to mSecondsTime to rebuild an
     * absolute time, and used as the base when cloud UTC seconds are turned into day offsets.
     */
    public long mSecondsDate;
    /**
     * Position within the selected day, in the units DateUtils.UTC2Hms returns; history ranges are
     * stored in those same units so the two can be compared.
     */
    public long mSecondsTime = DateUtils.UTC2Hms(Calendar.getInstance());
    private LandDateItemAdapter dateItemAdapter;
    /**
     * Bound to the main looper so history and player callbacks can update views from the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a history round is running; a date picked meanwhile goes into mShouldShowDate
     * instead of starting a second round.
     */
    private boolean mIsGetHistory = false;
    /**
     * Queued day for the next round, in milliseconds; 0 means nothing is queued.
     */
    private long mShouldShowDate = 0;
    /**
     * Each source sets its flag when it finishes or is skipped; a round ends only when all three
     * are true.
     */
    private boolean mQueryNVRHistoryFinish = false;
    private boolean mQuerySDHistoryFinish = false;
    private boolean mQueryCloudHistoryFinish = false;
    private boolean mShouldRunPlaybackFunc = false;
    /**
     * Each list holds flat start, end pairs of offsets within the selected day, so index i and i+1
     * form one range.
     */
    public ArrayList<Long> cloudArray = new ArrayList<>();
    public ArrayList<Long> NVRArray = new ArrayList<>();
    public ArrayList<Long> SDArray = new ArrayList<>();
    /**
     * Gate for queryAllHistory: set by requestHistoryFlat(true) and cleared once a round has been
     * started.
     */
    private boolean mIsChangeDateFlat;
    /**
     * Types 1 and 2 skip the SD query; a missing extra reads as 0, so the SD query still runs.
     */
    private int device_type_id;
    /**
     * Created only in the non-teacher path; cancelled in onDestroy so its onFinish cannot call
     * back() afterwards.
     */
    private CountDownTimer timer;

    @Override
    public void initNavigationBar(NavigationBar mNavigationBar) {
        super.initNavigationBar(mNavigationBar);
        // The base navigation bar is hidden because the layout has its own back button.
        mNavigationBar.setVisibility(View.GONE);
    }

    /**
     * The extra keys written here must match the ones initBundle reads.
     */
    public static void start(Context context,String device_sn, String device_auto_id, String channel_id, String channel_name,int device_type_id) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("device_auto_id", device_auto_id);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("device_sn", device_sn);
        intent.putExtra("channel_name", channel_name);
        intent.putExtra("device_type_id", device_type_id);
        context.startActivity(intent);
    }

    @Override
    protected void initBundle() {
        super.initBundle();
        device_auto_id = getIntent().getStringExtra("device_auto_id");
        channel_id = getIntent().getStringExtra("channel_id");
        device_sn = getIntent().getStringExtra("device_sn");
        channel_name = getIntent().getStringExtra("channel_name");
        device_type_id = getIntent().getIntExtra("device_type_id", 0);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_play;
    }

    @Override
    protected void initView() {
        //设置状态栏颜色为黑色
        StatusBarUtil.setStatusBarMode(this, false, R.color.black);
        tvLive = findViewById(R.id.tv_live);
        title = findViewById(R.id.title);
        rlLandscape = findViewById(R.id.rl_landscape);
        mTitlePlay = findViewById(R.id.player_v3_fragment_landscape_control_play);
        mBottomSeekBar = findViewById(R.id.player_v3_fragment_landscape_seek_bar);
        mBottomPlayTime = findViewById(R.id.player_v3_fragment_landscape_play_time);
        // The seek bar writes its current time into this label while it moves.
        mBottomSeekBar.setTimeTag(mBottomPlayTime);
        mBottomSeekBar.setOnTouchToMoveListener(new UluLandscapeSeekTimeBar.OnTouchToMoveListener() {
            @Override
            public void onTouchToPrepare(long seconds) {
            }

            @Override
            public void onTouchToExecute(long seconds) {
            }

            @Override
            public void onTouchToResult(long seconds) {
                // Seeking needs CODE_PLAYER_BACK in the account permissions; a null permission
                // list is treated as having none.
                if (AccountManager.getInstance().getPermission() != null && AccountManager.getInstance().getPermission().contains(URLConstant.CODE_PLAYER_BACK))
                    prepareSeekBarResult(seconds);
                else
                    Toast.makeText(PlayActivity.this, "抱歉，您暂未开通“视频回放”播放权限，请开通后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
        mDateList = findViewById(R.id.c4player_play_land_date);
        dateItemAdapter = new LandDateItemAdapter(this);
        // Horizontal strip; the adapter puts today at position 0, followed by older days.
        mDateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mDateList.setAdapter(dateItemAdapter);
        findViewById(R.id.back).setOnClickListener(v -> {
            // The player is stopped before leaving so the stream does not keep running.
            stop(false);
            back();
        });
        mPlayZoneViewLoading = findViewById(R.id.loading);
        mUluPlayerView = findViewById(R.id.upv);
        // Sizes the player view to the full screen width and height.
        mUluPlayerView.updateResolution(mContext, CommonUtil.getScreenWidth(this), CommonUtil.getScreenHeight(this), false);

        mTitlePlay.setOnClickListener(v -> {
            changePlayerPauseStatus();
        });
        mUluPlayerView.setOnClickListener(v -> {
            // Tapping the video toggles the landscape control overlay.
            if (rlLandscape.getVisibility() == View.VISIBLE)
                rlLandscape.setVisibility(View.GONE);
            else rlLandscape.setVisibility(View.VISIBLE);
        });
        tvLive.setOnClickListener(v -> {
            // Tapping live while already live does nothing. Otherwise live restarts on today, and
            // today's history is then chosen as the date strip chooses a day, so that a round still
            // running keeps its own day and today is queued after it.
            if (isLive) return;
            // play() resets mSecondsDate to today. Restoring the old value lets selectDateFunc
            // take it as its last date, so callbacks of a running round, which read mSecondsDate,
            // still compute offsets against the day they queried.
            long lastDate = mSecondsDate;
            play();
            mSecondsDate = lastDate;
            selectDateFunc(DateUtils.formatDateToSeconds(0), 0);
        });
        // The parent flavor shows live view only: the live label, seek bar, time label and date
        // strip are hidden, and the play toggle gets a 20dp bottom margin.
        if (Flavor.isParent()) {
            tvLive.setVisibility(View.GONE);
            mBottomSeekBar.setVisibility(View.GONE);
            mBottomPlayTime.setVisibility(View.GONE);
            mDateList.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mTitlePlay.getLayoutParams()).bottomMargin = CommonUtil.dip2px(this, 20);
        }
    }

    private void play() {
        stop(true);
        // Set after stop(true), because stop clears isLive.
        isLive = true;
        mPlayZoneViewLoading.initDisplay();
        // Live play always uses the live credentials from the token response, whatever the camera
        // held after playback.
        mCamera.setCamera(tokenBean.live.device_id, tokenBean.live.channel_id, 1000);
        mCamera.setToken(tokenBean.live.device_token);
        mCamera.setOwner(tokenBean.customer);
        // Live is always today, so the strip selects and scrolls back to position 0 and the date
        // and cursor move to now.
        dateItemAdapter.updateAdapter(0);
        mDateList.scrollToPosition(0);
        mSecondsDate = DateUtils.formatDateToSeconds(0);
        mSecondsTime = DateUtils.UTC2Hms(Calendar.getInstance());//设置当前播放时间到当前时刻
        mBottomSeekBar.moveTimeToPoint(mSecondsTime);
        //播放视频并设置播放状态监听接口
        mUluPlayerView.initPlayer(mCamera);
        mUluPlayerView.setOnUluPlayListener(new OnUluPlayListener() {
            @Override
            public void OnPlayState(String id, int channel, int rate, int playstate, String msg) {
                Log.e("benz", "DC(" + id + "," + channel + "," + rate + ") OnPlayState->" + msg + ", state=" + playstate);
                // Only the loading-end state is acted on; the view change is posted to the main
                // handler.
                if (playstate == MessageNum.AY_PLAYER_LOADING_END) {
                    handler.post(() -> mPlayZoneViewLoading.loadingSuccess());
                }
            }

            @Override
            public void OnStatusMsg(int code, String message) {
            }
        });
        // The loading animation is shown before play starts, and loadingSuccess hides it on
        // loading end.
        mPlayZoneViewLoading.showAnimationLoading();
        mUluPlayerView.play();
        mIsPause = false;
        mTitlePlay.setChecked(false);//播放状态
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Teacher builds request a device token by device_auto_id and also load history; other
        // builds go through the paid and live-time check first.
        if (Flavor.isTeacher()) {
            title.setText(AccountManager.getInstance().getStoreName() + "-" + channel_name);
            requestToken();
        } else {
            title.setText(AccountManager.getInstance().getClassName() + "-" + channel_name);
            requestPlayInfo();
        }
    }

    private void requestLiveInfo(String appid, String appSecret) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("av", 1);
        body.put("channel_id", channel_id);
        body.put("device_sn", device_sn);
        WeakHashMap<String, Object> headers = new WeakHashMap<>();
        // The Authorization header is a signature over appSecret, appid, device_sn and the
        // channel; Integer.parseInt throws NumberFormatException if channel_id is not numeric.
        String mac = MacSignature.getDeviceTokenOpenHeader(appSecret, appid, device_sn, Integer.parseInt(channel_id));
        headers.put("Authorization", "Basic " + mac);
        headers.put("Content-Type", "application/json; charset=utf-8");
        AccountRequest.getInstance().requestParentLiveToken(headers, body, new RetrofitCallBack<DeviceTokenResponse>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(DeviceTokenResponse deviceTokenResponse) {
                // Hides the progress that requestPlayInfo showed, on success and on error alike.
                // This path plays live only and loads no history.
                LoadingProgressUtil.hideProgress(PlayActivity.this);
                tokenBean = deviceTokenResponse.data;
                play();
            }

            @Override
            public void onError(ApiException e) {
                LoadingProgressUtil.hideProgress(PlayActivity.this);
                mPlayZoneViewLoading.showAnimationFailed();
            }

            @Override
            public void onFinish() {
            }
        });

    }

    private void requestPlayInfo() {
        LoadingProgressUtil.showProgress(PlayActivity.this);
        AccountRequest.getInstance().requestParentLiveTime(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<LiveResponse>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(LiveResponse liveResponse) {
                // paid_account must be 1 and is_live_time must be 1; any other value shows a toast
                // and leaves the screen before any token is requested.
                if (liveResponse.data.live.paid_account != 1) {
                    LoadingProgressUtil.hideProgress(PlayActivity.this);
                    Toast.makeText(PlayActivity.this, "VIP已到期", Toast.LENGTH_SHORT).show();
                    back();
                    return;
                }
                if (liveResponse.data.live.is_live_time != 1) {
                    LoadingProgressUtil.hideProgress(PlayActivity.this);
                    Toast.makeText(PlayActivity.this, "直播已结束", Toast.LENGTH_SHORT).show();
                    back();
                    return;
                }
                // live_time_remaining is in seconds and is scaled to milliseconds, ticking every
                // second; for example 90 gives a 90000 ms countdown, after which onFinish shows a
                // toast and leaves.
                timer = new CountDownTimer(1000L * liveResponse.data.live.live_time_remaining, 1000) {
                    @Override
                    public void onTick(long l) {
                        Log.e("benz", "倒计时" + l / 1000 + "秒后结束直播");
                    }

                    @Override
                    public void onFinish() {
                        Toast.makeText(PlayActivity.this, "直播已结束", Toast.LENGTH_SHORT).show();
                        back();
                    }
                };
                timer.start();
                // The timer is already running before this token request, so the countdown still
                // ends the screen if the token request fails.
                requestLiveInfo(liveResponse.data.live.open_developer.appid, liveResponse.data.live.open_developer.appsecert);
            }

            @Override
            public void onError(ApiException e) {
                LoadingProgressUtil.hideProgress(PlayActivity.this);
                mPlayZoneViewLoading.showAnimationFailed();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void requestToken() {
        // Common parameters with version "1.1", plus the device and channel this screen plays.
        WeakHashMap<String, Object> commonRequestParams = AccountManager.getInstance().getCommonRequestParams("1.1");
        commonRequestParams.put("device_auto_id", device_auto_id);
        commonRequestParams.put("channel_id", channel_id);
        ClassRequest.getInstance().requestDeviceToken(commonRequestParams, new RetrofitCallBack<DeviceTokenResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(PlayActivity.this);
            }

            @Override
            public void onSuccess(DeviceTokenResponse deviceTokenResponse) {
                tokenBean = deviceTokenResponse.data;
                // play() runs first because it sets mSecondsDate to today, and the history round
                // started next queries that day.
                play();
                requestHistoryFlat(true);
                queryAllHistory();
            }

            @Override
            public void onError(ApiException e) {
                mPlayZoneViewLoading.showAnimationFailed();
            }

            @Override
            public void onFinish() {
                // The progress is hidden in onFinish, so it closes on both success and error.
                LoadingProgressUtil.hideProgressWithoutAnim(PlayActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player, drops any pending delayed seek and cancels the countdown, so nothing
        // fires into the destroyed screen.
        stop(false);
        mDelayHandler.removeCallbacksAndMessages(null);
        if (timer != null) timer.cancel();
    }

    /**
     * Debounce state: the latest drag target waiting to run, and when the last drag result
     * arrived.
     */
    private long mPendingSeekSeconds = 0;
    private static final int DELAY_SEEK_TO_TIME = 0x31;
    private long lastSeekTime = 0;
    /**
     * Created on the main thread as a field, so it uses that thread's looper; it replays the last
     * queued drag target.
     */
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DELAY_SEEK_TO_TIME) {
                prepareSeekBarResult(mPendingSeekSeconds);
            }
        }
    };

    /**
     * 收到拖动结束事件，800ms内的连续拖动延迟处理
     */
    private void prepareSeekBarResult(final long upSeconds) {
        // A drag released within 800 ms of the previous one is queued rather than run: the old
        // message is replaced, so only the last target in a burst plays. Example: a drag at t=0
        // runs at once; one at t=300 is queued with lastSeekTime=300; at about t=1100 the message
        // calls in again, the gap is no longer under 800, and it proceeds.
        if ((System.currentTimeMillis() - lastSeekTime) < 800) {
            mPendingSeekSeconds = upSeconds;
            if (mDelayHandler.hasMessages(DELAY_SEEK_TO_TIME)) {
                mDelayHandler.removeMessages(DELAY_SEEK_TO_TIME);
            }
            mDelayHandler.sendEmptyMessageDelayed(DELAY_SEEK_TO_TIME, 800);
        } else if (Math.abs(mSecondsTime - upSeconds) > 5000) {

            //如果选择的是当天，并且时间在当前时间之后，应该取当前最大播放时间（当前时间减去半分钟）
            Calendar curD = Calendar.getInstance();
            // On today, a target later than now is pulled back to 30000 ms before now.
            if (mSecondsDate == DateUtils.formatDateToSeconds(0) && upSeconds > DateUtils.UTC2Hms(curD)) {
                mSecondsTime = DateUtils.UTC2Hms(curD.getTimeInMillis() - 30000);
            } else {
                mSecondsTime = upSeconds;
            }
            // Checks the merged ranges the seek bar holds, not the per-source lists; with no range
            // it stops with the toggle checked and shows a toast.
            if (checkSeekTimeIsHasHistory(mSecondsTime)) {
                runPlaybackFunc();
            } else {
                stop(true);
                Toast.makeText(PlayActivity.this, "该时段没有录像...", Toast.LENGTH_SHORT).show();
            }
        }
        // Updated on every call, including ignored and queued ones, so each drag within 800 ms of
        // any earlier one extends the wait.
        lastSeekTime = System.currentTimeMillis();
    }

    /**
     * The argument becomes the play toggle's checked state; isLive is always cleared, so any stop
     * leaves live mode.
     */
    private void stop(boolean isTitlePlay) {
        isLive = false;
        mTitlePlay.setChecked(isTitlePlay);
        //暂停并停止播放
        mUluPlayerView.pause();
        mUluPlayerView.stop();
        Log.e("benz", "视频停止,stopPlay(),DC(" + mCamera.getDeviceId() + "," + mCamera.getChannel() + "," + mCamera.getRate() + ")" + mCamera.getOwner());
    }

    /**
     * 检测当前时间是否有回放时段
     */
    private boolean checkSeekTimeIsHasHistory(long seekTime) {
        // Reads the seek bar's list as start, end pairs; both ends are inclusive, and fewer than
        // two entries means no range.
        boolean hasHistory = false;
        ArrayList<Long> times = mBottomSeekBar.getPlayTime();
        if (times == null || times.size() <= 1) return false;
        for (int i = 0; i < times.size(); i = i + 2) {
            if (seekTime >= times.get(i) && seekTime <= times.get(i + 1)) {
                hasHistory = true;
                break;
            }
        }
        return hasHistory;
    }

    /**
     * 获取若干天前当天零点的毫秒值
     *
     * @param datediff 日期差值，1为昨天，以此类推
     */
    public long formatDateToSeconds(int datediff) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = sdf.format(new Date(System.currentTimeMillis() - datediff * 86400000L));
        try {
            return sdf.parse(formatDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //修改视频播放暂停状态
    private void changePlayerPauseStatus() {
        // Pauses or resumes the current stream without stopping it, so the position is kept.
        mIsPause = !mIsPause;
        if (mIsPause) {
            mUluPlayerView.pause();
        } else {
            mUluPlayerView.resume();
        }
    }

    /**
     * Date-strip handler: clamps the time on today, moves the seek bar to the new day, then either
     * starts a history round or queues the day if one is running.
     */
    public void selectDateFunc(Long curD, int position) {
        long lastDate = mSecondsDate;
        dateItemAdapter.updateAdapter(position);
        mSecondsDate = curD;
        Calendar curDate = Calendar.getInstance();
        //如果选择的是当天，并且时间在当前时间之后，应该取当前最大播放时间
        if (mSecondsDate == DateUtils.formatDateToSeconds(0) && mSecondsTime > DateUtils.UTC2Hms(curDate)) {
            mSecondsTime = DateUtils.UTC2Hms(curDate);
        }
        // The seek bar shows the new date at once, even when its history is only queued.
        if (mBottomSeekBar != null) mBottomSeekBar.setSelectedDate(mSecondsDate);
        // While a round runs, the new day is queued and mSecondsDate is restored, because the
        // running callbacks read it to compute their offsets.
        if (mIsGetHistory) {
            mShouldShowDate = mSecondsDate;
            mSecondsDate = lastDate;
        } else {
            requestHistoryFlat(true);
            queryAllHistory();
        }
    }

    /**
     * 查询录像列表，用户改变播放日期，就从服务器请求一次，否则不请求
     */
    private void requestHistoryFlat(boolean historyFlat) {
        // true clears the library's history map and the three finish flags and opens the gate;
        // false only closes the gate.
        mIsChangeDateFlat = historyFlat;
        if (mIsChangeDateFlat) {
            UluVideoHistory.getInstance().resetHistoryMap();
            //重设标记位，用于判断查询历史的请求时候完成
            resetQueryHistoryStatus();
        }
    }

    private void resetQueryHistoryStatus() {
        mQueryNVRHistoryFinish = false;
        mQuerySDHistoryFinish = false;
        mQueryCloudHistoryFinish = false;
    }

    /**
     * 同时请求NVR，SD，CLOUD
     */
    private void queryAllHistory() {
        if (!mIsChangeDateFlat) return;//选择日期了才需要请求接口，否则不需要请求
        // Only the first queued day is kept here, but selectDateFunc writes mShouldShowDate
        // directly, so a later pick still replaces it.
        if (mIsGetHistory) {
            if (mShouldShowDate <= 0)//防止多次点击日期，只以最后一次结果为准
                mShouldShowDate = mSecondsDate;
            return;
        }
        // Old ranges are cleared before querying so the seek bar shows only this day's recordings.
        mIsGetHistory = true;
        cloudArray.clear();
        NVRArray.clear();
        SDArray.clear();
        if (mBottomSeekBar != null) {
            mBottomSeekBar.clearPlayTime();
            mBottomSeekBar.invalidate();
        }
        // A source that is skipped sets its finish flag without calling updateSeekBarTimes. The
        // round then ends on a later callback; the cloud query calls updateSeekBarTimes on success
        // and on error.
        queryNVRHistory();
        querySDHistory();
        queryCloudHistory();
        // Closes the gate, so another call does nothing until requestHistoryFlat(true) reopens it.
        requestHistoryFlat(false);
    }

    public void queryNVRHistory() {
        // The NVR query needs a playback device id and token; without them it counts as finished
        // at once.
        if (tokenBean == null || tokenBean.playback == null ||
                tokenBean.playback.device_id == null || tokenBean.playback.device_id.length() <= 0 ||
                tokenBean.playback.device_token == null || tokenBean.playback.device_token.length() <= 0) {
            mQueryNVRHistoryFinish = true;
            Log.e("benz", "没有回看token，取消查询NVR");
            return;
        }
        UluCamera camera = new UluCamera();
        camera.setCamera(tokenBean.playback.device_id, tokenBean.playback.channel_id, 1);
        camera.setPlayInfo(tokenBean.customer, tokenBean.playback.device_token);
        // Queries one day, from mSecondsDate to 86400000 ms after it.
        UluVideoHistory.getInstance().queryVideoHistory(camera,
                DateUtils.getCalendarByMillisecond(mSecondsDate),
                DateUtils.getCalendarByMillisecond(mSecondsDate + 86400000L), new OnUluHistoryListener() {
                    @Override
                    public void OnHistoryList(String id, int channel, int rate, int errorCode, int[] start_array, int[] end_array) {
                        Log.e("benz", "查询NVR历史成功:size=" + start_array.length);
                        // If the screen is finishing, the result is dropped and the finish flag
                        // stays false.
                        if (mActivity.isFinishing()) return;
                        NVRArray = new ArrayList<>();
                        // Day start in epoch seconds, the unit of start_array and end_array. Each
                        // range is clipped to the day: for example with the day starting at D, a
                        // range from D-600 to D+1200 falls in the third branch and stores 0 and
                        // the offset of D+1200. A range that touches no part of the day is
                        // dropped.
                        int curSeconds = (int) (mSecondsDate / 1000L);
                        for (int i = 0; i < start_array.length; i++) {
                            //完全相等说明开始时间和结束时间都是同一天
                            if (DateUtils.equalSameDay(start_array[i], end_array[i]) && DateUtils.equalSameDay(start_array[i], curSeconds)) {
                                NVRArray.add(DateUtils.UTC2Hms(start_array[i]));
                                NVRArray.add(DateUtils.UTC2Hms(end_array[i]));
                            } else if (DateUtils.equalSameDay(start_array[i], curSeconds)) {
                                NVRArray.add(DateUtils.UTC2Hms(start_array[i]));
                                // 86399999 is the last millisecond of a day (24 × 3600 × 1000 −
                                // 1), so a range that runs past midnight ends there.
                                NVRArray.add(86399999L);
                            } else if (DateUtils.equalSameDay(end_array[i], curSeconds)) {
                                NVRArray.add(0L);
                                NVRArray.add(DateUtils.UTC2Hms(end_array[i]));
                            } else if (start_array[i] < curSeconds && end_array[i] > (86400 + curSeconds - 1)) {
                                NVRArray.add(0L);
                                NVRArray.add(86399999L);
                            }
                        }
                        mQueryNVRHistoryFinish = true;
                        // Posted to the main thread because it redraws the seek bar and may start
                        // the next round.
                        handler.post(() -> updateSeekBarTimes(NVRArray));
                    }
                });
    }

    public void querySDHistory() {
        // For types 1 and 2 the SD query counts as finished at once.
        if (device_type_id == 1 || device_type_id == 2) {
            Log.e("benz", "NVR或DVR设备，取消查询SD");
            mQuerySDHistoryFinish = true;
            return;
        }
        if (tokenBean == null || tokenBean.live == null || tokenBean.live.device_id == null) {
            Log.e("benz", "没有直播token，取消查询SD");
            mQuerySDHistoryFinish = true;
            return;
        }
        // When the live and playback device ids match, that device was already queried with the
        // playback credentials, so SD counts as finished.
        if (tokenBean.playback != null && tokenBean.playback.device_id != null && TextUtils.equals(tokenBean.playback.device_id, tokenBean.live.device_id)) {
            Log.e("benz", "查询SD历史成功:直播的DeviceID与回放的DeviceID一样不请求sd");
            mQuerySDHistoryFinish = true;
            return;
        }
        UluCamera camera = new UluCamera();
        camera.setCamera(tokenBean.live.device_id, tokenBean.live.channel_id, 1);
        camera.setPlayInfo(tokenBean.customer, tokenBean.live.device_token);
        // Same one-day window as the NVR query, but with the live device and token.
        UluVideoHistory.getInstance().queryVideoHistory(camera, DateUtils.getCalendarByMillisecond(mSecondsDate), DateUtils.getCalendarByMillisecond(mSecondsDate + 86400000L), new OnUluHistoryListener() {
            @Override
            public void OnHistoryList(String id, int channel, int rate, int errorCode, int[] start_array, int[] end_array) {
                Log.e("benz", "查询SD历史成功:size=" + start_array.length);
                if (mActivity.isFinishing()) return;
                SDArray = new ArrayList<>();
                int curSeconds = (int) (mSecondsDate / 1000L);
                for (int i = 0; i < start_array.length; i++) {
                    //完全相等说明开始时间和结束时间都是同一天
                    if (DateUtils.equalSameDay(start_array[i], end_array[i]) && DateUtils.equalSameDay(start_array[i], curSeconds)) {
                        SDArray.add(DateUtils.UTC2Hms(start_array[i]));
                        SDArray.add(DateUtils.UTC2Hms(end_array[i]));
                    } else if (DateUtils.equalSameDay(start_array[i], curSeconds)) {
                        SDArray.add(DateUtils.UTC2Hms(start_array[i]));
                        SDArray.add(86399999L);
                    } else if (DateUtils.equalSameDay(end_array[i], curSeconds)) {
                        SDArray.add(0L);
                        SDArray.add(DateUtils.UTC2Hms(end_array[i]));
                    } else if (start_array[i] < curSeconds && end_array[i] > (86400 + curSeconds - 1)) {
                        SDArray.add(0L);
                        SDArray.add(86399999L);
                    }
                }
                mQuerySDHistoryFinish = true;
                handler.post(() -> updateSeekBarTimes(SDArray));
            }
        });
    }

    public void queryCloudHistory() {
        CloudHistoryReq cloudHistoryReq = new CloudHistoryReq();
        cloudHistoryReq.setChannel_id(channel_id);
        cloudHistoryReq.setDevice_id(device_sn);
        // Start and end are epoch seconds as strings, 86400 apart, so one full day is queried.
        cloudHistoryReq.setStart_time(mSecondsDate / 1000 + "");
        cloudHistoryReq.setEnd_time(mSecondsDate / 1000 + 86400L + "");
        requestCloudHistory(cloudHistoryReq);
    }

    private void requestCloudHistory(CloudHistoryReq request) {
        WeakHashMap<String, Object> headers = new WeakHashMap<>();
        headers.put("av", 1);
        headers.put("platform", "android");
        headers.put("source", "android");
        headers.put("token", AccountManager.getInstance().getToken());

        WeakHashMap<String, Object> body = new WeakHashMap<>();
        body.put("device_id", request.getDevice_id());
        body.put("channel_id", request.getChannel_id());
        body.put("start_time", request.getStart_time());
        body.put("end_time", request.getEnd_time());
        // The request object builds the signature from the fields set on it, so they must be
        // filled before getSign is called.
        String sign = request.getSign();
        Log.e("benz", "sign : " + sign);
        body.put("sign", sign);

        PlayRequest.getInstance().requestCloudHistory(headers, body, new RetrofitCallBack<CosCloudHistoryEntity>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(CosCloudHistoryEntity cosCloudHistoryEntity) {
                Log.e("benz", "查询云历史成功:size=" + cosCloudHistoryEntity.data.size());
                // change returns alternating start, end epoch seconds; each is scaled to
                // milliseconds and made relative to the day start. For example a start of
                // mSecondsDate/1000 + 3600 becomes 3600000, which is 01:00.
                long[] longs = change(cosCloudHistoryEntity.data);
                Long[] cloudL = new Long[longs.length];
                for (int i = 0; i < longs.length; i++) {
                    cloudL[i] = longs[i] * 1000 - mSecondsDate;
                }
                cloudArray = new ArrayList<>(Arrays.asList(cloudL));
                mQueryCloudHistoryFinish = true;
                // Unlike the NVR and SD results, this is not posted through the handler.
                updateSeekBarTimes(cloudArray);
            }

            @Override
            public void onError(ApiException e) {
                // A failed cloud request still counts as finished, and may end the round.
                mQueryCloudHistoryFinish = true;
                updateSeekBarTimes(cloudArray);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Adds one source's ranges to the seek bar. When all three sources are done it ends the round,
     * and if a day was queued it makes that day current and starts a new round for it.
     */
    private void updateSeekBarTimes(ArrayList<Long> times) {
        if (mBottomSeekBar != null) {
            mBottomSeekBar.addPlayTime(times);
            mBottomSeekBar.invalidate();
        }
        if (mQueryNVRHistoryFinish && mQuerySDHistoryFinish && mQueryCloudHistoryFinish) {
            mIsGetHistory = false;
            //查询期间选择了新的日期，则继续请求新日期
            if (mShouldShowDate > 0) {
                mSecondsDate = mShouldShowDate;
                mShouldShowDate = 0;
                // The gate must be reopened first, because queryAllHistory returns early when it
                // is closed.
                requestHistoryFlat(true);
                queryAllHistory();
            }
        }
        // Playback waiting on history runs only after all three sources have reported.
        if (mShouldRunPlaybackFunc && mQueryNVRHistoryFinish && mQuerySDHistoryFinish && mQueryCloudHistoryFinish) {
            runPlaybackFunc();
            mShouldRunPlaybackFunc = false;
        }
    }

    /**
     * Selects which per-source list seekTimeCheck reads.
     */
    private enum TimeType {
        isNVR, isSD, isCloud;
    }

    /**
     * The source is chosen in a fixed order, NVR, then SD, then cloud, so a time covered by
     * several sources plays from the first. Cloud is the fallback even if no list covers the time,
     * and it uses the live credentials.
     */
    private void runPlaybackFunc() {
        stop(true);
        mShouldRunPlaybackFunc = false;
        //根据seek时间的时间决定播放器各种参数
        final long seekTime = (mSecondsDate + mSecondsTime) / 1000L;
        if (seekTimeCheck(TimeType.isNVR)) {
            // With no token for the chosen source, only the toggle is reset; the player stays
            // stopped by stop(true).
            if (tokenBean.playback.device_token == null || tokenBean.playback.device_token.length() == 0) {
                updatePlayTimeout();
                return;
            }
            mCamera.setDeviceId(tokenBean.playback.device_id);
            mCamera.setToken(tokenBean.playback.device_token);
            mCamera.setChannel(tokenBean.playback.channel_id);
            seek(false, seekTime);
        } else if (seekTimeCheck(TimeType.isSD)) {
            if (tokenBean.live.device_token == null || tokenBean.live.device_token.length() == 0) {
                updatePlayTimeout();
                return;
            }
            mCamera.setDeviceId(tokenBean.live.device_id);
            mCamera.setToken(tokenBean.live.device_token);
            mCamera.setChannel(tokenBean.live.channel_id);
            seek(false, seekTime);
        } else {
            if (tokenBean.live.device_token == null || tokenBean.live.device_token.length() == 0) {
                updatePlayTimeout();
                return;
            }
            mCamera.setDeviceId(tokenBean.live.device_id);
            mCamera.setToken(tokenBean.live.device_token);
            mCamera.setChannel(tokenBean.live.channel_id);
            seek(true, seekTime);
        }
    }

    private void seek(boolean isCloud, long seekTime) {
        // Rate 0 is used for playback; only cloud sets a playlist URL on the camera.
        mCamera.setRate(0);
        if (isCloud) {
            mCamera.setUrl(getCloudUrl());
        }
        // Syncs the date strip and seek bar to the chosen date and position before play starts.
        refreshDateTimeLayout();
        // Marks the screen as not live, so a tap on the live label restarts live play.
        isLive = false;
        mUluPlayerView.initPlayer(mCamera, isCloud);
        mUluPlayerView.setOnUluPlayListener(new OnUluPlayListener() {
            @Override
            public void OnPlayState(String id, int channel, int rate, int playstate, String msg) {
                if (playstate == MessageNum.AY_PLAYER_LOADING_END) {
                    handler.post(() -> {
                        mUluPlayerView.setRatio(UluPlayerConfiguration.Ratio.Adaption);
                        mPlayZoneViewLoading.loadingSuccess();
                    });
                }
            }
            @Override
            public void OnStatusMsg(int code, String message) {
            }
        });
        mPlayZoneViewLoading.showAnimationLoading();
        // The player seeks to the chosen date merged with the position within that day.
        mUluPlayerView.seekToDate(DateUtils.mergeDateTime(mSecondsDate, mSecondsTime), 0);
        mIsPause = false;
        mTitlePlay.setChecked(false);//播放状态
    }
    /**
     * Builds a signed playlist URL that covers the chosen position up to now; the signature is
     * URL-encoded because it goes in the query string.
     */
    private String getCloudUrl() {
        CloudHistoryReq cloudHistoryReq = new CloudHistoryReq();
        cloudHistoryReq.setChannel_id(channel_id);
        cloudHistoryReq.setDevice_id(device_sn);
        cloudHistoryReq.setStart_time((mSecondsDate + mSecondsTime) / 1000 + "");
        cloudHistoryReq.setEnd_time(System.currentTimeMillis() / 1000 + "");
        String sign = URLEncoder.encode(cloudHistoryReq.getSign());
        return "https://m3u8api.example" + "/video/playlist.m3u8?device_id=" + cloudHistoryReq.getDevice_id() + "&channel_id=" + cloudHistoryReq.getChannel_id() + "&start_time=" + cloudHistoryReq.getStart_time() + "&end_time=" + cloudHistoryReq.getEnd_time() + "&sign=" + sign;
    }

    private void refreshDateTimeLayout() {
        // Selects the strip item whose day matches mSecondsDate; if none matches, the previous
        // selection stays.
        dateItemAdapter.updateDateAdapter(mSecondsDate);
        mBottomSeekBar.setSelectedDate(mSecondsDate);
        mBottomSeekBar.moveTimeToPoint(mSecondsTime);
    }

    /**
     * Checks mSecondsTime against one source's start, end pairs, both ends inclusive; a list with
     * fewer than two entries never matches.
     */
    private boolean seekTimeCheck(TimeType type) {
        ArrayList<Long> times = null;
        switch (type) {
            case isNVR:
                times = NVRArray;
                break;
            case isSD:
                times = SDArray;
                break;
            case isCloud:
                times = cloudArray;
                break;
        }
        if (times == null || times.size() <= 1) return false;
        for (int i = 0; i < times.size(); i = i + 2) {
            if (mSecondsTime >= times.get(i) && mSecondsTime <= times.get(i + 1)) {
                return true;
            }
        }
        return false;
    }

    private void updatePlayTimeout() {
        // Only resets the play toggle; no retry or message follows.
        mTitlePlay.setChecked(false);//播放状态
    }

    /**
     * 时间戳转utc(20s)文件对应的秒数
     */
    private long[] change(List<CosCloudHistoryEntity.Cloud> list) {
        // Entries are sorted by start_utc. Each hex digit of uploadinfo gives four flags, and a
        // set bit i means a 20-second segment starts at start_utc + 20i. Adjacent segments 20
        // apart merge into one range. For example, start 1000 with bits 1110 gives times 1000,
        // 1020, 1040 and the range 1000 to 1060; bits 1010 give 1000 to 1020 and 1040 to 1060.
        Collections.sort(list, (cloud, t1) -> Long.compare(cloud.start_utc, t1.start_utc));
        ArrayList<Long> time = new ArrayList<>();
        ArrayList<Long> utc = new ArrayList<>();
        for (CosCloudHistoryEntity.Cloud cloud : list) {
            long start_utc = cloud.start_utc;
            String binaryString = hexString2binaryString(cloud.uploadinfo);
            if (binaryString != null) {
                for (int i = 0; i < binaryString.length(); i++) {
                    long mtime = i * 20 + start_utc;
                    if (String.valueOf(binaryString.charAt(i)).equals("1"))
                        time.add(mtime);
                }
            }
            // Ranges are built per entry and time is cleared after each one, so a range never
            // joins two entries.
            if (time.size() > 0) {
                utc.add(time.get(0));
                for (int i = 0; i < time.size(); i++) {
                    if (i < time.size() - 1) {
                        if (time.get(i + 1) - time.get(i) > 20) {
                            utc.add(time.get(i) + 20);
                            if (i < time.size()) utc.add(time.get(i + 1));
                        }
                    } else utc.add(time.get(i) + 20);
                }
                time.clear();
            }
        }

        long[] times = new long[utc.size()];
        for (int i = 0; i < utc.size(); i++) {
            times[i] = utc.get(i);
        }
        return times;
    }

    private String hexString2binaryString(String hexString) {
        // Each hex digit becomes four bits, left-padded by prefixing "0000" and keeping the last
        // four characters: 'a' gives 1010 and '1' gives 0001. Null returns null, which change
        // skips; a non-hex digit throws NumberFormatException.
        if (hexString == null) return null;
        String bString = "", tmp = "";
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Date strip of the last 30 days, newest first, with selectIndex marking the chosen day.
     */
    class LandDateItemAdapter extends RecyclerView.Adapter<LandDateItemAdapter.MyViewHolder> {

        /**
         * Number of days listed.
         */
        final int totalCount = 30;

        /**
         * Item width is the screen width divided by this, so eleven items fit across.
         */
        final int showCount = 11;

        int selectIndex = 0;

        Context context;

        /**
         * Used only by initData to step back one day at a time.
         */
        Calendar calendar = Calendar.getInstance();

        private ArrayList<Long> datas;

        LandDateItemAdapter(Context context) {
            datas = new ArrayList<Long>(totalCount);
            this.context = context;
            initData();
        }

        private void initData() {
            long today = formatDateToSeconds(0);
            // Calendar.add by day, rather than subtracting 86400000, keeps each entry at local
            // midnight across daylight-saving changes.
            calendar.setTimeInMillis(today);
            for (int i = 0; i < totalCount; i++) {
                datas.add(calendar.getTimeInMillis());
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        /**
         * Selects by index and rebinds every item so the old highlight is cleared.
         */
        public void updateAdapter(int position) {
            this.selectIndex = position;
            notifyDataSetChanged();
        }

        /**
         * Selects by day rather than by index; a date outside the 30 days leaves the selection
         * unchanged.
         */
        public void updateDateAdapter(long date) {
            for (int i = 0; i < datas.size(); i++) {
                if (DateUtils.equalSameDay(datas.get(i), date)) {
                    selectIndex = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_land_date_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Shows month and day; only the selected index is marked as selected.
            holder.dateItem.setText(new SimpleDateFormat("MM-dd").format(new Date(datas.get(position))));
            holder.dateItem.setSelected(selectIndex == position);
            holder.dateItem.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // position is captured at bind time. datas is filled only in initData, so the
                    // index stays valid.
                    selectIndex = position;
                    PlayActivity.this.selectDateFunc(datas.get(position), position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView dateItem;

            MyViewHolder(View itemView) {
                super(itemView);
                dateItem = itemView.findViewById(R.id.date_item_tv);
                // Sets each item to one eleventh of the screen width.
                dateItem.setWidth(CommonUtil.getScreenWidth(context) / showCount);
            }
        }
    }
}
