/*
 * Replaces the base threshold of 200 with 150; reset runs the base reset first, then sets index to
 * -1 and count and mode to 0.
 */
package com.garnorex.scheme;

public class LowThresholdScheme extends ColorScheme{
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

    public LowThresholdScheme() {
        super();
        this.threshold = 150;
    }
}
