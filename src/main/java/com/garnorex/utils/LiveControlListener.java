/*
 * Callbacks that the live page's controls fire to whoever handles them. Most are bare clicks,
 * while mute, quality and the two speak calls carry a value.
 */
package com.garnorex.utils;

/**
 * Clicks of the live controls (grid, portrait and landscape controllers).
 */
public interface LiveControlListener {
    void onBackClick();

    void onMuteChange(boolean mute);

    void onRecordClick();

    void onMoreClick();

    void onFullScreenClick();

    void onAreaClick();

    void onFocusClick();

    void onMultiCamClick();

    void onAIClick();

    void onSpeakEnd(boolean isTouch);

    void onTrackingClick();

    /**
     * The caller decides what the quality number means; nothing here limits its range.
     */
    void onQualityChange(int quality);

    void onSpeakStart(boolean isTouch);

    void onSleepClick();

    void onAlarmClick();

    void onPathClick();

    void onPowerClick();

    void onWideClick();

    void onLightClick();

    void onSdcardClick();

    void onAlbumClick();

    void onSnapShot();

    void onTalkClick();
}
