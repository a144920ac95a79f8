/*
 * Checks whether an asset exists, keeps the app and web upgrade versions the user chose to skip,
 * turns a file into a base64 data url, and reads the device's ANDROID_ID. The skipped versions are
 * stored as four preference strings, one version and one upgrade way for each of app and web. Each
 * save writes both strings of a pair, and the matching getter reads them back into a VersionInfo,
 * with "" for any value never saved.
 */
package smarthome.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import smarthome.bean.VersionInfo;
import timber.log.Timber;

/**
 * Assets, ignored upgrade versions, file urls and the device id.
 */
public class AssetUtils {

    private static final String IGNORED_APP_VERSION = "ignored_app_version";
    private static final String IGNORED_APP_WAY = "ignored_app_way";
    private static final String IGNORED_WEB_VERSION = "ignored_web_version";
    private static final String IGNORED_WEB_WAY = "ignored_web_way";

    public static boolean exists(Context context, String fileName) {
        // Opening the asset is the whole test; try-with-resources closes the stream at once, and
        // any IOException, such as a missing asset, gives false.
        try (InputStream ignored = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The app version (and upgrade way) the user chose to skip; empty when none.
     */
    public static VersionInfo getIgnoredAppVersion(Context context) {
        return new VersionInfo(SharePreferenceUtils.getPrefString(context, IGNORED_APP_VERSION, ""),
                SharePreferenceUtils.getPrefString(context, IGNORED_APP_WAY, ""));
    }

    public static VersionInfo getIgnoredWebVersion(Context context) {
        return new VersionInfo(SharePreferenceUtils.getPrefString(context, IGNORED_WEB_VERSION, ""),
                SharePreferenceUtils.getPrefString(context, IGNORED_WEB_WAY, ""));
    }

    /**
     * Both keys are written, so a later getIgnoredAppVersion returns this version and way
     * together.
     */
    public static void saveIgnoredAppVersion(Context context, String version, String way) {
        SharePreferenceUtils.setPrefString(context, IGNORED_APP_VERSION, version);
        SharePreferenceUtils.setPrefString(context, IGNORED_APP_WAY, way);
    }

    public static void saveIgnoredWebVersion(Context context, String version, String way) {
        SharePreferenceUtils.setPrefString(context, IGNORED_WEB_VERSION, version);
        SharePreferenceUtils.setPrefString(context, IGNORED_WEB_WAY, way);
    }

    /**
     * The file as a data url ("data:image/jpeg;base64,..."): the page gets the content itself,
     * since the caller deletes the file right after answering. "" when it cannot be read.
     */
    public static String getFileUrl(String path) {
        File file = new File(path);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The whole file is read into memory at once; readFully throws EOFException, an
            // IOException, if fewer bytes arrive than the length promised, and that ends in the
            // catch below.
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            // The type comes only from the file name's extension: "a.png" gives image/png, while a
            // name the table does not know gives null and falls back to image/jpeg.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "image/jpeg";
            }
            // NO_WRAP keeps the base64 on one line, so the data url holds no line breaks.
            return "data:" + type + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            Timber.tag("AssetUtils").w("getFileUrl %s: %s", path, e.toString());
            return "";
        }
    }

    /**
     * The device's ANDROID_ID; "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
