package com.garnorex.serviceinterface.event;

/**
 * Text of a scanned QR code, for the page.
 */
public class QRScanResultEvent {

    public String result;

    public QRScanResultEvent(String result) {
        this.result = result;
    }
}
