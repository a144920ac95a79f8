package com.garnorex.serviceinterface.event;

/**
 * Posted when the user's profile changed.
 */
public class UserInfoUpdateEvent {
}
