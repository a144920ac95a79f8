package fendevex.ctrl;

import fendevex.model.NodeInfo;

/** Control commands to single devices, as the control reporters record them. */
public class ControlDevIntercepter {

    /** One control command: the device, the model state set and how it was sent. */
    public static class CtrlDevWrap {
        public NodeInfo nodeInfo;
        public int modelId;
        public Object value;
        /** sent as an acknowledged message */
        public boolean ack;
        /** delay before sending, ms */
        public long delay;
        public boolean isAllControl;

        public CtrlDevWrap(NodeInfo nodeInfo, int modelId, Object value, boolean ack, long delay, boolean isAllControl) {
            this.nodeInfo = nodeInfo;
            this.modelId = modelId;
            this.value = value;
            this.ack = ack;
            this.delay = delay;
            this.isAllControl = isAllControl;
        }
    }
}
