/*
 * Bundles nine public, mutable values that the one constructor sets together: two long timing
 * values, two float rates, three ints for latency, audio delay and send speed, and two boolean
 * flags.
 */
package com.garnorex.event;

public class TWCCEvent {
    public long ptsRtt;

    public long ptsDelta;

    public float droppedRate;

    public float latencyDiffRate;

    public int P99Latency;

    public boolean isSyncMode;

    public boolean needRetry;

    public int audioDelay;

    public int sendPacketSpeed;

    public TWCCEvent(long ptsRtt, long ptsDelta, float droppedRate, float latencyDiffRate, int p99Latency, boolean isSyncMode, boolean needRetry, int audioDelay, int sendPacketSpeed) {
        this.ptsRtt = ptsRtt;
        this.ptsDelta = ptsDelta;
        this.droppedRate = droppedRate;
        this.latencyDiffRate = latencyDiffRate;
        // The field name starts with an uppercase letter and the parameter with a lowercase one,
        // so the assignment needs no this qualifier.
        P99Latency = p99Latency;
        this.isSyncMode = isSyncMode;
        this.needRetry = needRetry;
        this.audioDelay = audioDelay;
        this.sendPacketSpeed = sendPacketSpeed;
    }
}
