/*
 * Holds one device's battery summary for a day: minimum, maximum and average level, and charging,
 * discharging and lighting time in minutes. The day and the full-charge and lowest moments are
 * kept as text. getUTCTime turns recordTime back into epoch milliseconds, and toString prints the
 * whole summary on one line.
 */
package fendevex.battery;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日统计结果，时间格式 yyyy-MM-dd HH:mm:ss。
 */
public class BatteryChargeDailyStats {
    public String mac;
    public String recordTime;
    public int minBattery;
    public int maxBattery;
    public double avgBattery;
    public long chargingDuration;   // 分钟
    public long dischargeDuration;  // 分钟
    public long lightingDuration;   // 分钟
    public String fullChargeTime = "";  // 充满时刻
    public String lowBatteryTime = "";  // 最低时刻

    /**
     * Marked transient so serialization skips it; the pattern matches the recordTime text.
     */
    transient SimpleDateFormat bjDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public long getUTCTime() {
        try {
            // The parse runs in the formatter's default time zone; a null or malformed recordTime
            // throws, the exception is swallowed, and the method returns 0.
            return bjDateFormat.parse(recordTime).getTime();
        } catch (Exception ignored) {
        }
        return 0L;
    }

    @Override
    public String toString() {
        // Each %% prints a literal percent sign, and %.2f rounds the average to two decimals.
        return String.format(Locale.getDefault(),
                "日数据分析完成 | 设备 %s | 日期:%s | 最高电量:%s%% | 最低电量:%s%% | 平均电量:%.2f%%, 日充电时间:%d分钟,日放电时间:%d分钟,日亮灯时长:%d分钟,充满时刻:%s,最低时刻:%s",
                mac, recordTime, maxBattery, minBattery, avgBattery,
                chargingDuration, dischargeDuration, lightingDuration, fullChargeTime, lowBatteryTime);
    }
}
