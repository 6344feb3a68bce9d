/*
 * Drives login, exit and the receiving loop. Each test logs in, then either sends through Sender
 * to its own id or puts notices straight on NotifyCenter.clientNotifyChannel with post. It then
 * checks what reaches the conversation and msg_info tables, the notification manager and observer
 * callbacks. Results arrive on the loop's own thread, so they are awaited with waitFor rather than
 * checked at once.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import com.bellabex.openchat.core.chat.MsgSendStatManager;
import com.bellabex.openchat.core.chat.Sender;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.observer.ObserverManager;
import com.bellabex.openchat.core.util.ApiUtil;
import com.bellabex.openchat.core.util.MySettingHelper;
import com.bellabex.openchat.db.tables.MsgInfoTbl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.sdk.message.ConvType;
import matrix.sdk.message.NoticeType;
import matrix.sdk.message.NotifyCenter;
import matrix.sdk.message.WChatException;
import matrix.sdk.message.WeimiNotice;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginReceivingTest extends ChatTestBase {
    /**
     * Queues a notice as if it came in from the chat SDK; withtag is the local message id when the
     * notice concerns one message, else null.
     */
    private static void post(NoticeType type, Object object, String withtag) {
        NotifyCenter.clientNotifyChannel.add(new WeimiNotice(type, object, withtag));
    }

    /**
     * Gives the unread count as text, or null when the conversation row doesn't exist.
     */
    private static String unread(String conversationId) {
        return query("SELECT unread FROM conversation WHERE id = ?", conversationId);
    }

    @Test
    public void loginTwiceStartsOneLoopAndExitEndsIt() throws Exception {
        List<Boolean> results = new ArrayList<Boolean>();
        // A second login while already logged in is expected to report success before returning,
        // because no handler is passed, and to start no second loop, leaving exactly one receiving
        // thread.
        login();
        LoginManager.login(app, UID, "client", "secret", false, null, (success, obj) -> results.add(success));
        assertEquals(List.of(true), results);
        assertEquals(1, receivingThreads());
        assertEquals(UID, MySettingHelper.getInstance().getUID());

        LoginManager.exit(app, null);
        waitFor(() -> receivingThreads() == 0);
        assertNull(MySettingHelper.getInstance().getUID());
        assertNull(LoginManager.loginUserInfo);

        // An empty secret is expected to fail. With a main-looper handler the callback is posted
        // rather than run in place, so the looper is idled before checking. The failure shows a
        // toast and starts no loop.
        LoginManager.login(app, UID, "client", "", false, new Handler(Looper.getMainLooper()),
                (success, obj) -> results.add(success));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
        assertEquals("登录信息不完整", ShadowToast.getTextOfLatestToast());
        assertEquals(0, receivingThreads());
    }

    @Test
    public void ownTextAndVoiceAreStoredAndAlerted() throws Exception {
        login();
        // A text to one's own id is expected to come back as an incoming message, raising unread
        // to 1 and posting a notification tagged with that id and id 0.
        Sender.sendTextMsg("t1", UID, "你好", null, ConvType.single);
        waitFor(() -> "1".equals(unread(UID)));
        assertEquals("你好", query("SELECT content FROM msg_info WHERE msg_id = "
                + "(SELECT last_msg_id FROM conversation WHERE id = ?)", UID));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(UID, 0));

        // Two voice pieces share audio id a1, and the second has isEnd true. One message is
        // expected, whose content is a file path holding the pieces in order: {1,2} then {3} gives
        // {1,2,3}.
        Sender.sendRealTimeAudioMsg("v1", "a1", UID, 1, false, new byte[]{1, 2}, null, ConvType.single);
        Sender.sendRealTimeAudioMsg("v1", "a1", UID, 2, true, new byte[]{3}, null, ConvType.single);
        waitFor(() -> "2".equals(unread(UID)));
        String path = query("SELECT content FROM msg_info WHERE msg_id = "
                + "(SELECT last_msg_id FROM conversation WHERE id = ?)", UID);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void noticesSetUnreadCountsAndNetworkState() throws Exception {
        login();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        // Unread counts are keyed by conversation id; "G9" is written as the group conversation
        // id.
        counts.put("200", 3);
        counts.put("G9", 2);
        post(NoticeType.recvUnreadNum, counts, null);
        waitFor(() -> "2".equals(unread("G9")));
        assertEquals("3", unread("200"));

        post(NoticeType.notice, "{\"type\":1001,\"from\":\"200\",\"to\":\"" + UID + "\"}", null);
        // Types 1001 and 1002 are both expected to reset unread to 0. The 1001 notice from "200"
        // clears conversation 200, and the 1002 notice from "9" clears group conversation G9. The
        // test waits only for the second effect and then checks the first.
        post(NoticeType.notice, "{\"type\":1002,\"from\":\"9\",\"to\":\"" + UID + "\"}", null);
        waitFor(() -> "0".equals(unread("G9")));
        assertEquals("0", unread("200"));

        List<Boolean> interrupts = new ArrayList<Boolean>();
        ObserverManager.getInstance().addNetworkInterruptObserver(interrupts::add);
        // Three notices are expected to produce exactly two observer calls, false then true.
        post(NoticeType.connecting, null, null);
        post(NoticeType.exception, new WChatException(610, null), null);
        post(NoticeType.exception, new WChatException(610, app.getString(R.string.wm_network_interrupt)), null);
        waitFor(() -> interrupts.size() == 2);
        assertEquals(List.of(false, true), interrupts);
    }

    @Test
    public void shortConnectCallbackFiresOnceAndTypeTwoLogsOut() throws Exception {
        login();
        List<String> calls = new ArrayList<String>();
        // The callback is keyed by message id sc1. The exception notice tagged sc1 is expected to
        // reach handleException, and the later sendfinished for sc1 is expected not to reach the
        // callback, so calls holds only "exception".
        ApiUtil.addShortConnectCallback("sc1", new ApiUtil.ShortConnectCallback() {
            @Override
            public void handle(WeimiNotice weimiNotice) {
                calls.add("handle");
            }

            @Override
            public void handleException(WeimiNotice exceptionNotice) {
                calls.add("exception");
            }
        });
        // The id is tracked with putMsgId so that the 601 exception can set its status to 0;
        // SendTest shows that untracked ids keep their status.
        MsgInfoTbl.getInstance().insertMsg("sc1", "200", UID, "hi", 1, 1);
        MsgSendStatManager.getInstance().putMsgId("sc1");
        post(NoticeType.exception, new WChatException(601, "timeout"), "sc1");
        post(NoticeType.sendfinished, null, "sc1");
        // A notice of type 2 is expected to log the user out, so the test waits for loginUserInfo
        // to become null and then expects the saved uid to be cleared as well.
        post(NoticeType.notice, "{\"type\":2}", null);
        waitFor(() -> LoginManager.loginUserInfo == null);
        assertEquals(List.of("exception"), calls);
        assertEquals("0", query("SELECT status FROM msg_info WHERE msg_id = ?", "sc1"));
        assertNull(MySettingHelper.getInstance().getUID());
    }
}
