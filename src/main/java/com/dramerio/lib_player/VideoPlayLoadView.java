/*
 * Shows the loading, network-jitter and failure states of a video player as an overlay with a
 * status text, a progress number and an icon that spins while loading. A loading call starts a
 * worker thread that raises a simulated progress every 50 ms and posts it through a Handler to the
 * thread that created the runnable, where the progress text is updated. If that worker reaches 99
 * with both of its flags still set, it posts a timeout that switches to the failure screen, while
 * success or failure calls clear those flags. A fail flag, guarded by a lock, blocks progress
 * updates once a failure screen is shown.
 */
package com.dramerio.lib_player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoPlayLoadView extends LinearLayout{
	private LinearLayout mLoadingBack;
    private TextView mTvProgress;
    private TextView mTvLoadInfo;
    private ImageView mIvLoadAnim;
    
    /**
     * Monitor used only for fail, which updateProgress reads from Handler callbacks and the show
     * methods write.
     */
    private byte[] lock = new byte[0];
    private boolean fail;
    
    private Animation mAnimation;
    /**
     * Replaced by a new instance at each non-forced showAnimationLoading, and loadingSuccess
     * clears the flags of whichever instance is current.
     */
    private LoadTimeRunnable mTimeRunnable;
    /**
     * Set to null rather than interrupted when a new load starts; the old thread ends after its
     * current sleep once its running flag is cleared.
     */
    private Thread mThread;
    
    /**
     * A single instance reused for every jitter thread, so each restart and stop works on the same
     * pair of flags.
     */
    private NetJitterRunnable mNetRunnable;
    private Thread mThreadNetwork;
    
    public VideoPlayLoadView(Context context) {
        this(context,null);
    }

    public VideoPlayLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews(context);
        initAnimation(context);
        // Runs after initViews, so the view ends up visible with the initial request text even
        // though initViews hid it.
        initDisplay();
        // These threads are created but not started here; the show methods create and start their
        // own.
        mTimeRunnable = new LoadTimeRunnable();
        mThread = new Thread(mTimeRunnable);
        mNetRunnable = new NetJitterRunnable();
        mThreadNetwork = new Thread(mNetRunnable);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.c4player_layout_video_play_view_loading, this);
        mTvProgress = findViewById(R.id.c4player_tv_store_videoplay_loading_progress);
        mTvLoadInfo = findViewById(R.id.c4player_tv_store_videoplay_loading_info);
        mIvLoadAnim = findViewById(R.id.c4player_iv_store_videoplay_loading_animation);
        mLoadingBack = findViewById(R.id.c4player_loading_back);

        // Stays hidden until a show method makes it visible.
        setVisibility(View.INVISIBLE);
    }
    public void showBackPic(Bitmap bit){
        // A null bitmap replaces any earlier background picture with transparency.
        if(bit == null){
            mLoadingBack.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }else {
            mLoadingBack.setBackground(new BitmapDrawable(bit));
        }
    }
    private void initAnimation(Context context)
    {
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.c4player_anim_rotate_video_loading);
        // A linear interpolator keeps the spinner at a constant speed.
        mAnimation.setInterpolator(new LinearInterpolator());
    }
    
    public void initDisplay(){
        setFail(false);
        setVisibility(View.VISIBLE);
        
        mTvLoadInfo.setText("正在请求加密视频");
        
        // The icon is disabled in the loading states and enabled only in the failure states.
        mIvLoadAnim.setEnabled(false);
        mIvLoadAnim.setImageResource(R.drawable.c4player_icon_load_encrypt_voide);
        mTvProgress.setText("");
        
    }
    public void clearLoadingText(){
    	mTvLoadInfo.setText("");
    }
    
    public void showAnimationLoading(){
        showAnimationLoading(false);
    }

    /**
     * Stops any running timer by clearing its running and timeout flags, so the old loop exits
     * without posting a timeout. It then starts a new runnable on a new thread. With force,
     * the spinner runs but no timer starts, so this call never times out into the failure screen.
     */
    public void showAnimationLoading(boolean force) {
        setFail(false);
        setVisibility(View.VISIBLE);

        if (mThread != null) {
            mTimeRunnable.setTimeOut(false,false);
            mThread = null;
        }
        
        mTvLoadInfo.setText("正在连接视频中...");
        
        mIvLoadAnim.setEnabled(false);
        mIvLoadAnim.setImageResource(R.drawable.c4player_icon_loading_progressbar);
        mIvLoadAnim.startAnimation(mAnimation);
        if (!force) {
            // A timer of its own, so that the old thread's flags stay cleared.
            mTimeRunnable = new LoadTimeRunnable();
            mThread = new Thread(mTimeRunnable);
            mThread.start();
        }
    }
    /**
     * With netState true, shows the spinner and starts a new thread on the shared
     * NetJitterRunnable, which keeps clearing the progress text every 50 ms until setTimeOut stops
     * it; with false it stops that loop and removes the view from layout with GONE.
     */
    public void showNetJitter(boolean netState){
    	if (netState) {
    		setFail(false);
    		setVisibility(View.VISIBLE);
    		
    		if (mThreadNetwork != null) {
    			mNetRunnable.setTimeOut(false,false);
    			mThreadNetwork = null;
    		}
    		
    		mTvLoadInfo.setText("网络抖动");
    		
    		mIvLoadAnim.setEnabled(false);
    		mIvLoadAnim.setImageResource(R.drawable.c4player_icon_loading_progressbar);
    		mIvLoadAnim.startAnimation(mAnimation);
    		mThreadNetwork = new Thread(mNetRunnable);
    		mThreadNetwork.start();
    	}else {
    		if (mThreadNetwork != null) {
    			mNetRunnable.setTimeOut(false,false);
    			mThreadNetwork = null;
    		}
            setVisibility(View.GONE);
    	}
    }
    
    /**
     * Also reached from a timer's timeout message; setting fail first makes any progress update
     * still queued be ignored.
     */
    public void showAnimationFailed(){
        setFail(true);
        setVisibility(View.VISIBLE);
        
        mTvLoadInfo.setText("初始化视频失败");
        
        mIvLoadAnim.setEnabled(true);
        mIvLoadAnim.clearAnimation();
        mIvLoadAnim.setImageResource(R.drawable.c4player_icon_load_video_failed);
        mTvProgress.setText("");
    }
    // 失败的 种类
    public void showAfterAnimationStyle(String content){
        setFail(true);
        setVisibility(View.VISIBLE);
        
        // A null content falls back to the default failure text, and any other string, even an
        // empty one, is shown as given.
        if (content == null) {
            mTvLoadInfo.setText("初始化视频失败");
        }else {
            mTvLoadInfo.setText(content);
        }
        
        mIvLoadAnim.setEnabled(true);
        mIvLoadAnim.clearAnimation();
        mIvLoadAnim.setImageResource(R.drawable.c4player_icon_load_video_failed);
        mTvProgress.setText("");
    }
    /**
     * A failure state with its own icon, so progress updates stop here as in the other failures.
     */
    public void showCameraNoOnline(){
        setFail(true);
        setVisibility(View.VISIBLE);
        
        mTvLoadInfo.setText("该摄像头暂时不在线，请切换摄像头");
        
        mIvLoadAnim.setEnabled(true);
        mIvLoadAnim.clearAnimation();
        mIvLoadAnim.setImageResource(R.drawable.c4player_icon_load_noonline);
        mTvProgress.setText("");
    }
    /**
     * Counts as failed and clears the text, icon and animation, leaving only a background picture
     * if one was set.
     */
    public void showAnimationReplace(){
        setFail(true);
        setVisibility(View.VISIBLE);
        
        mTvLoadInfo.setText("");
        
        mIvLoadAnim.setEnabled(true);
        mIvLoadAnim.clearAnimation();
        mIvLoadAnim.setImageBitmap(null);
        mTvProgress.setText("");
    }

    public void loadingSuccess(){
        setFail(false);
        // Clearing both flags makes the timer loop exit without posting a timeout, and a timeout
        // already posted is dropped, so it cannot replace the hidden view with the failure screen.
        if (mTimeRunnable != null) {
            mTimeRunnable.setTimeOut(false,false);
            mTimeRunnable.mHandler.removeMessages(LoadTimeRunnable.HANDLER_FLAG_OUTTIME);
        }
        setVisibility(View.GONE);
    }

    /**
     * Ignored once fail is set, so a late timer update cannot write a number over the failure
     * screen's empty progress text.
     */
    public void updateProgress(int progress){
        
        if (!isFail()) {
            mTvProgress.setText(""+progress);
        }
    }
    
    public boolean isFail(){
        synchronized (lock) {
            return fail;
        }
    }
    
    public void setFail(boolean fail){
        synchronized (lock) {
            this.fail = fail;
        }
    }
    
    /**
     * One instance for each start of the timer. run() resets progress and sets both flags when it
     * starts.
     */
    class LoadTimeRunnable implements Runnable{
        /**
         * Tick interval of the worker loop in milliseconds.
         */
        private static final long   DEFAULT_TIME_PROGRESS = 50;
        
        private static final int    HANDLER_FLAG_UPDATE = 0x01;
        private static final int    HANDLER_FLAG_FINISH = 0x02;
        private static final int    HANDLER_FLAG_OUTTIME = 0x03;
        
        /**
         * Volatile because setTimeOut writes these from the calling thread while run reads them on
         * the worker thread.
         */
        private volatile boolean mIsRunning = false;
        private volatile boolean mIsTimeOut = false;
        
        private float mProgress=0;
        
        /**
         * Built with the no-argument constructor, so it is bound to the Looper of the thread that
         * constructs the runnable and handleMessage runs there, not on the worker.
         */
        private Handler mHandler = new Handler(){
            
            
            @Override
            public void handleMessage(Message msg) {
                
                // Drops pending messages of the same kind, so a backlog of updates collapses into
                // one that reads the latest mProgress.
                mHandler.removeMessages(msg.what);
                switch (msg.what) {
                
                case HANDLER_FLAG_UPDATE:
                    updateProgress((int)mProgress);
                    break;
                case HANDLER_FLAG_FINISH:
                    break;
                    
                case HANDLER_FLAG_OUTTIME:
                    showAnimationFailed();
                    break;

                default:
                    break;
                }
            }
        };
        
        public void setTimeOut(boolean flag,boolean loading){
            mIsTimeOut = flag;
            mIsRunning = loading;
        }
        
        @Override
        public void run() {
            
            mProgress = 0;
            mIsRunning = true;
            mIsTimeOut = true;
            while (mIsRunning) {
                mHandler.sendEmptyMessage(HANDLER_FLAG_UPDATE);
                try {
                    Thread.sleep(DEFAULT_TIME_PROGRESS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // The step shrinks as progress rises: at 50 ms a tick, about 39 ticks reach 23,
                // about 142 more reach 66, 190 more reach 85, 120 more reach 91 and about 800 more
                // reach 99, roughly 64 seconds in all before a timeout.
                if (mProgress < 23) {
                    mProgress+=0.6d;
                } else if(mProgress < 66){
                    mProgress+=0.3d;
                }else if(mProgress < 85){
                    mProgress+=0.1d;
                }else if(mProgress < 91){
                    mProgress+=0.05d;
                }else if(mProgress < 99){
                    mProgress+=0.01d;
                }else {
                    mProgress+=0.01d;
                }
                
                // Ends the simulated progress just short of 100, so the number shown never
                // completes.
                if (mProgress >= 99) {
                    break;
                }
            }
            
            // Both flags are still true only when nothing stopped this timer; any
            // setTimeOut(false,false) call before this point suppresses the timeout.
            if (mIsTimeOut && mIsRunning) {
                mHandler.sendEmptyMessage(HANDLER_FLAG_OUTTIME);
            }
        }
        
    }
    
    /**
     * Uses the same message scheme as LoadTimeRunnable but tracks no progress: each tick only
     * clears the progress text, and its loop ends only when setTimeOut clears mIsRunning.
     */
    class NetJitterRunnable implements Runnable{
    	private static final long   DEFAULT_TIME_PROGRESS = 50;
    	
    	private static final int    HANDLER_FLAG_UPDATE = 0x01;
    	private static final int    HANDLER_FLAG_FINISH = 0x02;
    	private static final int    HANDLER_FLAG_OUTTIME = 0x03;
    	
    	private boolean mIsRunning = false;
    	private boolean mIsTimeOut = false;
    	
    	private Handler mHandler = new Handler(){
    		
    		
    		@Override
    		public void handleMessage(Message msg) {
    			
    			mHandler.removeMessages(msg.what);
    			switch (msg.what) {
    			
    			case HANDLER_FLAG_UPDATE:
    			    mTvProgress.setText("");
    				break;
    			case HANDLER_FLAG_FINISH:
    				break;
    				
    			case HANDLER_FLAG_OUTTIME:
    				showAnimationFailed();
    				break;
    				
    			default:
    				break;
    			}
    		}
    	};
    	
    	public void setTimeOut(boolean flag,boolean loading){
    		mIsTimeOut = flag;
    		mIsRunning = loading;
    	}
    	
    	@Override
    	public void run() {
    		
    		mIsRunning = true;
    		mIsTimeOut = true;
    		while (mIsRunning) {
    			mHandler.sendEmptyMessage(HANDLER_FLAG_UPDATE);
    			try {
    				Thread.sleep(DEFAULT_TIME_PROGRESS);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		if (mIsTimeOut && mIsRunning) {
    			mHandler.sendEmptyMessage(HANDLER_FLAG_OUTTIME);
    		}
    	}
    	
    }
    
}
