/*
 * Drives the page's Tcp and WiFi handlers through PageStandIn.call, whose answers are JSON strings
 * with a code of 200 on success and -1 on failure. The TCP test plays the LAN device with a
 * loopback ServerSocket on a free port. Session id s1 links connect, send, getConnectStatus and
 * disconnect, and the device's reply comes back to the page as an onMessage call. The WiFi test
 * first fills Robolectric's WifiManager shadow with connection, DHCP and scan data, then asks for
 * router info.
 */
package smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** TCP sessions the page opens to LAN devices, and the router info of the Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class TcpWifiJobsTest {

    /** Tcp.connect opens the session, send reaches the device, the device's answer reaches the page, disconnect ends it. */
    @Test
    public void pageTalksToALanDeviceOverTcp() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        // Port 0 lets the OS pick a free port, and a backlog of 1 is enough for the single
        // session. The 5000 ms timeouts make accept and read fail instead of hanging if the app
        // never connects or never sends.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            device.setSoTimeout(5000);
            JSONObject session = new JSONObject().put("sessionId", "s1").put("address", "127.0.0.1:" + device.getLocalPort());
            // Connect has to come before accept, because accept blocks until the app's socket
            // arrives.
            assertEquals(200, code(page.call("Tcp", "connect", session)));
            try (Socket peer = device.accept()) {
                peer.setSoTimeout(5000);
                // An open session reports status 1; after disconnect it reports 0.
                assertEquals(1, status(page));
                // The handler is spelled TCP here and Tcp elsewhere. Both reach the same session,
                // as the 200 and the bytes read by the device show.
                assertEquals(200, code(page.call("TCP", "send", new JSONObject().put("sessionId", "s1").put("message", "hello"))));
                byte[] buffer = new byte[64];
                // read returns the byte count, so the string is exactly what arrived. The
                // assertion expects all five bytes of hello in one read.
                assertEquals("hello", new String(buffer, 0, peer.getInputStream().read(buffer), StandardCharsets.UTF_8));

                peer.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
                // A one-element array lets the lambda store its find. If several onMessage calls
                // are present, the last one wins.
                JSONObject[] message = new JSONObject[1];
                // The device's reply reaches the page asynchronously, so this polls for up to 5000
                // ms.
                Launcher.waitFor(() -> {
                    for (JSONObject call : page.pageCalls()) {
                        if ("Tcp".equals(call.optString("handlerName")) && "onMessage".equals(call.optString("action"))) {
                            message[0] = call.optJSONObject("data");
                        }
                    }
                    return message[0] != null;
                }, 5000);
                assertNotNull("device answer reached the page", message[0]);
                assertEquals("pong", message[0].getString("message"));

                assertEquals(200, code(page.call("Tcp", "disconnect", new JSONObject().put("sessionId", "s1"))));
                assertEquals(0, status(page));
            }
            // no session and no address; a device that is not there
            assertEquals(-1, code(page.call("Tcp", "send", new JSONObject().put("sessionId", "s2").put("message", "x"))));
        }
        // Nothing listens on loopback port 1 and the device socket is already closed, so connect
        // is refused and answers -1.
        assertEquals(-1, code(page.call("Tcp", "connect", new JSONObject().put("sessionId", "s3").put("address", "127.0.0.1:1"))));
    }

    /** WiFi.getRouterInfo answers the connected router, or the named one from the scan; an unknown name is -1. */
    @Test
    public void routerInfoIsAnswered() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setNetworkId(3);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, so C0 (192) sits at the right end of
        // the literal.
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        ScanResult other = new ScanResult();
        other.SSID = "Garage";
        other.BSSID = "11:22:33:44:55:66";
        other.frequency = 5180;
        shadowOf(wifi).setScanResults(Collections.singletonList(other));

        // Empty params ask for the connected router. Its ip comes from the WifiInfo address and
        // its gateway from the DHCP int.
        JSONObject router = new JSONObject(page.call("WiFi", "getRouterInfo", new JSONObject())).getJSONObject("data");
        assertEquals("Home", router.getString("ssid"));
        assertEquals("192.168.1.20", router.getString("ip"));
        assertEquals("192.168.1.1", router.getString("gateway"));
        // Naming Garage picks the scan result, which is why its 5180 frequency is returned.
        router = new JSONObject(page.call("WiFi", "getRouterInfo", new JSONObject().put("routerName", "Garage"))).getJSONObject("data");
        assertEquals(5180, router.getInt("frequency"));
        // Cellar is neither the connected router nor in the scan.
        assertEquals(-1, code(page.call("WiFi", "getRouterInfo", new JSONObject().put("routerName", "Cellar"))));
    }

    /**
     * Always asks about session s1.
     */
    private static int status(PageStandIn page) throws Exception {
        return new JSONObject(page.call("Tcp", "getConnectStatus", new JSONObject().put("sessionId", "s1"))).getJSONObject("data").getInt("status");
    }

    /**
     * Checking for a non-null answer first means a missing reply fails with "answered" rather than
     * a JSON parse error.
     */
    private static int code(String answer) throws Exception {
        assertNotNull("answered", answer);
        return new JSONObject(answer).getInt("code");
    }
}
