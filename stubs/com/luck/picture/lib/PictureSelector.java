// Stand-in for PictureSelector 2.x (com.luck.picture.lib, the app's fork), which no registry
// here serves. Instead of the library's own gallery screen it opens the system picker
// (PictureSelectionModel.forResult); the caller's onActivityResult then gets the picker's
// answer, which obtainMultipleResult turns into LocalMedia like the library's result list.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PictureSelector {

    /** Extra of the library's result Intent: ArrayList<LocalMedia>. */
    static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    /** Kept to read the picked files' details when the result arrives. */
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** chooseMode: PictureMimeType.ofAll/ofImage/ofVideo. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode);
    }

    /** The picked files of a result Intent, [] when there are none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ArrayList<LocalMedia> list = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (list != null) {
            return list;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    result.add(describe(clip.getItemAt(i).getUri()));
                }
            }
        } else if (data.getData() != null) {
            result.add(describe(data.getData()));
        }
        return result;
    }

    /** A picked uri as LocalMedia: path = uri, realPath = file path when known (else the uri). */
    private static LocalMedia describe(Uri uri) {
        LocalMedia media = new LocalMedia();
        String name = null;
        long size = 0;
        String mimeType = null;
        String realPath = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            realPath = file.getPath();
            name = file.getName();
            size = file.length();
        } else if (appContext != null) {
            ContentResolver resolver = appContext.getContentResolver();
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex != -1) {
                        name = cursor.getString(nameIndex);
                    }
                    if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                        size = cursor.getLong(sizeIndex);
                    }
                }
            } catch (Exception e) {
                // details stay unknown
            }
            mimeType = resolver.getType(uri);
            realPath = PictureFileUtils.getPath(appContext, uri);
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (mimeType == null && name != null && name.lastIndexOf('.') != -1) {
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        media.setPath(uri.toString());
        media.setUri(uri.toString());
        media.setRealPath(realPath == null || realPath.isEmpty() ? uri.toString() : realPath);
        media.setFileName(name);
        media.setSize(size);
        media.setMimeType(mimeType);
        return media;
    }
}
