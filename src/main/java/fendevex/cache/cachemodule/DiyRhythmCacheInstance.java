/*
 * Holds creative light-effect parameters in memory through a static singleton, along with a public
 * map of devices waiting for a count/index resend. While the flag set by setInDiyRhythm is on,
 * checkReSetDiyRhythmDeviceIndex resends a device's queued count/index once that device is found
 * in the mesh node list. Turning the flag off does not empty the map; clearIndexSetFailDevices
 * does that.
 */
package fendevex.cache.cachemodule;

import java.util.HashMap;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;
import fendevex.cache.MemoryCache;
import fendevex.lightshow.DiyRhythmParam;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

//DiyRhythmCacheInstance 创意灯效的缓存队列
public class DiyRhythmCacheInstance extends ICacheInstance<DiyRhythmParam> {
    //单例实例
    private static DiyRhythmCacheInstance instance = new DiyRhythmCacheInstance(new DiyRhythmCache());

    //index失败待补发队列（key：设备mac value：count/index）
    public HashMap<String, DeviceIndexTemp> cacheIndexSetFailDevices = new HashMap<>();

    //是否在创意灯效工作模式->用于过滤index失败的设备上线是否要补发
    protected boolean isInDiyRhythm = false;

    public DiyRhythmCacheInstance(ICache cache) {
        super(cache);
    }

    public static DiyRhythmCacheInstance getInstance() {
        return instance;
    }

    //缓存器子类(创意灯效缓存器)
    protected static class DiyRhythmCache extends MemoryCache<DiyRhythmParam> {

    }

    /**
     * 检查重新设置创意index角色
     * @param deviceId
     */
    public void checkReSetDiyRhythmDeviceIndex(String deviceId) {
        // Outside creative mode, queued entries are kept but not resent.
        if (!isInDiyRhythm) {
            return;
        }

        //如果存在该index失败待补发任务，直接补发
        if (cacheIndexSetFailDevices.containsKey(deviceId)) {
            NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, deviceId);
            // If the device is not in the node list, its entry stays queued and is tried again on
            // a later call.
            if (node != null) {
                //补发任务
                DiyRhythmCacheInstance.DeviceIndexTemp temp = cacheIndexSetFailDevices.get(deviceId);
                MeshLog.logDiyLightShow("设备上线，补发diyRhythmIndex:" + deviceId + "==>" + temp.count + "," + temp.index);
                //总是首先从缓存中移除（防止重复发送）
                cacheIndexSetFailDevices.remove(deviceId);

                SIGMesh.getInstance().setDiyRhythmDeviceIndex(node, temp.count, temp.index);
            }
        }
    }

    /**
     * 清空index设置失败队列
     */
    public void clearIndexSetFailDevices() {
        cacheIndexSetFailDevices.clear();
    }

    //设置当前状态是在创意模式中
    public void setInDiyRhythm(boolean status) {
        isInDiyRhythm = status;
    }

    //节点设置的count/index
    public static class DeviceIndexTemp {
        public int count;
        public int index;
    }
}
