// Stand-in for the chat SDK's incoming voice message (the SDK can't be had here): the whole voice as bytes.
package matrix.sdk.message;

public class AudioMessage {
    public final String msgId;
    public final String fromuid;
    public final String touid;
    public final byte[] audio;
    public final ConvType convType;
    public final long time;

    public AudioMessage(String msgId, String fromuid, String touid, byte[] audio, ConvType convType, long time) {
        this.msgId = msgId;
        this.fromuid = fromuid;
        this.touid = touid;
        this.audio = audio;
        this.convType = convType;
        this.time = time;
    }
}
