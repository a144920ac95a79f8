/*
 * Drives the page's "Bluetooth" actions against Robolectric's shadow adapter, scanner and GATT.
 * The first test feeds one scan result and checks that it reaches the page. It then queues two
 * connects and shows that the second GATT opens only after the first settles, with each answer
 * found in the bridge log by its callbackId. The second test checks that recorded reset steps are
 * logged under ELK and are used up by one report.
 */
package smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Generic BLE devices from the page: scan, the connect queue, one-key reset tracking. */
@RunWith(RobolectricTestRunner.class)
public class BleC075JobsTest {

    /** A device found by the scan reaches the page; two connects run one after the other, each answered with its result. */
    @Test
    public void scanAndQueuedConnects() throws Exception {
        Activity activity = Launcher.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is enabled and the location and Bluetooth scan and connect permissions are
        // granted before the page is created and before any call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PageStandIn page = new PageStandIn(activity);

        // a device advertising in range
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:00:09");
        // The injected result has RSSI -50 and no scan record, so discovery here depends only on
        // the device itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(scale, null, -50, 0));
        assertEquals(200, code(page.call("Bluetooth", "startScan", new JSONObject())));
        // The condition is always false, so this is a fixed 200 ms pause that lets the
        // asynchronous scan deliver.
        Launcher.waitFor(() -> false, 200);
        List<JSONObject> calls = page.pageCalls();
        assertEquals("onDeviceFound", calls.get(0).getString("action"));
        // The page gets the mac without colons: "A4:C1:38:00:00:09" becomes "A4C138000009".
        assertEquals("A4C138000009", calls.get(0).getJSONObject("data").getString("mac"));

        page.send(connect("c1", "A4C138000009"));
        // Raw bridge messages are sent instead of call, so both connects are in flight together
        // and their answers are told apart by callbackId.
        page.send(connect("c2", "A4C13800000A"));
        Launcher.waitFor(() -> false, 200);
        List<BluetoothGatt> gatts = shadowOf(scale).getBluetoothGatts();
        // Only the first device has a GATT so far, which shows the second connect is waiting in
        // the queue.
        assertEquals(1, gatts.size());
        shadowOf(gatts.get(0)).notifyConnection("A4:C1:38:00:00:09");
        assertEquals(200, code(answer(page, "c1")));
        // only now the second one connects; it fails
        BluetoothDevice rope = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:00:0A");
        // The second device's GATT exists only now, after the first connect has answered.
        BluetoothGatt second = shadowOf(rope).getBluetoothGatts().get(0);
        // A disconnected state with status 133 ends the queued connect, and the page receives -1.
        shadowOf(second).getGattCallback().onConnectionStateChange(second, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(-1, code(answer(page, "c2")));

        assertEquals(200, code(page.call("Bluetooth", "disconnect", new JSONObject().put("mac", "A4C138000009"))));
        // The device is no longer connected after the first disconnect, so a repeat answers -1.
        assertEquals(-1, code(page.call("Bluetooth", "disconnect", new JSONObject().put("mac", "A4C138000009"))));
    }

    /** The page's reset steps of a device are logged with its mac on reportReset; a report without steps is -1. */
    @Test
    public void oneKeyResetStepsAreReported() throws Exception {
        PageStandIn page = new PageStandIn(Launcher.launch());
        JSONObject step = new JSONObject().put("mac", "A4C138000009").put("step", "resetCommand").put("code", 0);
        assertEquals(200, code(page.call("Bluetooth", "addResetStep", step)));
        assertEquals(200, code(page.call("Bluetooth", "reportReset", new JSONObject().put("mac", "A4C138000009"))));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ELK")) {
            logged |= item.msg.contains("resetCommand") && item.msg.contains("A4C138000009");
        }
        assertTrue("reset step logged", logged);
        // The first report used up the stored steps, so reporting again with none left answers -1.
        assertEquals(-1, code(page.call("Bluetooth", "reportReset", new JSONObject().put("mac", "A4C138000009"))));
    }

    /**
     * Builds a bridge message with handlerName, action, callbackId and data for page.send.
     */
    private static String connect(String id, String mac) throws Exception {
        return new JSONObject().put("handlerName", "Bluetooth").put("action", "connect").put("callbackId", id)
                .put("data", new JSONObject().put("mac", mac)).toString();
    }

    private static String answer(PageStandIn page, String id) throws Exception {
        String[] answer = new String[1];
        Launcher.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
                // Bridge replies are logged under WVJBWebView with the prefix "to page: ". The
                // reply for a request carries its callbackId as responseId.
                if (item.msg.startsWith("to page: ") && item.msg.contains("\"responseId\":\"" + id + "\"")) {
                    answer[0] = item.msg.substring("to page: ".length());
                }
            }
            return answer[0] != null;
        }, 3000);
        // Returns the responseData string, or null if no reply is seen within 3000 ms, which
        // code() then fails on.
        return answer[0] == null ? null : new JSONObject(answer[0]).optString("responseData");
    }

    private static int code(String answer) throws Exception {
        assertNotNull("answered", answer);
        return new JSONObject(answer).getInt("code");
    }
}
