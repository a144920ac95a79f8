/*
 * Sets the threshold to 150 after the base constructor runs; reset calls super.reset, then puts
 * index at -1 and count and mode at 0.
 */
package com.garnorex.scheme;

public class HighThresholdScheme extends ColorScheme{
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

    public HighThresholdScheme() {
        super();
        this.threshold = 150;
    }
}
