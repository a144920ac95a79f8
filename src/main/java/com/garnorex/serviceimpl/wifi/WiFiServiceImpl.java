/*
 * Collects Wi-Fi facts from WifiManager and returns them to the page or to the log. handleData
 * takes the router name from the page's JSON and calls getRouterInfo. getRouterInfo asks
 * routerInfo for a JSONObject and turns a null result or an exception into the -1 answer.
 * routerInfo either matches the name against the last scan results or, with no name, reads the
 * connected network and the DHCP gateway, using ipv4 to print addresses.
 */
package com.garnorex.serviceimpl.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceinterface.WiFiService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import timber.log.Timber;

/**
 * Router info: the connected router (no name given) or the router of that name among the last scan
 * results: ssid, bssid, rssi, frequency, and for the connected one linkSpeed, ip and gateway. With a
 * callback id the page gets {"code":200,"data":info} (-1 when there is none); without one it is logged.
 * Page action (WiFi, besides connectWiFi/getSSID): getRouterInfo, data {routerName}.
 */
@Route(path = "/wifiservice/wifi")
public class WiFiServiceImpl implements WiFiService {

    private static final String TAG = "WiFiService";

    private Context context;

    @Override
    public void init(Context context) {
        // The application context is kept so later queries do not hold the caller's activity;
        // without init, routerInfo throws, the exception is logged and the page gets -1.
        this.context = context.getApplicationContext();
    }

    @Override
    public void getRouterInfo(String routerName, String callbackid) {
        JSONObject info = null;
        try {
            info = routerInfo(routerName);
        } catch (Exception e) {
            Timber.tag(TAG).e("router info: " + e.getMessage());
        }
        // With no callback id nothing goes to the page, and a missing router is not reported at
        // all.
        if (TextUtils.isEmpty(callbackid)) {
            if (info != null) {
                ElkLogBuilder.from(this).setModule("WiFi").setLevel("info").setAction("routerInfo").addParam("router", info.toString()).build().report();
            }
            return;
        }
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, info != null
                ? "{\"code\":200,\"data\":" + info + "}" : "{\"code\":-1,\"desc\":\"no router\"}"));
    }

    @Override
    public void handleData(String type, Activity _this, String data, String callbackid) {
        if ("getRouterInfo".equals(type)) {
            String routerName = "";
            try {
                // A missing key gives an empty name, and bad or null data is caught, so both fall
                // back to the connected router.
                routerName = new JSONObject(data).optString("routerName");
            } catch (Exception e) {
                // no name: the connected router
            }
            getRouterInfo(routerName, callbackid);
        } else {
            // Any other action is answered at once with code -1 and its name, for example
            // "unsupported WiFi.foo".
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, "{\"code\":-1,\"desc\":\"unsupported WiFi." + type + "\"}"));
        }
    }

    private JSONObject routerInfo(String routerName) throws JSONException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        if (!TextUtils.isEmpty(routerName)) {
            List<ScanResult> results = wifiManager.getScanResults();
            // Only the first result with exactly that SSID is used; a null result list counts as
            // no match and gives null.
            for (int i = 0; results != null && i < results.size(); i++) {
                ScanResult result = results.get(i);
                if (routerName.equals(result.SSID)) {
                    return info.put("ssid", result.SSID).put("bssid", result.BSSID).put("rssi", result.level)
                            .put("frequency", result.frequency);
                }
            }
            return null;
        }
        WifiInfo wifi = wifiManager.getConnectionInfo();
        // A network id of -1 means no connected network, so the page gets -1.
        if (wifi == null || wifi.getNetworkId() == -1) {
            return null;
        }
        String ssid = wifi.getSSID();
        // Strips the quotes Android puts around a UTF-8 SSID, so "Home" in quotes becomes Home;
        // the length check keeps a lone quote character from being cut to an invalid range.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return info.put("ssid", ssid).put("bssid", wifi.getBSSID()).put("rssi", wifi.getRssi())
                .put("frequency", wifi.getFrequency()).put("linkSpeed", wifi.getLinkSpeed())
                .put("ip", ipv4(wifi.getIpAddress())).put("gateway", dhcp == null ? "" : ipv4(dhcp.gateway));
    }

    /** An IPv4 address as Android keeps it (first byte lowest) in dotted form. */
    private static String ipv4(int address) {
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "." + (address >>> 24);
    }
}
