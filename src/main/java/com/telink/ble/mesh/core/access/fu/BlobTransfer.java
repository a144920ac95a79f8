/*
 * Filters mesh OTA traffic down to the BLOB Transfer model and forwards it to one OtaStepBridge
 * listener. Status notifications of three opcodes are logged with their hex parameters, then their
 * parsed status is cast to the matching message type and handed to the bridge callback. Failures
 * of five request opcodes go to onMessageFailed. Other opcodes are dropped, and while no bridge is
 * set all events are discarded.
 */
package com.telink.ble.mesh.core.access.fu;

import android.os.Handler;
import android.os.HandlerThread;

import com.garnorex.base.utils.HexUtils;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobBlockStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobInfoStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobTransferStatusMessage;

import fendevex.MeshLog;

/**
 * handle with BLOB Transfer model
 */
public class BlobTransfer {

    private Handler handler;

    /**
     * The thread must already be started, because HandlerThread.getLooper returns null before that
     * and building the Handler would then fail.
     */
    public BlobTransfer(HandlerThread handlerThread) {
        this.handler = new Handler(handlerThread.getLooper());
    }

    private void log(String msg) {
        MeshLog.logMeshOta("BlobTransfer=>" + msg);
    }

    /**
     * May stay null; every dispatch checks it before calling.
     */
    public OtaStepBridge bridge;

    public void setBridge(OtaStepBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * message failed callback
     *
     * @param messageOpcode see {@link Opcode}
     */
    public void notifyMessageFailed(int messageOpcode) {
        Opcode opcode = Opcode.valueOf(messageOpcode);
        // A failure of any message outside these BLOB requests is ignored here.
        if (opcode == Opcode.BLOB_INFORMATION_GET
                || opcode == Opcode.BLOB_TRANSFER_START
                || opcode == Opcode.BLOB_TRANSFER_GET
                || opcode == Opcode.BLOB_BLOCK_START
                || opcode == Opcode.BLOB_BLOCK_GET) {
            if (bridge != null) {
                bridge.onMessageFailed(opcode);
            }
        }
    }

    /**
     * on {@code NotificationMessage} received
     * handles {@link BlobInfoStatusMessage}, {@link BlobTransferStatusMessage} ,{@link BlobBlockStatusMessage}
     */
    public void onNotification(NotificationMessage notificationMessage) {
        Opcode opcode = Opcode.valueOf(notificationMessage.getOpcode());

        // A null opcode also falls to the early return, so the switch below never sees it.
        if (opcode == Opcode.BLOB_INFORMATION_STATUS
                || opcode == Opcode.BLOB_TRANSFER_STATUS
                || opcode == Opcode.BLOB_BLOCK_STATUS) {
            log("mesh ota response opcode:" + opcode + ",params:" + HexUtils.toHex(notificationMessage.getParams()));
        } else {
            return;
        }

        switch (opcode) {
            case BLOB_INFORMATION_STATUS: {
                if (bridge != null) {
                    // The cast assumes getStatus holds the class parsed for this opcode; any other
                    // type throws ClassCastException.
                    bridge.onBlobInfoStatus((BlobInfoStatusMessage) notificationMessage.getStatus());
                }
                break;
            }
            case BLOB_TRANSFER_STATUS: {
                if (bridge != null) {
                    bridge.onBlobTransferStatus((BlobTransferStatusMessage) notificationMessage.getStatus());
                }
                break;
            }
            case BLOB_BLOCK_STATUS: {
                if (bridge != null) {
                    bridge.onBlobBlockStatus((BlobBlockStatusMessage) notificationMessage.getStatus());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Callbacks run synchronously on whatever thread calls onNotification or notifyMessageFailed,
     * not on the handler's thread.
     */
    public interface OtaStepBridge {
        void onBlobInfoStatus(BlobInfoStatusMessage infoStatusMessage);

        void onBlobTransferStatus(BlobTransferStatusMessage blobStatusMessage);

        void onBlobBlockStatus(BlobBlockStatusMessage blockStatusMessage);

        void onMessageFailed(Opcode opcode);
    }
}
