package smarthome.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Reads text files from the app's assets.
 */
public class AssetReader {

    /**
     * The whole file as UTF-8 text; "" when it is missing or unreadable.
     */
    public static String read(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.tag("AssetReader").w("asset %s not read: %s", fileName, e.toString());
            return "";
        }
    }
}
