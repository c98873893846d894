/*
 * Checks that the UluListenerManager singleton keys play listeners by a camera's device and
 * channel. A state change must reach only the listener for that pair, and a removed listener must
 * get nothing. The local Listener records only the last play state, with null meaning none
 * arrived.
 */
package com.dramerio.upb.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dramerio.play.UluListenerManager;
import com.dramerio.play.listener.OnUluPlayListener;
import com.dramerio.play.struct.UluCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UluListenerManagerTest {

    private static class Listener implements OnUluPlayListener {
        Integer state;

        @Override
        public void OnPlayState(String id, int channel, int rate, int playstate, String msg) {
            state = playstate;
        }

        @Override
        public void OnStatusMsg(int code, String message) {
        }
    }

    private static UluCamera camera(String device, int channel) {
        UluCamera camera = new UluCamera();
        // Every camera here and every state change use 1000 as the third value, so only device and
        // channel differ between them.
        camera.setCamera(device, channel, 1000);
        return camera;
    }

    @Test
    public void playStateReachesOnlyTheListenerOfThatCamera() {
        Listener first = new Listener();
        Listener second = new Listener();
        Listener otherDevice = new Listener();
        UluListenerManager manager = UluListenerManager.getInstance();
        manager.addPlayListener(camera("SN1", 1), first);
        manager.addPlayListener(camera("SN1", 2), second);
        manager.addPlayListener(camera("SN2", 1), otherDevice);

        // SN1 channel 2 matches only second. The first listener shares the device, and the third
        // shares the channel.
        manager.OnPlaystateChange("SN1", 2, 1000, 502, "playing");
        assertNull(first.state);
        assertEquals(Integer.valueOf(502), second.state);
        assertNull(otherDevice.state);

        // Removal passes a new UluCamera with an equal device and channel, so the test expects
        // cameras to match by value, not by the registered instance.
        manager.removePlayListener(camera("SN1", 2));
        manager.OnPlaystateChange("SN1", 2, 1000, 504, "stopped");
        // second still holds 502, so the 504 change reached no listener.
        assertEquals(Integer.valueOf(502), second.state);
    }
}
