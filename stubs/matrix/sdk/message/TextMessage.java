// Stand-in for the chat SDK's incoming text or mixed text message (the SDK can't be had here).
package matrix.sdk.message;

public class TextMessage {
    public final String msgId;
    public final String fromuid;
    public final String touid;
    public final String text;
    public final ConvType convType;
    public final long time;

    public TextMessage(String msgId, String fromuid, String touid, String text, ConvType convType, long time) {
        this.msgId = msgId;
        this.fromuid = fromuid;
        this.touid = touid;
        this.text = text;
        this.convType = convType;
        this.time = time;
    }
}
