/*
 * Works out which manual exposure values the back camera supports and keeps the user's chosen ISO
 * and exposure time. querySupport reads the camera characteristics through CameraManager and
 * builds a CameraSupport. That object holds the sensitivity and exposure-time ranges, a
 * manual-sensor flag, and sorted pick lists made from the range bounds plus the standard stops
 * that fall inside them. resolveCaptureConfig reads the saved pair from SharedPreferences, falling
 * back to ISO 100 and 1/800 s, and snaps each value to the nearest listed option. The result is a
 * CaptureConfig with both values null when the camera is unsupported. Formatting and index helpers
 * turn these values into labels and list positions for a picker.
 */
package com.garnorex.serviceimpl.lightrecognition.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class CameraSettings {

    private static final String PREFS_NAME = "light_recognition_camera_capture_config";

    private static final String PREF_KEY_ISO = "camera_iso";
    private static final String PREF_KEY_SHUTTER_SPEED_NS = "camera_shutter_speed_ns";
    private static final String PREF_KEY_SAVE_DEBUG_BITMAP = "save_debug_bitmap";

    private static final long DEFAULT_ISO = 100;
    /**
     * Evaluated before the shutter table, giving round(1e9 / 800) = 1,250,000 ns.
     */
    private static final long DEFAULT_SHUTTER_SPEED_NS = toNanosFromFraction(1, 800);

    /**
     * The debug-bitmap flag is removed along with the ISO and shutter speed, so all three fall
     * back to their defaults.
     */
    public static void clearSettings(Context context) {
        getPreferences(context).edit()
            .remove(PREF_KEY_ISO)
            .remove(PREF_KEY_SHUTTER_SPEED_NS)
            .remove(PREF_KEY_SAVE_DEBUG_BITMAP)
            .apply();
    }

    /**
     * 找到 options 中最接近 targetIso 的值（绝对差值最小）。options 为空时返回 null。
     */
    public static Integer nearestIso(List<Integer> options, int targetIso) {
        if (options.isEmpty()) {
            return null;
        }
        Integer best = options.get(0);
        // Widening to long before subtracting keeps the difference exact even for extreme int
        // values.
        long bestDelta = Math.abs((long) best - targetIso);
        for (Integer option : options) {
            long delta = Math.abs((long) option - targetIso);
            // A strict comparison keeps the earlier option on ties: with options 100 and 120 and a
            // target of 110, both are 10 away and 100 is returned.
            if (delta < bestDelta) {
                best = option;
                bestDelta = delta;
            }
        }
        return best;
    }

    /**
     * Same nearest-value search as nearestIso, in nanoseconds. It returns null for an empty list,
     * and on a tie the first option wins.
     */
    public static Long nearestShutterSpeedNs(List<Long> options, long targetShutterSpeedNs) {
        if (options.isEmpty()) {
            return null;
        }
        Long best = options.get(0);
        long bestDelta = Math.abs(best - targetShutterSpeedNs);
        for (Long option : options) {
            long delta = Math.abs(option - targetShutterSpeedNs);
            if (delta < bestDelta) {
                best = option;
                bestDelta = delta;
            }
        }
        return best;
    }

    /**
     * Returns the first back-facing camera. If there is none it returns the first id listed, and
     * if the device lists no cameras it returns null.
     */
    private static String findBackCameraId(CameraManager cameraManager) throws CameraAccessException {
        String firstAvailableCameraId = null;
        for (String cameraId : cameraManager.getCameraIdList()) {
            if (firstAvailableCameraId == null) {
                firstAvailableCameraId = cameraId;
            }

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                return cameraId;
            }
        }
        return firstAvailableCameraId;
    }

    public static String formatIso(int iso) {
        return "ISO " + iso;
    }

    public static List<String> formatIsoList(List<Integer> values) {
        List<String> result = new ArrayList<>();
        for (Integer value : values) {
            result.add(formatIso(value));
        }
        return result;
    }

    /**
     * A null range means the characteristic was not reported, and it is shown as "unsupported".
     */
    public static String formatRange(Range<?> range) {
        if (range == null) {
            return "unsupported";
        }
        return range.getLower() + " - " + range.getUpper();
    }

    /**
     * Times under one second become a fraction when the denominator is at least 10. So 1,250,000
     * ns gives "1/800s (1250000 ns)", while 200,000,000 ns has a denominator of 5 and gives
     * "0.200s (200000000 ns)". Whole seconds print as integers, as in "2s (2000000000 ns)", and
     * other long times use two decimals, as in "1.50s (1500000000 ns)".
     */
    public static String formatShutterSpeedNs(long shutterSpeedNs) {
        if (shutterSpeedNs <= 0) {
            return shutterSpeedNs + " ns";
        }

        if (shutterSpeedNs < 1_000_000_000L) {
            double denom = 1_000_000_000.0 / shutterSpeedNs;
            if (denom >= 10.0) {
                return "1/" + Math.round(denom) + "s (" + shutterSpeedNs + " ns)";
            }
            return String.format(Locale.US, "%.3fs (%d ns)", shutterSpeedNs / 1_000_000_000.0, shutterSpeedNs);
        }

        if (shutterSpeedNs % 1_000_000_000L == 0) {
            return (shutterSpeedNs / 1_000_000_000L) + "s (" + shutterSpeedNs + " ns)";
        }
        return String.format(Locale.US, "%.2fs (%d ns)", shutterSpeedNs / 1_000_000_000.0, shutterSpeedNs);
    }

    public static List<String> formatShutterSpeedNsList(List<Long> values) {
        List<String> result = new ArrayList<>();
        for (Long value : values) {
            result.add(formatShutterSpeedNs(value));
        }
        return result;
    }

    /**
     * Problems are returned as an error CameraSupport holding a message rather than thrown. Such a
     * result always reports isSupported false.
     */
    public static CameraSupport querySupport(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return CameraSupport.createError("CameraManager unavailable");
        }

        try {
            String cameraId = findBackCameraId(cameraManager);
            if (cameraId == null) {
                return CameraSupport.createError("No camera found");
            }

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Either range may be null on devices that do not report it, which yields an empty
            // pick list and makes isSupported false.
            Range<Integer> isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            Range<Long> shutterSpeedRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            boolean manualSensorSupported = supportsManualSensor(characteristics);

            List<Integer> isoValues = getIsoValuesInRange(isoRange);
            List<Long> shutterSpeedNsValues = getShutterSpeedNsValuesInRange(shutterSpeedRange);

            return new CameraSupport(cameraId, isoRange, shutterSpeedRange, manualSensorSupported,
                isoValues, shutterSpeedNsValues, null);
        } catch (CameraAccessException e) {
            return CameraSupport.createError(e.getMessage());
        } catch (RuntimeException e) {
            return CameraSupport.createError(e.getMessage());
        }
    }

    public static CaptureConfig getCaptureConfig(Context context) {
        CameraSupport support = querySupport(context);
        return resolveCaptureConfig(context, support);
    }

    /**
     * Saved values are not trusted as-is: each one is replaced by the nearest value the current
     * device offers. Because isSupported guarantees non-empty lists, neither result is null on the
     * supported path.
     */
    public static CaptureConfig resolveCaptureConfig(Context context, CameraSupport support) {
        if (!support.isSupported()) {
            return new CaptureConfig(null, null);
        }

        SharedPreferences prefs = getPreferences(context);
        // The ISO is stored as an int, so the long default is narrowed to the same type.
        int savedIso = prefs.getInt(PREF_KEY_ISO, (int) DEFAULT_ISO);
        long savedShutterSpeedNs = prefs.getLong(PREF_KEY_SHUTTER_SPEED_NS, DEFAULT_SHUTTER_SPEED_NS);

        Integer resolvedIso = nearestIso(support.getIsoValues(), savedIso);
        Long resolvedShutterSpeedNs = nearestShutterSpeedNs(support.getShutterSpeedNsValues(), savedShutterSpeedNs);
        return new CaptureConfig(resolvedIso, resolvedShutterSpeedNs);
    }

    private static boolean supportsManualSensor(CameraCharacteristics characteristics) {
        int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities == null) {
            return false;
        }
        for (int capability : capabilities) {
            if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                return true;
            }
        }
        return false;
    }

    /**
     * The application context keeps an Activity context from being held by the preferences lookup.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rounds to the nearest nanosecond, so 1/12000 s, which is 83,333.33 ns, becomes 83,333 ns.
     */
    private static long toNanosFromFraction(long numerator, long denominator) {
        return Math.round((numerator * 1_000_000_000.0) / denominator);
    }

    /**
     * True only when both halves of the exposure pair were saved; the debug flag plays no part.
     */
    public static boolean hasSavedConfig(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.contains(PREF_KEY_ISO) && prefs.contains(PREF_KEY_SHUTTER_SPEED_NS);
    }

    /**
     * indexOf gives -1 for a value not in the list, which is mapped to 0 so a picker falls back to
     * its first entry.
     */
    public static int indexOfIso(List<Integer> values, Integer iso) {
        return Math.max(0, values.indexOf(iso));
    }

    public static int indexOfShutterSpeedNs(List<Long> values, Long shutterSpeedNs) {
        return Math.max(0, values.indexOf(shutterSpeedNs));
    }

    public static boolean isSaveDebugBitmap(Context context) {
        return getPreferences(context).getBoolean(PREF_KEY_SAVE_DEBUG_BITMAP, false);
    }

    /**
     * Values are stored unchanged and written in the background by apply; snapping to supported
     * values happens when they are read back in resolveCaptureConfig.
     */
    public static void saveCaptureConfig(Context context, int iso, long shutterSpeedNs) {
        getPreferences(context).edit()
            .putInt(PREF_KEY_ISO, iso)
            .putLong(PREF_KEY_SHUTTER_SPEED_NS, shutterSpeedNs)
            .apply();
    }

    public static void setSaveDebugBitmap(Context context, boolean save) {
        getPreferences(context).edit().putBoolean(PREF_KEY_SAVE_DEBUG_BITMAP, save).apply();
    }

    /**
     * Candidate ISO stops. Only those inside the device's sensitivity range reach the pick list.
     */
    private static final int[] ISO_VALUES = {
        25, 50, 64, 80, 100, 125, 160, 200, 250, 320, 400, 500, 640, 800,
        1000, 1250, 1600, 2000, 2500, 3200, 4000, 6400, 12800, 25600, 51200, 102400
    };

    /**
     * Candidate exposure times in ascending order from 1/12000 s to 30 s. They are all computed
     * once at class load through toNanosFromFraction.
     */
    private static final long[] SHUTTER_SPEED_NS_VALUES = {
        toNanosFromFraction(1, 12000),
        toNanosFromFraction(1, 10000),
        toNanosFromFraction(1, 8000),
        toNanosFromFraction(1, 6400),
        toNanosFromFraction(1, 5000),
        toNanosFromFraction(1, 4000),
        toNanosFromFraction(1, 3200),
        toNanosFromFraction(1, 2500),
        toNanosFromFraction(1, 2000),
        toNanosFromFraction(1, 1600),
        toNanosFromFraction(1, 1250),
        toNanosFromFraction(1, 1000),
        toNanosFromFraction(1, 800),
        toNanosFromFraction(1, 640),
        toNanosFromFraction(1, 500),
        toNanosFromFraction(1, 400),
        toNanosFromFraction(1, 320),
        toNanosFromFraction(1, 250),
        toNanosFromFraction(1, 200),
        toNanosFromFraction(1, 160),
        toNanosFromFraction(1, 125),
        toNanosFromFraction(1, 100),
        toNanosFromFraction(1, 80),
        toNanosFromFraction(1, 60),
        toNanosFromFraction(1, 50),
        toNanosFromFraction(1, 40),
        toNanosFromFraction(1, 30),
        toNanosFromFraction(1, 25),
        toNanosFromFraction(1, 20),
        toNanosFromFraction(1, 15),
        toNanosFromFraction(1, 10),
        toNanosFromFraction(1, 8),
        toNanosFromFraction(1, 6),
        toNanosFromFraction(1, 4),
        toNanosFromFraction(1, 2),
        toNanosFromFraction(1, 1),
        toNanosFromFraction(2, 1),
        toNanosFromFraction(4, 1),
        toNanosFromFraction(8, 1),
        toNanosFromFraction(15, 1),
        toNanosFromFraction(30, 1)
    };

    /**
     * The device's own minimum and maximum are always included, even when they fall between
     * standard stops. For a range of 50..3200 the list runs 50, 64, 80 and so on up to 3200, with
     * the duplicate bounds stored once.
     */
    private static List<Integer> getIsoValuesInRange(Range<Integer> range) {
        if (range == null) {
            return Collections.emptyList();
        }

        // The set drops a stop that equals a range bound. Sorting afterwards orders the bounds
        // that were added first.
        Set<Integer> values = new LinkedHashSet<>();
        values.add(range.getLower());
        values.add(range.getUpper());
        for (int value : ISO_VALUES) {
            if (range.contains(value)) {
                values.add(value);
            }
        }
        return sortedIsoList(values);
    }

    /**
     * Same construction as the ISO list, using the exposure-time range in nanoseconds.
     */
    private static List<Long> getShutterSpeedNsValuesInRange(Range<Long> range) {
        if (range == null) {
            return Collections.emptyList();
        }

        Set<Long> values = new LinkedHashSet<>();
        values.add(range.getLower());
        values.add(range.getUpper());
        for (long value : SHUTTER_SPEED_NS_VALUES) {
            if (range.contains(value)) {
                values.add(value);
            }
        }
        return sortedShutterSpeedNsList(values);
    }

    private static List<Integer> sortedIsoList(Set<Integer> values) {
        List<Integer> result = new ArrayList<>(values);
        Collections.sort(result);
        return result;
    }

    private static List<Long> sortedShutterSpeedNsList(Set<Long> values) {
        List<Long> result = new ArrayList<>(values);
        Collections.sort(result);
        return result;
    }

    /**
     * Immutable snapshot of what the chosen camera offers. In the error form every camera field is
     * null or empty and only the message is set.
     */
    public static final class CameraSupport {
        private final String cameraId;
        private final Range<Integer> isoRange;
        private final Range<Long> shutterSpeedNsRange;
        private final boolean manualSensorSupported;
        private final List<Integer> isoValues;
        private final List<Long> shutterSpeedNsValues;
        private final String errorMessage;

        private CameraSupport(String cameraId, Range<Integer> isoRange, Range<Long> shutterSpeedNsRange,
            boolean manualSensorSupported, List<Integer> isoValues,
            List<Long> shutterSpeedNsValues, String errorMessage) {
            this.cameraId = cameraId;
            this.isoRange = isoRange;
            this.shutterSpeedNsRange = shutterSpeedNsRange;
            this.manualSensorSupported = manualSensorSupported;
            // Copies wrapped as unmodifiable, so callers cannot change the pick lists after
            // construction.
            this.isoValues = Collections.unmodifiableList(new ArrayList<>(isoValues));
            this.shutterSpeedNsValues = Collections.unmodifiableList(new ArrayList<>(shutterSpeedNsValues));
            this.errorMessage = errorMessage;
        }

        private static CameraSupport createError(String errorMessage) {
            return new CameraSupport(null, null, null, false,
                Collections.emptyList(), Collections.emptyList(), errorMessage);
        }

        public String getCameraId() {
            return cameraId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Range<Integer> getIsoRange() {
            return isoRange;
        }

        public List<Integer> getIsoValues() {
            return isoValues;
        }

        public Range<Long> getShutterSpeedNsRange() {
            return shutterSpeedNsRange;
        }

        public List<Long> getShutterSpeedNsValues() {
            return shutterSpeedNsValues;
        }

        /**
         * Manual capture is offered only when the sensor capability is present, both ranges are
         * known and both pick lists have at least one entry.
         */
        public boolean isSupported() {
            return manualSensorSupported
                && isoRange != null
                && shutterSpeedNsRange != null
                && !isoValues.isEmpty()
                && !shutterSpeedNsValues.isEmpty();
        }

        public boolean isManualSensorSupported() {
            return manualSensorSupported;
        }

        @Override
        public String toString() {
            return "CameraSupport{" +
                "cameraId='" + cameraId + '\'' +
                ", isoRange=" + isoRange +
                ", shutterSpeedNsRange=" + shutterSpeedNsRange +
                ", manualSensorSupported=" + manualSensorSupported +
                ", isoValues=" + Arrays.toString(isoValues.toArray()) +
                ", shutterSpeedNsValues=" + Arrays.toString(shutterSpeedNsValues.toArray()) +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
        }
    }

    /**
     * Holds the exposure pair to apply. Both fields are null when the camera does not support
     * manual control.
     */
    public static final class CaptureConfig {
        private final Integer iso;
        private final Long shutterSpeedNs;

        public CaptureConfig(Integer iso, Long shutterSpeedNs) {
            this.iso = iso;
            this.shutterSpeedNs = shutterSpeedNs;
        }

        public Integer getIso() {
            return iso;
        }

        public Long getShutterSpeedNs() {
            return shutterSpeedNs;
        }
    }
}
