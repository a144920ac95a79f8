/*
 * Launches the app under Robolectric and checks that the launched activity is CoreActivity with
 * its navigation bar and web view, and that the web view was given an https URL on the loopback
 * address. The test then fetches that same URL itself, trusting the key store the app's server
 * loads, and expects a 200 answer whose body holds an HTML page.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnorex.base.R;
import com.garnorex.base.webservice.server.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import smarthome.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher intent opens CoreActivity, the local server starts and the page is loaded from it. */
    @Test
    public void launchShowsTheShellAndLoadsThePageFromTheLocalServer() throws Exception {
        Activity activity = Launcher.launch();

        assertTrue(activity instanceof CoreActivity);
        assertNotNull(activity.findViewById(R.id.ldsNavigationBar));
        assertNotNull(activity.findViewById(R.id.js_bridge_web_view));
        String url = Launcher.loadedUrl(activity);
        assertNotNull("page loaded", url);
        assertTrue(url, url.startsWith("https://127.0.0.1:"));

        // the page the WebView was given is served by the app's own server
        KeyStore keyStore = CoreService.loadKeyStore(RuntimeEnvironment.getApplication());
        // The trust manager is built from the app's own key store, so the TLS handshake with the
        // local server is checked against the certificates that store holds rather than the JVM's
        // default trust store.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token and the check sees the full page.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<html"));
        }
    }
}
