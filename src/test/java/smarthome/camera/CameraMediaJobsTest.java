package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.garnorex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import smarthome.Launcher;
import standin.CameraPeer;

/** Talk, snapshot and record on a playing camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraMediaJobsTest {

    /** Taps the operation item of that key in the grid under the video. */
    static void tapItem(Activity live, String key) throws InterruptedException {
        // Uses the same wait as item, so it also works while the grid is still filling.
        item(live, key).performClick();
    }

    /** The operation item of that key in the grid under the video. */
    static View item(Activity live, String key) throws InterruptedException {
        // The grid fills after the activity opens, so the search is repeated for up to 3000 ms.
        ViewGroup grid = live.findViewById(R.id.menuGridView);
        // A one-element array lets the condition lambda hand back the view it finds.
        View[] item = new View[1];
        Launcher.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Items are matched by their tag, not by their position. If several children carry
                // the same key, the last one wins.
                if (key.equals(grid.getChildAt(i).getTag())) {
                    item[0] = grid.getChildAt(i);
                }
            }
            return item[0] != null;
        }, 3000);
        // waitFor's result is ignored; this assertion fails the test instead, with the key in its
        // message.
        assertNotNull("item " + key, item[0]);
        return item[0];
    }

    /** Hold to talk: while the item is held the microphone's audio reaches the camera as G.711 A-law and the voice wave shows; the release ends it. */
    @Test
    public void talkSendsTheMicrophoneToTheCamera() throws Exception {
        // Granted before the activity opens, so pressing talk needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            View speak = item(live, "speakHalf");
            // Pressing down starts the talk; it goes on until the ACTION_UP further down.
            CameraControlJobsTest.touch(speak, MotionEvent.ACTION_DOWN, 1, 1);
            assertTrue("talk audio reached the camera while held", Launcher.waitFor(() -> camera.talkReceived().length > 0, 8000));
            assertEquals(2, camera.talkCodec);
            PopupWindow wave = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull("voice wave shown", wave);
            assertTrue(wave.isShowing());
            assertNotNull(wave.getContentView().findViewById(R.id.wave_view));
            CameraControlJobsTest.touch(speak, MotionEvent.ACTION_UP, 1, 1);
            // A condition that is never true makes waitFor a plain 300 ms pause. This first pause
            // lets audio already on its way reach the peer before the count is taken.
            Launcher.waitFor(() -> false, 300);
            int sent = camera.talkReceived().length;
            Launcher.waitFor(() -> false, 300);
            // If the count is unchanged after a second pause, no more audio was sent once the item
            // was released.
            assertEquals("the release ends the talk", sent, camera.talkReceived().length);
        }
    }

    /** Talk without the microphone permission: the user refuses it, nothing is sent and a message says why. */
    @Test
    public void talkPermissionDenied() throws Exception {
        // Denied up front, so the press makes the activity ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            CameraControlJobsTest.touch(item(live, "speakHalf"), MotionEvent.ACTION_DOWN, 1, 1);
            ShadowActivity shadow = shadowOf(live);
            // The shadow only records the request; no dialog is shown, so the answer has to be
            // given by hand.
            assertTrue(Launcher.waitFor(() -> shadow.getLastRequestedPermission() != null, 5000));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Delivers the refusal the way the system would, using the request's own code and
            // permissions.
            live.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            Launcher.waitFor(() -> false, 300);
            assertEquals(live.getString(R.string.mic_permission_denied), ShadowToast.getTextOfLatestToast());
            assertEquals(0, camera.talkReceived().length);
        }
    }

    /** Snapshot to a picture file (shown to the user), record to a video file of the stream. */
    @Test
    public void snapshotAndRecordWriteFiles() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(Launcher.launch());
            File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ipc");
            tapItem(live, "snap");
            // The snapshot is shown to the user in a fragment tagged "snap"; by the time it
            // appears, the file is expected to be on disk.
            assertTrue(Launcher.waitFor(() -> ((FragmentActivity) live).getSupportFragmentManager().findFragmentByTag("snap") != null, 5000));
            File[] snaps = dir.listFiles((d, name) -> name.startsWith("snap_") && name.endsWith(".png"));
            assertEquals(1, snaps.length);
            assertTrue(snaps[0].length() > 0);

            tapItem(live, "record");
            // About 1.5 s of recording passes between the tap that starts it and the tap that
            // stops it.
            Launcher.waitFor(() -> false, 1500);
            tapItem(live, "record");
            File[] records = dir.listFiles((d, name) -> name.startsWith("record_") && name.endsWith(".ts"));
            assertEquals(1, records.length);
            byte[] ts = Files.readAllBytes(records[0].toPath());
            // 188 bytes is the size of an MPEG transport stream packet, so this asks for at least
            // four packets. 0x47 is the sync byte that every TS packet starts with.
            assertTrue("some frames recorded", ts.length >= 188 * 4);
            assertEquals(0x47, ts[0]);
        }
    }
}
