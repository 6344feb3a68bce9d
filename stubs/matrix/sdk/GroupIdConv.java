// Stand-in for the chat SDK's group id conversion (the SDK can't be had here): a group's id is "G" before its uid.
package matrix.sdk;

public class GroupIdConv {
    public static String uidTogid(String uid) {
        return "G" + uid;
    }

    public static String gidTouid(String gid) {
        return gid.startsWith("G") ? gid.substring(1) : gid;
    }
}
