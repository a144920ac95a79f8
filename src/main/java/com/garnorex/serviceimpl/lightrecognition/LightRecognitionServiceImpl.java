/*
 * Handles light-recognition requests arriving through handleData: the action name is normalized,
 * then either the camera screen is launched or a history result is routed back to it. Opening goes
 * through launchCamera, which starts LightRecognitionActivity at once if the camera permission is
 * held, otherwise attaches a headless CameraPermissionFragment that asks for it and later starts
 * the activity or reports failure. Results reach the JS side as JsBridgeCallbackEvent posts on the
 * default EventBus, with code 200 for success and -1 for failure. Static fields remember the
 * device id, aspect ratio and counts from open payloads, so later history calls reuse them.
 */
package com.garnorex.serviceimpl.lightrecognition;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.serviceinterface.LightRecognitionService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceimpl.lightrecognition.event.LightEvent;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import timber.log.Timber;

@Route(path = "/lightRecognitionService/lightRecognition")
public class LightRecognitionServiceImpl implements LightRecognitionService {
    private Context context;
    /**
     * Set by startCameraActivity whenever an open payload carries a deviceId; openHistory falls
     * back to it when a history payload has none. Being static, it is shared by every instance of
     * this service.
     */
    private static String lastDeviceId;

    /**
     * Static so the nested fragment can report failure with code -1 through the same path as the
     * service.
     */
    private static void notifyFailure(String callbackKey, String message) {
        postFailureEvent(callbackKey, message);
    }

    /**
     * Returns null for null, empty or whitespace-only input, otherwise the trimmed text; for
     * example "  a " becomes "a".
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Returns the first argument that is non-blank, already trimmed, or null when none is or the
     * array itself is null.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            String normalizedValue = trimToNull(value);
            if (normalizedValue != null) {
                return normalizedValue;
            }
        }
        return null;
    }

    /**
     * Headless fragment added under the tag LightRecognitionCameraPermission to run the camera
     * permission request; once the outcome is known it starts the camera activity and posts
     * success, or posts failure, and then removes itself.
     */
    public static class CameraPermissionFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
        /**
         * Matched in both permission callbacks; results carrying any other request code are
         * ignored.
         */
        private static final int REQ_CAMERA = 122;
        private String data;
        private String callbackKey;
        /**
         * Set on the first check so checkAndRequestPermission acts at most once per instance.
         */
        private boolean permissionRequested;

        /**
         * The values travel in the arguments Bundle so they survive the framework recreating the
         * fragment; onCreate reads them back into the fields.
         */
        static CameraPermissionFragment newInstance(String data, String callbackKey) {
            CameraPermissionFragment fragment = new CameraPermissionFragment();
            Bundle args = new Bundle();
            args.putString("data", data);
            args.putString("callbackKey", callbackKey);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Called when a request arrives while a fragment is already pending, so the pending
         * outcome is reported with the newest data and callbackKey.
         */
        void updateCallbackArgs(String data, String callbackKey) {
            this.data = data;
            this.callbackKey = callbackKey;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                data = args.getString("data");
                callbackKey = args.getString("callbackKey");
            }
            // Checking from onCreate means adding the fragment is enough to start the whole
            // permission flow.
            checkAndRequestPermission();
        }

        private void checkAndRequestPermission() {
            if (permissionRequested) {
                return;
            }
            permissionRequested = true;

            // Already granted: no dialog is shown, the result is handled at once and the fragment
            // removes itself.
            if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
                handlePermissionGranted();
                removeFragment();
                return;
            }

