/*
 * Receives a camera's play-state changes and the engine's status messages.
 */
package com.dramerio.play.listener;

public interface OnUluPlayListener {
    void OnPlayState(String id, int channel, int rate, int playstate, String msg);

    void OnStatusMsg(int code, String message);
}
