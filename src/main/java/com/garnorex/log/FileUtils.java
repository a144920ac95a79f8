/*
 * Static file helpers that pack one file into a zip archive, read a text file into a string, and
 * write a string to a file. zipFile drives addFileToZip and deletes the archive when packing
 * fails. The read and write helpers signal failure with an empty string or null rather than an
 * exception.
 */
package com.garnorex.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public abstract class FileUtils {

    /**
     * path is joined to srcFile by plain concatenation, so it must already end with a separator.
     * The entry name is srcFile alone, so the archive is flat. A directory or a missing file adds
     * no entry and raises nothing.
     */
    private static void addFileToZip(String path, String srcFile,
                                     ZipOutputStream zipOut) throws IOException {

        if (zipOut == null)
            return;
        File file = new File(path + srcFile);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                zipOut.putNextEntry(zipEntry);

                byte[] bytes = new byte[10 * 1024 * 1024];
                int length;
                while ((length = fileInputStream.read(bytes)) != -1) {
                    zipOut.write(bytes, 0, length);
                }
            } finally {
                // The input stream is closed even if a write fails, and closeEntry is reached only
                // after a full copy.
                fileInputStream.close();
            }
            zipOut.closeEntry();
        }
    }


    /**
     * 对源文件进行打包操作，保留源文件名称
     */
    public static void zipFile(File srcFile, File destPath) {
        ZipOutputStream zipOutputStream = null;
        boolean done = false;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(destPath));
            addFileToZip((srcFile.getParent() + File.separator), srcFile.getName(), zipOutputStream);
            zipOutputStream.finish();
            zipOutputStream.close();
            done = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // done becomes true only after close succeeds, so any failure closes the stream and
            // deletes destPath, leaving no partial archive behind.
            if (!done && zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException ignored) {
                }
                destPath.delete();
            }
        }
    }

    public static String readFileToString(File file){
        if (!file.exists()){
            // A missing file and a read error both return an empty string, the same result as an
            // empty file.
            return ("");
        }
        BufferedReader br = null;
        try {
            Reader fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);
            StringBuilder readLines = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null){
                // readLine strips line terminators, so lines are joined with '\n' between them.
                if (readLines.length() > 0) {
                    readLines.append('\n');
                }
                readLines.append(line);
            }
            br.close();
            fileReader.close();
            // For a file holding lines a and b, the result is "a\nb"; a final line terminator
            // leaves no trailing newline.
            return readLines.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Timber.d(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";

    }




    public static File writeStringToFile(String fileName,String content,boolean isAppend){
        File file = new File(fileName);
        try {
            if (!file.exists()){
                // The result of createNewFile is ignored. When the parent directory is missing,
                // the constructor below throws IOException, and the method returns null.
                boolean newFile = file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file,isAppend);
            try {
                // getBytes uses the platform default charset; isAppend chooses between appending
                // to the file and replacing its contents.
                fos.write(content.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
          return file;
        } catch (IOException e) {
            e.printStackTrace();
            Timber.d(e);
        }
        return null;
    }
}
