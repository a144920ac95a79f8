/*
 * Handles the result of the device-order write that configAutoplaydAndStart sends for an autoplay
 * combination. On success, the helper starts autoplay at the combination's mesh address. On
 * overall failure, it logs and hands the failure to the caller's callback without starting. For
 * each device that fails, it stores the attempted index and the total order count in the shared
 * cache map, keyed by device UUID.
 */
package fendevex.lightshow;

import fendevex.MeshLog;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;

class AutoplayIndexCallback extends DiyLightShowHelper.MeshSetDeviceIndexCallback {
    final DiyRhythmParamComb comb;
    final MeshCustomcmdCallback callback;
    final DiyLightShowHelper helper;

    AutoplayIndexCallback(DiyLightShowHelper helper, DiyRhythmParamComb comb, MeshCustomcmdCallback callback) {
        // helper.super() is needed because MeshSetDeviceIndexCallback is an inner class of
        // DiyLightShowHelper, so every instance is bound to a helper.
        helper.super();
        this.comb = comb;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onAnyDeviceSetIndexFail(String deviceUuid, int index) {
        DiyRhythmCacheInstance.DeviceIndexTemp temp = new DiyRhythmCacheInstance.DeviceIndexTemp();
        temp.index = index;
        temp.count = comb.deviceOrders.length;
        DiyRhythmCacheInstance.getInstance().cacheIndexSetFailDevices.put(deviceUuid, temp);
    }

    @Override
    public void onFail(int errorCode, String errorMessage, Object errorData) {
        MeshLog.i("DiyLightShowHelper " + "修改设备编号失败,msg:" + errorMessage + ",code:" + errorCode);
        callback.onFail(errorCode, errorMessage, errorData);
    }

    @Override
    public void onSuccess(Object data) {
        MeshLog.i("DiyLightShowHelper " + "修改设备编号成功，开始律动");
        helper.startAutoplay(comb.meshAddr, comb, callback);
    }
}
