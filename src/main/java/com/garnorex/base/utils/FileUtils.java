/*
 * Holds file helpers for an Android app. Text is written or appended under a directory and read
 * back line by line, and objects are serialized into the app's files directory under a key. Zip
 * archives are extracted, with each entry's canonical path checked to stay inside the target
 * directory. An OkHttp response body is streamed to a file while progress goes to a
 * DownloadListener. readObject, readText, writeObject and writeText catch IO errors and report
 * failure only as null, an empty string, false, or the File returned anyway. unzip instead throws
 * IOException.
 */
package com.garnorex.base.utils;

import android.content.Context;

import com.garnorex.base.http.listener.DownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import timber.log.Timber;

public abstract class FileUtils {

    /**
     * The first argument is the directory. writeText creates it if needed and adds content to the
     * end of fileName inside it.
     */
    public static File appendText(File file, String fileName, String content) {

        return writeText(file, fileName, content, true);
    }

    /**
     * Only the last dot counts, and a dot at the very end leaves the name unchanged. "a.tar.gz"
     * gives "a.tar", "name." stays as it is, and ".bashrc" gives "" because its only dot is at
     * index 0.
     */
    public static String removeExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf(".");
        if (lastDotIndex == -1 || lastDotIndex == filename.length() - 1) {
            return filename;
        }
        return filename.substring(0, lastDotIndex);
    }

    /**
     * Deserializes the object stored under key in the files directory. Returns null when the file
     * is absent, the stream is unreadable or the class cannot be found.
     */
    public static Object readObject(Context context, String key) {
        File mAppCacheDir = context.getFilesDir();
        File file = new File(mAppCacheDir, key);
        if (!file.exists())
            return null;
        Object readObj = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            readObj = ois.readObject();
        } catch (IOException e) {
            // 读取失败时返回 null
        } catch (ClassNotFoundException e) {
            // 读取失败时返回 null
        } finally {
            try {
                // Closing the ObjectInputStream also closes the FileInputStream beneath it, so fis
                // is closed directly only when building ois failed.
                if (ois != null)
                    ois.close();
                else if (fis != null)
                    fis.close();
            } catch (Exception e) {

            }
        }

        return readObj;
    }

    /**
     * Every line, the last one included, is followed by "\n", so "\r\n" endings are normalised and
     * a one-line file comes back with a trailing newline. A missing file or a read error gives "".
     */
    public static String readText(File file) {

        if (!file.exists())
            return "";
        String content = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            StringBuilder appendSb = new StringBuilder();
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    appendSb.append(line).append("\n");
                }
            } finally {
                bufferedReader.close();
                fileReader.close();
            }
            content = appendSb.toString();
        } catch (IOException ignored) {

        }

        return content;
    }

    /**
     * Extracts each entry under destDirPath. With overwrite false, existing files and directories
     * are left as they are, and getNextEntry then skips the unread entry data. An entry whose
     * canonical path leaves the destination stops the whole extraction with an IOException.
     */
    public static void unzip(final File zipFile, String destDirPath, boolean overwrite) throws IOException {
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String destCanonical = destDir.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry zipEntry = zis.getNextEntry();
            // One 1 MiB buffer is reused for every entry. zis.read returns only the current
            // entry's bytes and stops at that entry's end.
            byte[] buffer = new byte[1024 * 1024];
            int count = 0;
            while (zipEntry != null) {
                if (zipEntry.isDirectory()) {
                    // The path is built from the uncanonicalised destDirPath plus the raw entry
                    // name, so names such as "../x" are caught only by the canonical check that
                    // follows.
                    File file = new File(destDirPath + File.separator + zipEntry.getName());
                    if (!isInsideDir(file, destCanonical)) {
                        zis.close();
                        throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                    }
                    if (overwrite || !file.exists()) {
                        file.mkdir();
                    }
                } else {
                    File file = new File(destDirPath + File.separator + zipEntry.getName());
                    if (!isInsideDir(file, destCanonical)) {
                        zis.close();
                        throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                    }
                    if (overwrite || !file.exists()) {
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            while ((count = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    }

                }
                zipEntry = zis.getNextEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Appending the separator keeps a sibling such as "/data/out2" from counting as inside
     * "/data/out". The equality test lets an entry that resolves to the directory itself through.
     */
    private static boolean isInsideDir(File file, String dirCanonical) throws IOException {
        String fileCanonical = file.getCanonicalPath();
        String prefix = dirCanonical.endsWith(File.separator) ? dirCanonical : dirCanonical + File.separator;
        return fileCanonical.equals(dirCanonical) || fileCanonical.startsWith(prefix);
    }

    /**
     * Serializes object into the files directory under key, replacing any earlier content. Returns
     * true only when the write and flush both finished without an IOException.
     */
    public static boolean writeObject(Context context, String key, Object object) {
        File mAppCacheDir = context.getFilesDir();
        File file = new File(mAppCacheDir, key);

        boolean isSuccess = false;
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(object);
            oos.flush();

            isSuccess = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }

        return isSuccess;
    }

    /**
     * 下载文件
     *
     * @param body     okhttp返回的ResponseBody
     * @param file     要下载的文件
     * @param listener 返回进度的回调接口
     */
    public static void download(ResponseBody body, File file, DownloadListener listener) {
        // An existing file is deleted and recreated empty before the body is streamed into it.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // onStart fires before any bytes are read. onFinish follows after the data, and there is
        // no callback for a failure.
        listener.onStart();
        InputStream inputStream = body.byteStream();

        OutputStream outputStream = null;
        long totalLength = body.contentLength();
        // contentLength is -1 when the size is unknown. In that case no progress is reported and
        // onFinish comes only after the stream ends.
        boolean hasLength = totalLength != -1;
        try {
            outputStream = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int length;
            long downloadlength = 0;
            while ((length = inputStream.read(bytes)) != -1) {
                downloadlength += length;
                outputStream.write(bytes, 0, length);
                if (hasLength) {//已知文件大小
                    // Integer percentage from the bytes so far; 512 of 2048 gives 25. It is
                    // reported for every chunk of up to 1 KiB, so the same value can repeat, and
                    // onFinish fires once the count reaches 100.
                    int progress = (int) (100 * downloadlength / totalLength); //下载进度
                    listener.onProgress(progress);
                    if (progress == 100) {
                        Timber.tag("BleTRVOta").i("downloadlength:" + downloadlength + ",totalLength:" + totalLength);
                        listener.onFinish(file.getAbsolutePath());
                    }
                }
            }
            if (!hasLength) {
                listener.onFinish(file.getAbsolutePath());
            }
        } catch (Exception e) {
            // On any exception the partly written file is removed and the message is logged. The
            // finally block still closes both streams.
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
            Timber.tag("BleTRVOta").e("exception:" + e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the directory and the file as needed, then appends or overwrites depending on
     * append. Content is encoded with the platform default charset. IO errors are ignored and the
     * File is returned either way.
     */
    public static File writeText(File directory, String fileName, String content, boolean append) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File logFile = new File(directory, fileName);

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(logFile, append);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException ignored) {

        }
        return logFile;
    }

}
