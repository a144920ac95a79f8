package fendevex.util;

/**
 * Event names of the app's log reports (LoggerService.reportELK).
 */
public class MeshConstants {
    public static final String EVENT_VIDEO_COMPRESS = "videoCompress";
}
