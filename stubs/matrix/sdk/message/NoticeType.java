// Stand-in for the chat SDK's notice kinds (the SDK can't be had here): the constants that the app uses.
package matrix.sdk.message;

public enum NoticeType {
    weibo, textmessage, mixedtextmessage, audiomessage, filemessage, sendfile, sendback, sendfinished,
    reconnected, connected, connecting, networkInterruption, exception, logging, recvUnreadNum, notice,
    authLapse
}
