package com.dramerio.play.base;

/**
 * What the streaming engine reports: status messages, play states, a camera's recordings and the
 * camera's own data.
 */
public interface AYClientSDKCallBack {
    void OnStatusMsg(int type, String msg);

    void OnPlaystateChange(String ip, int port, int nvrchannel, int action_type, String message);

    void OnNvrHistoryList(String ip, int port, int nvrchannel, int error_type, int[] start_time_array, int[] end_time_array);

    void OnRecvOEMData(String ip, int port, int msgtype, byte[] msgdata, int player);
}
