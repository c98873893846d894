package com.dramerio.play.listener;

/**
 * A camera's recordings: start and end times in UTC seconds, pair by pair.
 */
public interface OnUluHistoryListener {
    void OnHistoryList(String id, int channel, int rate, int errorCode, int[] start_array, int[] end_array);
}
