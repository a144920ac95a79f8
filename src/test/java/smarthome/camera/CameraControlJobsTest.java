package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnorex.R;
import com.garnorex.view.IpcSurfaceView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;

/** The user's controls of a playing camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlJobsTest {

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean commandSent(CameraPeer camera, String json) throws InterruptedException {
        return Launcher.waitFor(() -> camera.commands().contains(json), 5000);
    }

    /** PTZ by a tap on the pad (left, then release) and by a swipe on the video (left swipe turns right). */
    @Test
    public void ptzByTapAndBySwipe() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            View pad = live.findViewById(R.id.ptzCtrlView);
            touch(pad, MotionEvent.ACTION_DOWN, 2, pad.getHeight() / 2f);
            assertTrue(commandSent(camera, "{\"cmd\":\"ptz\",\"dir\":3}"));
            touch(pad, MotionEvent.ACTION_UP, 2, pad.getHeight() / 2f);
            assertTrue(commandSent(camera, "{\"cmd\":\"ptz\",\"dir\":0}"));
            assertEquals(-1, camera.ptzX);

            // through the window, as the screen delivers it: the unzoomed video's fling view leaves the swipe to it
            View video = live.findViewById(R.id.surface_view);
            int[] at = new int[2];
            video.getLocationInWindow(at);
            touch(video.getRootView(), MotionEvent.ACTION_DOWN, at[0] + 200, at[1] + 100);
            touch(video.getRootView(), MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 100);
            touch(video.getRootView(), MotionEvent.ACTION_UP, at[0] + 100, at[1] + 100);
            assertTrue(commandSent(camera, "{\"cmd\":\"ptz\",\"dir\":6}"));
            assertEquals(0, camera.ptzX);
        }
    }

    /** A camera that only pans: a vertical swipe moves nothing, a horizontal one does. */
    @Test
    public void swipeKeepsToTheCamerasDirections() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            CameraStandIn.capabilities(new JSONObject().put("PTZ", true).put("PTZDirection", new JSONArray().put(3).put(6)));
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            View video = live.findViewById(R.id.surface_view);
            touch(video, MotionEvent.ACTION_DOWN, 100, 150);
            touch(video, MotionEvent.ACTION_MOVE, 100, 50);
            touch(video, MotionEvent.ACTION_UP, 100, 50);
            touch(video, MotionEvent.ACTION_DOWN, 100, 100);
            touch(video, MotionEvent.ACTION_MOVE, 200, 100);
            touch(video, MotionEvent.ACTION_UP, 200, 100);
            assertTrue(commandSent(camera, "{\"cmd\":\"ptz\",\"dir\":3}"));
            assertFalse(camera.commands().contains("{\"cmd\":\"ptz\",\"dir\":2}"));
            assertEquals(0, camera.ptzY);
        }
    }

    /** Focus (the camera follows what moves) from the grid: the camera turns it on, the item shows it on and the video zooms to what it follows. */
    @Test
    public void focusFromTheGrid() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            CameraStandIn.capabilities(new JSONObject().put("PTZ", true).put("focus", true));
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            CameraMediaJobsTest.tapItem(live, "focus");
            assertTrue(Launcher.waitFor(() -> camera.focus, 5000));
            ViewGroup grid = live.findViewById(R.id.menuGridView);
            boolean[] selected = new boolean[1];
            assertTrue(Launcher.waitFor(() -> {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if ("focus".equals(grid.getChildAt(i).getTag())) selected[0] = grid.getChildAt(i).isSelected();
                }
                return selected[0];
            }, 3000));
            // the camera's crop region is half the picture's height: twice the size on screen
            IpcSurfaceView video = live.findViewById(R.id.surface_view);
            assertTrue(Launcher.waitFor(() -> video.getScale() == 2f, 3000));
            // 3 s after the zoom the controls hide
            assertTrue(Launcher.waitFor(() -> live.findViewById(R.id.horLiveControler).getVisibility() == View.GONE, 5000));
            CameraMediaJobsTest.tapItem(live, "focus");
            assertTrue(Launcher.waitFor(() -> !camera.focus && video.getScale() == 1f, 5000));
        }
    }

    /** Wide: the player box turns square, its button shows the way back; a second tap gives the video's aspect again. */
    @Test
    public void wideTogglesThePlayerBox() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            View box = live.findViewById(R.id.player_layout);
            View wide = live.findViewById(R.id.iv_widescreen);
            int width = live.getResources().getDisplayMetrics().widthPixels;
            assertEquals((int) Math.ceil(width / (16f / 9f)), box.getLayoutParams().height);
            wide.performClick();
            assertEquals(width, box.getLayoutParams().height);
            assertTrue(wide.isSelected());
            wide.performClick();
            assertEquals((int) Math.ceil(width / (16f / 9f)), box.getLayoutParams().height);
            assertFalse(wide.isSelected());
        }
    }

    /** Full screen from the player's bar: the screen turns, the video fills it; back turns it again, the grid and the title show. */
    @Test
    public void fullScreenAndBack() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity launched = Launcher.launch();
            Activity live = CameraStandIn.openPlaying(launched);
            PageStandIn.act(launched, "tap iv_fullscreen");
            assertEquals(Configuration.ORIENTATION_LANDSCAPE, live.getResources().getConfiguration().orientation);
            View player = live.findViewById(R.id.player_layout);
            assertEquals(live.findViewById(R.id.ll_new_live_fragment).getHeight(), player.getHeight());
            assertEquals(View.GONE, live.findViewById(R.id.menu_layout).getVisibility());
            // the controls hide themselves, and the title with them
            Launcher.waitFor(() -> false, 5500);
            assertEquals(live, PageStandIn.act(launched, "back"));
            assertEquals(Configuration.ORIENTATION_PORTRAIT, live.getResources().getConfiguration().orientation);
            assertEquals(View.VISIBLE, live.findViewById(R.id.menu_layout).getVisibility());
            assertTrue(live.findViewById(R.id.ipc_live_title).isShown());
        }
    }

    /** Sound on and quality from the portrait controls: the audio is unmuted, the camera streams in HD. */
    @Test
    public void soundAndQuality() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            TextView sound = live.findViewById(R.id.ver_live_mute);
            assertEquals(live.getString(R.string.live_sound_off), sound.getText().toString());
            sound.performClick();
            assertEquals(live.getString(R.string.live_sound_on), sound.getText().toString());

            TextView quality = live.findViewById(R.id.ver_live_quality);
            quality.performClick();
            assertTrue(Launcher.waitFor(() -> camera.quality == 1
                    && live.getString(R.string.live_quality_hd).equals(quality.getText().toString()), 5000));
        }
    }
}
