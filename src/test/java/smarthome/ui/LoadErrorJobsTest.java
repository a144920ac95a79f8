/*
 * Drives the web view's error handling through its WebViewClient. A failed sub-resource request
 * must leave the page alone. A failed main-frame request must show the error layout and load an
 * error page holding the load-error text. Tapping try again must then hide the layout and load the
 * original page URL again. The two helpers build the smallest request and error objects that
 * onReceivedError needs.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.garnorex.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import smarthome.Launcher;

/** Job 9: a page that fails to load shows the error view; "try again" loads the page again. */
@RunWith(RobolectricTestRunner.class)
public class LoadErrorJobsTest {

    @Test
    public void mainFrameErrorShowsTheErrorViewAndTryAgainReloads() throws Exception {
        Activity activity = Launcher.launch();
        WebView webView = Launcher.webView(activity);
        // The URL loaded at launch; the failing requests and the final reload check are all
        // measured against it.
        String page = Launcher.loadedUrl(activity);
        View errorView = activity.findViewById(R.id.errorLayout);

        // a failed sub-resource (an image) leaves the page as it is
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(page + "logo.png", false), error());
        assertEquals(View.GONE, errorView.getVisibility());
        // No error page has gone through loadDataWithBaseURL yet.
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        // The same URL, now flagged as the main frame, is what brings up the error view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(page, true), error());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.wvjb_load_error)));

        // Without clearing the recorded URL, the equality check after the click would pass on the
        // launch load alone.
        ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null); // forget the first load
        errorView.findViewById(R.id.btn_try_again).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(page, Launcher.loadedUrl(activity));
    }

    /**
     * Only getUrl and isForMainFrame vary between calls; the other methods return fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return -6; // ERROR_CONNECT
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
    }
}
