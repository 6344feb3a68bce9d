// Stand-in for the chat SDK's incoming file message (the SDK can't be had here): the file's server id and name.
package matrix.sdk.message;

public class FileMessage {
    public final String msgId;
    public final String fromuid;
    public final String touid;
    public final String fileId;
    public final String fileName;
    public final ConvType convType;
    public final long time;

    public FileMessage(String msgId, String fromuid, String touid, String fileId, String fileName,
                       ConvType convType, long time) {
        this.msgId = msgId;
        this.fromuid = fromuid;
        this.touid = touid;
        this.fileId = fileId;
        this.fileName = fileName;
        this.convType = convType;
        this.time = time;
    }
}
