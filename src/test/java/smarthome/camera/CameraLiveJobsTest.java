package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garnorex.R;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.view.IpcSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smarthome.Launcher;
import standin.CameraPeer;

/** The live view of a camera, opened by the page's Navigator push of IPC.live. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveJobsTest {

    /** Connect, frames decoded: the video takes the clip's size on screen and the state view gives way to it. */
    @Test
    public void liveViewShowsTheCamerasVideo() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openLive(Launcher.launch());
            IpcSurfaceView video = live.findViewById(R.id.surface_view);
            LiveStateController state = live.findViewById(R.id.state_controller);
            assertTrue("first frame shown", Launcher.waitFor(() -> state.getVisibility() == View.GONE, 10000));
            assertEquals(320, video.getVideoWidth());
            assertEquals(180, video.getVideoHeight());
            assertTrue(camera.videoFramesSent > 0);
            assertTrue("powered on once connected", camera.commands().contains("{\"cmd\":\"standby\",\"on\":false}"));
        }
    }

    /** A camera that is offline: the live view shows the offline state. */
    @Test
    public void offlineCameraShowsItsState() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            camera.online = false;
            Activity live = CameraStandIn.openLive(Launcher.launch());
            LiveStateController state = live.findViewById(R.id.state_controller);
            assertTrue(Launcher.waitFor(() -> state.getState() == LiveStateController.STATE_OFFLINE, 10000));
            assertEquals(View.VISIBLE, state.getVisibility());
            assertTrue(state.getStateText().startsWith(live.getString(R.string.lds_device_offline)));
        }
    }
}
