/*
 * Walks the "Security" page actions through the activity's views. showAlarm adds a float view
 * whose text is the alarm title. Tapping the view's parent opens a dialog showing the content, and
 * choosing its button sends an onAlarmAction call back to the page. hideAlarm removes the float
 * view again, while soundAlarm answers -1.
 */
package smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garnorex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** The security alarm the page raises: float view, its dialog, the user's choice back to the page. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    /** showAlarm puts the alarm over the page; a tap opens the dialog; Disarm is told to the page; hideAlarm takes it away. */
    @Test
    public void alarmShowsAndTellsThePageTheChoice() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);

        assertEquals(200, code(page.call("Security", "showAlarm", new JSONObject().put("title", "Door opened").put("content", "Front door"))));
        TextView text = activity.findViewById(R.id.tv_security_alarm);
        // The lookup finds the view only while the float view is attached to the activity.
        assertNotNull("alarm float view shown", text);
        assertEquals("Door opened", text.getText().toString());
        ((View) text.getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Front door", ((TextView) dialog.findViewById(R.id.tip_dialog_tv)).getText().toString());
        page.pageCalls();
        // The first dialog button is the choice that reaches the page as "disarm".
        dialog.findViewById(R.id.btn_tv0).performClick();
        Launcher.waitFor(() -> false, 200);
        List<JSONObject> calls = page.pageCalls();
        assertEquals("onAlarmAction", calls.get(0).getString("action"));
        assertEquals("disarm", calls.get(0).getJSONObject("data").getString("action"));
        // Making the choice also closes the dialog.
        assertFalse(dialog.isShowing());

        assertEquals(200, code(page.call("Security", "hideAlarm", new JSONObject())));
        // After hideAlarm the view is detached, so the same id lookup returns null.
        assertNull(activity.findViewById(R.id.tv_security_alarm));
        assertEquals(-1, code(page.call("Security", "soundAlarm", new JSONObject())));
    }

    private static int code(String answer) throws Exception {
        assertNotNull("answered", answer);
        return new JSONObject(answer).getInt("code");
    }
}
