package fendevex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

/**
 * Hands the link layer's events to the listeners registered for their type, and keeps one
 * offline-check handler per node: message 2 (obj: the mac), sent after a heartbeat went out, takes
 * the node offline unless it said something since the heartbeat.
 */
public class MeshEventHandler {

    public static final int MSG_OFFLINE_CHECK = 2;

    private static final MeshEventHandler instance = new MeshEventHandler();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();
    private final Map<String, Handler> offlineCheckHandlers = new HashMap<>();

    public static MeshEventHandler getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Passes event to the listeners of its type. */
    @SuppressWarnings("unchecked")
    public void dispatch(Event<String> event) {
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> registered = listeners.get(event.getType());
            list = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (EventListener listener : list) {
            listener.performed(event);
        }
    }

    /** The node's offline-check handler, on the main looper. */
    public synchronized Handler getOfflineCheckHandler(String mac) {
        Handler handler = offlineCheckHandlers.get(mac);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_OFFLINE_CHECK) {
                        NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, (String) msg.obj);
                        if (node != null && node.isOnline()
                                && SystemClock.uptimeMillis() - node.lastMessageTime > NodeInfo.getCheckOnOffDelayTime()) {
                            SIGMesh.getInstance().setNodeOffline(node, "no answer to heartbeat");
                        }
                    }
                }
            };
            offlineCheckHandlers.put(mac, handler);
        }
        return handler;
    }
}
