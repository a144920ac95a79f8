/*
 * Groups one frequency, amplitude and timestamp in public fields that the constructor sets and any
 * code may change later.
 */
package com.garnorex.bean;

public class AmpDotBean {

    public float frequency;
    public double amplitude;
    public long timestamp;
    public AmpDotBean(float frequency, double amplitude, long timestamp) {
        this.frequency = frequency;
        this.amplitude = amplitude;
        this.timestamp = timestamp;
    }
}
