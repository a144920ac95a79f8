/*
 * Exercises the app's camera, album, picture-saving and screenshot-feedback handlers end to end
 * through the page bridge. Each test sends a JSON call with send, then acts as the camera, photo
 * picker, media store or an HTTP server. It reads the app's reply with answer, which polls the
 * WVJBWebView log for the message whose responseId matches the callback id. Files the app writes
 * are checked under the media folder or through the media store, mostly by decoding only the image
 * bounds.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.garnorex.base.R;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import smarthome.Launcher;
import smarthome.PageStandIn;

/**
 * Camera jobs of the page: capture, album, crop, video compression (files under
 * files/web/static/media), saving pictures, the screenshot feedback overlay. The camera and the
 * photo picker are answered as those apps would; the gallery is Robolectric's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Set afresh by launch before every test; page wraps this activity to send calls and to read
     * the page calls back.
     */
    private Activity activity;
    private PageStandIn page;
    /**
     * Only a File object here; nothing in the setup creates the folder.
     */
    private File media;

    @Before
    public void launch() throws Exception {
        // FileProvider keeps its roots per authority in a static map; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it before the map can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Launcher.launch();
        page = new PageStandIn(activity);
        media = new File(activity.getFilesDir(), "web/static/media");
    }

    /** The camera writes the photo to the app's output uri; the page gets it under media. */
    @Test
    public void captureImageAnswersWithThePhotoUnderMedia() throws Exception {
        // Without this grant, captureImage shows the permission guide instead, as cameraErrors
        // checks.
        grant(Manifest.permission.CAMERA);
        send("Camera", "captureImage", "{\"fileName\":\"shot.png\"}", "c1");

        // The capture intent the app started; its EXTRA_OUTPUT uri is where the app expects the
        // photo to appear.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Does what a camera app does: writes a 40x30 PNG to the output uri before the result
        // comes back.
        write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(40, 30));
        // An empty result Intent is enough, since the photo already sits at the output uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        JSONObject photo = new JSONObject(answer("c1")).getJSONObject("data");
        assertEquals("shot.png", photo.getString("name"));
        assertEquals("image", photo.getString("type"));
        // The url doubles as the failure message, so a wrong value shows in the report.
        assertTrue(photo.getString("url"), photo.getString("url").endsWith("/static/media/shot.png"));
        assertSize(new File(media, "shot.png"), 40, 30);
    }

    /** isCut: the photo is cropped to cutRatio (150 px wide) before it goes to the page. */
    @Test
    public void captureImageWithCutAnswersWithTheCroppedPhoto() throws Exception {
        grant(Manifest.permission.CAMERA);
        send("Camera", "captureImage", "{\"fileName\":\"avatar.png\",\"isCut\":1,\"cutRatio\":\"3:2\"}", "c1");

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(400, 400));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        JSONObject photo = new JSONObject(answer("c1")).getJSONObject("data");
        assertEquals("avatar.png", photo.getString("name"));
        assertTrue(photo.getString("url").endsWith("/static/media/avatar.png"));
        // With cutRatio 3:2 and a width of 150 px, the height is 150 * 2 / 3 = 100; the 400x400
        // source shows that both sides changed.
        assertSize(new File(media, "avatar.png"), 150, 100);
    }

    /** The image picked in the photo picker is copied under media. */
    @Test
    public void openLocalAlbumAnswersWithThePickedImageUnderMedia() throws Exception {
        // A PNG in the image table under Pictures; its content uri is what pick returns as the
        // picker's result.
        Uri picked = addToGallery("flower.png", "image/png", png(20, 10));
        send("Camera", "openLocalAlbum", "{\"max\":1,\"type\":[\"image\"]}", "a1");
        pick(picked);

        JSONObject image = new JSONObject(answer("a1")).getJSONArray("data").getJSONObject(0);
        assertEquals("flower.png", image.getString("name"));
        assertEquals("image", image.getString("type"));
        // The reported size must equal the length of the copy under media.
        assertEquals(new File(media, "flower.png").length(), image.getLong("size"));
        assertTrue(image.getString("url").endsWith("/static/media/flower.png"));
        assertSize(new File(media, "flower.png"), 20, 10);
    }

    /** videoCompress: the picked video is compressed (the ffmpeg stand-in copies it) under media. */
    @Test
    public void openLocalAlbumCompressesThePickedVideo() throws Exception {
        // Plain bytes rather than a real video, so the check below can compare content byte for
        // byte.
        byte[] video = "a few bytes of video".getBytes();
        Uri picked = addToGallery("clip.mp4", "video/mp4", video);
        send("Camera", "openLocalAlbum", "{\"max\":1,\"type\":[\"video\"],\"videoCompress\":true}", "v1");
        pick(picked);

        JSONObject clip = new JSONObject(answer("v1")).getJSONArray("data").getJSONObject(0);
        assertEquals("clip.mp4", clip.getString("name"));
        assertEquals("video", clip.getString("type"));
        // The output file takes the compress_video_0.mp4 name, while the answer's name stays the
        // picked name.
        assertTrue(clip.getString("path"), clip.getString("path").endsWith("/static/media/compress_video_0.mp4"));
        assertEquals(new String(video), new String(Files.readAllBytes(new File(media, "compress_video_0.mp4").toPath())));
    }

    /** A compression that fails still answers the page, with the video as it was picked. */
    @Test
    public void aFailedCompressionStillAnswersThePage() throws Exception {
        // The output path is taken by a folder, so the compressor cannot write it.
        assertTrue(new File(media, "compress_video_0.mp4/taken").mkdirs());
        Uri picked = addToGallery("clip.mp4", "video/mp4", "video".getBytes());
        send("Camera", "openLocalAlbum", "{\"max\":1,\"type\":[\"video\"],\"videoCompress\":true}", "v1");
        pick(picked);

        JSONObject clip = new JSONObject(answer("v1")).getJSONArray("data").getJSONObject(0);
        assertEquals("clip.mp4", clip.getString("name"));
        // Only checks that path names an existing file, not which one.
        assertTrue(new File(clip.getString("path")).isFile());
    }

    /** An unknown Camera action is answered -1; without the camera permission the guide shows. */
    @Test
    public void cameraErrors() throws Exception {
        // page.call returns the answer directly, so a synchronous error needs no callback id or
        // log scan.
        assertEquals(-1, new JSONObject(page.call("Camera", "recordSomething", null)).getInt("code"));

        send("Camera", "captureImage", "{}", "c1");
        // No permission was granted, so no activity may be started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The guide is found by its fragment tag in the support fragment manager, hence the
        // FragmentActivity cast.
        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LDSPermissionGuide"));
    }

    /** Camera.savePic: the page's base64 picture lands in the album. */
    @Test
    public void savePicPutsThePictureInTheAlbum() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sent as a data URI: the image/png prefix, then the PNG bytes in base64 without line
        // breaks.
        String base64 = "data:image/png;base64," + Base64.encodeToString(png(12, 8), Base64.NO_WRAP);
        String answer = page.call("Camera", "savePic", new JSONObject().put("base64", base64));

        assertEquals(200, new JSONObject(answer).getInt("code"));
        // newestInAlbum takes the highest _ID in the image table, so the saved picture must be the
        // latest row.
        assertSize(newestInAlbum(), 12, 8);
    }

    /** Camera.saveNetImage: the image is fetched from its server into the album; a toast says so. */
    @Test
    public void saveNetImageDownloadsIntoTheAlbum() throws Exception {
        byte[] image = png(16, 9);
        // Port 0 lets the system pick a free loopback port; the URL below reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/lamp.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // Declaring the exact length sends the body with a fixed Content-Length.
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/lamp.png";
            send("Camera", "saveNetImage", new JSONObject().put("url", url).toString(), "n1");
            // Waits up to 5 s for any toast; the server has to stay up until then.
            assertTrue("toast", Launcher.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        } finally {
            // A delay of 0 closes the server at once, including when the grant or the wait throws.
            server.stop(0);
        }
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(R.string.save_screenshot_success),
                ((TextView) toast.getView().findViewById(R.id.toast_notice)).getText().toString());
        assertSize(newestInAlbum(), 16, 9);
    }

    /**
     * Screenshot watching (NeedPermissionEvent 70; no page action in the app names it): a
     * screenshot shows the feedback overlay, whose button opens the feedback page with the capture.
     */
    @Test
    public void aScreenshotShowsTheFeedbackOverlay() throws Exception {
        // The test later looks for a view with the text Feedback and expects a push to
        // web.feedback, both taken from this JSON.
        SharePreferenceUtils.setPrefString(activity, "accessToken", "token");
        SharePreferenceUtils.setPrefString(activity, "feedback_buttons", "[{\"title\":\"Feedback\",\"page\":\"web.feedback\"}]");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().post(new NeedPermissionEvent(70, ""));

        // The system's screenshot: a new image in Pictures/Screenshots, announced by the media store.
        addToGallery("Screenshot_1.png", "image/png", png(30, 60), Environment.DIRECTORY_PICTURES + "/Screenshots");
        // Announces a change on the image table, which the test expects the app to be watching.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A one-element array lets the lambda keep the button it found for the click below.
        TextView[] button = new TextView[1];
        // Searches the whole content view tree on each check, for up to 3 s.
        assertTrue("overlay", Launcher.waitFor(() -> (button[0] = findText(activity.findViewById(android.R.id.content), "Feedback")) != null, 3000));

        // The result is dropped; the test relies on the list read after the click starting with
        // the click's own push.
        page.pageCalls();
        button[0].performClick();
        JSONObject push = page.pageCalls().get(0);
        assertEquals("Navigator", push.getString("handlerName"));
        assertEquals("push", push.getString("action"));
        JSONObject data = new JSONObject(push.getString("data"));
        assertEquals("web.feedback", data.getString("page"));
        // The capture goes to the feedback page as params.path and must be an existing file.
        assertTrue(new File(data.getJSONObject("params").getString("path")).isFile());
    }

    // ---- the page, the camera, the picker, the gallery ----

    private void send(String handler, String action, String data, String callbackId) throws Exception {
        // data is parsed into a JSONObject, so it is nested as an object, and an invalid data
        // string throws here before anything is sent.
        page.send(new JSONObject().put("handlerName", handler).put("action", action)
                .put("data", new JSONObject(data)).put("callbackId", callbackId).toString());
        // A condition that never holds turns this into a pause of up to 100 ms for the app to act.
        Launcher.waitFor(() -> false, 100);
    }

    /** The page's answer to callbackId (waits for it). */
    private String answer(String callbackId) throws Exception {
        String[] answer = new String[1];
        // Polls for up to 10 s. Each pass rescans the whole log and does not stop at a match, so
        // the last matching entry wins.
        Launcher.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
                JSONObject m = item.msg.startsWith("to page: ") ? json(item.msg.substring("to page: ".length())) : null;
                if (m != null && callbackId.equals(m.optString("responseId"))) {
                    // A matching entry without responseData yields the string "null", not a Java
                    // null, because String.valueOf gets a null Object.
                    answer[0] = String.valueOf(m.opt("responseData"));
                }
            }
            return answer[0] != null;
        }, 10000);
        assertNotNull("answer to " + callbackId, answer[0]);
        return answer[0];
    }

    /**
     * Log text after the prefix that is not JSON gives null, so the scan skips it.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** The photo picker the app opened returns uri. */
    private void pick(Uri uri) {
        // Fails unless the app opened the system photo picker; the picked uri goes back as the
        // result Intent's data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Uri addToGallery(String name, String mimeType, byte[] bytes) throws Exception {
        // Videos go under Movies and anything else under Pictures; the four-argument form takes an
        // explicit folder, as the screenshot test uses.
        return addToGallery(name, mimeType, bytes, mimeType.startsWith("video") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
    }

    private Uri addToGallery(String name, String mimeType, byte[] bytes, String folder) throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        // The MIME type picks the video or the image table.
        Uri table = mimeType.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = resolver.insert(table, values);
        // The row must exist before its uri can be opened for writing.
        write(uri, bytes);
        // Cleared so that the update writes only SIZE, set to the number of bytes written.
        values.clear();
        values.put(MediaStore.MediaColumns.SIZE, bytes.length);
        resolver.update(uri, values, null, null);
        return uri;
    }

    private File newestInAlbum() {
        // Sorted by _ID descending, the first row is the newest insert and DATA gives its file
        // path; an empty table fails the assertion instead of returning null.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns._ID + " DESC")) {
            assertTrue("a picture in the album", cursor != null && cursor.moveToFirst());
            return new File(cursor.getString(0));
        }
    }

    private void write(Uri uri, byte[] bytes) throws Exception {
        // try-with-resources closes the stream, so the bytes are complete before the app reads
        // them.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    private static byte[] png(int width, int height) {
        // A single-colour ARGB_8888 bitmap; only its size matters to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and keeps the exact width and height; the quality argument is ignored
        // for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertSize(File image, int width, int height) {
        assertTrue(image + " exists", image.isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are set without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        // One WxH string reports both sides in a single failure, for example expected 150x100 but
        // got 400x400.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first in child order; the first match is returned, and null means no match in this
        // subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
