/*
 * Tests the SD card recordings screen reached from the live view against the CameraPeer started by
 * CameraStandIn. Each test fills or changes the peer's fields (sdRecords, sdCard, or closes it)
 * before opening the screen, then checks the rows shown and what the peer saw. openSdCard taps the
 * live view's item and waits for SDCardActivity to come to the top. rows lays out the RecyclerView
 * until it has the wanted number of rows. The time strings checked are of the form "HH:mm", since
 * the first test sets the 24-hour setting.
 */
package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.newui.SDCardActivity;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;

/** The SD card's recordings, opened from the live view: list, play, edit and delete, over WebRTC's data channel. */
@RunWith(RobolectricTestRunner.class)
public class CameraSdCardJobsTest {

    /**
     * Builds a timestamp on one fixed day, so each recording's time depends only on hour and
     * minute. For example, at(10, 0) gives 10:00:00.000, which the list shows as "10:00".
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 16, hour, minute, 0);
        // Calendar.getInstance() carries the current milliseconds, and set() leaves them
        // unchanged. Zeroing them makes two calls with the same arguments equal, which the exact
        // comparison camera.sdPlaying == at(10, 0) relies on.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Live view, tap on the SD card item: the SD card screen in front. */
    private static Activity openSdCard(Activity live) throws Exception {
        CameraMediaJobsTest.tapItem(live, "sdcard");
        // A lambda can only assign to an effectively final variable, so the activity it finds is
        // kept in a one-element array.
        Activity[] top = new Activity[1];
        Launcher.waitFor(() -> {
            try {
                top[0] = PageStandIn.top(live);
            } catch (Exception e) {
                // The condition cannot throw a checked exception, so the failure from
                // PageStandIn.top is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return top[0] instanceof SDCardActivity;
        }, 5000);
        // The wait's result is not used; this assertion gives the message when the screen did not
        // open in 5 s.
        assertTrue("SD card screen opened", top[0] instanceof SDCardActivity);
        return top[0];
    }

    /**
     * Waits up to 8 s for exactly count rows and returns the list.
     */
    private static RecyclerView rows(Activity sd, int count) throws InterruptedException {
        RecyclerView list = sd.findViewById(R.id.rv_sd_list);
        Launcher.waitFor(() -> {
            // RecyclerView creates child views only during layout. Without a measure and layout on
            // each poll, getChildCount would stay 0 and the wait would time out.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == count;
        }, 8000);
        assertEquals(count, list.getChildCount());
        return list;
    }

    /**
     * Reads the time text of the row at the given child index. The index counts only the children
     * that are laid out.
     */
    private static String time(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_time)).getText().toString();
    }

    /** The card's recordings, newest first, by their time. */
    @Test
    public void listShowsTheCardsRecordings() throws Exception {
        // Android's 24-hour setting, so the times are formatted as "12:45" and not with an AM/PM
        // marker.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        try (CameraPeer camera = CameraStandIn.start()) {
            // The times are added out of order (10:00, 12:45, 11:30). The descending order checked
            // below therefore comes from the screen's sorting and not from insertion order.
            camera.sdRecords.addAll(Arrays.asList(at(10, 0), at(12, 45), at(11, 30)));
            Activity sd = openSdCard(CameraStandIn.openLive(Launcher.launch()));
            RecyclerView list = rows(sd, 3);
            assertEquals("12:45", time(list, 0));
            assertEquals("11:30", time(list, 1));
            assertEquals("10:00", time(list, 2));
            assertEquals("Front door", ((TextView) sd.findViewById(R.id.sd_tv_title)).getText().toString());
            assertEquals(View.GONE, sd.findViewById(R.id.tv_sd_empty).getVisibility());
        }
    }

    /** A tap on a recording: the camera plays it and the screen shows it playing. */
    @Test
    public void tapPlaysARecording() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            camera.sdRecords.addAll(Arrays.asList(at(10, 0), at(11, 30)));
            Activity sd = openSdCard(CameraStandIn.openLive(Launcher.launch()));
            // Newest first, so row 1 is the 10:00 recording and row 0 is the 11:30 one.
            rows(sd, 2).getChildAt(1).performClick();
            assertTrue("camera plays it", Launcher.waitFor(() -> camera.sdPlaying == at(10, 0), 8000));
            TextView playing = sd.findViewById(R.id.sd_currentTime);
            assertTrue(Launcher.waitFor(() -> playing.getText().toString().equals("Playing 10:00"), 3000));
        }
    }

    /** Edit mode: the checked recording is deleted from the card and leaves the list. */
    @Test
    public void editDeletesCheckedRecordings() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            camera.sdRecords.addAll(Arrays.asList(at(10, 0), at(11, 30)));
            Activity sd = openSdCard(CameraStandIn.openLive(Launcher.launch()));
            rows(sd, 2);
            sd.findViewById(R.id.sd_iv_edit).performClick();
            RecyclerView list = rows(sd, 2);
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
            // Row 0 is 11:30, the newest, so deleting it must leave only at(10, 0) on the card.
            list.getChildAt(0).performClick();
            // The click rebinds the row, and only a new layout brings the rebound view whose
            // selected state is checked.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertTrue(list.getChildAt(0).findViewById(R.id.iv_check).isSelected());
            sd.findViewById(R.id.tv_del).performClick();
            assertTrue("deleted on the card", Launcher.waitFor(() -> camera.sdRecords.size() == 1, 8000));
            assertEquals(Long.valueOf(at(10, 0)), camera.sdRecords.get(0));
            // Once the delete button is hidden the screen has left edit mode; only then is the one
            // remaining row counted.
            assertTrue(Launcher.waitFor(() -> sd.findViewById(R.id.tv_del).getVisibility() == View.GONE, 5000));
            rows(sd, 1);
        }
    }

    /** No recordings: the screen says so; no SD card (the request fails): it says the recordings can't be had. */
    @Test
    public void emptyListAndFailedRequest() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openLive(Launcher.launch());
            Activity sd = openSdCard(live);
            TextView empty = sd.findViewById(R.id.tv_sd_empty);
            assertTrue(Launcher.waitFor(() -> empty.getVisibility() == View.VISIBLE, 8000));
            assertEquals(sd.getString(R.string.lds_no_sd), empty.getText().toString());
            sd.findViewById(R.id.sd_iv_back).performClick();
            // No recordings were added, so the first opening shows the empty text. With no card,
            // the second opening's request fails and shows the failure text instead.
            camera.sdCard = false;
            Activity failed = openSdCard(live);
            TextView failedText = failed.findViewById(R.id.tv_sd_empty);
            assertTrue(Launcher.waitFor(() -> failedText.getText().toString().equals(sd.getString(R.string.lds_get_sd_fail)), 8000));
            assertEquals(View.VISIBLE, failedText.getVisibility());
        }
    }

    /** The camera can't be reached over WebRTC: the native transport error and the failed status reach the logger. */
    @Test
    public void webRtcErrorIsReported() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openLive(Launcher.launch());
            // The camera is closed and the app is pointed at a port with nothing listening, so the
            // WebRTC connection cannot be made.
            camera.close();
            SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "ipcPeerAddress", "127.0.0.1:" + closedPort());
            openSdCard(live);
            assertTrue("WebRTC error reported", Launcher.waitFor(() -> logged("PeerConnection error") && logged("status=Fail"), 8000));
            assertFalse(logged("status=Success"));
        }
    }

    /**
     * Binding to port 0 makes the system pick a free port. Closing the socket on leaving the try
     * block leaves that port unbound.
     */
    private static int closedPort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * True if any message logged under the tag "ELK" contains text. A single match is enough, so
     * checks combined with && may be met by different messages.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ELK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
