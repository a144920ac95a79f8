package fendevex.strategy.group;

import org.json.JSONObject;

import fendevex.SIGMesh;

/**
 * Standard mesh groups: a group's command goes to its mesh group address.
 */
public class MeshGroupStrategy {

    public JSONObject controlGroup(int groupId, int opCode, Object opPara) {
        return SIGMesh.getInstance().controlGroup(groupId, opCode, opPara);
    }
}
