// Stand-in for the chat SDK's conversation kind (the SDK can't be had here).
package matrix.sdk.message;

public enum ConvType {
    single, group
}
