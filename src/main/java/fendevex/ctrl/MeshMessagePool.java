package fendevex.ctrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The mesh's messages in flight: the requests SIGMesh sent whose answer is still awaited. The mesh
 * counts as busy while any is waiting.
 */
public class MeshMessagePool {
    private static final MeshMessagePool instance = new MeshMessagePool();
    private final List<Object> messages = new ArrayList<>();

    private MeshMessagePool() {
    }

    public static MeshMessagePool getInstance() {
        return instance;
    }

    /** The pool's list, kept by SIGMesh; callers synchronize on it. */
    @SuppressWarnings("unchecked")
    public <T> List<T> messages() {
        return (List<T>) messages;
    }

    public boolean isMeshQueueEmpty() {
        synchronized (messages) {
            return messages.isEmpty();
        }
    }
}
