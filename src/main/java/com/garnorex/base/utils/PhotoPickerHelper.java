/*
 * Wraps the AndroidX photo picker contracts behind one callback. The constructor registers one
 * single-item launcher, plus one multi-item launcher for each selection limit from 2 to 10 and one
 * for 20. Each pick method builds a request with an image, video or mixed media type. It sends the
 * request to the single launcher when maxItems is 1, and otherwise to the launcher chosen by
 * getLauncher. Each completed pick ends in exactly one PickerCallback call: onPicked with a
 * non-empty list, or onCancelled when nothing came back.
 */
package com.garnorex.base.utils;

import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class PhotoPickerHelper {
    private int counter = 0;

    /**
     * The single launcher hands the callback a one-element list, so callers handle single and
     * multi picks the same way; a null uri means the user backed out.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> singlePickLauncher;
    /**
     * A PickMultipleVisualMedia contract fixes its selection limit when it is created, so each
     * supported limit needs its own launcher; all of them are set in the constructor and only read
     * afterwards.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher2;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher3;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher4;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher5;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher6;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher7;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher8;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher9;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher10;
    private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher20;
    private final ActivityResultCaller resultCaller;
    private final PickerCallback callback;

    /**
     * All launchers are registered here because registerForActivityResult must run before the
     * caller reaches the STARTED state. The helper therefore has to be built while the activity or
     * fragment is being created, not in response to a click.
     */
    public PhotoPickerHelper(ActivityResultCaller caller, PickerCallback callback) {
        this.resultCaller = caller;
        this.callback = callback;

        singlePickLauncher = caller.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        callback.onPicked(Collections.singletonList(uri));
                    } else {
                        callback.onCancelled();
                    }
                }
        );

        multiPickLauncher2 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(2), this::handleUris);
        multiPickLauncher3 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(3), this::handleUris);
        multiPickLauncher4 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(4), this::handleUris);
        multiPickLauncher5 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), this::handleUris);
        multiPickLauncher6 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(6), this::handleUris);
        multiPickLauncher7 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(7), this::handleUris);
        multiPickLauncher8 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(8), this::handleUris);
        multiPickLauncher9 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9), this::handleUris);
        multiPickLauncher10 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(10), this::handleUris);
        multiPickLauncher20 = caller.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(20), this::handleUris);
    }

    /**
     * Returns the launcher whose limit matches maxItems exactly for 2 to 10; any larger value
     * falls to the 20-item launcher, so a request for 15 lets the user pick up to 20. Values of 1
     * or less return null, and the pick methods send 1 to the single launcher before reaching
     * here.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> getLauncher(int maxItems) {
        if (maxItems <= 1) return null;
        switch (maxItems) {
            case 2 -> {
                return multiPickLauncher2;
            }
            case 3 -> {
                return multiPickLauncher3;
            }
            case 4 -> {
                return multiPickLauncher4;
            }
            case 5 -> {
                return multiPickLauncher5;
            }
            case 6 -> {
                return multiPickLauncher6;
            }
            case 7 -> {
                return multiPickLauncher7;
            }
            case 8 -> {
                return multiPickLauncher8;
            }
            case 9 -> {
                return multiPickLauncher9;
            }
            case 10 -> {
                return multiPickLauncher10;
            }
            default -> {
                return multiPickLauncher20;
            }
        }
    }

    /**
     * Shared result handler for every multi launcher; a null and an empty list are both reported
     * as cancellation, so onPicked never receives an empty list.
     */
    private void handleUris(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            callback.onCancelled();
        } else {
            callback.onPicked(uris);
        }
    }

    /**
     * True on API 33 and above. On API 30 to 32 the result depends on the SDK extension version
     * for API 30 being at least 2, and any failure of that lookup is logged and treated as
     * unavailable.
     */
    public static boolean isPhotoPickerAvailable() {
        if (Build.VERSION.SDK_INT >= 33) return true;
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                int version = SdkExtensions.getExtensionVersion(30);
                return version >= 2;
            } catch (Throwable e) {
                Timber.tag("PhotoPickerHelper").e(e, "Failed to check SdkExtensions");
                return false;
            }
        }
        return false;
    }

    /**
     * A maxItems of 1 opens the single-item picker; any other value goes through getLauncher, so
     * the limit the user sees is the one chosen there.
     */
    public void pickImages(int maxItems) {
        if (maxItems == 1) launchSingleImage();
        else {
            ActivityResultLauncher<PickVisualMediaRequest> launcher = getLauncher(maxItems);
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * Same routing as pickImages, but the request allows both images and videos.
     */
    public void pickImagesAndVideos(int maxItems) {
        if (maxItems == 1) launchSingleImageOrVideo();
        else {
            ActivityResultLauncher<PickVisualMediaRequest> launcher = getLauncher(maxItems);
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());
        }
    }

    /**
     * Same routing as pickImages, restricted to videos.
     */
    public void pickVideos(int maxItems) {
        if (maxItems == 1) launchSingleVideo();
        else {
            ActivityResultLauncher<PickVisualMediaRequest> launcher = getLauncher(maxItems);
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        }

    }

    /**
     * The three launchSingle methods differ only in media type, and all use the one single
     * launcher and its callback path.
     */
    public void launchSingleImage() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        singlePickLauncher.launch(request);
    }

    public void launchSingleImageOrVideo() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                .build();
        singlePickLauncher.launch(request);
    }

    public void launchSingleVideo() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build();
        singlePickLauncher.launch(request);
    }

    /**
     * Implemented by the caller; exactly one method runs per completed pick.
     */
    public interface PickerCallback {
        void onPicked(List<Uri> uris);

        void onCancelled();
    }
}
