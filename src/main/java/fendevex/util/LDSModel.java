package fendevex.util;

import java.util.Locale;

/** The model ids the page controls with (SIG model ids, plus the app's preset id). */
public class LDSModel {

    public static final int MODEL_ON_OFF = 0x1000;
    public static final int MODEL_LIGHTNESS = 0x1300;
    public static final int MODEL_CTL = 0x1303;
    public static final int MODEL_HSL = 0x1307;
    /** the app's own id for a preset effect */
    public static final int MODEL_PRESET = 0x4E20;

    public static class LdsModelName {

        /** A readable name for the log, e.g. "onOff(0x1000)". */
        public static String modelName(int modelId) {
            String name;
            switch (modelId) {
                case MODEL_ON_OFF:
                    name = "onOff";
                    break;
                case MODEL_LIGHTNESS:
                    name = "lightness";
                    break;
                case MODEL_CTL:
                    name = "cct";
                    break;
                case MODEL_HSL:
                    name = "hsl";
                    break;
                case MODEL_PRESET:
                    name = "preset";
                    break;
                default:
                    name = "model";
                    break;
            }
            return name + String.format(Locale.ROOT, "(0x%04X)", modelId);
        }
    }
}
