/*
 * Carries a camera's identity and login fields, its reported state (props) and its model
 * capabilities (pushBean). Most capability checks read pushBean and answer false or zero when it
 * is null. To pass through a Parcel, the whole object is flattened into one Gson JSON string, so
 * the nested props and pushBean travel with it.
 */
package com.garnorex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A camera of the user's home, as the cloud's device list gives it.
 */
public class IpcDeviceBean implements Parcelable {

    public String id;
    public String name;
    public String modelId;
    public String productId;
    public String houseId;
    public String p2pId;
    public String account;
    public String password;
    public boolean share;
    public boolean online;
    public boolean isCurrentDevice;
    public boolean cloudPlayback;
    public PropsBean props;
    public PushBean pushBean;

    public IpcDeviceBean() {
    }

    /** Width to height of the camera's picture (16:9 unless the model says otherwise). */
    public float getAspectRatio() {
        // A zero or negative aspectRatio also falls back, so 0 gives 16/9 ≈ 1.78, while a set 4/3
        // gives 1.33.
        return pushBean != null && pushBean.aspectRatio > 0 ? pushBean.aspectRatio : 16f / 9f;
    }

    public float getPlayerAspectRatio() {
        return getAspectRatio();
    }

    /** 1 = the picture fills the player, 0 = it fits in it. */
    public int getPlayerFillMode() {
        return pushBean != null ? pushBean.fillMode : 0;
    }

    public float getRadarPhyRadius() {
        return pushBean != null ? pushBean.radarRadius : 0f;
    }

    public boolean hasLight() {
        return pushBean != null && pushBean.light;
    }

    public boolean hasPTZ() {
        return pushBean != null && pushBean.PTZ;
    }

    public boolean hasPath() {
        return pushBean != null && pushBean.radar;
    }

    public boolean isCriticalBattery() {
        // Both conditions must hold: the model must be low power, and props.criticalBattery must
        // be exactly "1". A camera that is not low power never counts, whatever it reports.
        return isLowPowerDevice() && props != null && "1".equals(props.criticalBattery);
    }

    public boolean isLS101() {
        // This is a substring match, so any model id that contains LS101 anywhere counts.
        return modelId != null && modelId.contains("LS101");
    }

    public boolean isLowPowerDevice() {
        return pushBean != null && pushBean.lowPower;
    }

    public boolean isMultiLightControl() {
        return pushBean != null && pushBean.multiLight;
    }

    public boolean isOwner() {
        // A device shared to this user is not owned; every other device is.
        return !share;
    }

    public boolean liveHasFocus() {
        return pushBean != null && pushBean.focus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bean is written as one string, and createFromParcel reads back exactly that
        // one string, so the two must stay in step.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<IpcDeviceBean> CREATOR = new Creator<IpcDeviceBean>() {
        @Override
        public IpcDeviceBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), IpcDeviceBean.class);
        }

        @Override
        public IpcDeviceBean[] newArray(int size) {
            return new IpcDeviceBean[size];
        }
    };
}
