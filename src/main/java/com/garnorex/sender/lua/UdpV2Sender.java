/*
 * Turns an AudioFrameBatch into a binary packet and sends it over UdpService to targetIp on port
 * 60032, with the given adapter receiving the replies. setMessageListener calls buildAudioFrame,
 * which joins a timestamp TLV and one 26-byte TLV per audio entry behind a count byte; buildPacket
 * then adds a 10-byte header and 2 trailing bytes. A one-byte sequence from nextSeq is kept across
 * packets, and setTargetIp must be called first, since targetIp starts empty.
 */
package com.garnorex.sender.lua;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.lua.AudioData;
import com.garnorex.lua.AudioFrameBatch;
import com.garnorex.sender.RhythmSender;
import com.garnorex.serviceinterface.UdpService;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class UdpV2Sender extends RhythmSender {
    private static void log(String content){
        Timber.tag("UDPV2Sender").i(content);
    }

    private String deviceId;

    private UdpService udpService;

    private AtomicInteger seqCounter;
    private String targetIp = "";

    public UdpV2Sender(String deviceId) {
        this.deviceId = deviceId;
        // udpService may be null when the router finds no implementation, and setMessageListener
        // then sends nothing.
        udpService= ARouter.getInstance().navigation(UdpService.class);

    }

    @Override
    public void setRhythmEnable(String tag, String deviceId, byte led, HttpCallback callback) {
    }

    @Override
    public void setRhythmTheme(String tag, String host, int[] theme) {
    }



    /**
     * Header layout: marker 0x0b, response flag 0, sequence byte, version 1, little-endian 4-byte
     * device id, then a 2-byte little-endian data length. A 62-byte payload gives a 74-byte
     * packet. A non-numeric deviceId throws NumberFormatException, which buildAudioFrame catches.
     */
    private byte[] buildPacket(byte[] data) {
        byte[] header = new byte[10];
        byte[] packet = new byte[12+data.length];
        int offset = 0;

        //和弦包标识
        header[offset++] = (byte)0x0b;
        //response_flag
        header[offset++] = (byte)0x00;
        //seq
        header[offset++] = (byte)nextSeq();
        //版本
        header[offset++] = 0x01;
        //deviceId
        byte[] deviceIdBytes = toLittleEndian(Integer.parseInt(deviceId), 4);
        header[offset++] = deviceIdBytes[0];
        header[offset++] = deviceIdBytes[1];
        header[offset++] = deviceIdBytes[2];
        header[offset++] = deviceIdBytes[3];

        //data_len
        byte[] dataLengthBytes = toLittleEndian(data.length, 2);
        header[offset++] = dataLengthBytes[0];
        header[offset++] = dataLengthBytes[1];

        offset = 0;
        System.arraycopy(header, offset, packet, offset, header.length);
        offset += header.length;

        System.arraycopy(data, 0, packet, offset, data.length);
        offset += data.length;

        //crc
        byte[] crcBytes = new byte[2];
        System.arraycopy(crcBytes, 0, packet, offset, 2);

        return packet;
    }



    /**
     * Payload size is 1 count byte, 9 timestamp bytes and 26 bytes per audio entry. Two entries
     * give 62 bytes and a count of 3, since the timestamp record is counted too. Any exception
     * yields an empty array, and the frame is then not sent.
     */
    private byte[] buildAudioFrame(AudioFrameBatch frameBatch) {
        try{
            byte[] tlvTimestamp = buildTimestampPacket(frameBatch.timestamp);

            //tlv_count+tlv_timestamp+tlv_audio
            int realLength = 1+tlvTimestamp.length + frameBatch.audioList.size() * (4+22);
            byte[] data = new byte[realLength];
            int offset = 0;

            //tlv_count
            data[offset++] = (byte)(frameBatch.audioList.size()+1);
            System.arraycopy(tlvTimestamp, 0, data, offset, tlvTimestamp.length);
            offset+=tlvTimestamp.length;

            //tlv_audio*n
            for (int i = 0; i < frameBatch.audioList.size(); i++) {
                AudioData audioData = frameBatch.audioList.get(i);

                // Record header: total length 26, then 0, tag 2 and value length 22.
                data[offset++] = 26;
                data[offset++] = 0;
                data[offset++] = 2;
                data[offset++] = 22;

                byte[] value = new byte[22];
                int valueoffset = 0;

                value[valueoffset++] = audioData.type;
                value[valueoffset++] = audioData.index;
                byte[] byteFeature = toLittleEndian(audioData.feature, 2);
                value[valueoffset++] = byteFeature[0];
                value[valueoffset++] = byteFeature[1];
                value[valueoffset++] = audioData.level;
                value[valueoffset++] = (byte)(audioData.enabled ? 1 : 0);
                // type, index, feature, level and the enabled flag take 6 bytes, leaving 16 for
                // extra. A longer extra makes arraycopy throw, and a shorter one leaves the
                // remaining bytes zero.
                System.arraycopy(audioData.extra,0,value,valueoffset,audioData.extra.length);

                System.arraycopy(value, 0, data, offset, value.length);
                offset+=value.length;

                if (frameBatch.audioList.size()>1){
                    log(""+(i+1)+"个音频特征成功");
                }
            }

            byte[] packet = buildPacket(data);
            log(""+deviceId+""+frameBatch.audioList.size()+",seq="+Byte.toUnsignedInt(packet[2])+""+lastTimestamp+","+HexUtils.toHex(packet));
            return packet;
        }catch (Exception e){
            e.printStackTrace();
           log(""+e.getMessage());
        }
        return new byte[0];
    }

    private long lastTimestamp;
    /**
     * Builds a 9-byte record: total length 9 then 0, tag 1, length 5, and a value of 7 followed by
     * the low 4 bytes of the timestamp, little-endian. Higher bits are dropped. The timestamp is
     * also kept in lastTimestamp for logging.
     */
    private byte[] buildTimestampPacket(long timestamp) {
        byte[] tlv = new byte[9];
        byte[] value = new byte[5];

        int dataoffset = 0;
        int offset = 0;
        //tlv_len
        tlv[dataoffset++] = 9;
        tlv[dataoffset++] = 0;
        //tag
        tlv[dataoffset++] = 1;
        //len
        tlv[dataoffset++] = 5;
        value[offset++] = (byte)7;
        byte[] byteTimestamps = toLittleEndian(timestamp, 4);
        System.arraycopy(byteTimestamps, 0, value, offset, byteTimestamps.length);
        lastTimestamp = timestamp;
        offset+=byteTimestamps.length;

        System.arraycopy(value, 0, tlv, dataoffset, value.length);
        dataoffset += value.length;
        return tlv;
    }

    /**
     * The counter is created at 1, so the first packet carries 2. After 255 the next call returns
     * 0, then 1, so the value always fits the one header byte.
     */
    private int nextSeq() {
        if(seqCounter == null) {
            seqCounter = new AtomicInteger(1);
        }
        if (seqCounter.get() == 0xFF) {
            seqCounter.set(0x00);
            return seqCounter.get();
        }
        return seqCounter.incrementAndGet();
    }

    /**
     * Writes the low 2 or 4 bytes, least significant first: 0x1234 with length 2 gives {0x34,
     * 0x12}. Any other length returns an all-zero array.
     */
    public static byte[] toLittleEndian(long value, int length) {
        byte[] bytes = new byte[length];
        // bigIndian 高位数值  前高位 type
        // littleIndian 高位数值 前低位 type
        if (length == 2) {
            bytes[1] = (byte) ((value >> 8) & 0xFF);
            bytes[0] = (byte) (value & 0xFF);
        }else if (length == 4) {
            bytes[3] = (byte) ((value >> 24) & 0xFF);
            bytes[2] = (byte) ((value >> 16) & 0xFF);
            bytes[1] = (byte) ((value >> 8) & 0xFF);
            bytes[0] = (byte) (value & 0xFF);
        }
        return bytes;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    @Override
    public void setMessageListener(AudioFrameBatch frameBatch, UdpService.OnMessageAdapter adapter) {
        if (udpService!=null){
            try {
                byte[] buildData = buildAudioFrame(frameBatch);
                // An empty result means the build failed, so nothing is sent.
                if (buildData!=null&&buildData.length>0) {
                    // tagged with the light's ip: the TWCC listener tells its sources apart by it
                    udpService.sendUdpMessage(false,targetIp, 60032, targetIp,buildData, adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
