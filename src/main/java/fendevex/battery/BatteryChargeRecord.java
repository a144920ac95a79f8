/*
 * Decodes one battery log entry from a device response. Bytes 0-3 give a seconds count from a
 * 2000-based epoch, which is shifted to Unix seconds and formatted in UTC into recordTime. Bytes
 * 4-6 give voltage, battery and solar voltage; byte 7 yields both on/off state and dimming, and
 * bytes 8-9 give light duration. Records sort by that time and serialize to JSON without their
 * transient formatters.
 */
package fendevex.battery;

import com.google.gson.Gson;
import com.telink.ble.mesh.core.MeshUtils;

import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import fendevex.MeshLog;
import fendevex.ctrl.CmdCtrl;

public class BatteryChargeRecord implements Comparable<BatteryChargeRecord> {

    public String recordTime; // 记录时间 yyyy-MM-dd HH:mm:ss
    public int voltage; // 设备电池电压，实际电压 = 该原始值 / 10.0f，如原始值为69，则实际电压69/10.0f=6.9v
    public long time;  // 记录时间（秒）
    public int battery; // 设备电池电量百分比
    public int solarPanelVoltage; // 太阳能板电压，实际电压 = 该原始值 / 10.0f，如原始值为69，则实际电压69/10.0f=6.9v
    public int onoff; // 设备开关灯状态
    public int diming; // 亮度
    public int lightDuration; // 灯开启时长
    public String mac; // 设备 mac

    /**
     * No time zone is set on this formatter, so getBjTime reads the UTC-formatted recordTime as
     * default-zone time. The result differs from time * 1000 by the default zone's offset.
     */
    transient SimpleDateFormat bjDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    transient SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    transient SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Uses UTC like recordTime, so the returned day always equals the date part of recordTime.
     */
    public String formatDay() {
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // time is a long, so multiplying seconds by 1000 to get milliseconds does not overflow.
        return dayFormat.format(new Date(time * 1000));
    }

    public float formatSolarPanelVoltage() {
        // The raw value is an unsigned byte from 0 to 255, so the result spans 0.0 to 25.5.
        return solarPanelVoltage / 10.0f;
    }


    private String formatGetUTCTime() {
        Date date = new Date(time * 1000);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(date);
    }

    public float formatVoltage() {
        return voltage / 10.0f;
    }

    public long getBjTime() {
        try {
            Date date = bjDateFormat.parse(recordTime);
            return date != null ? date.getTime() : 0L;
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * rsp needs at least 10 bytes; a shorter array throws, which is only logged. Fields already
     * assigned keep their new values and the rest keep their old ones.
     */
    public void parse(byte[] rsp, String mac) {
        try {
            this.mac = mac;
            // 将 rsp 的前四个字节转换为 long 类型秒级时间戳（以 2000-01-01 为起点，加上 946684800 秒换算为 1970 起点）
            byte[] timeBtyes = new byte[4];
            System.arraycopy(rsp, 0, timeBtyes, 0, 4);
            this.time = MeshUtils.c(timeBtyes, ByteOrder.LITTLE_ENDIAN) + 946684800L;
            // Must run after time is assigned, because formatGetUTCTime reads time.
            recordTime = formatGetUTCTime();

            // toUnsignedInt makes a byte 0xFF read as 255 instead of -1.
            this.voltage = Byte.toUnsignedInt(rsp[4]);
            this.battery = Byte.toUnsignedInt(rsp[5]);
            this.solarPanelVoltage = Byte.toUnsignedInt(rsp[6]);
            // onoff and diming come from the same byte 7, read with the bit-position arguments (7,
            // 1) and (0, 7).
            this.onoff = CmdCtrl.getValueByBitPosition(rsp[7], 7, 1);
            this.diming = CmdCtrl.getValueByBitPosition(rsp[7], 0, 7);
            this.lightDuration = MeshUtils.c(new byte[]{rsp[8], rsp[9]}, ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            MeshLog.logBatteryChargeRecord("parse exception:" + e.getMessage());
        }
    }

    public String toJson() {
        // Gson skips transient fields by default, so the formatters stay out of the JSON.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "BatteryChargeRecord{" +
                "formatTime=" + recordTime +
                ", voltage=" + formatVoltage() +
                ", time=" + time +
                ", battery=" + battery +
                ", solarPanelVoltage=" + formatSolarPanelVoltage() +
                ", onoff=" + onoff +
                ", diming=" + diming +
                ", lightDuration=" + lightDuration +
                '}';
    }

    @Override
    public int compareTo(BatteryChargeRecord another) {
        // Orders ascending by device time in seconds; two records from the same second compare as
        // equal.
        return Long.compare(this.time, another.time);
    }

}
