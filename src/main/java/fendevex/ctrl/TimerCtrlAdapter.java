/*
 * Serializes timer set and delete commands to mesh nodes so that only one is in flight at a time.
 * setTimer and removeTimer add a TimerWrap to a FIFO queue, store the caller's callback under the
 * node MAC plus timer address, then try to send. processScheduleRule sends the head of the queue
 * and arms a six-second main-thread timeout. The success and failure handlers cancel that timeout,
 * notify and drop the matching callback, and then send the next queued command.
 */
package fendevex.ctrl;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.CustomSmartCallback;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.NodeInfo;
import fendevex.model.json.TimerBean;

public class TimerCtrlAdapter extends CustomSmartCallback {
    /**
     * Pending commands in arrival order; only processScheduleRule removes entries, one per send.
     */
    private Queue<TimerWrap> queue;
    private int TIME_OUT_MILLS = 6000;
    private int CMD_TYPE_DEL_SMART = 0;
    private int CMD_TYPE_SET_SMART = 1;
    /**
     * True from the moment a command is sent until a success or failure handler runs; while it is
     * set, no further command is sent.
     */
    private AtomicBoolean isWaiting;
    private CmdCtrl cmdCtrl;
    private final Object mLock = new Object();
    private TimeOutTask timeOutTask;
    /**
     * Keys are the MAC string followed by the decimal timer address, so MAC "AA:BB:CC:DD:EE:FF"
     * with timer 3 gives "AA:BB:CC:DD:EE:FF3".
     */
    private HashMap<String, MeshCustomcmdCallback> callbackHashMap;
    private String debugDesc = "";
    /**
     * MAC of the in-flight command, used by the handlers to rebuild its callback key.
     */
    private String currentMac = "";
    private Handler handler;

    public TimerCtrlAdapter(SIGMesh sigMesh, CmdCtrl cmdCtrl) {
        super(sigMesh);
        this.cmdCtrl = cmdCtrl;
        this.queue = new LinkedList<>();
        this.isWaiting = new AtomicBoolean(false);
        this.callbackHashMap = new HashMap<>();
        // Timeouts are posted to the main looper, so TimeOutTask runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
    }

    // Sends the next queued timer command once the previous one has finished or timed out.
    private void processScheduleRule() {
        // When there is no connection the queue is left untouched, and nothing is sent until a
        // later enqueue or completion calls this again.
        if (!SIGMesh.getInstance().hasConnected()) {
            return;
        }
        synchronized (mLock) {
            if (isWaiting.get()) {
                return;
            }
            TimerWrap timerWrap = queue.poll();
            if (timerWrap != null) {
                isWaiting.compareAndSet(false, true);
                // Stored before sending so that onSmartFail can recover the timer address through
                // getMeshSmartId.
                setMeshSmartId(timerWrap.timerAddress);
                currentMac = timerWrap.nodeInfo.macAddress;
                if (timerWrap.cmdType == CMD_TYPE_DEL_SMART) {
                    cmdCtrl.removeSmartV3(timerWrap.nodeInfo.meshAddress, timerWrap.timerAddress, this);
                } else if (timerWrap.cmdType == CMD_TYPE_SET_SMART) {
                    cmdCtrl.setSmartV3(timerWrap.nodeInfo.meshAddress, timerWrap.timerAddress, timerWrap.timerBean, this);
                }
                // The byte cast keeps only the low eight bits, so a timer address of 200 becomes
                // -56 in the timeout report.
                handler.postDelayed(timeOutTask = new TimeOutTask((byte) timerWrap.timerAddress), TIME_OUT_MILLS);
            }
        }
    }


    public static class TimerWrap {
        public NodeInfo nodeInfo;
        public TimerBean timerBean;
        public int cmdType;
        public int timerAddress;

        public TimerWrap(NodeInfo nodeInfo, TimerBean timerBean, int timerAddress, int cmdType) {
            this.nodeInfo = nodeInfo;
            this.cmdType = cmdType;
            this.timerBean = timerBean;
            this.timerAddress = timerAddress;
        }
    }

    @Override
    public void onSmartFail(int errorCode, String errorMsg, Object reference) {
        MeshLog.i("SmartAdapter " + debugDesc + " onFail");
        handler.removeCallbacks(timeOutTask);
        // On failure the address comes from the stored smart id; on success it comes from the
        // argument.
        int timerAddress = getMeshSmartId();
        // Cleared before processScheduleRule below, which would otherwise return early and leave
        // the queue stuck.
        isWaiting.set(false);
        MeshCustomcmdCallback callback = callbackHashMap.get(currentMac + timerAddress);
        if (callback != null) {
            callback.onFail(errorCode, errorMsg, timerAddress);
            callbackHashMap.remove(currentMac + timerAddress);
        }
        processScheduleRule();
    }


    @Override
    public void onSmartSuccess(int smartId) {
        MeshLog.i("TimerCtrlAdapter " + debugDesc + " onSuccess");
        handler.removeCallbacks(timeOutTask);
        int timerAddress = smartId;
        isWaiting.set(false);
        MeshCustomcmdCallback callback = callbackHashMap.get(currentMac + timerAddress);
        if (callback != null) {
            callback.onSuccess(timerAddress);
            callbackHashMap.remove(currentMac + timerAddress);
        }
        processScheduleRule();
    }

    public void removeTimer(NodeInfo nodeInfo, int timerAddress, TimerBean timerBean, MeshCustomcmdCallback callback) {
        debugDesc = "removeTimer";
        TimerWrap timerWrap = new TimerWrap(nodeInfo, timerBean, timerAddress, CMD_TYPE_DEL_SMART);
        queue.offer(timerWrap);
        // Queuing the same node and timer twice overwrites the first callback, so only the later
        // callback is notified, and only once.
        callbackHashMap.put(nodeInfo.macAddress + timerAddress, callback);
        processScheduleRule();
    }

    public void setTimer(NodeInfo nodeInfo, int timerAddress, TimerBean timerBean, MeshCustomcmdCallback callback) {
        // debugDesc always holds the most recent enqueue call, which may not be the command
        // currently in flight.
        debugDesc = "setTimer";
        TimerWrap timerWrap = new TimerWrap(nodeInfo, timerBean, timerAddress, CMD_TYPE_SET_SMART);
        queue.offer(timerWrap);
        callbackHashMap.put(nodeInfo.macAddress + timerAddress, callback);
        processScheduleRule();
    }

    class TimeOutTask implements Runnable {
        byte timerAddress;

        public TimeOutTask(byte timerAddress) {
            this.timerAddress = timerAddress;
        }

        @Override
        public void run() {
            // Reports code -1 through the inherited onFail, with the timer address captured when
            // the command was sent.
            onFail(-1, debugDesc + " time out", timerAddress);
        }
    }
}
