/*
 * Holds the settings of one DIY rhythm effect and turns slider values into the numbers sent to
 * devices. setDelayTime maps speedSeekBarValue (0-100) to delayTime per mode. setSpeed then
 * derives speed from delayTime or the slider, so setDelayTime has to run first. setDimming maps
 * dimmingSeekBarValue to minDimming and maxDimming. toColorMode and toSpeedModeIndex return fixed
 * codes per mode, and the nested types carry colors, mode constants and per-device placement.
 */
package fendevex.lightshow;

import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.util.LDSMeshUtil;

public class DiyRhythmParam {
    public final static int APPLY_COUNT = 0;
    public final static int SPEED_MODE_DEFAULT = 0;

    public int direction;
    public String cacheIndexJson;
    public DiyRhythmColor[] colors;
    public DiyRhythmColor backgroudColor;
    public boolean noBackgroundColor;
    public String groupId;

    public int applyCount = APPLY_COUNT;
    public int mode;
    public int speed;
    public int minDimming; //0-10 乘一下就是0-100，用作彩色调光的最小和最大
    public int maxDimming; //0-10 乘一下就是0-100，用作彩色调光的最小和最大
    public int speedMode = SPEED_MODE_DEFAULT;
    public int duration;
    public int effectIndex;
    public String cacheColorJson = "";
    public String cacheBgColor = "";
    public boolean colorsChanged = true;
    /** device places of the effect's group, as last sent */
    public DiyRhythmDeviceOrder[] orders;

    public int dimmingSeekBarValue; // 0-100
    public int delayTime;
    public int speedSeekBarValue; //0-100

    /**
     * Inverts the slider so 100 gives the shortest delay, adds a mode-specific base to a scaled
     * span, then divides by 100. Example: MODE_RUNNINGWATER at slider 50 gives 0.5 * 2000 + 500 =
     * 1500, stored as 15; MODE_JUMP at slider 0 gives 2850, stored as 28; MODE_RAINBOW and
     * MODE_STROBE end at 0.
     */
    public void setDelayTime() {
        float normalizedSpeed = (100 - speedSeekBarValue) / 100.0f;
        switch (mode) {
            case DiyRhythmMode.MODE_RAINBOW:
            case DiyRhythmMode.MODE_STROBE:
                delayTime = 0;
                break;
            case DiyRhythmMode.MODE_SINGLE_RUNNING_WATER:
                delayTime = 150 + (int) (normalizedSpeed * 1500.0);
                break;
            case DiyRhythmMode.MODE_WATERDROP:
                delayTime = 100 + (int) (normalizedSpeed * 2900.0);
                break;
            case DiyRhythmMode.MODE_GRADIENT:
            case DiyRhythmMode.MODE_BREATH:
                delayTime = 200 + (int) (normalizedSpeed * 2800.0);
                break;
            case DiyRhythmMode.MODE_RUNNINGWATER:
                delayTime = (int) (normalizedSpeed * 2000.0) + 500;
                break;
            case DiyRhythmMode.MODE_JUMP:
                delayTime = 50 + (int) (normalizedSpeed * 2800.0);
                break;
        }
        // 降100倍出值
        delayTime /= 100;
    }

    /**
     * minDimming starts at 100 for any mode without a case, and the first maxDimming value is
     * overwritten at the end. Both are brought to 0-10 by integer division by 10, and maxDimming
     * is held at no less than 1. Example: MODE_BREATH at 80 gives minDimming 16, then 1, and
     * maxDimming 8; a slider value of 5 gives maxDimming 1 instead of 0.
     */
    public void setDimming() {
        minDimming = 100;
        maxDimming = dimmingSeekBarValue;
        switch (mode) {
            case DiyRhythmMode.MODE_WATERDROP:
            case DiyRhythmMode.MODE_SINGLE_RUNNING_WATER:
            case DiyRhythmMode.MODE_RUNNINGWATER:
                minDimming = (int) (0.2f * dimmingSeekBarValue);
                // Without a background color, these moving modes dim fully down to 0 at their low
                // point.
                if (noBackgroundColor)
                    minDimming = 0;
                break;
            case DiyRhythmMode.MODE_BREATH:
                minDimming = (int) (0.2f * dimmingSeekBarValue);
                break;
            case DiyRhythmMode.MODE_JUMP:
            case DiyRhythmMode.MODE_GRADIENT:
            case DiyRhythmMode.MODE_RAINBOW:
            case DiyRhythmMode.MODE_STROBE:
                minDimming = dimmingSeekBarValue;
                break;
        }
        minDimming = minDimming / 10;
        maxDimming = dimmingSeekBarValue / 10 >= 1 ? dimmingSeekBarValue / 10 : 1;
    }

