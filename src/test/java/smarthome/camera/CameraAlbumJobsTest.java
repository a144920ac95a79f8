package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.serviceimpl.camera.ShowImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import smarthome.Launcher;
import standin.CameraPeer;

/** The album viewer over the live view's snapshots and recordings: pages, delete, save. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumJobsTest {

    /**
     * The live view's album (after the album's own snapshot): the newest file first, the recording as a video
     * page, the snapshot as a picture page; delete removes the shown file; a long press saves the picture into
     * the phone's album.
     */
    @Test
    public void pagesDeleteAndSave() throws Exception {
        Activity core = Launcher.launch();
        shadowOf(core.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(core.getExternalFilesDir(null), "ipc");
        dir.mkdirs();
        // 86_400_000 ms is one day. Dating both files a day ahead makes them newer than the
        // snapshot the album takes itself, so the order is fixed: recording (later + 1 s), then
        // snapshot (later), then the album's own file.
        long later = System.currentTimeMillis() + 86_400_000L;
        File snap = new File(dir, "snap_cam1_1.png");
        try (FileOutputStream out = new FileOutputStream(snap)) {
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        snap.setLastModified(later);
        File record = new File(dir, "record_cam1_2.ts");
        try (FileOutputStream out = new FileOutputStream(record)) {
            // 188 zero bytes is one MPEG-TS packet's length. The checks only need the .ts name and
            // the file's presence.
            out.write(new byte[188]);
        }
        record.setLastModified(later + 1000);

        Intent album;
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity live = CameraStandIn.openPlaying(core);
            CameraMediaJobsTest.tapItem(live, "album");
            album = shadowOf(live).getNextStartedActivity();
            assertEquals(ShowImageActivity.class.getName(), album.getComponent().getClassName());
            // Three files means the two written above plus the album's own snapshot. The wait
            // stays inside the try, so the camera is still streaming when it is taken.
            assertTrue("the album's snapshot", Launcher.waitFor(() -> dir.list().length == 3, 5000));
        }
        Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, album).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.rv_images);
        // Without a measure and a layout at a fixed screen size, the RecyclerView binds no
        // children and getChildAt(0) has nothing to search.
        pages.measure(0, 0);
        pages.layout(0, 0, 1080, 1920);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertNotNull(pages.getChildAt(0).findViewById(R.id.video_view));
        assertEquals("record_cam1_2.ts", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());

        viewer.findViewById(R.id.tv_del).performClick();
        // The layout runs again after the delete, so the page that now comes first is bound and
        // its title is set.
        pages.measure(0, 0);
        pages.layout(0, 0, 1080, 1920);
        assertFalse(record.exists());
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals("snap_cam1_1.png", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());

        pages.getChildAt(0).findViewById(R.id.image).performLongClick();
        // The long press shows a PopupWindow. The application shadow keeps the most recent one.
        PopupWindow popup = shadowOf(core.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_save_img).performClick();
        // The toast comes after the save completes, not during the click, so the test polls for
        // it.
        assertTrue("toast", Launcher.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(core.getString(R.string.save_screenshot_success),
                ((TextView) toast.getView().findViewById(R.id.toast_notice)).getText().toString());
        try (Cursor cursor = core.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertTrue("a picture in the album", cursor != null && cursor.moveToFirst());
        }
    }
}
