/*
 * Copies a named asset into the app's files directory once: the target takes the asset's base
 * name, the bytes are streamed in 2048-byte chunks, and a failed copy is deleted so a later call
 * retries.
 */
package com.garnorex.hummandetect;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 将 assets 内的资源/模型文件复制到应用私有目录，供 native 读取。
 */
public class CopyAssetUtils {
    /** 若目标文件不存在，则将 assets 中 {@code name} 复制到 filesDir。 */
    public static void copyAssets(Context context, String name) {
        File source = new File(name);
        // Only the last path segment is kept, so "models/a.bin" is written to filesDir/a.bin.
        File target = new File(context.getFilesDir().getAbsolutePath(), source.getName());
        // An existing file is kept as it is, whatever its size or content.
        if (target.exists()) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            inputStream = context.getAssets().open(name);
            byte[] buffer = new byte[2048];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    fileOutputStream.close();
                    inputStream.close();
                    return;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            // Without this delete, the exists() check above would skip a partly written file on
            // every later call.
            target.delete();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

}
