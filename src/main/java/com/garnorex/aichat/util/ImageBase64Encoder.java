/*
 * Converts a Bitmap or a file path to a Base64 string. Image files, recognised only by their
 * extension, are decoded with power-of-two subsampling so the longer side is at most 2048 px. They
 * are then re-encoded as JPEG at falling quality and, if still over 1 MB, downscaled; other files
 * are read raw. bitmapToBase64 instead encodes the bitmap as lossless PNG with line-wrapped
 * Base64, while fileToBase64 uses NO_WRAP. Both public methods return an empty string instead of
 * throwing when the input is missing or encoding fails.
 */
package com.garnorex.aichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/**
 * 将 Bitmap 或文件转换为 Base64 字符串
 */
public abstract class ImageBase64Encoder {


    /**
     * 支持的图片格式扩展名
     */
    private static final String[] IMAGE_EXTENSIONS = {
            ".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"
    };


    /**
     * 计算压缩后的采样大小
     */
    private static int calculateSampleSize(int originalWidth, int originalHeight) {
        // Doubles the sample size until the longer side divided by it is at most 2048; for
        // 5000x3000: 5000 > 2048 gives 2, 2500 > 2048 gives 4, and 1250 stops at 4.
        int maxDimension = Math.max(originalWidth, originalHeight);
        final int MAX_SIZE = 2048; // 最大尺寸 2048像素
        int sampleSize = 1;
        while (maxDimension / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 压缩位图到指定大小
     */
    private static byte[] compressBitmap(Bitmap bitmap) {
        // Tries JPEG quality 80 and then lowers it by 10 while the output is over 1 MB, stopping
        // at 30; for example 1.5 MB at 80, 1.1 MB at 70 and 0.9 MB at 60 ends at quality 60.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 目标大小 1MB
        final int TARGET_SIZE = 1024 * 1024;
        int quality = 80; // 初始质量
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        while (byteArrayOutputStream.size() > TARGET_SIZE && quality > 30) {
            byteArrayOutputStream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            StringBuilder sb = new StringBuilder();
            sb.append("Compressing... quality=");
            sb.append(quality);
            sb.append(", size=");
            sb.append( byteArrayOutputStream.size());
        }
        if (byteArrayOutputStream.size() > TARGET_SIZE) {
            // 极限压缩
            byteArrayOutputStream = compressByScaling(bitmap);
        }
        StringBuilder sb_ = new StringBuilder();
        sb_.append("Final compressed size: ");
        sb_.append(byteArrayOutputStream.size());
        sb_.append(" bytes, quality: ");
        sb_.append(quality);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 从 Bitmap 转换为 Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect; Base64.DEFAULT inserts line
            // breaks into the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
            StringBuilder sb = new StringBuilder();
            sb.append("Base64 string byte size: ");
            sb.append(base64String.getBytes().length);
            return base64String;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * 加载并压缩图片
     */
    private static byte[] loadCompressedBytes(String filePath) {
        // 1. 获取原始尺寸，计算采样率
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        StringBuilder sb = new StringBuilder();
        sb.append("Original image size: ");
        sb.append(originalWidth);
        sb.append("x");
        sb.append(originalHeight);
        // 2. 计算采样率
        int sampleSize = calculateSampleSize(originalWidth, originalHeight);
        StringBuilder sb_ = new StringBuilder();
        sb_.append("Sample size: ");
        sb_.append(sampleSize);
        // 3. 使用采样率加载图片
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha, which the JPEG output cannot
        // keep anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 降低内存占用
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // 4. 检查 bitmap 是否为空
        if (bitmap == null) {
            StringBuilder sb__ = new StringBuilder();
            sb__.append("Failed to decode bitmap from: ");
            sb__.append(filePath);
            return new byte[0];
        }
        // 5. 压缩图片
        byte[] compressedBytes = compressBitmap(bitmap);
        // The bitmap is released once its JPEG bytes have been produced.
        bitmap.recycle();
        return compressedBytes;
    }

    /**
     * 文件转换成base64数据返回
     */
    public static String fileToBase64(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        File file = new File(filePath);
        if (!file.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append("File does not exist: ");
            sb.append(filePath);
            return "";
        }

        try {
            byte[] fileBytes;

            // Only the extension decides the path; a non-image file named with .jpg goes through
            // decoding, fails, and ends up as an empty string.
            if (isImageFile(filePath)) {
                fileBytes = loadCompressedBytes(filePath);
                StringBuilder sb = new StringBuilder();
                sb.append("Image compressed, final size: ");
                sb.append(fileBytes.length);
                sb.append(" bytes");
            } else {
                fileBytes = readFileBytes(file);
            }

            // NO_WRAP gives a single line of 4 characters per 3 input bytes; 1,048,576 bytes
            // become 1,398,104 characters.
            String base64String = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            StringBuilder sb = new StringBuilder();
            sb.append("Base64 encoded size: ");
            sb.append(base64String.getBytes().length);
            sb.append(" bytes");
            return base64String;

        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("convertFileToBase64 error: ");
            sb.append(e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断是否是图片文件
     */
    private static boolean isImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String lowerPath = filePath.toLowerCase();
        for (String ext : IMAGE_EXTENSIONS) {
            if (lowerPath.endsWith(ext) || lowerPath.endsWith(ext.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取文件字节数组 (兼容 Android O 以下)
     */
    private static byte[] readFileBytes(File file) {
        try {
            // API 26 and above use Files.readAllBytes; older versions read in 1 KB chunks; any
            // failure returns an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用 Files.readAllBytes
                java.nio.file.Path path = file.toPath();
                return Files.readAllBytes(path);
            } else {
                // Android 8.0 以下使用传统 IO 流读取
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    return bos.toByteArray();
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("readFileBytes error: ");
            sb.append(e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Scales both sides from 0.8 downward in steps of 0.1 while the scale stays at least 0.3,
     * encoding each try as JPEG at quality 30; a 4000x3000 bitmap first becomes 3200x2400. The
     * stream from the last attempt is returned, whether or not it fits.
     */
    private static ByteArrayOutputStream compressByScaling(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final int TARGET_SIZE = 1024 * 1024;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 尝试缩小图片
        for (float scale = 0.8f; scale >= 0.3f; scale -= 0.1f) {
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            baos.reset();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

            StringBuilder sb = new StringBuilder();
            sb.append("Resized to ");
            sb.append((int)(scale * 100));
            sb.append("%, size=");
            sb.append( baos.size());
            if (baos.size() <= TARGET_SIZE) {
                scaledBitmap.recycle();
                break;
            }
            // Each scaled copy is recycled after it is encoded, whether or not it met the target.
            scaledBitmap.recycle();
        }
        return baos;
    }
}
