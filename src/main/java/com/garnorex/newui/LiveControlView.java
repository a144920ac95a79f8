/*
 * Declares the callbacks a live camera screen implements so the code driving it can switch stream,
 * recording, talk, snapshot, fullscreen, zoom, rotation, mute and overlay states. Most calls carry
 * a single flag, number or string, and a few pass pairs such as a state with a description. No
 * state or call order is fixed here.
 */
package com.garnorex.newui;

import android.graphics.Bitmap;

import com.garnorex.smartcamera.bean.KVSParamBean;

public interface LiveControlView {
    void setDeviceId(String deviceId);

    void setTitle(String title);

    void setVolumeLevel(short s);

    void setBrightness(int i);

    void showDialog(String msg);

    void resetControls();

    /**
     * Gets both a KVSParamBean and a separate stream URL string in one call.
     */
    void configureStream(KVSParamBean param, String streamUrl);

    void showSnapshotPreview();

    /**
     * Unlike showSnapshotPreview, this call hands over the captured image itself as a Bitmap.
     */
    void showSnapshotImage(Bitmap bitmap);

    void setRecording(boolean isRecording);

    void pauseStream();

    void onPlayStart();

    void enableTalk();

    void showSnapshot();

    void resetStream();

    /**
     * Carries two independent flags in one call, so one state change can update both.
     */
    void setCapturing(boolean isCapturing, boolean isFullScreen);

    void setLoading(boolean isLoading);

    void onSnapshotTaken();

    void disableTalk();

    /**
     * Takes four edge values plus a width and height; how they relate is left to the implementer.
     */
    void setCropRegion(int l, int t, int r, int b, int width, int height);

    void hideControls();

    void clearOverlay();

    void onPlayStop();

    void setFullscreen(boolean isFullscreen);

    void showFullscreenHint();

    void setZoom(int zoomLevel);

    void setAspectRatio(float ratio);

    void hideSnapshotPreview();

    void showControls();

    void showSubtitle(String subtitle);

    void showStatusText(String statusText);

    void showOverlayText(String overlayText);

    void setTalking(boolean isTalking);

    void showNotice(String notice);

    void setMuteState(boolean isMuted, String muteDesc);

    /**
     * Pairs an int resource id with a duration passed as a string, not a number.
     */
    void showTip(int tipResId, String duration);

    void onSnapshotSaved();

    void setRotation(int rotation);

    void showWatermark(String watermark);

    void setSpeed(int level);

    void hideNotice();

    void showBadge(String badge);

    void setFps(int fps);

    void showNetworkState(String networkState);

    void showCodec(String codec);

    void postLoadingState();

    void lockScreen();

    void unlockScreen();

}
