/*
 * Declares the callbacks a live stream screen implements so other code can report stream
 * parameters, start, buffering, stop, reconnect and errors. It also covers quality, source
 * switching, placeholders, messages, warnings, volume and snapshots. Nothing here holds state or
 * fixes an order of calls.
 */
package com.garnorex.newui;

import com.garnorex.smartcamera.bean.KVSParamBean;

import java.util.HashMap;
import java.util.List;

public interface LiveView {
    /**
     * The raw HashMap leaves key and value types unchecked at compile time.
     */
    void updateStatusMap(HashMap statusMap);

    void setStreamUrl(String streamUrl);

    void showStreamParams(KVSParamBean param, String deviceName);

    void showStreamStarted();

    void showBuffering();

    void hideBuffering();

    void showStreamStopped();

    void showReconnecting();

    void onStreamReady();

    void onStreamEnded();

    void showErrorCode(int errorCode);

    void updateElapsedTime(long elapsedMillis);

    void updateBitrate(long bitrateBps);

    void setQuality(int quality);

    void hideRetry();

    void hideControls();

    void showTitle(String title);

    void showSourceSwitcher();

    /**
     * Like showDeviceList, this takes a raw List with no declared element type.
     */
    void updateSourceList(List list);

    void hideSourceSwitcher();

    void onSourceChanged(int index);

    void showRetry();

    void showPlaceholder();

    void hidePlaceholder();

    void showEmptyState();

    void showMessage(String message);

    void hideMessage();

    void setVolume(int volume);

    void toggleMute();

    void setProgress(int progress);

    void showWarning(String message);

    void dismissWarning();

    void showSnapshot();

    void hideSnapshot();

    void hideLoading();

    void showDeviceList(List list);

}
