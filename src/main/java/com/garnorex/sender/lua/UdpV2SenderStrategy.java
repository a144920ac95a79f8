/*
 * Paces UDP audio-rhythm frames for one device on its own handler thread and tunes that pacing
 * from network reports. realModeTask runs every packetIntervalMs. Each run trims the device's
 * frame queue to what fits in one interval, stamps any unstamped frames with a play pts, packs
 * them into a batch, sends it and reposts itself. onLossReport widens or narrows the interval in
 * 30 ms steps and, in sync mode, switches resending and sets audioDelay, unless the matching
 * preference fixes that value. syncByTwcc shifts ptsOffset by the measured clock difference, which
 * moves every later currentPts result, and both report paths post a TWCCEvent with the current
 * values.
 */
package com.garnorex.sender.lua;

import android.os.Handler;
import android.os.HandlerThread;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.bean.RhyLuaUDPDevice;
import com.garnorex.event.TWCCEvent;
import com.garnorex.lua.AudioData;
import com.garnorex.lua.AudioFrameBatch;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UdpV2SenderStrategy {
    /**
     * 0 selects realtime mode and 1 sync mode; any other value matches neither, so onLossReport
     * only stores and posts the figures.
     */
    public int mode;
    /**
     * Milliseconds between sends. Each frame covers 30 ms, so this also fixes how many frames one
     * batch may hold, and automatic tuning moves it in 30 ms steps that stop at 30 and 90.
     */
    public int packetIntervalMs = 30;
    /**
     * When true, sync mode keeps part of each batch queued so it is sent again with the next one.
     */
    public boolean syncRetry;
    /**
     * Added to each newly stamped frame's pts, so playback is scheduled this many ms after the
     * frame is stamped.
     */
    public int audioDelay;
    /**
     * Stays -1 until the first loss report; lossRate is compared against percent thresholds such
     * as 50 and 5.
     */
    public float lossRate = -1;
    public float jitter = -1;
    public int latency = -1;
    public RhyLuaUDPDevice device;
    private long ptsOffset; //pts偏移量
    private long lastRttMs; //twcc上报，往返延时
    private long clockDelta;// 设备时钟与APP时钟的差值
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Wall-clock ms of the last applied TWCC sync; together with lastRttMs it limits how often the
     * offset is corrected.
     */
    private long lastSyncTimeMs;

    /**
     * Creates the handler thread at once. Each preference read here overrides a default only when
     * it is not -1, and a retry preference of 0 means resend while any other value means no
     * resend.
     */
    public UdpV2SenderStrategy(RhyLuaUDPDevice device) {
        this.device = device;
        this.handlerThread = new HandlerThread("udpv2 thread");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        int i = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_mode",-1);
        this.mode = i == -1 ? 0 : i;
        if (i != -1) {
            log("设置了debug_mode");
        }
        int tmpSyncRetry = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_syncmode_retry",-1);
        if (tmpSyncRetry != -1) {
            syncRetry = tmpSyncRetry == 0;
            log("设置debug_sync_need_retry:" + (syncRetry?"重试":"不重试"));
        }
        int tmpAudioDelay = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_syncmode_audiodelay",-1);
        if (tmpAudioDelay != -1) {
            audioDelay = tmpAudioDelay;
            log("设置configAudioDelay:" + audioDelay );
        }
        int tmpPacketIntervalMS = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_realtimemode_packetspeed",-1);
        if (tmpPacketIntervalMS != -1) {
            packetIntervalMs = tmpPacketIntervalMS;
            log("设置debug_config_speed:" + packetIntervalMs );
        }
    }


    /**
     * Shortens the interval by 30 ms, e.g. 90 to 60, unless the interval preference is set or the
     * interval is already 30.
     */
    private void decreaseIntervalMs() {
        //降低发送间隔
        int tmpPacketSpeed = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_realtimemode_packetspeed", -1);
        if (tmpPacketSpeed != -1) {
            //用户设置了 发送速度 ,不修改
            UdpV2SenderStrategy.log("debug-设置了spped,不修改");
        } else if (packetIntervalMs != 30)
            packetIntervalMs -= 30;
    }

    /**
     * Lengthens the interval by 30 ms, e.g. 30 to 60, unless the interval preference is set or the
     * interval is already 90.
     */
    private void increaseIntervalMs() {
        //增加发送间隔
        int tmpPacketSpeed = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_realtimemode_packetspeed", -1);
        if (tmpPacketSpeed != -1) {
            //用户设置了 发送速度 ,不修改
            UdpV2SenderStrategy.log("debug-设置了spped,不修改");
        } else if (packetIntervalMs != 90)
            packetIntervalMs += 30;

    }

    public static void log(String log) {
        timber.log.Timber.tag("UDPV2SenderStrategy").i(log + ",thread:" + Thread.currentThread().getName());
    }

    /**
     * Thresholds overlap in sync mode: a loss of 60 both lengthens the interval and turns
     * resending on, and with latency under 350 it also sets audioDelay.
     */
    public void onLossReport(float lossRate, float jitter, int latency) {
        this.lossRate = lossRate;
        this.jitter = jitter;
        this.latency = latency;
        SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_mode",-1);
        // True when the retry preference is set, which holds syncRetry fixed against the automatic
        // changes below.
        boolean tmpSyncRetryChanged = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_syncmode_retry",-1) == -1 ? false : true;
        if (isRealtimeMode()) {
            if (lossRate >= 50) {
                if (packetIntervalMs != 90) {
                    increaseIntervalMs();
                    UdpV2SenderStrategy.log("实时模式,丢包率>=50%, 增加发送间隔:" + packetIntervalMs + "ms/包");
                }
            } else if (lossRate <= 5) {
                decreaseIntervalMs();
                UdpV2SenderStrategy.log("实时模式,丢包率<5%,降低发送间隔:" + packetIntervalMs + "ms/包");
            }
        } else if (isSyncMode()) {
            if (lossRate >= 50) {
                increaseIntervalMs();
                UdpV2SenderStrategy.log("同步模式,丢包率>=50%, 增加发送间隔:" + packetIntervalMs + "ms/包");
            }
            if (lossRate >= 25) {
                if (!tmpSyncRetryChanged) {
                    syncRetry = true;
                    UdpV2SenderStrategy.log("同步模式,丢包率>=25%, 开启重试,发包间隔:" + packetIntervalMs + "ms/包");
                } else {
                    UdpV2SenderStrategy.log("debug设置了 sync retry,不修改");
                }
            }
            if (lossRate <= 5) {
                decreaseIntervalMs();
                if (!tmpSyncRetryChanged) {
                    syncRetry = false;
                    UdpV2SenderStrategy.log("同步模式,丢包率<5%,关闭重试,降低发送间隔:" + packetIntervalMs + "ms/包");
                } else {
                    UdpV2SenderStrategy.log("debug设置了 sync retry,不修改");
                }
            }
            // Example: loss 12 with latency 200 gives audioDelay 210, so frames are stamped to
            // play 10 ms after the measured latency; a latency of 350 or more leaves audioDelay
            // unchanged.
            if (lossRate >= 10 && latency < 350) {
                int tmpSyncModeAudioDelay = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "lightRhythm_syncmode_audiodelay", -1);
                if (tmpSyncModeAudioDelay != -1) {
                    UdpV2SenderStrategy.log("debug 设置了audio delay ，不修改");
                } else {
                    audioDelay = latency + 10;
                    UdpV2SenderStrategy.log("同步模式，丢包率>=20%,修改audioDelay=" + audioDelay);
                }
            }
        }
        // Posted in every mode, even when no value changed.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TWCCEvent(lastRttMs, clockDelta, lossRate, jitter, latency, isSyncMode(), syncRetry, audioDelay, packetIntervalMs));
    }

    public boolean isRealtimeMode() {
        return mode == 0;
    }

    public boolean isSyncMode() {
        return mode == 1;
    }

    /**
     * 根据twcc的四个时间戳计算往返延迟和时钟差，并修正pts偏移量
     */
    public void syncByTwcc(TwccStats stats) {
        // The three stats fields are read as the first three of the four sync timestamps; pts3 is
        // the app's own pts at this moment.
        long pts0 = stats.fbCount;
        long pts1 = stats.baseSeq;
        long pts2 = stats.packetStatusCount;
        long pts3 = currentPts();
        long port = stats.port;
        String ip = stats.sourceId;

        // Example: pts0 1000, pts1 1050, pts2 1060 and pts3 1100 give rtt 100 - 10 = 90 and
        // clockDelta (50 - 40) / 2 = 5.
        long rtt = (pts3 - pts0) - (pts2 - pts1); // 往返延迟，减去pts2-pts1是因为，接收方和发送方机器时钟不一样，，不减使用会带来误差
        this.clockDelta = ((pts1 - pts0) + (pts2 - pts3)) / 2; // delta = ((T₂ - T₁) + (T₃ - T₄)) / 2，计算机器时钟差
        log("delta=" + clockDelta);
        long nowMs = System.currentTimeMillis();
        // A sample is skipped only when an earlier one was applied, its rtt is not lower, and the
        // last applied sync is at most 5 s old. So the first sample, any lower rtt and any sample
        // after 5 s are applied. clockDelta is overwritten even for skipped samples, so later
        // events carry it.
        if (lastRttMs != 0 && (lastRttMs <= rtt) && (nowMs - lastSyncTimeMs <= 5000)) {
            log("(" + device.getRhyId() + ")twcc同步pts(" + ip + ") seq:" + port + ",手机当前pts:" + pts3 + " 不符合条件，不同步 ,rtt(通讯延迟):" + rtt + ",delta(设备时钟比APP快多少或慢):" + clockDelta + ",(pts0:" + pts0 + ",pts1:" + pts1 + ",pts2:" + pts2 + ",pts3:" + pts3 + ")");
            return;
        }
        lastRttMs = rtt;
        // Offsets add up across syncs; in the example above currentPts moves forward by 5 ms.
        ptsOffset += clockDelta;
        lastSyncTimeMs = nowMs;

        org.greenrobot.eventbus.EventBus.getDefault().post(new TWCCEvent(lastRttMs, clockDelta, lossRate, jitter, latency, isSyncMode(), syncRetry, audioDelay, packetIntervalMs));
        log("(" + device.getRhyId() + ")twcc同步pts(" + ip + ") seq:" + port + ",手机当前pts:" + pts3 + " ==> 同步后pts:" + currentPts() + ",rtt(通讯延迟):" + rtt + ",delta(设备时钟比APP快多少或慢):" + clockDelta + ",(pts0:" + pts0 + ",pts1:" + pts1 + ",pts2:" + pts2 + ",pts3:" + pts3 + ")");
    }

    /**
     * Milliseconds since the device's startRhythmTime, corrected by the summed TWCC offset.
     */
    public long currentPts() {
        return System.currentTimeMillis() - device.startRhythmTime + ptsOffset;
    }

    /**
     * Runs on the handler thread and reschedules itself at the end of every run, even when the
     * queue is empty.
     */
    public Runnable realModeTask = new Runnable() {
        @Override
        public void run() {

            // Holds the queue's monitor across trimming, stamping and removal, so code that
            // synchronizes on the same queue sees none of the states in between.
            synchronized (device.audioDataCache) {
                ConcurrentLinkedQueue<AudioData> queue = device.audioDataCache;
                if (queue != null && queue.size() > 0) {
                    List<AudioData> audioDataList = new ArrayList<>();
                    // Example: 60 ms allows 2 frames, or 4 when syncRetry is on; below 30 ms the
                    // limit is 0, and the trim below empties the queue, so nothing is sent.
                    int maxCached = packetIntervalMs / 30; // 这个30ms 表示 现在数据的时间长度
                    if (syncRetry) {
                        maxCached *= 2;
                    }
                    if (device.audioDataCache.size() > maxCached) {
                        // Each pass removes at least one frame, so the loop ends. It removes the
                        // frame with the lowest unsigned priority value (the first such frame on
                        // ties) if that frame is not a key frame. If the queue is still too long
                        // it then removes the last non-key frame in queue order. When neither was
                        // removed, it removes that lowest-value frame even though it is a key
                        // frame.
                        while (device.audioDataCache.size() > maxCached) {
                            AudioData highestFrame = device.audioDataCache.peek();
                            AudioData lowestFrame = null;
                            boolean dropped = false;
                            for (AudioData item : device.audioDataCache) {
                                if (Byte.toUnsignedInt(highestFrame.priority) > Byte.toUnsignedInt(item.priority)) {
                                    highestFrame = item; // 更新优先级最高的帧
                                }
                                if (!item.keyFrame) {
                                    lowestFrame = item;
                                }
                            }
                            if (highestFrame != null && !highestFrame.keyFrame) {
                                // 移除选中的非关键帧
                                device.audioDataCache.remove(highestFrame);
                                dropped = true;
                            }
                            if (device.audioDataCache.size() > maxCached) {
                                if (lowestFrame != null) {
                                    device.audioDataCache.remove(lowestFrame);
                                    dropped = true;
                                }
                            }
                            if (!dropped) {
                                // 所有帧都是关键帧，至少移除一个帧，防止无限循环
                                device.audioDataCache.remove(highestFrame);
                            }
                        }
                    }
                    long startPts = currentPts();
                    int index = 0;
                    // The index counts every queued frame, stamped or not, so the nth frame gets
                    // slot n. With startPts 5000 and audioDelay 210, an unstamped third frame gets
                    // 5270, and frames kept for resending keep their first pts.
                    for (AudioData audioData : device.audioDataCache) {
                        if (!audioData.ptsAssigned) {
                            audioData.pts = startPts + audioDelay + index * 30;
                            audioData.ptsAssigned = true;
                        }
                        index++;
                    }
                    audioDataList.addAll(device.audioDataCache);
                    // In sync mode with resending, the newest maxCached / 2 frames stay queued and
                    // go out again on the next run; e.g. 4 queued frames with maxCached 4 lose the
                    // oldest 2. Otherwise the queue is emptied.
                    if (syncRetry && isSyncMode()) {
                        int removeSize = maxCached / 2;
                        if (device.audioDataCache.size() > removeSize) {
                            // 计算需要删除的元素数量
                            int removeCount = device.audioDataCache.size() - (removeSize);
                            int count = 0;
                            // 使用迭代器遍历并删除元素，直到只保留指定数量的最新元素
                            Iterator<AudioData> iterator = device.audioDataCache.iterator();
                            while (iterator.hasNext() && count < removeCount) {
                                iterator.next();
                                iterator.remove();
                                count++;
                            }
                        }
                    } else {
                        device.audioDataCache.clear();
                    }
                    if (audioDataList.size() > 0) {
                        AudioFrameBatch audioFrameBatch = new AudioFrameBatch(audioDataList);
                        // The batch timestamp is the send time; dynamicSend replaces it with the
                        // first frame's pts in sync mode.
                        audioFrameBatch.timestamp = currentPts();
                        device.setFullRhythmWithoutPTS(audioFrameBatch);
                        device.send();
                    }
                }
            }
            // packetIntervalMs is read on every run, so interval changes from loss reports take
            // effect from the next run.
            handler.postDelayed(realModeTask, packetIntervalMs);
        }
    };

    /**
     * Sends the device's batch in the current mode's way, with its TWCC listener. In sync mode the
     * batch's timestamp is the pts of its first frame (now plus audioDelay), when the lights play it;
     * in realtime mode it is the time it was made.
     */
    public void dynamicSend() {
        AudioFrameBatch batch = device.getFullRhythmWithoutPTS();
        if (batch == null || batch.audioList.isEmpty()) {
            return;
        }
        // An unstamped first frame leaves the batch with the timestamp realModeTask gave it.
        if (isSyncMode() && batch.audioList.get(0).ptsAssigned) {
            batch.timestamp = batch.audioList.get(0).pts;
        }
        device.getSender().setMessageListener(batch, device.getResponseListener());
    }

    /**
     * Recreates the thread and handler after stopRealModeTask. Each call starts another chain that
     * reposts itself, so a second call without a stop runs the task twice per interval.
     */
    public void startRealModeTask() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("udpv2 thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.postDelayed(realModeTask, 0);
    }

    /**
     * Pending runs are removed before the looper quits. The handler field keeps pointing at the
     * quit thread until startRealModeTask replaces it.
     */
    public void stopRealModeTask() {
        if (handler != null) {
            log("stop, remove realModeTask");
            handler.removeCallbacks(realModeTask);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
