// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.util.FileSystem), a source module no
// registry serves: file helpers. Members keep the fork's minified names.
package com.telink.ble.mesh.util;

import com.garnorex.base.http.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileSystem {

    /**
     * Writes a download to file, replacing it: listener hears the start, the percent done (when
     * the length is known), then the file's path, or the failure (the partial file is deleted).
     */
    public static void d(ResponseBody body, File file, DownloadListener listener) {
        listener.onStart();
        long total = body.contentLength();
        long done = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    listener.onProgress((int) (done * 100 / total));
                }
            }
        } catch (IOException e) {
            file.delete();
            listener.onFailure(e.toString());
            return;
        }
        listener.onFinish(file.getAbsolutePath());
    }
}
