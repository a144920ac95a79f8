/*
 * Fetches battery charge and discharge history from online mesh nodes that support it, reports new
 * hourly records, and reports daily statistics once a day counts as complete.
 * getOnlineNodesBatteryRecords filters the nodes, loads each node's saved file into
 * batteryChargeRecordMap, then starts an asynchronous chain: getBatteryRecordForNode picks a node
 * and getBatteryChargeRecord requests its pages one at a time, with each callback starting the
 * next page or node. After every page the in-memory records are grouped by day and written back to
 * the node's file. When a node is finished, complete days are reported and added to
 * batteryChargeRecordDailyReportd, whose contents are also stored in the files as per-day flags.
 */
package fendevex.battery;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

public class BatteryChargeRecordManager {

    /**
     * Records per MAC, re-sorted after every addToMap call; filled first from the saved file and
     * then from device pages, and cleared at the start of each getOnlineNodesBatteryRecords run.
     */
    public Map<String, List<BatteryChargeRecord>> batteryChargeRecordMap = new HashMap<>();

    /**
     * Days per MAC whose daily stats have been reported; restored from the reported flags in the
     * files and written back by saveRecordToFile, so a day is reported only once. It is not
     * cleared between runs.
     */
    public  Map<String/*mac*/, Set<String/*day*/>> batteryChargeRecordDailyReportd = new HashMap<>();
    private static BatteryChargeRecordManager instance;

    private BatteryChargeRecordManager() {

    }

    /**
     * Creates the shared instance lazily on the first call, so both maps live as long as the
     * instance.
     */
    public static BatteryChargeRecordManager getInstance() {
        if (instance == null) {
            instance = new BatteryChargeRecordManager();
        }
        return instance;
    }

    /**
     * Loads saved records before fetching, so the duplicate checks during paging also see records
     * from earlier runs.
     */
    private void initBatteryRecordFromFile(List<NodeInfo> nodeInfoList) {
        for (NodeInfo nodeInfo : nodeInfoList) {
            readBatteryRecordFromFile(nodeInfo.macAddress);
        }
    }

    public void getOnlineNodesBatteryRecords() {
        //重新初始化
        batteryChargeRecordMap.clear();
        List<NodeInfo> nodeInfoList = new ArrayList<>();
        List<NodeInfo> nodesList = SIGMesh.getInstance().getMeshInfo().nodes;
        for (NodeInfo node : nodesList) {
            //目前只处理统计在线的需要获取电量的
            if (!node.isOnline()) {
                continue;
            } else {
                DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(node.macAddress);
                if (deviceInfo == null || !deviceInfo.supportBatteryChargeRecord) {
                    MeshLog.logBatteryChargeRecord("设备:" + node.macAddress + " 不支持电量充放电记录");
                } else {
                    nodeInfoList.add(node);
                }
            }
        }
        if (nodeInfoList.isEmpty()) {
            MeshLog.logBatteryChargeRecord("无支持电量充放电记录读取的节点，不需获取设备电量记录");
            return;
        }
        //设备是否支持扩展广播
        if (!LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
            MeshLog.logBatteryChargeRecord("直连设备不支持扩展广播，无法获取设备电量记录");
            return;
        }
        initBatteryRecordFromFile(nodeInfoList);
         // Starts the chain at node 0; this call returns before fetching ends, because each later
         // step runs from a callback.
         getBatteryRecordForNode(nodeInfoList, 0);

    }


    /**
     * Steps through nodeInfoList by index; an index past the end ends the run. Each node's paging
     * starts at record index 0.
     */
    private void getBatteryRecordForNode(List<NodeInfo> nodeInfoList, int index) {
        if (index >= nodeInfoList.size()) {
            MeshLog.logBatteryChargeRecord("所有设备处理完成");
            return;
        }
        NodeInfo nodeInfo = nodeInfoList.get(index);
        String mac = nodeInfo.macAddress;
        getBatteryChargeRecord(nodeInfoList, mac, index, 0);
    }


