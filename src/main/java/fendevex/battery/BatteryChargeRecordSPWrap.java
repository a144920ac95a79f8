/*
 * Stores one day of the saved JSON file: the day, whether it was reported, and its records. Gson
 * writes and reads the fields by name, so renaming a field changes the file format.
 */
package fendevex.battery;

import java.util.List;

public class BatteryChargeRecordSPWrap {

    public String day;
    public boolean reported;
    public List<BatteryChargeRecord> recordList;

    public BatteryChargeRecordSPWrap(String day, boolean reported, List<BatteryChargeRecord> recordList) {
        this.day = day;
        this.reported = reported;
        this.recordList = recordList;
    }

    @Override
    public String toString() {
        return "BatteryChargeRecordSP{" +
                "day='" + day + '\'' +
                ", reported=" + reported +
                ", recordList=" + recordList +
                '}';
    }
}