    /**
     * Most modes read delayTime here, so setDelayTime must run first. Example: MODE_RUNNINGWATER
     * with delayTime 15 gives 1500, then 30 when speedMode is 0; MODE_RAINBOW at slider 100 gives
     * 1000, then 20.
     */
    public void setSpeed() {
        switch (mode) {
            case DiyRhythmMode.MODE_RAINBOW:
                speed = (int) ((100 - speedSeekBarValue) / 100.0f * 9000.0) + 1000;
                break;
            case DiyRhythmMode.MODE_WATERDROP:
                speed = delayTime * 400;
                break;
            case DiyRhythmMode.MODE_JUMP:
                speed = delayTime * 100;
                break;
            case DiyRhythmMode.MODE_GRADIENT:
                speed = delayTime * 100;
                break;
            case DiyRhythmMode.MODE_BREATH:
                speed = (int) (delayTime * 100 * 2.5f);
                break;
            case DiyRhythmMode.MODE_RUNNINGWATER:
                speed = delayTime * 100;
                break;
            case DiyRhythmMode.MODE_STROBE:
                speed = (int) ((100 - speedSeekBarValue) / 100.0f * 9000.0) + 1000;
                break;
        }
        if (speedMode == 0) {
            speed = speed / 50;
        }
        // Checked after the speedMode division, so this mode always gets delayTime * 10 whatever
        // speedMode is; delayTime 9 (slider 50: 150 + 750 = 900, then 9) gives 90.
        if (mode == DiyRhythmMode.MODE_SINGLE_RUNNING_WATER) {
            speed = (delayTime * 100) / 10;
        }
    }

    /**
     * Returns 1 for MODE_RAINBOW and MODE_STROBE and 0 for every other mode.
     */
    public int toColorMode() {
        switch (mode) {
            case DiyRhythmMode.MODE_RAINBOW:
            case DiyRhythmMode.MODE_STROBE:
                return 1;
        }
        return 0;
    }

    /**
     * Several modes share code 11; any mode not listed, including values outside 0-7, returns 1,
     * the same as MODE_RUNNINGWATER.
     */
    public int toSpeedModeIndex() {
        switch (mode) {
            case DiyRhythmMode.MODE_RUNNINGWATER:
                return 1;
            case DiyRhythmMode.MODE_WATERDROP:
                return 0;
            case DiyRhythmMode.MODE_GRADIENT:
                return 11;
            case DiyRhythmMode.MODE_STROBE: // 频闪
                return 8;
            case DiyRhythmMode.MODE_BREATH: // 呼吸
                return 11;
            case DiyRhythmMode.MODE_RAINBOW: // 彩虹
                return 11;
            case DiyRhythmMode.MODE_JUMP:
                return 11;
            case DiyRhythmMode.MODE_SINGLE_RUNNING_WATER:
                return 14;

        }
        return 1;

    }

    public static class DiyRhythmColor {
        public final static int TYPE_RGB = 1;
        public final static int TYPE_CCT = 2;

        public int color;
        public int type;

        public DiyRhythmColor(int color, int type) {
            this.color = color;
            this.type = type;
        }
    }

    public static class DiyRhythmMode {
        public final static int MODE_RUNNINGWATER = 0;
        public final static int MODE_RAINBOW = 1;
        public final static int MODE_WATERDROP = 2;
        public final static int MODE_GRADIENT = 3;
        public final static int MODE_STROBE = 4;
        public final static int MODE_BREATH = 5;
        public final static int MODE_SINGLE_RUNNING_WATER = 6;
        public final static int MODE_JUMP = 7;
        /**
         * Values without a case fall back to "mode(n)" with the number itself.
         */
        public static String getName(int mode) {
            String name = "";
            switch (mode) {
                case MODE_RUNNINGWATER:
                    name = "流水";
                    break;
                case MODE_RAINBOW:
                    name = "彩虹";
                    break;
                case MODE_WATERDROP:
                    name = "水滴";
                    break;
                case MODE_GRADIENT:
                    name = "渐变";
                    break;
                case MODE_STROBE:
                    name = "跳变";
                    break;
                case MODE_BREATH:
                    name = "呼吸";
                    break;
                case MODE_JUMP:
                    name = "跳跃";
                    break;
                default:
                    name = "mode(" + mode + ")";
            }
            return name;
        }
    }

    /**
     * Links a device MAC to its place in the effect order and resolves its mesh address and
     * private group device index once, at construction.
     */
    public static class DiyRhythmDeviceOrder {
        public int order;
        public String mac;
        public int meshAddress;
        public int deviceIndex;

        /**
         * Needs SIGMesh mesh info to be loaded, since the mesh address is searched in its node
         * list; the device index comes from the cache entry returned by getDeviceInfoNotNull.
         */
        public DiyRhythmDeviceOrder(int order, String mac) {
            this.order = order;
            this.mac = mac;
            this.meshAddress = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
            this.deviceIndex = deviceInfo.cachePrivateGroupControlInfo.deviceIndex;
        }
    }
}
