package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.EventsActivity;
import com.garnorex.newui.cloud_play_back.CloudPlayBackEventSignalActivity;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import smarthome.Launcher;
import standin.EventCloudServer;

/** The cloud event list of the cameras and the playback of one event. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventsJobsTest {

    /**
     * Replaced in every setUp; setting its failing flag changes only the requests made after that
     * point.
     */
    private EventCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so events added and the failing flag never carry over from
        // one test to the next.
        cloud = EventCloudServer.start(null);
        cloud.addCamera("cam1", "Front door");
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "httpServer", cloud.url());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Builds one device bean per id and marks each as the current device, then starts the events
     * activity for the "videos" event type; setup() takes it through resume, but the events arrive
     * later.
     */
    private static Activity open(String... ids) {
        ArrayList<IpcDeviceBean> devices = new ArrayList<>();
        // With no ids it falls back to the single seeded camera: open() gives one bean "cam1", and
        // open("cam1", "cam2") gives two.
        for (String id : ids.length == 0 ? new String[]{"cam1"} : ids) {
            IpcDeviceBean camera = new IpcDeviceBean();
            camera.id = id;
            camera.isCurrentDevice = true;
            devices.add(camera);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putParcelableArrayListExtra("devices", devices).putExtra(EventsActivity.KEY_EVENT_TYPE, "videos");
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    /** The camera's events, newest first; a tap on one plays it back with its description. */
    @Test
    public void listsEventsAndPlaysOne() throws Exception {
        // The second event, at 2,000,000, is the newer one, so it must be the first row and carry
        // the "Person" tag.
        cloud.addEvent("cam1", 1_000_000L, "Motion", "motion");
        cloud.addEvent("cam1", 2_000_000L, "Person", "person");
        Activity events = open();
        RecyclerView list = events.findViewById(R.id.rv_events);
        // Two children only appear once the load has finished and the adapter has bound both
        // events.
        assertTrue(Launcher.waitFor(() -> list.getChildCount() == 2, 5000));
        // Robolectric does not lay out on its own; measuring and laying out in a 1080x1920 box
        // puts the rows at their positions in adapter order before they are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Front door", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The first child of the keyword layout holds the event's tag text.
        assertEquals("Person", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.fl_keyword)).getChildAt(0)).getText().toString());

        // The second row is the older "Motion" event. Its click starts an activity, and the shadow
        // application hands back that recorded intent.
        list.getChildAt(1).findViewById(R.id.ll_event).performClick();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The playback screen is built from the recorded intent, so it receives whatever the
        // events screen put in it for that event.
        Activity playback = Robolectric.buildActivity(CloudPlayBackEventSignalActivity.class, started).setup().get();
        TextView desc = playback.findViewById(R.id.tv_event);
        // The description is filled in asynchronously, so the test polls for it.
        assertTrue(Launcher.waitFor(() -> desc.getText().toString().equals("Motion"), 5000));
        assertEquals("Front door", ((TextView) playback.findViewById(R.id.tv_name)).getText().toString());
    }

    /** No events: the list says so; a failed request: the list says it could not be loaded. */
    @Test
    public void emptyListAndFailedRequest() throws Exception {
        // No events are seeded, so the load succeeds with an empty result.
        Activity empty = open();
        TextView noEvent = empty.findViewById(R.id.tv_no_event);
        assertTrue(Launcher.waitFor(() -> noEvent.getVisibility() == View.VISIBLE, 5000));
        assertEquals(empty.getString(R.string.lds_no_events), noEvent.getText().toString());

        // Set only after the first activity has loaded, so just the second activity's request
        // fails.
        cloud.failing = true;
        Activity failed = open();
        TextView error = failed.findViewById(R.id.tv_no_event);
        assertTrue(Launcher.waitFor(() -> error.getVisibility() == View.VISIBLE, 8000));
        assertEquals(failed.getString(R.string.lds_events_load_failed), error.getText().toString());
    }

    /**
     * Used after each click because a filter change rebinds the list, and the new rows have no
     * positions until the next layout.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Searches only the children currently laid out and returns the inner TextView, which is the
     * view the click goes to; it fails the test, naming the text, when nothing matches.
     */
    private static View childWithText(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * A tag narrows the list to that kind of event, a camera filter to that camera's; the selected
     * event's actions delete it from the cloud.
     */
    @Test
    public void filtersTagsAndEventActions() throws Exception {
        // Three events in all: a Motion event for cam1, and a Person event and a Motion event for
        // cam2.
        cloud.addCamera("cam2", "Back yard");
        cloud.addEvent("cam1", 1_000_000L, "Motion", "motion");
        cloud.addEvent("cam2", 2_000_000L, "Person", "person");
        cloud.addEvent("cam2", 3_000_000L, "Motion", "motion");
        Activity events = open("cam1", "cam2");
        RecyclerView list = events.findViewById(R.id.rv_events);
        // The adapter's count is used here, so no layout is needed before the first check.
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));

        // The Motion tag keeps the Motion event of cam1 at 1,000,000 and the Motion event of cam2
        // at 3,000,000, which gives two rows.
        childWithText(laidOut(events, R.id.rv_tags), R.id.tv_content, "Motion").performClick();
        laidOut(events, R.id.rv_events);
        assertEquals(2, list.getChildCount());
        // The camera filter adds to the tag rather than replacing it: cam2 has two events, yet
        // only its Motion event at 3,000,000 is left.
        childWithText(laidOut(events, R.id.rv_filter), R.id.tv_content, "Back yard").performClick();
        laidOut(events, R.id.rv_events);
        assertEquals(1, list.getChildCount());
        assertEquals("Back yard", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Tapping selects the row, which shows that row's actions icon.
        list.getChildAt(0).findViewById(R.id.ll_event).performClick();
        laidOut(events, R.id.rv_events);
        View actions = list.getChildAt(0).findViewById(R.id.iv_comment);
        assertEquals(View.VISIBLE, actions.getVisibility());
        actions.performClick();
        // The most recent dialog is the one opened by the actions tap, and it shows the selected
        // event's camera.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Back yard", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.layout_del).performClick();
        assertTrue(Launcher.waitFor(() -> cloud.eventUuids().equals(java.util.Arrays.asList("ev1", "ev2")), 5000));
        // After the delete the list reloads without the tag and camera filters; with them still
        // applied, none of the two remaining events would match.
        assertTrue(Launcher.waitFor(() -> laidOut(events, R.id.rv_events).getChildCount() == 2, 5000));
        // the reloaded list's tags start unselected, the view of the tag picked before too
        RecyclerView tags = laidOut(events, R.id.rv_tags);
        assertEquals(2, tags.getChildCount());
        for (int i = 0; i < tags.getChildCount(); i++) {
            assertFalse(tags.getChildAt(i).findViewById(R.id.tv_content).isSelected());
        }
    }

    /** Edit mode: the checked events are deleted from the cloud and leave the list. */
    @Test
    public void editAndDelete() throws Exception {
        cloud.addEvent("cam1", 1_000_000L, "Motion", "motion");
        cloud.addEvent("cam1", 2_000_000L, "Person", "person");
        Activity events = open();
        RecyclerView list = events.findViewById(R.id.rv_events);
        assertTrue(Launcher.waitFor(() -> list.getChildCount() == 2, 5000));

        // Edit mode changes what a row tap does: it checks the row instead of opening playback.
        events.findViewById(R.id.tv_edit).performClick();
        laidOut(events, R.id.rv_events);
        View row = list.getChildAt(0);
        // The click goes to the row itself, not to its ll_event child.
        row.performClick();
        assertTrue(row.findViewById(R.id.iv_check).isSelected());
        events.findViewById(R.id.tv_del).performClick();
        // The checked first row was the newer event, so one uuid must remain in the cloud.
        assertTrue(Launcher.waitFor(() -> cloud.eventUuids().equals(java.util.Arrays.asList("ev1")), 5000));
        assertTrue(Launcher.waitFor(() -> laidOut(events, R.id.rv_events).getChildCount() == 1, 5000));
        // Once the delete has gone through, the delete button is expected to be hidden again.
        assertEquals(View.GONE, events.findViewById(R.id.tv_del).getVisibility());
    }
}
