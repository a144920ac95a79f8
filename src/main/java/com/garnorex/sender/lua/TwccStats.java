/*
 * Holds one decoded TWCC feedback report for a source, built by TwccResponseListener.processTlv
 * from a tag 0x81 value. dropRate is derived as droppedCount / winSize and is not read from the
 * wire.
 */
package com.garnorex.sender.lua;

import java.util.ArrayList;
import java.util.List;

public class TwccStats {
    public String sourceId;
    public int port;
    public int fbCount;         // FB计数
    public int baseSeq;         // 基准包序号
    public int packetStatusCount;
    public int winBasePts;      // 统计窗口起始时间戳
    public int winSize;         // 窗口包总数
    public int droppedCount;    // 丢包数
    public int p99Latency;      // 99%延迟
    public int lateCount;       // 迟到包数
    public int frameLeadTimeMs; // 固定提前发送时间

    public float dropRate;
    /**
     * One per-packet latency sample from the tail of the report. seq comes from a single unsigned
     * byte (0-255) and latency from two little-endian bytes.
     */
    public static class LatencySample {
        public int seq;
        public int latency;
        @Override
        public String toString() {
            return "Latency{" +
                    "seq=" + seq +
                    ", latency=" + latency +
                    '}';
        }
    }
    /**
     * Samples in payload order; delayVariationRate groups them across sources by seq.
     */
    public List<LatencySample> latencyList = new ArrayList<>();


    @Override
    public String toString() {
        return fbCount +
                "" + baseSeq +
                "" + packetStatusCount +
                ", winBasePts=" + winBasePts +              // Int
                ", winSize=" + winSize +                    // SmallInt
                ", droppedCount=" + droppedCount +          // SmallInt
                ", p99Latency=" + p99Latency +              // SmallInt
                ", lateCount=" + lateCount +                // SmallInt
                ", frameLeadTimeMs=" + frameLeadTimeMs +    // TinyInt
                ", latencyList=" + latencyList +            // List<Latency>
                '}';
    }


}
