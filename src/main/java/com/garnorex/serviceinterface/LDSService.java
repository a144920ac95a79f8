package com.garnorex.serviceinterface;

/**
 * A service that holds resources until the app releases it.
 */
public interface LDSService {
    void unInit();
}
