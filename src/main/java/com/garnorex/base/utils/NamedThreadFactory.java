/*
 * Creates threads named by the prefix, a colon and a counter starting at 1, so prefix "io" gives
 * "io:1", "io:2" and so on. The atomic counter keeps the numbers unique when threads are requested
 * concurrently.
 */
package com.garnorex.base.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    AtomicInteger threadCounter = new AtomicInteger(0);
    String namePrefix = "";

    public NamedThreadFactory(String namePrefix){
        super();
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        int index = threadCounter.incrementAndGet();
        String name = namePrefix + ":" + index;
        new StringBuilder().append("newThread: ").append(name);
        return new Thread(r, name);
    }
}
