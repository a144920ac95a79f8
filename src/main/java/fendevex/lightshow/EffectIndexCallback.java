/*
 * Handles the result of the device-order write that configEffectAndStart sends for one effect.
 * Unlike the autoplay callback, both success and overall failure go on to start the effect. Only
 * success stores indexJson as the parameter's cacheIndexJson, so after a failure the next
 * performEffect with the same index finds a difference and sends the order again. A device that
 * fails is stored in the shared cache map with its index and the order count.
 */
package fendevex.lightshow;

import fendevex.MeshLog;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;

class EffectIndexCallback extends DiyLightShowHelper.MeshSetDeviceIndexCallback {
    final String indexJson;
    final DiyRhythmParam param;
    final int address;
    final MeshCustomcmdCallback callback;
    final DiyRhythmParam.DiyRhythmDeviceOrder[] orders;
    final DiyLightShowHelper helper;

    EffectIndexCallback(DiyLightShowHelper helper,DiyRhythmParam param, String indexJson, int address, MeshCustomcmdCallback callback, DiyRhythmParam.DiyRhythmDeviceOrder[] orders) {
        helper.super();
        this.helper = helper;
        this.param = param;
        this.indexJson = indexJson;
        this.address = address;
        this.callback = callback;
        this.orders = orders;
    }

    @Override
    public void onAnyDeviceSetIndexFail(String deviceUuid, int index) {
        DiyRhythmCacheInstance.DeviceIndexTemp temp = new DiyRhythmCacheInstance.DeviceIndexTemp();
        temp.index = index;
        // count is the length of the order array sent, e.g. 4 when four devices were ordered.
        temp.count = orders.length;
        DiyRhythmCacheInstance.getInstance().cacheIndexSetFailDevices.put(deviceUuid, temp);
    }

    @Override
    public void onFail(int errorCode, String errorMessage, Object errorData) {
        // A failed order write still starts the effect, and the caller only learns the outcome of
        // the start itself.
        helper.startEffect(address, param, callback);
    }

    @Override
    public void onSuccess(Object data) {
        param.cacheIndexJson = indexJson;
        MeshLog.i("DiyLightShowHelper " + "修改设备编号成功，开始律动");
        helper.startEffect(address, param, callback);
    }
}
