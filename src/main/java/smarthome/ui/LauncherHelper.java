package smarthome.ui;

import android.content.Context;
import android.content.res.AssetManager;

import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.base.webservice.utils.WebServiceLogger;
import com.garnorex.base.webservice.utils.WebServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Gets the local site ready: installs the web bundle shipped in assets/web into files/web when
 * it is missing, and makes sure the local web server runs.
 */
public class LauncherHelper {

    private static final String WEB_DIR = "web";

    private final Context context;

    public LauncherHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Installs the bundle if needed (here, before the server's SERVER_START reaches the main
     * thread) and starts the server unless it already runs or is starting.
     */
    public void start() {
        if (!webHasReady()) {
            installWebBundle();
        }
        if (!WebServiceUtil.getInstance().isServiceRunning(context, CoreService.class.getName())) {
            CoreService.start("LauncherHelper.start");
        }
    }

    /**
     * Installs the bundle again if it is missing and restarts the server.
     */
    public void restart() {
        if (!webHasReady()) {
            installWebBundle();
        }
        WebServiceUtil.getInstance().restartHttpServer(context, true, "LauncherHelper.restart");
    }

    /**
     * True when files/web holds the site's index.html.
     */
    public boolean webHasReady() {
        return new File(context.getFilesDir(), WEB_DIR + "/index.html").isFile();
    }

    private void installWebBundle() {
        File target = new File(context.getFilesDir(), WEB_DIR);
        try {
            copyAssets(context.getAssets(), WEB_DIR, target);
            WebServiceLogger.getInstance().log(context, "LauncherHelper: web bundle installed to " + target);
        } catch (IOException e) {
            new File(target, "index.html").delete();
            Timber.tag("LauncherHelper").e(e, "web bundle not installed");
        }
    }

    /**
     * Copies an asset folder (or file) to dest, keeping files already there.
     */
    private static void copyAssets(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        if (dest.exists()) {
            return;
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            dest.delete();
            throw e;
        }
    }
}
