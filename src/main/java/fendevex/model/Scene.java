package fendevex.model;

import java.util.ArrayList;
import java.util.List;

/** A scene of the mesh network: the page's scene id, its scene number and the devices storing it. */
public class Scene {

    public int sceneId;
    /** scene number, 0x0001..0xFFFF */
    public int address;
    /** unicast addresses of the devices that stored the scene */
    public List<Integer> nodeAddresses = new ArrayList<>();

    public Scene(int sceneId, int address) {
        this.sceneId = sceneId;
        this.address = address;
    }
}
