/*
 * Returns ids from one static atomic counter shared by every caller: the first call gives 1, the
 * next 2.
 */
package com.garnorex.widget;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdSequence {
    private static AtomicInteger counter = new AtomicInteger();


    /**
     * 返回一个不会重复的ID
     */
    public static int nextId() {
        return counter.incrementAndGet();
    }
}
