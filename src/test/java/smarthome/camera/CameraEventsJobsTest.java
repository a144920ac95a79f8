package smarthome.camera;

import static org.junit.Assert.assertEquals;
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

    private EventCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = EventCloudServer.start(null);
        cloud.addCamera("cam1", "Front door");
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "httpServer", cloud.url());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static Activity open() {
        IpcDeviceBean camera = new IpcDeviceBean();
        camera.id = "cam1";
        camera.isCurrentDevice = true;
        ArrayList<IpcDeviceBean> devices = new ArrayList<>();
        devices.add(camera);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putParcelableArrayListExtra("devices", devices).putExtra(EventsActivity.KEY_EVENT_TYPE, "videos");
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    /** The camera's events, newest first; a tap on one plays it back with its description. */
    @Test
    public void listsEventsAndPlaysOne() throws Exception {
        cloud.addEvent("cam1", 1_000_000L, "Motion", "motion");
        cloud.addEvent("cam1", 2_000_000L, "Person", "person");
        Activity events = open();
        RecyclerView list = events.findViewById(R.id.rv_events);
        assertTrue(Launcher.waitFor(() -> list.getChildCount() == 2, 5000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Front door", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Person", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.fl_keyword)).getChildAt(0)).getText().toString());

        list.getChildAt(1).findViewById(R.id.ll_event).performClick();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity playback = Robolectric.buildActivity(CloudPlayBackEventSignalActivity.class, started).setup().get();
        TextView desc = playback.findViewById(R.id.tv_event);
        assertTrue(Launcher.waitFor(() -> desc.getText().toString().equals("Motion"), 5000));
        assertEquals("Front door", ((TextView) playback.findViewById(R.id.tv_name)).getText().toString());
    }

    /** No events: the list says so; a failed request: the list says it could not be loaded. */
    @Test
    public void emptyListAndFailedRequest() throws Exception {
        Activity empty = open();
        TextView noEvent = empty.findViewById(R.id.tv_no_event);
        assertTrue(Launcher.waitFor(() -> noEvent.getVisibility() == View.VISIBLE, 5000));
        assertEquals(empty.getString(R.string.lds_no_events), noEvent.getText().toString());

        cloud.failing = true;
        Activity failed = open();
        TextView error = failed.findViewById(R.id.tv_no_event);
        assertTrue(Launcher.waitFor(() -> error.getVisibility() == View.VISIBLE, 8000));
        assertEquals(failed.getString(R.string.lds_events_load_failed), error.getText().toString());
    }
}
