/*
 * Uses threshold 150 in place of 200; reset calls the base reset, then restores index to -1 and
 * count and mode to 0.
 */
package com.garnorex.scheme;

public class MidThresholdScheme extends ColorScheme{
    int index;
    int count;

    int mode = 0;

    @Override
    public void reset(){
        super.reset();
        index = -1;
        count = 0;
        mode = 0;
    }

    public MidThresholdScheme() {
        super();
        this.threshold = 150;
    }
}
