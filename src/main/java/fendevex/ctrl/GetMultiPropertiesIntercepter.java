/*
 * Queues property reads for nodes and sends them through `CmdCtrl` one at a time. After each send
 * the next is held back by the request's own delay on the control thread's handler. `isWaiting`
 * stays true from a send until `nextTask` runs. The queue and `lastCtrlTime` are shared under
 * `mLock` between callers and the handler thread.
 */
package fendevex.ctrl;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.NodeInfo;

@Deprecated
public class GetMultiPropertiesIntercepter {
    private final Object mLock = new Object();
    private AtomicBoolean isWaiting;
    private Handler handler;
    private Queue<MultiPropertiesWrap> queue;
    private CmdCtrl cmdCtrl;
    private long lastCtrlTime = 0;
    public GetMultiPropertiesIntercepter(CmdCtrl cmdCtrl, HandlerThread mCtrlThread) {
        this.cmdCtrl = cmdCtrl;
        queue = new LinkedList<>();
        isWaiting = new AtomicBoolean(false);
        handler = new Handler(mCtrlThread.getLooper());
    }
    /**
     * Runs on the control thread once the previous request's delay has passed, releasing the wait
     * and sending the next queued read.
     */
    private Runnable nextTask= new Runnable() {
        @Override
        public void run() {
            isWaiting.set(false);
            processQueue();
        }
    };
    private void processQueue() {
        // While disconnected the queue is left as is; queued reads go out on a later call made
        // after reconnection.
        if(!SIGMesh.getInstance().hasConnected()){
          return;
        }
        synchronized (mLock) {
            if(!isWaiting.get()) {
                MultiPropertiesWrap wrap = queue.poll();
                if (wrap != null) {
                    MeshLog.i("getMultipleProperties");
                    isWaiting.compareAndSet(false,true);
                    cmdCtrl.getMultipleProperties(wrap.node.meshAddress, wrap.callback);
                    handler.postDelayed(nextTask,wrap.delay);
                } else {
                    // Resetting to 0 marks the queue idle, so the next request after a drain gets
                    // the long delay.
                    lastCtrlTime = 0;
                    MeshLog.i("getMultipleProperties---empty");

                }
            }else{
                MeshLog.i("getMultipleProperties---wait true");
            }
        }
    }
    private boolean tooFrequently() {
        return System.currentTimeMillis() - lastCtrlTime < 200;
    }
    public void getMultipleProperties(NodeInfo nodeInfo, MeshCustomcmdCallback callback) {
        MultiPropertiesWrap wrap = new MultiPropertiesWrap(nodeInfo,callback);
        //direct process or cache in queue.
        synchronized (mLock) {
            // A request arriving within 200 ms of the previous one, or the first after idle, waits
            // 240 ms before the following send. Otherwise `delay` stays 0 and the next read
            // follows at once.
            if(tooFrequently() || lastCtrlTime ==0){
                wrap.delay = 240;
            }
            lastCtrlTime = System.currentTimeMillis();
            queue.add(wrap);
        }
        processQueue();
    }
    public static class MultiPropertiesWrap{
        public long taskId;
        public NodeInfo node;
        public MeshCustomcmdCallback callback;
        public MultiPropertiesWrap(NodeInfo node, MeshCustomcmdCallback callback) {
            this.node = node;
            this.callback = callback;
        }
        public int delay;
    }
}
