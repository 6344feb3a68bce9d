// Stand-in for the chat SDK's send receipt (the SDK can't be had here): the server's id and time for a sent message.
package matrix.sdk.message;

public class SendBackMessage {
    public final String serverMsgId;
    public final long sendbacktime;

    public SendBackMessage(String serverMsgId, long sendbacktime) {
        this.serverMsgId = serverMsgId;
        this.sendbacktime = sendbacktime;
    }
}
