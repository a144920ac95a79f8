/*
 * Bundles a frequency, an int amplitude array and a peak amplitude; the constructor keeps the
 * array reference, not a copy.
 */
package com.garnorex.bean;

public class FftResult {
    public float resultFreq;
    public int[] simpleAmpArr;
    public double maxAmp;
    public FftResult(float resultFreq, int[] simpleAmpArr, double maxAmp) {
        this.resultFreq = resultFreq;
        this.simpleAmpArr = simpleAmpArr;
        this.maxAmp = maxAmp;
    }
}