    /**
     * Requests one page for mac starting at nextIndex; nodeIndex is carried along so that the
     * callbacks can continue with the same node or move to the next one.
     */
    public void getBatteryChargeRecord(List<NodeInfo> nodeInfoList, String mac, int nodeIndex, int nextIndex) {


        SIGMesh.getInstance().getBatteryChargeRecord(mac, nextIndex, new MeshCustomcmdCallback() {
            @Override
            public void onFail(int errorCode, String message, Object tag) {
                //继续获取下一个设备
                MeshLog.logBatteryChargeRecord("mac:" + mac + " 电量数据获取失败:" + message);
                // A failure on any page skips to the next node. Earlier pages were already saved
                // by mergeDaliyRecord(mac, false), but no daily report is made for this node in
                // this run.
                getBatteryRecordForNode(nodeInfoList, nodeIndex + 1);
            }

            @Override
            public void onSuccess(Object tag) {

                // The tag is cast to BatteryChargeRecordResponseWrap; any other type throws
                // ClassCastException.
                BatteryChargeRecordResponseWrap recordResponse = (BatteryChargeRecordResponseWrap) tag;
                List<BatteryChargeRecord> recordList = recordResponse.recordList;
                if (recordList != null && !recordList.isEmpty()) {
                    // Only the first record of the page is checked, and it is treated as the
                    // newest. If its time is already stored, paging stops for this node, complete
                    // days are reported, and the next node starts.
                    if (latestExistInLocal(recordResponse.mac, recordList.get(0))) {
                        MeshLog.logBatteryChargeRecord("设备 " + recordResponse.mac + " " + recordResponse.recordList.get(0).recordTime + " 设备返回的最新这条已读取过，不在往前取");
                        mergeDaliyRecord(mac, true);
                        MeshLog.logBatteryChargeRecord( "获取下一个设备记录");
                        getBatteryRecordForNode(nodeInfoList, nodeIndex + 1);
                        return;
                    } else {
                        // Page records whose time matches a stored one are removed through the
                        // iterator, so addToMap receives only new records; each new record is
                        // reported hourly before it is added.
                        for (Iterator<BatteryChargeRecord> iterator = recordResponse.recordList.iterator(); iterator.hasNext(); ) {
                            BatteryChargeRecord item = iterator.next();
                            List<BatteryChargeRecord> localList = batteryChargeRecordMap.get(mac);
                            if (localList != null && !localList.isEmpty()) {
                                boolean existInLocal = false;
                                for (BatteryChargeRecord localItem : localList) {
                                    if (item.time == localItem.time) {
                                        existInLocal = true;
                                        MeshLog.logBatteryChargeRecord(recordResponse.recordList.get(0).recordTime + " 记录已存在本地，移除不处理");
                                        iterator.remove();
                                        break;
                                    }
                                }
                                if (existInLocal) {
                                    continue;
                                }
                            }
                            BatteryChargeRecordReporter.batteryHourlyRecordReporter(item);
                        }
                        addToMap(recordResponse.mac, recordResponse.recordList);
                    }
                }
                //按日期合并并保存到本地，不上报
                mergeDaliyRecord(mac, false);
                //获取数据
                if (recordResponse.hasNext()) {
                    getBatteryChargeRecord(nodeInfoList, mac, nodeIndex, recordResponse.nextIndex());
                } else {
                    //最后一条记录
                    MeshLog.logBatteryChargeRecord("mac:" + mac + " 数据已获取完所有数据，按照日期维度合并所有记录并且检测上报日统计信息");
                    // Final grouping of the node's records, this time with reporting of complete
                    // days, followed by another save.
                    mergeDaliyRecord(mac, true);
                    //继续获取下一个设备
                    MeshLog.logBatteryChargeRecord( "获取下一个设备记录");
                    getBatteryRecordForNode(nodeInfoList, nodeIndex + 1);
                }


            }
        });
    }


