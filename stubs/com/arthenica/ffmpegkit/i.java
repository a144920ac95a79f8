// Stand-in for ffmpeg-kit's FFprobeKit (obfuscated: i.b = getMediaInformation). There is no
// ffprobe here: android.media.MediaMetadataRetriever reads what it can (size, duration,
// rotation) into one ffprobe-style video stream; a file it cannot read gives no streams.
package com.arthenica.ffmpegkit;

import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class i {

    public static MediaInformationSession b(String path) {
        List<y> streams = new ArrayList<>();
        JSONObject stream = videoStream(path);
        if (stream != null) {
            streams.add(new y(stream));
        }
        return new MediaInformationSession(new n(streams));
    }

    /** The video stream as ffprobe lists it, or null when the file gives no video size. */
    static JSONObject videoStream(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return null;
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            JSONObject stream = new JSONObject();
            stream.put("index", 0);
            stream.put("codec_type", "video");
            stream.put("width", Long.parseLong(width));
            stream.put("height", Long.parseLong(height));
            if (duration != null) {
                stream.put("duration", Long.parseLong(duration) / 1000.0);
            }
            stream.put("tags", new JSONObject());
            int rotate = rotation == null ? 0 : Integer.parseInt(rotation);
            if (rotate != 0) {
                // ffprobe reports rotation as a display matrix, counter-clockwise
                JSONObject matrix = new JSONObject();
                matrix.put("side_data_type", "Display Matrix");
                matrix.put("rotation", -rotate);
                stream.put("side_data_list", new JSONArray().put(matrix));
            }
            return stream;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }
}
