package fendevex.util;

import java.util.TimeZone;

/** Time zone in the mesh Time model's form. */
public class UnitConvert {

    /** Local zone offset in 15-minute steps plus 64 (so UTC+8 gives 96), as the Time model carries it. */
    public static int getZoneOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return minutes / 15 + 64;
    }
}
