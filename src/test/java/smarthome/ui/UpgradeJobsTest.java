/*
 * Exercises the app's upgrade check against a local UpgradeServer that the httpServer preference
 * points at. Each test loads the server with an offer first, then launches the activity. It waits
 * for this activity's offer dialog and taps its buttons. Results are checked in the installed web
 * bundle under files/web, in toasts, in the started store intent, in the stored WEB_VERSION and in
 * the requests the server recorded. A fresh server is started before and stopped after every test.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnorex.base.R;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import smarthome.Launcher;
import standin.UpgradeServer;

/** Job 7: app and web bundle upgrade against the upgrade server's stand-in (pref httpServer). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /**
     * The application context shared across tests; files/web and the preferences live there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UpgradeServer server;
    /**
     * Set by each test after launch; showing() compares dialog owners against it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new UpgradeServer(0);
        // The app's update check is sent to this test's server, and WEB_VERSION 1.0.0 is the
        // installed web version the first request must report.
        SharePreferenceUtils.setPrefString(app, "httpServer", server.url());
        SharePreferenceUtils.setPrefString(app, "WEB_VERSION", "1.0.0");
    }

    @After
    public void tearDown() {
        // Stopping the server per test keeps the next test's fresh server from meeting the old
        // one.
        server.stop();
    }

    /** A forced web update: the offer, "update", the bundle downloaded into files/web and the page reloaded. */
    @Test
    public void forcedWebUpdateInstallsTheBundleAndReloadsThePage() throws Exception {
        // The offered bundle is a zip holding only index.html, so its contents can be compared
        // byte for byte once installed.
        server.web("2.0.0", "force", zip("<html>bundle 2.0.0</html>")).releaseNote("New look");
        activity = Launcher.launch();

        assertTrue("offer shown", Launcher.waitFor(() -> showing() != null, 5000));
        Dialog offer = showing();
        assertEquals("New look", ((TextView) offer.findViewById(R.id.tip_dialog_tv)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.later_btn_tv).getVisibility()); // forced: no "later"
        // The first recorded request must carry the installed web version from setUp.
        assertEquals("1.0.0", server.requests().get(0).get("webVersion"));

        offer.findViewById(R.id.sure_btn_tv).performClick();
        // The reload counter on the shadow WebView shows the page was reloaded after installing;
        // the wait allows up to 10 seconds for download and unzip.
        assertTrue("page reloaded", Launcher.waitFor(() -> shadowOf(Launcher.webView(activity)).getReloadInvocations() > 0, 10000));
        File index = new File(app.getFilesDir(), "web/index.html");
        assertEquals("<html>bundle 2.0.0</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertNull("progress closed", showing());
        // The stored web version moves to the installed one, so a later check reports 2.0.0.
        assertEquals("2.0.0", SharePreferenceUtils.getPrefString(app, "WEB_VERSION", ""));
    }

    /** A forced app upgrade: the offer's "update" opens the store page the server names. */
    @Test
    public void forcedAppUpgradeOpensTheStore() throws Exception {
        server.app("99.0.0", "force", "https://store.example/app").releaseNote("Please update");
        activity = Launcher.launch();

        assertTrue("offer shown", Launcher.waitFor(() -> showing() != null, 5000));
        showing().findViewById(R.id.sure_btn_tv).performClick();
        // The store link is opened as an ACTION_VIEW intent carrying the URL the server offered.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
    }

    /** An optional web update: a failed download tells the user and keeps the old bundle; "later" skips that version. */
    @Test
    public void failedDownloadKeepsTheBundleAndLaterSkipsTheVersion() throws Exception {
        // With no bundle, the download fails after the user accepts.
        server.web("2.0.0", "optional", null); // the server has no bundle to serve
        File index = new File(app.getFilesDir(), "web/index.html");
        activity = Launcher.launch();
        // The bundle on disk right after launch is the reference the failed update must leave
        // untouched.
        byte[] bundled = Files.readAllBytes(index.toPath());

        assertTrue("offer shown", Launcher.waitFor(() -> showing() != null, 5000));
        showing().findViewById(R.id.sure_btn_tv).performClick();
        assertTrue("failure told", Launcher.waitFor(() -> app.getString(R.string.fail_update).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull("progress closed", showing());
        assertEquals(new String(bundled, StandardCharsets.UTF_8), new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

        activity.onWindowFocusChanged(true); // the next check offers it again
        assertTrue("offer shown", Launcher.waitFor(() -> showing() != null, 5000));
        showing().findViewById(R.id.later_btn_tv).performClick();
        // The request count before the next check, so the wait below can prove a new check
        // actually reached the server.
        int asked = server.requests().size();
        activity.onWindowFocusChanged(true);
        assertTrue(Launcher.waitFor(() -> server.requests().size() > asked, 5000));
        // Only after a new request is seen does a two-second absence of a dialog show that the
        // skipped version was not offered again.
        assertFalse("skipped version not offered", Launcher.waitFor(() -> showing() != null, 2000));
    }

    /** The dialog of this test's activity on screen, if any (activities of earlier tests live on). */
    private Dialog showing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Activity is itself a ContextWrapper, so unwrapping stops at the first Activity;
            // wrappers such as a themed context are peeled off until it is reached.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Dialogs still in the shown list but already dismissed, or owned by an earlier test's
            // activity, are passed over.
            if (dialog.isShowing() && context == activity) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Builds an in-memory zip with one entry, index.html, holding the given text.
     */
    private static byte[] zip(String index) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The try block has closed the ZipOutputStream by now, which writes the archive's central
        // directory, so the bytes form a complete zip.
        return bytes.toByteArray();
    }
}
