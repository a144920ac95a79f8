package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PatternMatcher;
import android.speech.SpeechRecognizer;
import android.util.Range;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSpeechRecognizerProxy;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The start's phone where Robolectric's own answers fall short of a phone's: the geocoder's places, joining a
 * Wi-Fi network in range, the back camera with manual sensor, a microphone at its rate, the speech recognizer's
 * final results. The shadows are registered by StartApp's config.
 */
public final class PhoneStandIn {

    /** Places the geocoder knows: latitude, longitude, address line, country, code, region, city, street. */
    private static final String[][] PLACES = {
            {"37.7936", "-122.3958", "1 Market St, San Francisco, CA 94105", "United States", "US", "California", "San Francisco", "Market St"},
            {"48.8566", "2.3522", "Place de l'Hôtel de Ville, 75004 Paris", "France", "FR", "Île-de-France", "Paris", "Place de l'Hôtel de Ville"},
            {"52.5219", "13.4132", "Alexanderplatz 1, 10178 Berlin", "Germany", "DE", "Berlin", "Berlin", "Alexanderplatz"},
            {"22.5400", "114.0500", "Shennan Road, Futian, Shenzhen", "China", "CN", "Guangdong", "Shenzhen", "Shennan Road"},
    };

    /** The geocoder: the address of the known place nearest to the point asked. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            String[] nearest = null;
            float best = Float.MAX_VALUE;
            float[] distance = new float[1];
            for (String[] place : PLACES) {
                Location.distanceBetween(latitude, longitude, Double.parseDouble(place[0]), Double.parseDouble(place[1]), distance);
                if (distance[0] < best) {
                    best = distance[0];
                    nearest = place;
                }
            }
            Address address = new Address(new Locale("", nearest[4]));
            address.setLatitude(Double.parseDouble(nearest[0]));
            address.setLongitude(Double.parseDouble(nearest[1]));
            address.setAddressLine(0, nearest[2]);
            address.setCountryName(nearest[3]);
            address.setCountryCode(nearest[4]);
            address.setAdminArea(nearest[5]);
            address.setLocality(nearest[6]);
            address.setThoroughfare(nearest[7]);
            return Collections.singletonList(address);
        }
    }

    /**
     * Connectivity: a request for a Wi-Fi network by name (WifiNetworkSpecifier) joins the network of that name in
     * range, as the phone does once the user picks it in the system's dialog, and is answered available; none in
     * range: unavailable.
     */
    @Implements(ConnectivityManager.class)
    public static class Networks extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            if (!(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier)) {
                return;
            }
            PatternMatcher ssid = ReflectionHelpers.getField(request.getNetworkSpecifier(), "ssidPatternMatcher");
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            for (ScanResult network : wifi.getScanResults()) {
                if (ssid.match(network.SSID)) {
                    join(network, wifi.getConnectionInfo().getNetworkId() + 1, "192.168.4.2");
                    new Handler(Looper.getMainLooper()).post(() ->
                            callback.onAvailable(ShadowNetwork.newInstance(wifi.getConnectionInfo().getNetworkId())));
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(callback::onUnavailable);
        }
    }

    /**
     * The speech recognizer: what is said while it listens ({@code say}) is heard, and it gives the final results
     * of it when told to stop listening, as Android's does; with nothing said, stopping gives "no match".
     */
    @Implements(className = "android.speech.SpeechRecognizerProxy", isInAndroidSdk = false)
    public static class Recognizer extends ShadowSpeechRecognizerProxy {
        /** What was said since it last stopped. */
        private final List<String> said = new ArrayList<>();

        /** Hears the words: the listener gets them as partial results. */
        public void hear(String words) {
            said.add(words);
            triggerOnReadyForSpeech(new Bundle());
            triggerOnRmsChanged(8f);
            triggerOnPartialResults(results(String.join(" ", said)));
        }

        @Implementation
        protected void stopListening() {
            if (!said.isEmpty()) {
                triggerOnEndOfSpeech();
                triggerOnResults(results(String.join(" ", said)));
                said.clear();
            } else {
                triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            }
        }

        private static Bundle results(String text) {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
            return results;
        }
    }

    /** The phone on the Wi-Fi network in range, with that IP address (the router at .1 of it). */
    static void join(ScanResult network, int networkId, String ip) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(network.SSID);
        shadowOf(info).setBSSID(network.BSSID);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(network.level);
        shadowOf(info).setFrequency(network.frequency);
        shadowOf(info).setLinkSpeed(144);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            byte[] address = InetAddress.getByName(ip).getAddress();
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = (address[0] & 0xff) | (address[1] & 0xff) << 8 | (address[2] & 0xff) << 16 | 1 << 24;
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);
            shadowOf(wifi).setDhcpInfo(dhcp);
        } catch (java.net.UnknownHostException e) {
            throw new IllegalArgumentException(ip, e);
        }
    }

    /** The back camera, with manual sensor: ISO 100-1600, exposure 0.1-100 ms. */
    public static void backCamera(Context context) {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(back);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        camera.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 100_000_000L));
        camera.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    /** The microphone hears silence at its rate: a read returns after the time its samples take. */
    static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 0);
                return silence(record, size);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 0);
                return silence(record, size * 2) / 2;
            }
        });
    }

    private static int silence(AudioRecord record, int bytes) {
        int frame = record.getChannelCount() * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        try {
            Thread.sleep(bytes * 1000L / frame / record.getSampleRate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bytes;
    }
}
