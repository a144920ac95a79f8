/*
 * Decodes the UDP replies of a lighting device into per-source TWCC statistics and reduces them to
 * summary figures. onResponse turns the hex reply into bytes, checks the 0x0b marker, the zero
 * response flag and the configured device id, splits the TLV records and hands the first one to
 * processTlv. processTlv decodes a tag 0x81 value into a TwccStats and stores it in statsBySource
 * under the reply's tag, replacing any earlier report from that source. Once every expected source
 * has a report, it computes the average drop rate, the delay variation rate and the average P99
 * latency, clears the map and passes them to onSummary.
 */
package com.garnorex.sender.lua;

import android.text.TextUtils;

import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceinterface.UdpService;
import com.garnorex.utils.ByteUtils2;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TwccResponseListener extends UdpService.OnMessageAdapter {
    public static void log(String content){
        Timber.tag("TWCCResponseListener").i(content+","+"thread:" + Thread.currentThread().getName());
    }

    private String targetId;
    private List<String> expectedSources;//需要收集的视频源列表
    private String deviceId;
    /**
     * Latest report per source id. It is cleared only after a summary is emitted, and a summary is
     * emitted only when callback is non-null.
     */
    private HashMap<String,TwccStats> statsBySource=new HashMap<>();
    /**
     * Receives onStats for each report from targetId and onSummary each time a full set of sources
     * has reported.
     */
    public TwccCallback callback;

    public TwccResponseListener(String targetId, List<String> expectedSources, String deviceId, TwccCallback callback) {
        this.targetId = targetId;
        this.expectedSources = expectedSources;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    /**
     * Returns the mean of the stored per-source drop ratios as a percentage, or -1 while a source
     * is missing. For ratios 0.02 and 0.04 the mean is 0.03 and 3.0 is returned. When reached from
     * processTlv the map holds at least the report just stored, so count is at least 1.
     */
    public float averageDropRate() {
        if(!allSourcesReported()){
            return -1;
        }
        float totalDropRate = 0;
        int count = statsBySource.size();

        for (String sourceId : statsBySource.keySet()) {
            TwccStats stats = statsBySource.get(sourceId);
            totalDropRate += stats.dropRate;
        }
        float averageDropRate = totalDropRate / count;
        averageDropRate = averageDropRate * 100;
        log(averageDropRate+"");
        return averageDropRate; // 返回平均丢包率
    }


    /**
     * Integer mean of the stored P99 latencies, truncated: reports of 45 and 50 give 95 / 2 = 47.
     * Returns -1 while a source is missing.
     */
    public int averageP99Latency() {
        if(!allSourcesReported()){
            return -1;
        }
        int totalP99Latency = 0;
        int count = statsBySource.size();

        for (String sourceId : statsBySource.keySet()) {
            TwccStats stats = statsBySource.get(sourceId);
            totalP99Latency += stats.p99Latency;
        }
        int averageP99Latency = totalP99Latency / count;
        log(averageP99Latency+"");
        return averageP99Latency; // 返回平均 P99 延迟
    }


    /**
     * Percentage of latency pairs that share a sequence number and differ by 30 or more. It
     * returns -1 with fewer than two stored sources and 0 when no sequence number has two samples.
     */
    public float delayVariationRate() {
        if(!allSourcesReported()){
            return -1;
        }
        // Comparisons need at least two sources. This -1 does not stop the summary, because
        // processTlv checks only the drop-rate result.
        if (statsBySource.size() < 2) {
            log("");
            return -1;
        }

        // 将延迟按 seq 分组
        Map<Integer, List<Integer>> latencyMap = new HashMap<>();
        for (TwccStats stats : statsBySource.values()) {
            for (TwccStats.LatencySample latency : stats.latencyList) {
                if (!latencyMap.containsKey(latency.seq)) {
                    latencyMap.put(latency.seq, new ArrayList<>());
                }
                latencyMap.get(latency.seq).add(latency.latency);
            }
        }
        // Keeps only the sequence numbers with two or more samples. The count is of samples, so
        // two samples from one source with the same sequence number also qualify.
        Map<Integer, List<Integer>> latencyMapFilter = new HashMap<>();
        for (Map.Entry<Integer, List<Integer>> entry : latencyMap.entrySet()) {
            if (entry.getValue().size() >= 2) {
                latencyMapFilter.put(entry.getKey(), entry.getValue());
            }
        }

        List<Integer> delayDifferences = new ArrayList<>();
        for (Integer seq : latencyMapFilter.keySet()) {
            log("latency seq:"+seq+",values:"+latencyMapFilter.get(seq));
        }

        // 计算每个 seq 的延迟差异
        for (List<Integer> latencies : latencyMapFilter.values()) {
            // Every unordered pair within one sequence number is compared once. For latencies 40,
            // 75 and 50 the differences are 35, 10 and 25.
            for (int i = 0; i < latencies.size(); i++) {
                for (int j = i + 1; j < latencies.size(); j++) {
                    int difference = Math.abs(latencies.get(i) - latencies.get(j));
                    delayDifferences.add(difference);
                }
            }
        }

        // 计算异常延时率
        int anomalyCount = 0;
        for (int diff : delayDifferences) {
            // In the example above only 35 reaches the threshold, so 1 of 3 differences is
            // anomalous.
            if (diff >= 30) { // 异常阈值
                anomalyCount++;
            }
        }

        // 1 anomaly out of 3 differences gives 33.33.
        float dvr = 0;
        if(!delayDifferences.isEmpty()){
            dvr = (float) anomalyCount / delayDifferences.size();
            dvr = dvr*100;
            log(delayDifferences.size()+""+anomalyCount+""+dvr+",delayDifferences:"+delayDifferences);

        }else{
            log("");
        }



        return dvr; // 返回异常延时率
    }

    /**
     * 判断所有需要的数据集是否到位
     */
    public boolean allSourcesReported() {
        // A null or empty expected list counts as complete, so every stored report then yields a
        // summary on its own.
        if (expectedSources != null && expectedSources.size() > 0) {
            for (String sourceId : expectedSources) {
                if (!statsBySource.containsKey(sourceId)) {
                    return false;
                }
            }
        }

        return true;
    }

    public void processTlv(String sourceId,int port,TlvData tlvData){
        try {
            //处理tlv
            if (tlvData.tag==0x81) {
                //value
                byte[] value = tlvData.value;
                // Tag 0x81 layout, little-endian: bytes 0-3 fbCount, 4-7 baseSeq, 8-11
                // packetStatusCount, 12-15 winBasePts, 16-17 winSize, 18-19 droppedCount, 20-21
                // p99Latency, 22-23 lateCount and byte 24 frameLeadTimeMs. A value shorter than 25
                // bytes throws an index exception, which the catch below logs.
                if (value!=null&&value.length>0){
                    TwccStats stats = new TwccStats();
                    stats.sourceId = sourceId;
                    stats.port = port;
                    int offset = 0;
                    stats.fbCount = ByteUtils2.bytesToInt(new byte[]{value[0], value[1] , value[2], value[3] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=4;
                    stats.baseSeq = ByteUtils2.bytesToInt(new byte[]{value[4], value[5] , value[6], value[7] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=4;
                    stats.packetStatusCount = ByteUtils2.bytesToInt(new byte[]{value[8], value[9] , value[10], value[11] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=4;
                    stats.winBasePts = ByteUtils2.bytesToInt(new byte[]{value[12], value[13] , value[14], value[15] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=4;
                    stats.winSize = ByteUtils2.bytesToInt(new byte[]{value[16], value[17] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=2;
                    stats.droppedCount = ByteUtils2.bytesToInt(new byte[]{value[18], value[19] }, ByteOrder.LITTLE_ENDIAN);
                    // Float division, so a winSize of 0 yields Infinity or NaN rather than an
                    // exception.
                    stats.dropRate = (float)stats.droppedCount/stats.winSize;
                    offset+=2;
                    stats.p99Latency = ByteUtils2.bytesToInt(new byte[]{value[20], value[21] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=2;
                    stats.lateCount = ByteUtils2.bytesToInt(new byte[]{value[22], value[23] }, ByteOrder.LITTLE_ENDIAN);
                    offset+=2;
                    stats.frameLeadTimeMs = Byte.toUnsignedInt(value[24]);
                    offset+=1;

                    // Latency samples start at byte 25 and take 3 bytes each: one unsigned
                    // sequence byte and a 2-byte little-endian latency. A 31-byte value leaves 6
                    // bytes, which is 2 samples, and leftover bytes short of a full sample are
                    // ignored.
                    int remainingBytes = value.length - offset;

                    if (remainingBytes >0){
                        int latencySamples = remainingBytes / 3;
                        for (int i1 = 0; i1 < latencySamples; i1++) {
                            TwccStats.LatencySample latencySample = new TwccStats.LatencySample();
                            latencySample.seq = Byte.toUnsignedInt(value[offset++]);
                            latencySample.latency = ByteUtils2.bytesToInt(new byte[]{value[offset++], value[offset++] }, ByteOrder.LITTLE_ENDIAN);
                            stats.latencyList.add(latencySample);
                        }
                    }
                    log("twccresponse:"+sourceId+","+stats);
                    // The source's report is stored before the summaries are computed, so the new
                    // report counts toward completeness.
                    statsBySource.put(sourceId,stats);

                    if (callback!=null){
                        //过滤出targetid
                        if (!TextUtils.isEmpty(targetId)&&targetId.equals(sourceId)){
                            // Only the target source's report is forwarded on its own; every
                            // source still feeds the summary.
                            callback.onStats(stats);
                        }

                        // All three results are computed before the map is cleared, and only the
                        // drop-rate result decides whether a full set has arrived.
                        float v = averageDropRate();
                        float v1 = delayVariationRate();
                        int v2 = averageP99Latency();
                        if (v!=-1){
                            // Clearing starts a new round, so the next summary again waits for
                            // every expected source.
                            statsBySource.clear();
                            log("");

                            callback.onSummary(v,v1,v2);
                        }

                    }
                }
            }
        }catch (Exception e){
            log("#####twcc processTWCCTLVData exception:"+e.getMessage());
        }
    }

    @Override
    public void onResponse(String tag, int host, String data) {
        try{
            if (!TextUtils.isEmpty(data)) {
                // The reply arrives as a hex string. Fixed offsets: 0 is the marker, 1 the
                // response flag, 2 the port, 4-7 the device id, 8-9 a TLV length, 10 the record
                // count and 11 the first record.
                byte[] byteData = HexUtils.hexToBytesPadded(data);
                //结果查询
                if (byteData[0] == (byte)0x0b) {
                    if (byteData.length > 1) {
                        if (byteData[1] == 0x00) {
                            int port = Byte.toUnsignedInt(byteData[2]);

                            //device_id
                            boolean equals = HexUtils.toHex(ByteUtils2.intToBytes(Integer.parseInt(deviceId), 4)).equals(HexUtils.toHex(new byte[]{byteData[4], byteData[5], byteData[6], byteData[7], }));
                            // The reply counts only when bytes 4-7 match the configured numeric
                            // device id as produced by ByteUtils2.intToBytes. A non-numeric
                            // deviceId throws, and the exception is logged.
                            if (equals) {
                                int tlv_len = ByteUtils2.bytesToInt(new byte[]{byteData[8], byteData[9] }, ByteOrder.LITTLE_ENDIAN);
                                int tlv_count = Byte.toUnsignedInt(byteData[10]);
                                int offset = 11;
                                List<TlvData> tlvDataList = new ArrayList<>();
                                for (int i = 0; i < tlv_count; i++) {
                                    // Each record header is 4 bytes: total record length, error
                                    // code, tag and value length.
                                    int length = Byte.toUnsignedInt(byteData[offset++]);
                                    int error_code = Byte.toUnsignedInt(byteData[offset++]);
                                    int tlvTag = Byte.toUnsignedInt(byteData[offset++]);
                                    int len = Byte.toUnsignedInt(byteData[offset++]);
                                    byte[] value = new byte[len];
                                    System.arraycopy(byteData, offset, value, 0, len);
                                    TlvData tlvData = new TlvData(tlvTag, len, value);
                                    tlvDataList.add(tlvData);
                                    // Moves back to the record start and jumps by the record's
                                    // total length, which includes the header. A record at 11 with
                                    // length 30 puts the next one at 41.
                                    offset = (offset - 4) + length;
                                }

                                if (tlvDataList.size() > 0) {
                                    // Only the first record is decoded, and the UDP tag is passed
                                    // on as the source id.
                                    processTlv(tag,port,tlvDataList.get(0));
                                }
                            }

                        }
                    }
                }
            }
        }catch (Exception e){
            log(""+e.getMessage()+",response:"+data);
        }
    }

    /**
     * onStats gets a single report; onSummary gets the drop-rate percentage, the delay-variation
     * percentage and the average P99 latency.
     */
    public interface TwccCallback {
        void onStats(TwccStats stats);

        void onSummary(float dropRate, float delayVariationRate, int delay);
    }
}
