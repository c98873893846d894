/*
 * A plain holder with no logic; fields are set in groups or one at a time. Mutable and
 * unsynchronized, so whoever shares one instance must coordinate changes.
 */
package com.dramerio.play.struct;

/**
 * One camera stream: the device, its channel and rate, and what playing it takes (the owner, the
 * device token and, for cloud playback, the stream's URL).
 */
public class UluCamera {
    private String mDeviceId;
    private int mChannel;
    private int mRate;
    private String mOwner;
    private String mToken;
    private String mUrl;

    /**
     * Device id, channel and rate together make the key built by CameraUtils.getCameraString,
     * under which play and history listeners and cached histories are filed. Changing any of them
     * after filing makes later lookups use a different key.
     */
    public void setCamera(String deviceId, int channel, int rate) {
        mDeviceId = deviceId;
        mChannel = channel;
        mRate = rate;
    }

    public void setPlayInfo(String owner, String token) {
        mOwner = owner;
        mToken = token;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public int getRate() {
        return mRate;
    }

    public void setRate(int rate) {
        mRate = rate;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The URL is set only here; neither grouped setter touches it.
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
