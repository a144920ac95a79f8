package com.garnorex.repos;

import io.reactivex.Observable;

/**
 * Zone settings of the live page.
 */
public class LiveRepository {

    /** Whether the camera's activity zone applies. */
    public Observable<Boolean> getActivityZoneState(boolean enabled, String deviceId, String password) {
        return Observable.just(enabled);
    }

    /** Whether the camera's privacy zone applies. */
    public Observable<Boolean> getPrivacyZoneState(boolean enabled) {
        return Observable.just(enabled);
    }
}
