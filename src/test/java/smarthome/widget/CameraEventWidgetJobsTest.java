package smarthome.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.garnorex.newui.EventsActivity;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.ipc.IPCEventWidget4_1;
import com.garnorex.widget.ipc.IPCEventWidget4_1_GridService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import smarthome.Launcher;
import smarthome.WidgetHost;
import standin.EventCloudServer;
import standin.MqttStandIn;

/** Camera-events widget: the grid of the house's recent camera events, and "see all" to the event list. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventWidgetJobsTest {

    private EventCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Running with -Dlog=true streams Robolectric's log to standard output.
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        cloud = EventCloudServer.start(null);
        cloud.addCamera("cam1", "Front door");
        // Events are added out of time order (1, 3, then 2 million); the first cell must show
        // "Person", the one at 3,000,000, so the grid lists the newest first.
        cloud.addEvent("cam1", 1_000_000L, "Motion", "motion");
        cloud.addEvent("cam1", 3_000_000L, "Person", "person");
        cloud.addEvent("cam1", 2_000_000L, "Sound", "sound");
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        MqttStandIn.ipcDevices = new JSONObject().put("devices", new JSONArray().put(new JSONObject().put("id", "cam1").put("name", "Front door")));
        // The static device list is reset so a list left by an earlier test does not carry over.
        IpcServiceImpl.ipcDeviceList = new ArrayList<>();
        WidgetHost.newRouter();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void gridShowsRecentEventsAndSeeAllOpensTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = WidgetHost.bind(IPCEventWidget4_1.class);
        WidgetHost.update(IPCEventWidget4_1.class, id);
        // The sign-in view must be hidden, confirming the preferences from setUp count as signed
        // in.
        assertFalse("signed in", WidgetHost.shown(id, "sign_in_view"));

        // The home screen binds the grid's service and asks its factory for the cells.
        Intent grid = new Intent(app, IPCEventWidget4_1_GridService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory cells = Robolectric.setupService(IPCEventWidget4_1_GridService.class).onGetViewFactory(grid);
        // The factory loads its data only when told the data set changed; the count reaches 3
        // asynchronously, hence the wait.
        cells.onDataSetChanged();
        assertTrue(Launcher.waitFor(() -> cells.getCount() == 3, 5000));
        View first = cell(cells, 0);
        assertEquals("Person", ((TextView) first.findViewById(R.id.ipc_event_tv)).getText().toString());
        View second = cell(cells, 1);
        TextView seeAll = second.findViewById(R.id.see_all_tv);
        assertEquals(app.getString(R.string.widget_ipc_seeAll), seeAll.getText().toString());

        // A tap on "see all": the cell's fill-in intent on the grid's template.
        PendingIntent template = (PendingIntent) WidgetHost.find(id, "gridView").getTag();
        Intent fillIn = fillIn(cells.getViewAt(1), R.id.see_all_tv);
        // Sending the template with the fill-in intent merges the two, as a tap on the home screen
        // would.
        template.send(app, 0, fillIn);
        // A one-element array lets the lambda keep the started intent for the checks that follow.
        Intent[] started = new Intent[1];
        assertTrue(Launcher.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(EventsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("cam1", ((com.garnorex.bean.IpcDeviceBean) started[0].getParcelableArrayListExtra("devices").get(0)).id);
    }

    /** The fill-in intent the cell sets on that view (what a tap on it merges into the grid's template). */
    private static Intent fillIn(android.widget.RemoteViews views, int viewId) {
        // Reads the RemoteViews' private mActions list by reflection and finds the
        // SetOnClickResponse for viewId, returning its response's mFillIntent, or null when that
        // view has no click response. It depends on those framework field and class names.
        for (Object action : (java.util.List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }

    private static View cell(RemoteViewsService.RemoteViewsFactory cells, int position) {
        Application app = RuntimeEnvironment.getApplication();
        // Inflates the cell's RemoteViews into a throwaway FrameLayout parent so its views can be
        // searched by id.
        return cells.getViewAt(position).apply(app, new FrameLayout(app));
    }
}
