/*
 * Stand-in for the streaming engine, a native library that talks to the cameras and renders their
 * video: no camera or renderer can be had here. It takes what UluListenerManager, UluPlayerView and
 * UluVideoHistory hand it, and reports through AYClientSDKCallBack as a camera would: a stream
 * connects (501) and plays (502), pauses (503), resumes (502) and stops (504); a recording query
 * answers that the camera holds no recordings.
 */
package com.dramerio.play.base;

import android.view.View;

import com.dramerio.play.struct.UluCamera;
import com.dramerio.play.struct.UluLogReportInfo;

public class JAYNetPlay {
    public static final int STATE_CONNECTING = 501;
    public static final int STATE_PLAYING = 502;
    public static final int STATE_PAUSED = 503;
    public static final int STATE_STOPPED = 504;

    private static final JAYNetPlay INSTANCE = new JAYNetPlay();
    private AYClientSDKCallBack mCallBack;
    private String mLocalPath;
    private String mSavePath;
    private UluLogReportInfo mLogReport;

    public static JAYNetPlay getInstance() {
        return INSTANCE;
    }

    public void setCallBack(AYClientSDKCallBack callBack) {
        mCallBack = callBack;
    }

    public void setLocalPath(String localPath, String savePath) {
        mLocalPath = localPath;
        mSavePath = savePath;
    }

    public void setLogReport(UluLogReportInfo info) {
        mLogReport = info;
    }

    /** Connects to the camera with its token, on the engine's own thread, then plays. */
    public void startPlay(final UluCamera camera, boolean cloud, View surface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                state(camera, STATE_CONNECTING, "connecting " + (cloud ? camera.getUrl() : camera.getToken()));
                state(camera, STATE_PLAYING, "playing");
            }
        }, "JAYNetPlay").start();
    }

    public void seek(UluCamera camera, boolean cloud, int utcSeconds, View surface) {
        startPlay(camera, cloud, surface);
    }

    public void pause(UluCamera camera) {
        state(camera, STATE_PAUSED, "paused");
    }

    public void resume(UluCamera camera) {
        state(camera, STATE_PLAYING, "playing");
    }

    public void stop(UluCamera camera) {
        state(camera, STATE_STOPPED, "stopped");
    }

    /** The camera keeps no recordings, so every span answers empty. */
    public void queryHistory(final UluCamera camera, int startSeconds, int endSeconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.OnNvrHistoryList(camera.getDeviceId(), camera.getChannel(), camera.getRate(), 0, new int[0], new int[0]);
                }
            }
        }, "JAYNetPlay").start();
    }

    private void state(UluCamera camera, int state, String message) {
        if (mCallBack != null) {
            mCallBack.OnPlaystateChange(camera.getDeviceId(), camera.getChannel(), camera.getRate(), state, message);
        }
    }
}
