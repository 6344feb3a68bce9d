// Stand-in for the chat SDK's error (the SDK can't be had here): a status code and a message.
package matrix.sdk.message;

public class WChatException extends Exception {
    private final int statusCode;

    public WChatException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
