// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.MeshService), a source
// module no registry serves: the library's entry point. It hands the work to MeshController, which
// runs over the VirtualMesh. Members the app calls keep the fork's minified names; the rest carry
// the library's own names.
package com.telink.ble.mesh.foundation;

import android.content.Context;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.MeshOtaParameters;

public class MeshService {

    private static final MeshService instance = new MeshService();

    private MeshController controller;

    public static MeshService getInstance() {
        return instance;
    }

    /** fork name of getInstance */
    public static MeshService l() {
        return instance;
    }

    /** Starts the library; events go to eventHandler. */
    public synchronized void init(Context context, EventHandler eventHandler) {
        if (controller == null) {
            controller = new MeshController(eventHandler);
        }
    }

    /** Stops the library: the link drops and the controller is gone. */
    public synchronized void clear() {
        if (controller != null) {
            controller.idle(true);
            controller = null;
        }
    }

    /** the controller, null before init */
    public MeshController m() {
        return controller;
    }

    /** current mode; MODE_IDLE before init */
    public MeshController.Mode g() {
        return controller == null ? MeshController.Mode.MODE_IDLE : controller.getMode();
    }

    /** Switches sending to the queued mode (music rhythm) or back. */
    public void x(boolean queueMode) {
        if (controller != null) {
            controller.setQueueMode(queueMode);
        }
    }

    /** Starts auto-connect: keeps connecting to a node of the network. */
    public void a(AutoConnectParameters parameters) {
        if (controller != null) {
            controller.autoConnect(parameters);
        }
    }

    /** Goes idle, dropping the link when disconnect is set. */
    public void p(boolean disconnect, String reason) {
        if (controller != null) {
            controller.idle(disconnect);
        }
    }

    /** Starts a mesh OTA: the fork's MeshOTAManager downloads the firmware and sends it as a BLOB. */
    public void D(MeshOtaParameters parameters) {
        if (controller != null) {
            controller.startMeshOta(parameters);
        }
    }

    /** Called before each mesh-OTA message goes out; the virtual radio has nothing to prepare. */
    public void b() {
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        if (controller != null) {
            controller.setupMeshNetwork(configuration);
        }
    }

    public void startScan() {
        if (controller != null) {
            controller.startScan();
        }
    }

    public void stopScan() {
        if (controller != null) {
            controller.stopScan();
        }
    }

    public void startProvisioning(ProvisioningDevice device) {
        if (controller != null) {
            controller.startProvisioning(device);
        }
    }

    /** Binds the app key to the models of the node at meshAddress. */
    public void startBinding(int meshAddress) {
        if (controller != null) {
            controller.startBinding(meshAddress);
        }
    }

    public boolean sendMeshMessage(MeshMessage message) {
        return controller != null && controller.Y1(message);
    }
}
