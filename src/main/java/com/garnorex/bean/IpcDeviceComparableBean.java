/*
 * Pairs a device bean with an int index so that the wrappers sort by that index through
 * Comparable.
 */
package com.garnorex.bean;

public class IpcDeviceComparableBean implements Comparable<IpcDeviceComparableBean> {

    private IpcDeviceBean ipcDeviceBean;
    private int index;

    public IpcDeviceComparableBean(IpcDeviceBean ipcDeviceBean, int index) {
        this.ipcDeviceBean = ipcDeviceBean;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public IpcDeviceBean getIpcDeviceBean() {
        return ipcDeviceBean;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIpcDeviceBean(IpcDeviceBean ipcDeviceBean) {
        this.ipcDeviceBean = ipcDeviceBean;
    }

    @Override
    public int compareTo(IpcDeviceComparableBean bean) {
        // Only index is compared, in ascending order: indices 2 and 5 give -3, so index 2 sorts
        // first. Equal indices give 0 whatever the device beans hold.
        return this.index - bean.index;
    }
}
