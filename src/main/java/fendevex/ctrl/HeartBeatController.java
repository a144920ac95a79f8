/*
 * Runs mesh node heartbeat tasks one at a time. addHeartBeat queues a node and calls processQueue.
 * If the mesh is connected and nothing is in flight, processQueue polls one entry, runs that
 * node's heartbeat task, and schedules nextTask on its own handler thread one to two seconds
 * later. isWaiting stops further dispatch until nextTask clears it and calls processQueue again.
 * If the mesh is disconnected, entries stay queued until a later addHeartBeat call.
 */
package fendevex.ctrl;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import fendevex.SIGMesh;
import fendevex.model.NodeInfo;

import timber.log.Timber;

public class HeartBeatController {
    private final static String TAG = "HeartBeatController";

    // ==========================================================================
    // region >> Field
    // --------------------------------------------------------------------------

    public static volatile HeartBeatController instance;

    /**
     * Guards the queue and the isWaiting check-and-set, so two threads cannot both dispatch an
     * entry.
     */
    private final Object mLock = new Object();

    private long lastCtrlTime = 0;

    /**
     * Runs on the handler thread after the delay. It clears isWaiting first; otherwise
     * processQueue would return at once and the queue would stall.
     */
    private Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // 设置线程状态
            isWaiting.set(false);
            // 继续处理剩余消息
            processQueue();
        }
    };

    /** 待处理心跳消息 */
    private Queue<HeartBeatMessageWrap> queue = new LinkedList<>();

    /** 发送中 */
    private AtomicBoolean isWaiting = new AtomicBoolean(false);

    private HandlerThread handlerThread = new HandlerThread("heartBeatCheck thread");

    private Handler handler;

    // --------------------------------------------------------------------------
    // endregion >> Field
    // ==========================================================================


    public HeartBeatController() {
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static HeartBeatController getInstance() {
        if (instance == null) {
            synchronized (HeartBeatController.class) {
                if (instance == null) {
                    instance = new HeartBeatController();
                }
            }
        }
        return instance;
    }

    public static void log(String message) {
        Timber.tag(TAG).i(message);
    }

    private void processQueue() {
        if (!SIGMesh.getInstance().hasConnected()) {
            return;
        }
        long delay = 0;
        synchronized (mLock) {
            if (isWaiting.get()) {
                return;
            }
            // An empty poll resets lastCtrlTime to 0, so the next tooFrequently check returns
            // false.
            HeartBeatMessageWrap wrap = queue.poll();
            if (wrap != null) {
                isWaiting.compareAndSet(false, true);
                wrap.node.hearBeatTaskExecute();
                // nextInt(1001) yields 0 to 1000, so the delay is 1000 to 2000 ms; for example,
                // 537 gives 1537 ms, logged as 1.537s.
                delay = new Random().nextInt(1001) + 1000; // 延时执行
                log("延迟" + delay/1000.0 + "s后轮询下一条心跳队列消息");
                handler.postDelayed(nextTask, delay);
            } else {
                // queue 已为空
                lastCtrlTime = 0;
            }
        }

    }

    /**
     * True when the last addHeartBeat call was less than 500 ms ago.
     */
    private boolean tooFrequently() {
        if (System.currentTimeMillis() - lastCtrlTime < 500) {
            return true;
        }
        return false;
    }

    public void addHeartBeat(NodeInfo node, long delay) {
        HeartBeatMessageWrap wrap = new HeartBeatMessageWrap(node, delay);
        tooFrequently();
        lastCtrlTime = System.currentTimeMillis();

        synchronized (mLock) {
            queue.add(wrap);
        }

        // Does nothing while an entry is pending; the new entry waits for nextTask.
        processQueue();
    }

    public static class HeartBeatMessageWrap {
        public NodeInfo node;
        public long delay;

        public HeartBeatMessageWrap(NodeInfo node, long delay) {
            this.node = node;
            this.delay = delay;
        }

        @Override
        public String toString() {
            // Prints only the node's macAddress, wrapped in braces.
            StringBuilder buddy = new StringBuilder(1024);
            buddy.append('{')
                    .append(node.macAddress)
                    .append('}');
            return buddy.toString();
        }
    }
}
