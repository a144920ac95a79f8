/*
 * Robolectric tests of the multi-view screen, which shows one tile per camera and lets the user
 * reorder the tiles. The first test goes through the full app: it adds a second camera to
 * MqttStandIn's device list before launch, opens the live view, taps multiView and picks up the
 * activity that ends up on top. The second test builds the activity straight from an intent of
 * device beans. Both tests reorder the rows on the edit page with dragFirstBelowSecond and read
 * the order back with tiles. A saved order shows up as a per-device int preference, whose key is
 * the index prefix plus the device id.
 */
package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.multiview.MultiViewActivity;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;
import standin.MqttStandIn;

/** The multi-view of the house's cameras, opened from the live view: tiles that play, and their order edited by drag. */
@RunWith(RobolectricTestRunner.class)
public class CameraMultiViewJobsTest {

    /** Both cameras as tiles, playing; sort, drag the first below the second, save: the tiles and the multi-view opened again show the new order. */
    @Test
    public void editDragAndSaveTheOrder() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            // The first device's JSON is copied by reparsing it, so the new entry keeps every
            // field and only its id and name change.
            JSONObject garden = new JSONObject(MqttStandIn.ipcDevices.getJSONArray("devices").getJSONObject(0).toString())
                    .put("id", "cam2").put("name", "Garden");
            MqttStandIn.ipcDevices.getJSONArray("devices").put(garden);
            Activity launched = Launcher.launch();
            Activity live = CameraStandIn.openLive(launched);
            CameraMediaJobsTest.tapItem(live, "multiView");
            // The array lets the condition lambda return the top activity. PageStandIn.top throws
            // a checked exception, so it is wrapped to fit inside the lambda.
            Activity[] top = new Activity[1];
            assertTrue("multi-view open", Launcher.waitFor(() -> {
                try {
                    top[0] = PageStandIn.top(launched);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return top[0] instanceof MultiViewActivity;
            }, 5000));
            Activity multi = top[0];
            assertEquals(Arrays.asList("Front door", "Garden"), tiles(multi));
            // each tile's surface view gets its surface: both tiles play their camera
            RecyclerView grid = multi.findViewById(R.id.multiView);
            for (int i = 0; i < 2; i++) {
                CameraStandIn.createSurface(grid.getChildAt(i).findViewById(R.id.sv_video));
            }
            // Both tiles must show "Playing" before the drag, so the order is changed while both
            // are playing.
            assertTrue("both tiles playing", Launcher.waitFor(() -> {
                for (int i = 0; i < 2; i++) {
                    if (!"Playing".equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_state)).getText().toString())) return false;
                }
                return true;
            }, 10000));

            dragFirstBelowSecond(multi);
            multi.findViewById(R.id.tv_save).performClick();
            idle();
            // After saving, the dragged camera comes second.
            assertEquals(Arrays.asList("Garden", "Front door"), tiles(multi));
            Context app = RuntimeEnvironment.getApplication();
            // The -1 default tells "nothing saved" apart from a stored index for cam2.
            assertEquals(1000, SharePreferenceUtils.getPrefInt(app, SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + "cam2", -1));

            // A second activity built from the same intent has to read the saved order back from
            // the preferences.
            Activity again = Robolectric.buildActivity(MultiViewActivity.class, multi.getIntent()).setup().get();
            assertEquals(Arrays.asList("Garden", "Front door"), tiles(again));
        }
    }

    /** A drag then cancel: the tiles keep their order and nothing is saved. */
    @Test
    public void cancelKeepsTheOrder() throws Exception {
        ArrayList<IpcDeviceBean> devices = new ArrayList<>();
        for (String name : new String[]{"Hall", "Porch"}) {
            IpcDeviceBean device = new IpcDeviceBean();
            device.id = name.toLowerCase();
            device.name = name;
            devices.add(device);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiViewActivity.class).putParcelableArrayListExtra("devices", devices);
        Activity multi = Robolectric.buildActivity(MultiViewActivity.class, intent).setup().get();
        dragFirstBelowSecond(multi);
        multi.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertEquals(Arrays.asList("Hall", "Porch"), tiles(multi));
        // Still the -1 default, so cancel stored no index for "hall".
        assertEquals(-1, SharePreferenceUtils.getPrefInt(multi, SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + "hall", -1));
    }

    /**
     * Runs the main looper's pending tasks so that posted adapter and fragment updates take effect
     * before views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses exact 1080x1920 specs so that rows get real sizes and positions, which the drag
     * coordinates depend on.
     */
    private static void layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The names the tiles show, in order. */
    private static List<String> tiles(Activity multi) {
        // Reads the names by adapter position through each bound view holder, so it expects every
        // position to have a holder after the layout.
        RecyclerView grid = multi.findViewById(R.id.multiView);
        layout(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Sort opens the edit page; the first row is held by its handle and moved down past the second, then let go. */
    private static void dragFirstBelowSecond(Activity multi) {
        // Sort opens the edit page, and idling lets that page's list appear.
        multi.findViewById(R.id.tv_multi_view_edit).performClick();
        idle();
        RecyclerView list = multi.findViewById(R.id.recyclerView_edit);
        layout(list);
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.img_drag);
        // The touch point is at the handle's horizontal centre and the row's vertical centre, in
        // the list's coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The down event comes first so the touch is known to belong to this row; the long click
        // on the handle then starts the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        handle.performLongClick();
        // Moving 1.2 row heights takes the finger past the second row's middle. With 200 px rows
        // it goes from y 100 to 340, beyond row two's centre at 300.
        float dy = row.getHeight() * 1.2f;
        // Three moves with rising event times, each followed by a layout so the list can carry out
        // the swap.
        for (int i = 0; i < 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * (i + 1), MotionEvent.ACTION_MOVE, x, y + dy, 0));
            layout(list);
        }
        // Releasing at the final point drops the row, and idling lets the drop finish.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }
}
