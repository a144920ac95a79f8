/*
 * Wraps runtime permission requests around an explanatory guide dialog. requestPermission takes
 * one of four paths: run onGranted at once when everything is already granted; open the settings
 * page when denyKey records an earlier denial and no permission asks for a rationale; add a
 * headless RequestFragment that launches the system request and records the outcome under denyKey;
 * or, with no usable fragment host, call ActivityCompat with no callback. The denyKey preference
 * is the state shared between calls: RequestFragment writes it and the next requestPermission
 * reads it.
 */
package com.garnorex.base.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garnorex.base.R;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.Map;

import timber.log.Timber;

/**
 * Permission flow with a guide: showGuide explains the permission (LDSPermissitonGuideFragment),
 * requestPermission asks the system and runs onGranted once everything is granted. A denial is
 * remembered under denyKey; once the system no longer shows its dialog (denied for good) the
 * request opens the app's settings page instead.
 */
public class LDSPermissionGuide {

    /**
     * Serves both as the log tag and as the fragment tag of the guide dialog.
     */
    private static final String TAG = "LDSPermissionGuide";
    /**
     * Tag of the headless request fragment in the activity's fragment manager.
     */
    private static final String REQUEST_TAG = "lds_permission_request";

    /** Texts of a guide. */
    public static class GuideParam {
        /**
         * Strings are resolved at construction, so the guide receives plain text that it can store
         * in its arguments.
         */
        final String title;
        final String subtitle;
        final String desc1;
        final String desc2;
        final String action;

        /**
         * Package-private: callers use one of the subclasses below, each of which fixes the five
         * string resources.
         */
        GuideParam(Context context, int title, int subtitle, int desc1, int desc2, int action) {
            this.title = context.getString(title);
            this.subtitle = context.getString(subtitle);
            this.desc1 = context.getString(desc1);
            this.desc2 = context.getString(desc2);
            this.action = context.getString(action);
        }
    }

    public static class CameraGuideParam extends GuideParam {
        public CameraGuideParam(Context context) {
            super(context, R.string.camera_permission, R.string.camera_guide_subtitle, R.string.camera_guide_desc1,
                    R.string.camera_guide_desc2, R.string.camera_permission_go_setting);
        }
    }

    public static class AlbumGuideParam extends GuideParam {
        public AlbumGuideParam(Context context) {
            super(context, R.string.album_guide_title, R.string.album_guide_subtitle, R.string.album_guide_desc1,
                    R.string.album_guide_desc2, R.string.album_permission_go_setting);
        }
    }

    public static class VoiceRecognitionGuideParam extends GuideParam {
        public VoiceRecognitionGuideParam(Context context) {
            super(context, R.string.mic_guide_title, R.string.mic_guide_subtitle, R.string.mic_guide_desc1,
                    R.string.mic_voice_recognition_desc_2, R.string.mic_permission_go_setting);
        }
    }

    /** Shows the guide; null when the activity can no longer show fragments. */
    public static LDSPermissitonGuideFragment showGuide(FragmentActivity activity, GuideParam param,
                                                        LDSPermissitonGuideFragment.OnGuideClickListener listener) {
        // Callers must handle a null guide, for example by requesting without one.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // DialogFragment.show commits a transaction, which throws after the state is saved, so the
        // guide is skipped instead.
        if (fm.isStateSaved()) {
            return null;
        }
        LDSPermissitonGuideFragment fragment = LDSPermissitonGuideFragment.newInstance(param, listener);
        fragment.show(fm, TAG);
        return fragment;
    }

    public static void requestPermission(Activity activity, String[] permissions, String denyKey, Runnable onGranted) {
        // Without a guide there is nothing to dismiss when the flow goes to settings.
        requestPermission(null, activity, permissions, denyKey, onGranted);
    }

    /** As above; guide is closed when the request goes to the settings page. */
    public static void requestPermission(LDSPermissitonGuideFragment guide, Activity activity, String[] permissions,
                                         String denyKey, Runnable onGranted) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // onGranted runs synchronously on the caller's thread when nothing needs asking.
        if (allGranted(activity, permissions)) {
            onGranted.run();
            return;
        }
        // Both checks are needed: after a first denial shouldShowRequestPermissionRationale is
        // true and the system dialog can still appear. Only when the stored flag is set and no
        // permission wants a rationale does the code treat the denial as permanent. The flag
        // defaults to false, so the system dialog is always tried first.
        if (SharePreferenceUtils.getPrefBoolean(activity, denyKey, false) && !showsRationale(activity, permissions)) {
            // Denied for good: only the settings page can grant it now.
            Timber.tag(TAG).i("%s denied before, opening settings", denyKey);
            // isAdded keeps this from dismissing a guide that is not attached.
            if (guide != null && guide.isAdded()) {
                guide.dismiss();
            }
            // onGranted is not run on this path, even if the user grants the permission in
            // settings.
            openAppSettings(activity);
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // With the state saved the transaction cannot be committed, so the code falls through
            // to the plain request.
            if (!fm.isStateSaved()) {
                // The callback data goes into fields, not arguments, because a Runnable cannot go
                // in a Bundle; recreation loses it, which RequestFragment.onCreate detects.
                RequestFragment request = new RequestFragment();
                request.permissions = permissions;
                request.denyKey = denyKey;
                request.onGranted = onGranted;
                // commitNow adds the fragment synchronously instead of queueing the transaction.
                fm.beginTransaction().add(request, REQUEST_TAG).commitNow();
                return;
            }
        }
        // No fragment host: ask without a result (the caller checks again next time).
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    /**
     * Every permission must be granted; an empty array counts as granted, so onGranted runs at
     * once.
     */
    private static boolean allGranted(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any one permission still allows a rationale, meaning the system dialog can still be
     * shown for it.
     */
    private static boolean showsRationale(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    private static void openAppSettings(Activity activity) {
        // Opens the system details page for this package, where the user can turn permissions on
        // by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Headless fragment that asks the system and receives the answer. */
    public static class RequestFragment extends Fragment {
        /**
         * Set by requestPermission before the fragment is added; null once the system recreates
         * the fragment.
         */
        String[] permissions;
        String denyKey;
        Runnable onGranted;
        /**
         * Keeps the request from being launched again each time onStart runs.
         */
        private boolean launched;

        /**
         * registerForActivityResult must be called before the fragment is created; a field
         * initializer meets that rule, and a later call would throw.
         */
        private final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system: the request's callback is gone.
            if (permissions == null) {
                // Without permissions onStart never launches, so the empty fragment is simply
                // removed.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (!launched && permissions != null) {
                launched = true;
                launcher.launch(permissions);
            }
        }

        private void onResult(Map<String, Boolean> result) {
            // An empty result, which the contract returns when the request is cancelled, counts as
            // a denial; for example, {CAMERA: true, RECORD_AUDIO: false} ends false.
            boolean granted = !result.isEmpty();
            for (Boolean g : result.values()) {
                granted &= Boolean.TRUE.equals(g);
            }
            Context context = getContext();
            if (granted) {
                if (context != null) {
                    // A grant clears the flag, so a later denial starts again from the system
                    // dialog rather than from settings.
                    SharePreferenceUtils.setPrefBoolean(context, denyKey, false);
                }
                if (onGranted != null) {
                    onGranted.run();
                }
            } else if (context != null) {
                // A denial of even one permission in the set sets the flag; together with
                // showsRationale it decides the settings path next time.
                SharePreferenceUtils.setPrefBoolean(context, denyKey, true);
            }
            // The fragment removes itself after one answer; isAdded skips the removal when it is
            // already detached.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
