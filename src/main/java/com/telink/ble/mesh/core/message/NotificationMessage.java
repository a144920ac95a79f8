/*
 * Wraps one incoming notification: the sender address, a sequence number, the opcode and the raw
 * params. At construction it turns opcode and params into a StatusMessage through
 * StatusMessage.create. It implements Parcelable so Android can pass it between components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The sequence
 * has no getter and is only carried through parcels.
 */
package com.telink.ble.mesh.core.message;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationMessage implements Parcelable {

    private int opcode;
    private byte[] params;

    private int address;

    private int sequence;

    private StatusMessage status;

    public NotificationMessage(int address, int sequence, int opcode, byte[] params) {
        this.address = address;
        this.sequence = sequence;
        this.opcode = opcode;
        this.params = params;
        // The status is derived once here. The fields are private with no setters, so it stays
        // matched to opcode and params.
        buildStatus();
    }

    private void buildStatus() {
        this.status = StatusMessage.create(opcode, params);
    }

    public int getOpcode() {
        return this.opcode;
    }

    public byte[] getParams() {
        return this.params;
    }

    public int getAddress() {
        return this.address;
    }

    public StatusMessage getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.address);
        dest.writeInt(this.sequence);
        dest.writeInt(this.opcode);
        dest.writeByteArray(this.params);
        // The parsed status is written as a nested Parcelable, so reading it back does not call
        // StatusMessage.create again.
        dest.writeParcelable(this.status, flags);
    }

    /**
     * Reads must follow the write order exactly: address, sequence, opcode, params, status.
     * Swapping any two would put values into the wrong fields.
     */
    protected NotificationMessage(Parcel in) {
        this.address = in.readInt();
        this.sequence = in.readInt();
        this.opcode = in.readInt();
        this.params = in.createByteArray();
        // StatusMessage's class loader is passed so the stored status class can be located when
        // unmarshalling.
        this.status = in.readParcelable(StatusMessage.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            return new NotificationMessage(source);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
