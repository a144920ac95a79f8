// Stand-in for ffmpeg-kit's StreamInformation: one ffprobe stream (obfuscated: a() = all
// properties, b() = height, c(key) = number property, e(key) = string property, f() = tags,
// g() = type, h() = width). A missing property is null, as in the library.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class y {

    private final JSONObject properties;

    y(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject a() {
        return properties;
    }

    public Long b() {
        return c("height");
    }

    public Long c(String key) {
        return properties.has(key) ? properties.optLong(key) : null;
    }

    public String e(String key) {
        return properties.has(key) ? properties.optString(key) : null;
    }

    public JSONObject f() {
        return properties.optJSONObject("tags");
    }

    public String g() {
        return e("codec_type");
    }

    public Long h() {
        return c("width");
    }
}
