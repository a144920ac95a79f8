/*
 * Decodes a binary radar buffer into a flat list of radar points and hands it, with a timestamp,
 * to a RadarDataListener. Both methods read the same nesting of blocks, frames and 14-byte points
 * and drop the same points. They differ only in how the next block is found. Delivery happens in a
 * finally clause, so the listener gets whatever was decoded even after a read error.
 */
package com.garnorex.smartcamera.kvswebrtc;

import com.garnorex.smartcamera.kvswebrtc.beans.RadarPoint;
import com.garnorex.smartcamera.listener.RadarDataListener;
import com.tutk.IOTC.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RadarDataParser {

    /**
     * Each block is a 4-byte length that counts the bytes after it, then an 8-byte timestamp, a
     * 4-byte frame count and the frames. Each frame is an 8-byte frame time, a 4-byte point count
     * and that many points. A null listener returns before anything is read.
     */
    public void parsePoints(byte[] array, RadarDataListener listener) {
        Map<Long, List<RadarPoint>> allPoints =new HashMap<>();
        List<RadarPoint> radarPointList = new ArrayList<>();
        int top=0;
        long nowTimestamp=0;
        if (listener==null){
            return;
        }
        try {
            while (top<array.length){
                // Kept so the next block is located from the length field, not from the bytes the
                // frames used.
                int blockStart = top;
                byte[] countByte =new byte[4];
                for (int i=0;i<countByte.length;i++){
                    countByte[i] = array[top++];
                }
                int blockCount = ByteUtil.byte2int(countByte);

                byte[] timeByte =new byte[8];
                for (int i=0;i<timeByte.length;i++){
                    timeByte[i] = array[top++];
                }
                // Overwritten per block, so the listener gets the timestamp of the last block
                // reached, or 0 if none was.
                nowTimestamp = ByteUtil.byte2long(timeByte);

                byte[] pusCountByte = new byte[]{array[top++],array[top++],array[top++],array[top++]};
                int blockCountList = ByteUtil.byte2int(pusCountByte);
                // Reset per block, so ordering is only checked within one block.
                RadarPoint lastRadarPoint = null;
                for (int i=0;i<blockCountList;i++){

                    byte[] frameTimeByte =new byte[8];
                    for (int j=0;j<frameTimeByte.length;j++){
                        frameTimeByte[j] = array[top++];
                    }
                    long mOldFrameTime = ByteUtil.byte2long(frameTimeByte);

                    byte[] buff =new byte[4];
                    for (int j=0;j<buff.length;j++){
                        buff[j] = array[top++];
                    }
                    int idx = ByteUtil.byte2int(buff);
                    for (int k = 0; k < idx; k++) {
                        // each point is 14 bytes: one id byte, one unused byte and six shorts
                        byte pointId = array[top++];
                        byte reserved = array[top++];
                        short value0 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value1 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value2 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value3 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value4 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value5 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        long dtFrameTime = mOldFrameTime;

                        RadarPoint pRadarPoint = new RadarPoint(dtFrameTime, pointId, value0, value1, value2, value3, value4, value5);
                        // Points with a coordinate of exactly 2000 or -2000 are dropped and never
                        // become the reference for the ordering check.
                        if (pRadarPoint.coordinate == 2000f || pRadarPoint.coordinate == -2000f) {
                            continue;
                        }
                        // Only a strictly older timestamp is dropped; equal timestamps are kept.
                        if (lastRadarPoint!=null && lastRadarPoint.timestamp>pRadarPoint.timestamp){
                            Timber.tag("RadarLog").i("卡存运存解析，新点时间戳小于上个点时间戳，抛弃");
                            continue;
                        }
                        lastRadarPoint=pRadarPoint;
                        radarPointList.add(pRadarPoint);
                    }

                }

                // the next block starts after the length field and the declared block length
                if (blockCount < 0 || blockCount > array.length - blockStart - 4) {
                    // A negative length, or one that reaches past the array's end, stops parsing
                    // and keeps the points gathered so far.
                    break;
                }
                // Example: two frames of 3 and 1 points give 16 + (12 + 42) + (12 + 14) = 96
                // bytes, so a length of 92 puts the next block at blockStart + 96.
                top = blockStart + blockCount + 4;
            }

            Timber.tag("RadarLog").i("雷达数据解析完毕,雷达点个数: data.size:"+radarPointList.size());
        }catch (Exception e){
            // A truncated buffer or a null array lands here, and top shows where reading stopped.
            Timber.tag("RadarLog").i("雷达数据解析exception position:"+top+","+e.getMessage());
        }finally {
            // Runs after success, break or exception, so a non-null listener gets exactly one
            // callback per call, possibly with an empty list.
            listener.onRadarData(nowTimestamp,radarPointList);
        }
    }

    /**
     * Same layout as parsePoints but without the block length field. Each block starts right after
     * the previous block's last point, there is no bounds guard, and a trailing partial block ends
     * in a caught exception.
     */
    public void parsePointsManual(byte[] array, RadarDataListener listener){
        Map<Long, List<RadarPoint>> allPoints =new HashMap<>();
        List<RadarPoint> radarPointList = new ArrayList<>();
        int top=0;
        long nowTimestamp=0;
        if (listener==null){
            return;
        }
        try {
            while (top<array.length){
                byte[] timeByte =new byte[8];
                for (int i=0;i<timeByte.length;i++){
                    timeByte[i] = array[top++];
                }
                nowTimestamp = ByteUtil.byte2long(timeByte);

                byte[] pusCountByte = new byte[]{array[top++],array[top++],array[top++],array[top++]};
                int blockCountList = ByteUtil.byte2int(pusCountByte);
                RadarPoint lastRadarPoint = null;
                for (int i=0;i<blockCountList;i++){

                    byte[] frameTimeByte =new byte[8];
                    for (int j=0;j<frameTimeByte.length;j++){
                        frameTimeByte[j] = array[top++];
                    }
                    long mOldFrameTime = ByteUtil.byte2long(frameTimeByte);

                    byte[] buff =new byte[4];
                    for (int j=0;j<buff.length;j++){
                        buff[j] = array[top++];
                    }
                    int idx = ByteUtil.byte2int(buff);
                    for (int k = 0; k < idx; k++) {
                        // each point is 14 bytes: one id byte, one unused byte and six shorts
                        byte pointId = array[top++];
                        byte reserved = array[top++];
                        short value0 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value1 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value2 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value3 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value4 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        short value5 = ByteUtil.byteToShort(new byte[]{array[top++], array[top++]});
                        long dtFrameTime = mOldFrameTime;

                        RadarPoint pRadarPoint = new RadarPoint(dtFrameTime, pointId, value0, value1, value2, value3, value4, value5);
                        if (pRadarPoint.coordinate == 2000f || pRadarPoint.coordinate == -2000f) {
                            continue;
                        }
                        if (lastRadarPoint!=null && lastRadarPoint.timestamp>pRadarPoint.timestamp){
                            Timber.tag("RadarLog").i("卡存运存解析，新点时间戳小于上个点时间戳，抛弃");
                            continue;
                        }
                        lastRadarPoint=pRadarPoint;
                        radarPointList.add(pRadarPoint);
                    }
                }
            }
        }catch (Exception e){
            Timber.tag("RadarLog").i("雷达数据解析exception position:"+top+","+e.getMessage());
        }finally {
            // As above, the listener is called once with the points read before any error.
            listener.onRadarData(nowTimestamp,radarPointList);
        }
    }

}
