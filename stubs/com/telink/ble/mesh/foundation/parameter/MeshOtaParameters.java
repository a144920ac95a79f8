// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.parameter.MeshOtaParameters
// of the app's fork), a source module no registry serves: what MeshService.D starts a mesh OTA with,
// the app's request.
package com.telink.ble.mesh.foundation.parameter;

import fendevex.meshota.MeshOtaRequestParam;

public class MeshOtaParameters {

    public final MeshOtaRequestParam requestParam;

    public MeshOtaParameters(MeshOtaRequestParam requestParam) {
        this.requestParam = requestParam;
    }
}