    //返回最新数据本地是否已经保存
    public boolean latestExistInLocal(String mac, BatteryChargeRecord batteryChargeRecord) {
        List<BatteryChargeRecord> list = batteryChargeRecordMap.get(mac);
        if (list != null && !list.isEmpty()) {
            for (BatteryChargeRecord record : list) {
                if (record.time == batteryChargeRecord.time) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Appends without duplicate checks, so callers filter first. A missing or empty entry is
     * replaced by a new list, and the whole list is then sorted by the records' natural ordering.
     */
    public void addToMap(String mac, List<BatteryChargeRecord> records) {
        List<BatteryChargeRecord> list = batteryChargeRecordMap.get(mac);
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            batteryChargeRecordMap.put(mac, list);
        }
        list.addAll(records);
        //排序
        Collections.sort(list);
    }


    /**
     * 合并数据到本地
     *
     * @param mac
     * @param needReport
     */
    public void mergeDaliyRecord(String mac, boolean needReport) {
        List<BatteryChargeRecord> mapList = batteryChargeRecordMap.get(mac);
        if (mapList != null && !mapList.isEmpty()) {
            Map<String, List<BatteryChargeRecord>> dailyMap = new HashMap<>();
            for (BatteryChargeRecord record : mapList) {
                String day = record.formatDay();
                if (day != null) {
                    List<BatteryChargeRecord> dayList = dailyMap.get(day);
                    if (dayList == null || dayList.isEmpty()) {
                        dayList = new ArrayList<>();
                        dailyMap.put(day, dayList);
                    }
                    dayList.add(record);
                }
            }
            //遍历是否需要上报,保存到本地
            if (needReport) {
                // Newly reported days join the reported set before saving, so their flags are
                // written as true.
                Set<String> dailyNeedReportedList = checkDailyRecordCompleteReporter(mac, dailyMap);
                getReportedDayList(mac).addAll(dailyNeedReportedList);
            }
            saveRecordToFile(mac, dailyMap);
        }

    }

    /**
     * Returns the live set held in the map; an empty or missing set is replaced by a new stored
     * one, so callers can add days to it directly.
     */
    public Set<String> getReportedDayList(String mac) {
        Set<String> dayList = batteryChargeRecordDailyReportd.get(mac);
        if(dayList==null||dayList.isEmpty()){
            dayList = new HashSet<>();
            batteryChargeRecordDailyReportd.put(mac, dayList);
        }
        return dayList;
    }

    /**
     * 判断记录是否完整，以及是否需要上报
     *
     * @param mac
     * @param dailyMap
     */
    private Set<String> checkDailyRecordCompleteReporter(String mac, Map<String, List<BatteryChargeRecord>> dailyMap) {
        Set<String> needReportedList = new HashSet<>();
        for (Map.Entry<String, List<BatteryChargeRecord>> item : dailyMap.entrySet()) {
            String day = item.getKey();

            if (batteryChargeRecordDailyReportd.get(mac) != null && batteryChargeRecordDailyReportd.get(mac).contains(day)) {
                MeshLog.logBatteryChargeRecord(mac + " " + day + " 电量记录已上报过，不在上报");
                continue;
            }
            List<BatteryChargeRecord> list = item.getValue();
            boolean containEndTime = false;
            for (BatteryChargeRecord record : list) {
                // The check depends on recordTime text putting a space directly before the hour.
                if (record.recordTime != null && record.recordTime.contains(" 23:")) {
                    containEndTime = true;
                    break;
                }
            }
            //存在23点以后的记录
            if (containEndTime) {
                needReportedList.add(day);
                MeshLog.logBatteryChargeRecord(mac + " " + day + " 电量记录完整(存在23点以后记录)，可以上报日统计信息");
                //计算统计值返回给云端
                calculateBatteryStatsAndReporter(list);
            } else {
                //有第二天的记录也可以上报
                //下一天
                String nextDay = getNextDay(day);
                // A null nextDay, which getNextDay returns when parsing fails, counts as having no
                // next day.
                boolean nextDayExist = nextDay != null ? dailyMap.containsKey(nextDay) : false;
                if (nextDayExist) {
                    needReportedList.add(day);
                    MeshLog.logBatteryChargeRecord(mac + " " + day + " 电量记录完整(存在下一天:" + nextDay + "的电量记录“)，可以上报日统计信息");
                    calculateBatteryStatsAndReporter(list);
                }
            }
        }
        return needReportedList;
    }

    /**
     * Computes one day's stats in list order. Example: batteries 50, 54 and 53 at times t, t+3600
     * and t+7200 give a charging gap of 3600 (54-50 ≥ 3) and a discharge gap of 3600 (53-54 < 3),
     * with max 54, min 50 and average 52.33. Callers pass non-empty day lists; an empty list would
     * throw at get(0).
     */
    private void calculateBatteryStatsAndReporter(List<BatteryChargeRecord> mapList) {
        //参与计算的值：maxBattery，minBattery，avgBattery，chargeTime, dischargeTime,lightDuration
        int maxBattery = Integer.MIN_VALUE;
        int minBattery = Integer.MAX_VALUE;
        String fullChargeTime = "";
        String lowBatteryTime = "";
        int totalBattery = 0;
        long chargingDuration = 0;
        long dischargeDuration = 0;
        long lightingDuration = 0;
        for (int i = 0; i < mapList.size(); i++) {
            BatteryChargeRecord record = mapList.get(i);
            BatteryChargeRecord lastRecord = null;
            // fullChargeTime is the first record at 90 or above; lowBatteryTime is the first
            // record with the strictly lowest battery.
            if (record.battery >= 90 && TextUtils.isEmpty(fullChargeTime)) {
                fullChargeTime = record.recordTime;
            }
            if (record.battery > maxBattery) {
                maxBattery = record.battery;
            }
            if (record.battery < minBattery) {
                minBattery = record.battery;
                lowBatteryTime = record.recordTime;
            }
            totalBattery += record.battery;
            lightingDuration += record.lightDuration;
            if (i > 0) {
                lastRecord = mapList.get(i - 1);
                //比上一条电量大区为充电记录
                if ((record.battery - lastRecord.battery) >= 3) {
                    long duation = record.time - lastRecord.time;
                    chargingDuration += duation > 0 ? duation : 0;
                } else {
                    //误差范围内，本条为放电记录
                    long duation = record.time - lastRecord.time;
                    dischargeDuration += duation > 0 ? duation : 0;
                }

            }
        }
        double avgBattery = (double) totalBattery / mapList.size();
        //总电量
        //平均电量
        //充电时长
        //放电时长
        //亮灯时长
        //满电时间
        //低电量时间
        BatteryChargeDailyStats dailyStats = new BatteryChargeDailyStats();
        dailyStats.mac = mapList.get(0).mac;
        // The day is taken from the last record and stamped at 00:00:00; all records in the list
        // share that day.
        dailyStats.recordTime = mapList.get(mapList.size() - 1).formatDay() + " 00:00:00";
        dailyStats.maxBattery = maxBattery;
        dailyStats.minBattery = minBattery;
        dailyStats.avgBattery = avgBattery;
        // Each duration is divided by 60 with integer truncation, so for example 3659 becomes 60.
        dailyStats.chargingDuration = chargingDuration / 60;
        dailyStats.dischargeDuration = dischargeDuration / 60;
        dailyStats.lightingDuration = lightingDuration / 60;
        dailyStats.fullChargeTime = fullChargeTime;
        dailyStats.lowBatteryTime = lowBatteryTime;
        BatteryChargeRecordReporter.batteryDailyStatsReporter(dailyStats);
    }



    /**
     * 根据日期获取下一天的日期
     *
     * @param dateString 日期字符串，格式为 "yyyy-MM-dd"
     * @return 下一天的日期字符串
     */
    private String getNextDay(String dateString) {
        try {
            // 创建日期格式化对象，用于解析和格式化日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 解析传入的日期字符串
            Date date = sdf.parse(dateString);

            // 获取日历实例
            Calendar calendar = Calendar.getInstance();
            // 设置日历的时间为传入的日期
            calendar.setTime(date);
            // 将日期加一天
            calendar.add(Calendar.DATE, 1);

            // 格式化下一天的日期
            String nextDay = sdf.format(calendar.getTime());

            return nextDay;
        } catch (Exception e) {
            MeshLog.logBatteryChargeRecord("getNextDay: 解析日期失败 - " + dateString + ", exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Writes one wrap per day, with its reported flag, as JSON to
     * battery/battery_record_<mac>.json in the app files directory, replacing the whole file.
     * Write errors are only logged.
     */
    public void saveRecordToFile(String mac, Map<String, List<BatteryChargeRecord>> dailyMap) {

        List<BatteryChargeRecordSPWrap> wrapList = new ArrayList<>();
        for (String day : dailyMap.keySet()) {
            BatteryChargeRecordSPWrap wrap = new BatteryChargeRecordSPWrap(day, getReportedDayList(mac).contains(day), dailyMap.get(day));
            wrapList.add(wrap);
        }
        // 将列表转换为 JSON 字符串
        Gson gson = new Gson();
        String jsonString = gson.toJson(wrapList);
        MeshLog.logBatteryChargeRecord("saveRecordToFile:" + jsonString);

        // 文件名为 battery_record_xx.json，xx 为 mac
        String fileName = String.format(Locale.getDefault(), "battery_record_%s.json", mac);
        // 获取内部存储目录
        File dir = new File(SIGMesh.getInstance().getContext().getFilesDir() + File.separator + "battery");
        if (!dir.exists()) {
            dir.mkdirs(); // 创建目录
        }

        // 创建文件
        File file = new File(dir, fileName);

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(jsonString);
            writer.flush();
            MeshLog.logBatteryChargeRecord("saveRecordToFile " + fileName + " success");
        } catch (Exception e) {
            MeshLog.logBatteryChargeRecord("saveRecordToFile " + fileName + " failed,exception:" + e.getMessage());
        }
    }

    /**
     * Parses the saved file, adds each day flagged as reported to the reported set, and appends
     * each day's records through addToMap. Returns the parsed list, or null if the file is missing
     * or reading fails; failures are logged. Loading does not duplicate records, because
     * getOnlineNodesBatteryRecords clears the record map first.
     */
    public List<BatteryChargeRecordSPWrap> readBatteryRecordFromFile(String mac) {
        List<BatteryChargeRecordSPWrap> batteryRecords = null;
        String fileName = String.format(Locale.getDefault(), "battery_record_%s.json", mac);
        try {
            // 获取内部存储目录
            File dir = new File(SIGMesh.getInstance().getContext().getFilesDir() + File.separator + "battery");
            File file = new File(dir, fileName);

            // 检查文件是否存在
            if (!file.exists()) {
                MeshLog.logBatteryChargeRecord("readRecordFromFile: File not found - " + fileName);
                return batteryRecords;
            }

            // 读取文件内容
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; the JSON still parses, since line breaks
                // are only whitespace between tokens.
                jsonString.append(line);
            }
            reader.close();

            // 解析 JSON 字符串
            Gson gson = new Gson();
            Type type = new TypeToken<List<BatteryChargeRecordSPWrap>>() {}.getType();
            batteryRecords = gson.fromJson(jsonString.toString(), type);
            //数据存在本地，以本地为准，更新到map中
            for(BatteryChargeRecordSPWrap item:batteryRecords){
                if(item.reported){
                    getReportedDayList(mac).add(item.day);
                }
                addToMap(mac,item.recordList);
            }

            MeshLog.logBatteryChargeRecord("readRecordFromFile: Records read from " + fileName + ",spList:" + batteryRecords);
        } catch (Exception e) {
            MeshLog.logBatteryChargeRecord("readRecordFromFile: Failed to read record from " + fileName+",exception:"+e.getMessage());
        }
        return batteryRecords;
    }
}
