// Stand-in for the chat SDK's file kinds (the SDK can't be had here).
package matrix.sdk.protocol;

public enum MetaMessageType {
    image
}
