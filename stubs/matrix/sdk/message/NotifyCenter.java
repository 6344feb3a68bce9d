// Stand-in for the chat SDK's notice queue (the SDK can't be had here): the SDK puts every notice on it.
package matrix.sdk.message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NotifyCenter {
    public static final BlockingQueue<WeimiNotice> clientNotifyChannel = new LinkedBlockingQueue<WeimiNotice>();
}
