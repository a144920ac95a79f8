/*
 * Abstract base for one way of running groups; each subclass supplies every operation. Group-level
 * calls return their outcome directly: an int from addGroup, a JSONObject from removeGroup and the
 * two control calls, and a boolean from isExist. Member changes and effect and linkage commands
 * report through the callback passed in instead.
 */
package fendevex.strategy.group;

import android.content.Context;

import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGroupCallback;
import fendevex.ctrl.EffectLinkageCtrlAdapter;
import fendevex.ctrl.EffectModeCtrlAdapter;
import fendevex.model.json.CustomEffectMode;

import org.json.JSONObject;

/**
 * One way of running groups: adding and removing them and their members, and controlling them.
 */
public abstract class GroupStrategy {

    /**
     * Set once by the constructor and shared with every subclass.
     */
    protected final Context context;

    public GroupStrategy(Context context) {
        this.context = context;
    }

    public abstract int addGroup(int groupId, String groupName);

    public abstract JSONObject removeGroup(int groupId);

    public abstract void addGroupMember(int groupId, String destMac, MeshGroupCallback meshGroupCallback);

    public abstract void removeGroupMember(int groupId, String destMac, MeshGroupCallback meshGroupCallback);

    /**
     * Takes a group name as well as an id, unlike removeGroupMember, which takes a member mac.
     */
    public abstract void removeGroupMember2(String groupName, int groupId, MeshGroupCallback meshGroupCallback);

    public abstract JSONObject allControl(int opCode, Object opPara, boolean forceControl);

    public abstract JSONObject controlGroup(int groupId, int opCode, Object opPara);

    public abstract boolean isExist(int groupId);

    public abstract void setEffectMode(EffectModeCtrlAdapter effectModeCtrl, int effectModeDuration, long opCode, int opPara, String destMac, MeshCustomcmdCallback meshCustomcmdCallback);

    public abstract void setCustomEffectMode(EffectModeCtrlAdapter effectModeCtrl, CustomEffectMode customEffectMode, MeshCustomcmdCallback meshCustomcmdCallback);

    public abstract void setLinkageMode(EffectLinkageCtrlAdapter effectLinkageCtrl, int onceProtocol, int splitTime, String destMac, MeshCustomcmdCallback meshCustomcmdCallback);
}
