/*
 * Delays the battery-record fetch until the mesh is idle, polling every 2 s on SIGMesh's handler
 * thread. Idle means the message queue is empty, the service check passes, a connection exists,
 * and no device add, group add or OTA flag is set. fetchCheckStartTime persists across polls; once
 * 60 s pass, the fetch runs even if the mesh is still busy. Each dispatch resets the timer, and
 * BatteryChargeRecordManager.getOnlineNodesBatteryRecords runs.
 */
package fendevex.battery;

import android.os.Handler;

import com.telink.ble.mesh.core.ble.GattConnection;
import com.telink.ble.mesh.foundation.MeshService;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.ctrl.MeshMessagePool;
import fendevex.datamgr.MeshDataManager;

public class BatteryChargeRecordFetchStrategy {
    private static final long FETCH_TIMEOUT_MS = 60000L;
    public static BatteryChargeRecordFetchStrategy instance;
    /**
     * 0 means no wait is in progress; the first check of a wait sets it.
     */
    private long fetchCheckStartTime = 0;

    /**
     * Re-enters startFetchCheck, so each delayed post drives the next poll.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            startFetchCheck();
        }
    };
    private Handler handler = new Handler(SIGMesh.getInstance().getHandlerThread().getLooper());

    private BatteryChargeRecordFetchStrategy() {
    }

    public static BatteryChargeRecordFetchStrategy getInstance() {
        if (instance == null) {
            instance = new BatteryChargeRecordFetchStrategy();
        }
        return instance;
    }

    public void startFetchCheck() {
        // Returning here schedules nothing, so polling stops until something calls this method
        // again.
        if (!SIGMesh.getInstance().hasConnected()) return;
        // Drops any queued poll, so repeated external calls leave at most one pending check.
        handler.removeCallbacks(checkRunnable);

        if (fetchCheckStartTime == 0) {
            fetchCheckStartTime = System.currentTimeMillis();
        }

        boolean meshIdle = MeshMessagePool.getInstance().isMeshQueueEmpty()
                && MeshService.l().m().R0()
                && SIGMesh.getInstance().hasConnected()
                && !MeshDataManager.flagNetConfingAdddevices
                && !MeshDataManager.flagAddGroup
                && !MeshDataManager.flagOTA;

        // 等待超过最大等待时间（60s）视为超时
        boolean timeoutReached = (System.currentTimeMillis() - fetchCheckStartTime) >= FETCH_TIMEOUT_MS;

        // Example: the mesh stays busy from the first check at t, so checks repeat near t+2 s, t+4
        // s and so on. The first check at or after t+60 s falls through and forces the fetch.
        if (!meshIdle && !timeoutReached) {
            // mesh 忙且未超时：继续等待，不重置计时
            handler.postDelayed(checkRunnable, 2000);
            return;
        }

        // mesh 空闲，或者等待已超时，执行
        if (timeoutReached && !meshIdle) {
            MeshLog.logBatteryChargeRecord("等待mesh空闲超时（" + (FETCH_TIMEOUT_MS / 1000) + "s），强制执行获取设备电量记录");
        } else {
            GattConnection connection = MeshService.l().m().G0();
            // The connection may be null, and then an empty string is logged in place of the queue
            // state.
            MeshLog.logBatteryChargeRecord("mesh网络空闲，开始执行获取设备电量记录,gatterRequestEmpty:" + (connection != null ? connection.P().isEmpty() : ""));
        }
        // 重置计时
        fetchCheckStartTime = 0;
        // Posted rather than called directly, so the fetch runs as its own message after this
        // check returns.
        handler.post(() -> BatteryChargeRecordManager.getInstance().getOnlineNodesBatteryRecords());
    }

}
