package org.webrtc;

/**
 * Stand-in for WebRTC's MediaConstraints (the app's custom native WebRTC build is not served): none are
 * read.
 */
public class MediaConstraints {
}
