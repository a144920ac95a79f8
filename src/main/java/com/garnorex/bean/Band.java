/*
 * Models a frequency band and the peak value among its tempArr samples.
 */
package com.garnorex.bean;

public class Band {
    public int maxFreq;
    public int minFreq;
    public int[] tempArr;
    public int maxAmp;
    /**
     * Restarts from 0, so an empty or all-negative tempArr yields 0.
     */
    public int calMaxAmp(){
        maxAmp = 0;
        for(int i : tempArr){
            if(i > maxAmp){
                maxAmp = i;
            }
        }
        return  maxAmp;
    }
    public int getBandWidth(){
        return maxFreq - minFreq;
    }
    /**
     * Both bounds are exclusive: with minFreq 100 and maxFreq 200, 150 is inside but 100 and 200
     * are not.
     */
    public boolean include(float freq){
        if(freq > minFreq && freq < maxFreq){
            return true;
        }
        return false;
    }
}
