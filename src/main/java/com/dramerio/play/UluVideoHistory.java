/*
 * Answers recording-span queries for a camera. A query first looks in a map keyed by camera and
 * span; on a miss it files a listener with UluListenerManager and asks JAYNetPlay, and that
 * listener cuts the answer to the span, caches it and passes it on. Reads and writes of the map
 * hold this object's lock, because the engine's answer can come in on another thread from the one
 * that queried. resetHistoryMap empties the map, so later queries go back to the engine.
 */
package com.dramerio.play;

import com.dramerio.play.base.JAYNetPlay;
import com.dramerio.play.listener.OnUluHistoryListener;
import com.dramerio.play.struct.UluCamera;
import com.dramerio.play.support.CameraUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A camera's recordings for a span: asked of the engine once, then answered from the map until
 * resetHistoryMap, cut to the span that was asked for.
 */
public class UluVideoHistory {
    private static final UluVideoHistory INSTANCE = new UluVideoHistory();
    private final Map<String, int[][]> mHistoryMap = new HashMap<>();

    public static UluVideoHistory getInstance() {
        return INSTANCE;
    }

    public synchronized void resetHistoryMap() {
        mHistoryMap.clear();
    }

    public void queryVideoHistory(final UluCamera camera, Calendar start, Calendar end, final OnUluHistoryListener listener) {
        // Times are cut to whole seconds, the engine's unit. For example, a span of 1000 to 4600
        // seconds files under the key "<camera string>_1000_4600", so asking again for the same
        // camera and span hits the cache.
        final int startSeconds = (int) (start.getTimeInMillis() / 1000);
        final int endSeconds = (int) (end.getTimeInMillis() / 1000);
        final String key = CameraUtils.getCameraString(camera) + "_" + startSeconds + "_" + endSeconds;
        int[][] cached;
        synchronized (this) {
            cached = mHistoryMap.get(key);
        }
        if (cached != null) {
            // A cached answer always reports error code 0, with the id, channel and rate taken
            // from the camera rather than from the engine.
            listener.OnHistoryList(camera.getDeviceId(), camera.getChannel(), camera.getRate(), 0, cached[0], cached[1]);
            return;
        }
        UluListenerManager.getInstance().addHistoryListener(camera, new OnUluHistoryListener() {
            @Override
            public void OnHistoryList(String id, int channel, int rate, int errorCode, int[] start_array, int[] end_array) {
                // The listener removes itself from UluListenerManager first, so it handles only
                // one answer.
                UluListenerManager.getInstance().removeHistoryListener(camera);
                int[][] spans = filter(start_array, end_array, startSeconds, endSeconds);
                // Failed answers are not cached, so the next query for the same span asks the
                // engine again. The caller still gets the error code and the filtered arrays.
                if (errorCode == 0) {
                    synchronized (UluVideoHistory.this) {
                        mHistoryMap.put(key, spans);
                    }
                }
                listener.OnHistoryList(id, channel, rate, errorCode, spans[0], spans[1]);
            }
        });
        // The listener is filed before the query goes out, so it is already in place when the
        // answer arrives.
        JAYNetPlay.getInstance().queryHistory(camera, startSeconds, endSeconds);
    }

    /** The recordings that overlap [from, to), in order; each start_array[i] pairs with end_array[i]. */
    static int[][] filter(int[] startArray, int[] endArray, int from, int to) {
        int count = 0;
        int[] starts = new int[startArray.length];
        int[] ends = new int[startArray.length];
        for (int i = 0; i < startArray.length; i++) {
            // A recording is kept whole if it overlaps the span at all. With a span of [1000,
            // 4600): a recording from 900 to 1100 is kept; one from 4600 to 5000 is dropped
            // because its start is not before 4600; one from 800 to 1000 is dropped because its
            // end is not after 1000.
            if (startArray[i] < to && endArray[i] > from) {
                starts[count] = startArray[i];
                ends[count] = endArray[i];
                count++;
            }
        }
        // The results are trimmed to the number kept. An empty input, or one where nothing
        // overlaps, gives two empty arrays.
        int[] s = new int[count];
        int[] e = new int[count];
        System.arraycopy(starts, 0, s, 0, count);
        System.arraycopy(ends, 0, e, 0, count);
        return new int[][]{s, e};
    }
}