            // Otherwise the dialog result comes back through onRequestPermissionsResult, which
            // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(
                            this,
                            REQ_CAMERA,
                            Manifest.permission.CAMERA
                    ).build()
            );
        }

        /**
         * Needs both a live activity and the permission; if either check fails nothing is started
         * and no event is posted.
         */
        private void handlePermissionGranted() {
            Activity activity = getActivity();
            if (activity != null && EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
                startCameraActivity(activity, data);
                postSuccessEvent(callbackKey);
            }
        }

        /**
         * commitAllowingStateLoss lets removal go ahead even after the activity state has been
         * saved, where a plain commit would throw.
         */
        private void removeFragment() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                                String[] permissions,
                                                int[] grantResults) {
            // Forwarding to EasyPermissions is what triggers the granted and denied callbacks
            // below.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            if (requestCode != REQ_CAMERA) {
                return;
            }
            handlePermissionGranted();
            removeFragment();
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            if (requestCode != REQ_CAMERA) {
                return;
            }
            Timber.tag("LightRecognitionService").d("camera permission denied");

            // The JS caller gets code -1 with this message and no activity is started.
            notifyFailure(callbackKey, "camera permission denied");
            removeFragment();
        }

        /**
         * This and the following lifecycle overrides only forward to the analytics
         * FragmentTrackHelper for page tracking; they do not affect the permission flow.
         */
        @Override
        @SensorsDataInstrumented
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
        }

        @Override
        public void onPause() {
            super.onPause();
            FragmentTrackHelper.trackFragmentPause(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onResume() {
            super.onResume();
            FragmentTrackHelper.trackFragmentResume(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        @SensorsDataInstrumented
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    /**
     * Defaults used until an open payload overrides them; overridden values persist in these
     * static fields and are reused by later history calls.
     */
    private static int takePictureCount = 5;
    private static int ledDetectCount = 60;
    /**
     * Stays null until an open payload supplies one, and openHistory adds the extra only when it
     * is set.
     */
    private static String aspectRatio;

    // The payload may carry its parameters in a nested "data" object or JSON string.
    private static JSONObject parseNestedData(JSONObject params) {
        // Returns data directly when it is a JSONObject, or parses it when it is a string starting
        // with "{"; any other case, including a parse error, yields null so callers read only
        // top-level keys.
        if (params == null) return null;
        Object dataObj = params.opt("data");
        if (dataObj instanceof JSONObject) return (JSONObject) dataObj;
        if (dataObj instanceof String) {
            String dataStr = trimToNull((String) dataObj);
            if (dataStr != null && dataStr.startsWith("{")) {
                try {
                    return new JSONObject(dataStr);
                } catch (Exception e) {
                    Timber.tag("LightRecognitionService").e(e, "parse nested data error");
                }
            }
        }
        return null;
    }

    /**
     * With permission held, success is posted right after the activity starts; otherwise success
     * or failure is posted later by CameraPermissionFragment.
     */
    private void launchCamera(Activity activity, String data, String callbackKey) {
        if (hasCameraPermission(activity)) {
            startCameraActivity(activity, data);
            postSuccessEvent(callbackKey);
        } else {
            requestCameraPermission(activity, data, callbackKey);
        }
    }

    private static boolean hasCameraPermission(Activity activity) {
        return activity != null &&
                EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA);
    }

    /**
     * True only when the key has a non-blank value; a key present with "  " counts as absent here,
     * unlike hasKey.
     */
    private static boolean hasParam(JSONObject params, JSONObject nested, String key) {
        return getStringParam(params, nested, key) != null;
    }

    /**
     * The nested object wins whenever it has the key, so a non-numeric nested value yields
     * defaultValue without falling back to params; for example nested {"ledDetectCount":"x"} with
     * params {"ledDetectCount":30} returns the default.
     */
    private static int getIntParam(JSONObject params, JSONObject nested, String key, int defaultValue) {
        if (nested != null && nested.has(key)) {
            return nested.optInt(key, defaultValue);
        } else if (params != null && params.has(key)) {
            return params.optInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Nested first, then top level, each trimmed; unlike getIntParam, a blank nested value falls
     * through to params.
     */
    private static String getStringParam(JSONObject params, JSONObject nested, String key) {
        if (nested != null) {
            String value = trimToNull(nested.optString(key, null));
            if (value != null) {
                return value;
            }
        }
        if (params != null) {
            return trimToNull(params.optString(key, null));
        }
        return null;
    }

    /**
     * Pure presence check, used for the counts so an explicit key is honoured whatever its value
     * type.
     */
    private static boolean hasKey(JSONObject params, JSONObject nested, String key) {
        return (nested != null && nested.has(key)) || (params != null && params.has(key));
    }

    /**
     * Posts {"code":-1,"message":...}; if building the JSON fails the error is logged and nothing
     * is posted.
     */
    private static void postFailureEvent(String callbackKey, String message) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", -1);
            response.put("message", message);
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, response.toString()));
        } catch (Exception e) {
            Timber.tag("LightRecognitionService").d(e);
        }
    }

    /**
     * Posts {"code":200} with no message.
     */
    private static void postSuccessEvent(String callbackKey) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", 200);
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, response.toString()));
        } catch (Exception e) {
            Timber.tag("LightRecognitionService").d(e);
        }
    }

    /**
     * Maps case variants and short forms to canonical names: " com.x.Back " trims to "com.x.Back",
     * keeps "Back" and returns "onHistoryBack". Null or blank gives "", and unrecognized names
     * come back trimmed but otherwise unchanged.
     */
    private static String normalizeAction(String action) {
        String normalizedAction = trimToNull(action);
        if (normalizedAction == null) {
            return "";
        }
        // Keep only the part after the last dot of a qualified action name
        int separator = normalizedAction.lastIndexOf('.');
        // A trailing dot, as in "open.", leaves the name whole because nothing follows it, so it
        // matches no known action.
        if (separator >= 0 && separator < normalizedAction.length() - 1) {
            normalizedAction = normalizedAction.substring(separator + 1);
        }
        if ("open".equalsIgnoreCase(normalizedAction)) {
            return "open";
        }
        if ("onHistoryBack".equalsIgnoreCase(normalizedAction) || "back".equalsIgnoreCase(normalizedAction)) {
            return "onHistoryBack";
        }
        if ("onApply".equalsIgnoreCase(normalizedAction) || "apply".equalsIgnoreCase(normalizedAction)) {
            return "onApply";
        }
        if ("onClose".equalsIgnoreCase(normalizedAction) || "close".equalsIgnoreCase(normalizedAction)) {
            return "onClose";
        }
        if ("onRetake".equalsIgnoreCase(normalizedAction) || "retake".equalsIgnoreCase(normalizedAction)) {
            return "onRetake";
        }
        return normalizedAction;
    }

    /**
     * Collapses an action to one of apply, close, retake or back; anything else, including "open"
     * or an empty value, becomes back.
     */
    private static String normalizeResult(String action) {
        String normalizedAction = normalizeAction(action);
        if ("onApply".equals(normalizedAction) || "apply".equals(normalizedAction)) {
            return "apply";
        }
        if ("onClose".equals(normalizedAction) || "close".equals(normalizedAction)) {
            return "close";
        }
        if ("onRetake".equals(normalizedAction) || "retake".equals(normalizedAction)) {
            return "retake";
        }
        return "back";
    }

    private void requestCameraPermission(Activity activity, String data, String callbackKey) {
        // The fragment approach needs a support FragmentManager; any other activity, or null, gets
        // an immediate failure callback.
        if (!(activity instanceof FragmentActivity)) {
            Timber.tag("LightRecognitionService").w("request camera permission failed, activity is not FragmentActivity");
            postFailureEvent(callbackKey, "camera permission request failed");
            return;
        }

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // Reusing a pending fragment avoids a second permission dialog for overlapping requests.
        Fragment existingFragment = fm.findFragmentByTag("LightRecognitionCameraPermission");
        if (existingFragment instanceof CameraPermissionFragment) {
            ((CameraPermissionFragment) existingFragment).updateCallbackArgs(data, callbackKey);
            return;
        }

        CameraPermissionFragment fragment = CameraPermissionFragment.newInstance(data, callbackKey);
        fm.beginTransaction()
                .add(fragment, "LightRecognitionCameraPermission")
                .commitAllowingStateLoss();
    }

    /**
     * For apply or close only a LightEvent is posted; for back or retake LightRecognitionActivity
     * is also brought forward with the stored settings and history extras. requestId is the
     * current time in milliseconds, and the same value goes into both the intent and the event.
     */
    private void openHistory(Activity activity, String data, String action) {
        long requestId = System.currentTimeMillis();
        String historyDeviceId = null;
        String historyAction = action;
        String deviceId = null;
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject nested = parseNestedData(obj);
            historyDeviceId = getStringParam(obj, nested, "deviceId");
            // Falls back to the device id remembered from the last open call, while
            // historyDeviceId keeps only what this payload carried.
            deviceId = firstNonEmpty(historyDeviceId, lastDeviceId, null);
            // Takes the first non-blank of the payload's action, type or event keys, with the
            // argument from handleData as the last resort; for example payload {"type":"close"}
            // with argument back resolves to close.
            historyAction = firstNonEmpty(getStringParam(obj, nested, "action"), getStringParam(obj, nested, "type"), getStringParam(obj, nested, "event"), action);
        } catch (Exception e) {
            // On a parse failure the ids stay null and the action keeps the argument value, so the
            // flow still continues.
            Timber.tag("LightRecognitionService").e(e, "parse history back data error");
        }
        historyAction = normalizeResult(historyAction);
        // Apply and close start no activity; only LightEvent subscribers are told.
        if ("apply".equals(historyAction) || "close".equals(historyAction)) {
            EventBus.getDefault().post(new LightEvent(historyDeviceId, historyAction, requestId));
            return;
        }

        Intent intent = new Intent(activity, LightRecognitionActivity.class);
        // REORDER_TO_FRONT and SINGLE_TOP bring an existing camera screen forward instead of
        // stacking a new one, unlike the CLEAR_TASK launch used for open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("deviceId", deviceId);
        if (aspectRatio != null) {
            intent.putExtra("aspectRatio", aspectRatio);
        }
        intent.putExtra("ledDetectCount", ledDetectCount);
        intent.putExtra("takePictureCount", takePictureCount);
        intent.putExtra("historyDeviceId", historyDeviceId);
        intent.putExtra("historyAction", historyAction);
        intent.putExtra("historyRequestId", requestId);
        activity.startActivity(intent);
        // Zero animation resources turn the transition off.
        activity.overridePendingTransition(0, 0);
        EventBus.getDefault().post(new LightEvent(historyDeviceId, historyAction, requestId));
    }

    /**
     * Starts a fresh task and copies into the intent only parameters present in the payload,
     * storing each one found in the static fields; keys absent from this payload get no extra even
     * when a stored value exists from an earlier call.
     */
    private static void startCameraActivity(Activity activity, String data) {
        Intent intent = new Intent(activity, LightRecognitionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject nested = parseNestedData(obj);
            if (hasParam(obj, nested, "deviceId")) {
                lastDeviceId = getStringParam(obj, nested, "deviceId");
                intent.putExtra("deviceId", lastDeviceId);
            }
            if (hasParam(obj, nested, "aspectRatio")) {
                aspectRatio = getStringParam(obj, nested, "aspectRatio");
                intent.putExtra("aspectRatio", aspectRatio);
            }
            if (hasKey(obj, nested, "ledDetectCount")) {
                // The default 60 applies only when the key exists but cannot be read as an int,
                // and it then also overwrites the stored value.
                ledDetectCount = getIntParam(obj, nested, "ledDetectCount", 60);
                intent.putExtra("ledDetectCount", ledDetectCount);
            }
            if (hasKey(obj, nested, "takePictureCount")) {
                takePictureCount = getIntParam(obj, nested, "takePictureCount", 5);
                intent.putExtra("takePictureCount", takePictureCount);
            }
        } catch (Exception e) {
            // A malformed payload is logged and the activity still starts, possibly with only some
            // extras set.
            Timber.tag("LightRecognitionService").e(e, "parse data error");
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Each history action posts success as soon as openHistory returns, whether or not its payload
     * parsed; only open defers its result to the permission flow, and unknown names get a -1
     * failure naming the normalized action.
     */
    @Override
    public void handleData(String callbackKey, Activity activity, String action, String data) {
        String normalizedAction = normalizeAction(action);
        Timber.tag("LightRecognitionService").d("handleData action=%s data=%s", normalizedAction, data);
        switch (normalizedAction) {
            case "open":
                launchCamera(activity, data, callbackKey);
                break;
            case "onHistoryBack":
                openHistory(activity, data, "back");
                postSuccessEvent(callbackKey);
                break;
            case "onApply":
            case "apply":
                openHistory(activity, data, "apply");
                postSuccessEvent(callbackKey);
                break;
            case "onClose":
            case "close":
                openHistory(activity, data, "close");
                postSuccessEvent(callbackKey);
                break;
            case "onRetake":
            case "retake":
                openHistory(activity, data, "retake");
                postSuccessEvent(callbackKey);
                break;
            default:
                postFailureEvent(callbackKey, "unknown action: " + normalizedAction);
                break;
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
