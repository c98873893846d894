package com.dramerio.play;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dramerio.play.base.JAYNetPlay;
import com.dramerio.play.listener.OnUluPlayListener;
import com.dramerio.play.struct.UluCamera;
import com.dramerio.play.struct.UluPlayerConfiguration;

/**
 * The player's view: it takes a camera, files the play listener under that camera with
 * UluListenerManager, and has the engine play, pause, resume, seek and stop it into this view.
 */
public class UluPlayerView extends FrameLayout {
    private UluCamera mCamera;
    private boolean mCloud;
    private UluPlayerConfiguration.Ratio mRatio = UluPlayerConfiguration.Ratio.Adaption;

    public UluPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Fits the view to the screen: full width, and 16:9 unless landscape fills it. */
    public void updateResolution(Context context, int screenWidth, int screenHeight, boolean landscape) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = screenWidth;
        params.height = landscape ? screenHeight : screenWidth * 9 / 16;
        setLayoutParams(params);
    }

    public void initPlayer(UluCamera camera) {
        initPlayer(camera, false);
    }

    public void initPlayer(UluCamera camera, boolean cloud) {
        mCamera = camera;
        mCloud = cloud;
    }

    public void setOnUluPlayListener(OnUluPlayListener listener) {
        UluListenerManager.getInstance().addPlayListener(mCamera, listener);
    }

    public void setRatio(UluPlayerConfiguration.Ratio ratio) {
        mRatio = ratio;
    }

    public void play() {
        JAYNetPlay.getInstance().startPlay(mCamera, mCloud, this);
    }

    /** Plays the camera's recording from the given epoch milliseconds. */
    public void seekToDate(long milliseconds, int speed) {
        JAYNetPlay.getInstance().seek(mCamera, mCloud, (int) (milliseconds / 1000), this);
    }

    public void pause() {
        if (mCamera != null) {
            JAYNetPlay.getInstance().pause(mCamera);
        }
    }

    public void resume() {
        if (mCamera != null) {
            JAYNetPlay.getInstance().resume(mCamera);
        }
    }

    public void stop() {
        if (mCamera != null) {
            JAYNetPlay.getInstance().stop(mCamera);
        }
    }
}
