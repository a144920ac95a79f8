/*
 * Uploads battery data as "info" log events through ElkLogBuilder under module "BleMesh": one
 * event per hourly record and one per daily stats object. Both event kinds attach the MAC as
 * dedupkey, or an empty string when it is missing, plus a time zone offset and the record's fields
 * as extras.
 */
package fendevex.battery;

import android.text.TextUtils;

import com.garnorex.log.elk.ElkLogBuilder;

import fendevex.MeshLog;
import fendevex.util.MeshConstants;
import fendevex.util.UnitConvert;

public class BatteryChargeRecordReporter {


    /**
     * Each field of the daily stats becomes its own extra; the event time comes from
     * stats.getUTCTime().
     */
    public static void batteryDailyStatsReporter(BatteryChargeDailyStats stats) {
        MeshLog.logBatteryChargeRecord("上报:" + stats.toString());
        String event = MeshConstants.EVENT_BATTERY_DAILY_RECORD;
        // timeZoneOffset is computed as (getZoneOffset() - 64) * 15; for example, 96 gives 480 and
        // 64 gives 0.
        ElkLogBuilder.create(BatteryChargeRecordReporter.class).module("BleMesh")
                .event(event)
                .level("info")
                .logType(8).message(stats.toString())
                .putExtra("time", stats.getUTCTime())
                .putExtra("code", 200)
                .putExtra("mac", stats.mac)
                .putExtra("recordTime", stats.recordTime)
                .putExtra("timeZoneOffset", (UnitConvert.getZoneOffset() - 64) * 15)
                .putExtra("maxBatteryLevel", stats.maxBattery)
                .putExtra("minBatteryLevel", stats.minBattery)
                .putExtra("averageBatteryLevel", stats.avgBattery)
                .putExtra("chargingDuration", stats.chargingDuration)
                .putExtra("dischargeDuration", stats.dischargeDuration)
                .putExtra("lightingDuration", stats.lightingDuration)
                .putExtra("fullChargeTime", stats.fullChargeTime)
                .putExtra("lowBatteryTime", stats.lowBatteryTime)
                .putExtra("dedupkey", !TextUtils.isEmpty(stats.mac) ? stats.mac : "")
                .build()
                .upload();
    }

    /**
     * Builds a readable title from one record and sends the same values as separate extras; the
     * event time comes from getBjTime().
     */
    public static void batteryHourlyRecordReporter(BatteryChargeRecord batteryChargeRecord) {
        // An onoff value of 0 prints "Off" and any other value prints "On"; %% prints a literal
        // percent sign.
        String title =String.format("[%s][%s]电池电压:%sv,电量:%s%%,太阳能版电压:%sv,亮度:%s%%(%s)f,亮灯时长:%s秒",batteryChargeRecord.mac,batteryChargeRecord.recordTime,batteryChargeRecord.formatVoltage(),batteryChargeRecord.battery,batteryChargeRecord.formatSolarPanelVoltage(),batteryChargeRecord.diming,batteryChargeRecord.onoff == 0?"Off":"On",batteryChargeRecord.lightDuration);
        String event = MeshConstants.EVENT_BATTERY_HOURLYY_RECORD;
        ElkLogBuilder.create(BatteryChargeRecordReporter.class).module("BleMesh")
                .event(event)
                .level("info")
                .logType(8).message(title)
                .putExtra("time", batteryChargeRecord.getBjTime())
                .putExtra("code", 200)
                .putExtra("mac", batteryChargeRecord.mac)
                .putExtra("recordTime", batteryChargeRecord.recordTime)
                .putExtra("timeZoneOffset", (UnitConvert.getZoneOffset() - 64) * 15)
                .putExtra("batteryVoltage", batteryChargeRecord.formatVoltage())
                .putExtra("batteryLevel", batteryChargeRecord.battery)
                .putExtra("solarPanelVoltage", batteryChargeRecord.formatSolarPanelVoltage())
                .putExtra("dimming", batteryChargeRecord.diming)
                .putExtra("lightingDuration", batteryChargeRecord.lightDuration)
                .putExtra("onoff", batteryChargeRecord.onoff)
                .putExtra("dedupkey", !TextUtils.isEmpty(batteryChargeRecord.mac) ? batteryChargeRecord.mac : "")
                .build()
                .upload();
        // The log line is written after upload() has been called.
        MeshLog.logBatteryChargeRecord("上报:" + title+",time:"+batteryChargeRecord.getBjTime());
    }}
