package com.garnorex.serviceinterface.event;

/**
 * Posted once location permission has been granted; CoreActivity then answers the pending location request.
 */
public class AfterLocationPermissionGrantedEvent {
}
