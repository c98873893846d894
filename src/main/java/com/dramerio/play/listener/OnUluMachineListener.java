/*
 * Receives the engine's device-data messages, with the same arguments as OnRecvOEMData.
 */
package com.dramerio.play.listener;

public interface OnUluMachineListener {
    void OnRecvOEMData(String ip, int port, int msgtype, byte[] msgdata, int player);
}
