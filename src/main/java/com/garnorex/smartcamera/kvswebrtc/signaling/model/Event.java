package com.garnorex.smartcamera.kvswebrtc.signaling.model;

/**
 * A message of the signaling; the listeners here read none of it.
 */
public class Event {
}
