package com.dramerio.play.support;

import com.dramerio.play.struct.UluCamera;

public class CameraUtils {

    /**
     * The key that listeners are filed under: device, channel and rate, as the engine reports
     * them.
     */
    public static String getCameraString(String deviceId, int channel, int rate) {
        return deviceId + "_" + channel + "_" + rate;
    }

    public static String getCameraString(UluCamera camera) {
        return getCameraString(camera.getDeviceId(), camera.getChannel(), camera.getRate());
    }
}
