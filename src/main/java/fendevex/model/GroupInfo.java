package fendevex.model;

/** A group of the mesh network: the page's group id and its group address. */
public class GroupInfo {

    public int groupId;
    /** 0xC000..0xFEFF */
    public int address;
    /** "normal" unless the page gave another type */
    public String groupType = "normal";

    public GroupInfo(int groupId, int address, String groupType) {
        this.groupId = groupId;
        this.address = address;
        this.groupType = groupType;
    }
}
