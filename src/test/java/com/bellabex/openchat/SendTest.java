/*
 * Sends text, picture, forwarded picture and voice messages, then reads msg_info and conversation
 * columns and observer callbacks to check the status and server details each send ends with. Only
 * ids passed to MsgSendStatManager are expected to change status on later notices, which is why
 * store tracks each id. Observers are registered before login. The lists are copy-on-write because
 * callbacks may come from another thread while waitFor reads them.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellabex.openchat.core.chat.MsgSendStatManager;
import com.bellabex.openchat.core.chat.Sender;
import com.bellabex.openchat.core.observer.ObserverManager;
import com.bellabex.openchat.db.tables.ConversationTbl;
import com.bellabex.openchat.db.tables.MsgInfoTbl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.sdk.message.ConvType;
import matrix.sdk.message.NoticeType;
import matrix.sdk.message.NotifyCenter;
import matrix.sdk.message.SendBackMessage;
import matrix.sdk.message.WChatException;
import matrix.sdk.message.WeimiNotice;

import org.json.JSONObject;
import org.junit.Test;

/** As a chat screen sends: store the outgoing message, put its id, then call Sender. */
public class SendTest extends ChatTestBase {
    private static final String TO = "200";

    /**
     * The message is inserted with status 2 and time 1, so the tests can see the status change to
     * 1 after a confirmed send or 0 after a failure, and the time replaced.
     */
    private static void store(String msgId, String content) {
        MsgInfoTbl.getInstance().insertMsg(msgId, TO, UID, content, 2, 1);
        ConversationTbl.getInstance().setLastMsg(TO, msgId, 2, 1, 0);
        MsgSendStatManager.getInstance().putMsgId(msgId);
    }

    private static String column(String column, String msgId) {
        // The column name is concatenated into the SQL, so only fixed column names from these
        // tests are passed.
        return query("SELECT " + column + " FROM msg_info WHERE msg_id = ?", msgId);
    }

    @Test
    public void textGetsStatusAndServerInfo() throws Exception {
        List<String> statuses = new CopyOnWriteArrayList<String>();
        List<String> serverIds = new CopyOnWriteArrayList<String>();
        ObserverManager.getInstance().addMsgStatusObserver((msgId, status) -> statuses.add(msgId + ":" + status));
        ObserverManager.getInstance().addMsgSendServerInfoObserver(
                (msgId, time, serverMsgId, order) -> serverIds.add(serverMsgId));
        login();
        store("s1", "hi");
        Sender.sendTextMsg("s1", TO, "hi", null, ConvType.single);
        // The send is expected to report status 1 twice for s1, once for each confirming notice.
        waitFor(() -> statuses.size() == 2);

        assertEquals(List.of("s1:1", "s1:1"), statuses);
        String serverMsgId = column("server_msg_id", "s1");
        assertEquals(List.of(serverMsgId), serverIds);
        // The server id has the form "200-<n>" and msg_order is expected to be the n part; for
        // example, "200-3" gives order "3".
        assertTrue(serverMsgId.startsWith(TO + "-"));
        assertEquals(serverMsgId.substring(TO.length() + 1), column("msg_order", "s1"));
        String time = column("time", "s1");
        // A stored time above the 1 set by store shows the time was replaced by the server's. The
        // conversation row is expected to carry the same time and status 1.
        assertTrue(Long.parseLong(time) > 1);
        assertEquals(time, query("SELECT time FROM conversation WHERE id = ?", TO));
        assertEquals("1", query("SELECT status FROM conversation WHERE id = ?", TO));
    }

    @Test
    public void pictureUploadsAndForwards() throws Exception {
        List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        List<String> contents = new CopyOnWriteArrayList<String>();
        ObserverManager.getInstance().addFileUploadObserver((msgId, p) -> progress.add(p));
        ObserverManager.getInstance().addMsgContentChangedObserver((msgId, content) -> contents.add(content));
        login();
        File picture = new File(app.getFilesDir(), "a.jpg");
        // 3 * 4096 + 1 = 12289 bytes, which is more than three 4096-byte slices; progress is
        // expected to end at 100.
        Files.write(picture.toPath(), new byte[3 * 4096 + 1]);
        store("p1", "{\"path\":\"a.jpg\"}");
        Sender.sendImgMsg("p1", picture.getPath(), TO, null, null, ConvType.single);
        waitFor(() -> contents.size() == 1);

        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(contents.get(0), column("content", "p1"));
        // The new content is expected to be JSON with a fileid, which the forward below reuses.
        String fileId = new JSONObject(contents.get(0)).getString("fileid");
        assertEquals("1", column("status", "p1"));

        store("p2", "{}");
        // A missing file is expected to fail at once, with status 0 set before the call returns
        // and no waiting; forwarding an unknown file id below behaves the same way.
        Sender.sendImgMsg("p2", new File(app.getFilesDir(), "none.jpg").getPath(), TO, null, null, ConvType.single);
        assertEquals("0", column("status", "p2"));

        store("f1", "{}");
        Sender.sendImgMsgForward(TO, "f1", "no-such-file", ConvType.single, null, null, 0, 0);
        assertEquals("0", column("status", "f1"));
        store("f2", "{}");
        // Forwarding the fileid taken from p1 is expected to succeed, but only later, so the test
        // waits for it.
        Sender.sendImgMsgForward(TO, "f2", fileId, ConvType.single, null, null, 0, 0);
        waitFor(() -> "1".equals(column("status", "f2")));
    }

    @Test
    public void voicePiecesSettleOnTheLast() throws Exception {
        login();
        store("v1", "voice");
        // Status 1 is expected only once the last piece, with isEnd true, has been sent.
        Sender.sendRealTimeAudioMsg("v1", "a1", TO, 1, false, new byte[]{1}, null, ConvType.single);
        Sender.sendRealTimeAudioMsg("v1", "a1", TO, 2, true, new byte[]{2}, null, ConvType.single);
        waitFor(() -> "1".equals(column("status", "v1")));
    }

    @Test
    public void onlyTrackedIdsChangeAndSendFinishKeepsTracking() throws Exception {
        login();
        // x1 is inserted but not tracked, so its sendback is expected to leave status 2, while the
        // tracked x2 goes to 1 on sendfinished.
        MsgInfoTbl.getInstance().insertMsg("x1", TO, UID, "hi", 2, 1);
        store("x2", "hi");
        NotifyCenter.clientNotifyChannel.add(new WeimiNotice(NoticeType.sendback, new SendBackMessage("200-9", 5), "x1"));
        NotifyCenter.clientNotifyChannel.add(new WeimiNotice(NoticeType.sendfinished, null, "x2"));
        waitFor(() -> "1".equals(column("status", "x2")));
        assertEquals("2", column("status", "x1"));

        // x2 stays tracked after sendfinished, so a later 601 exception still sets its status to
        // 0.
        NotifyCenter.clientNotifyChannel.add(new WeimiNotice(NoticeType.exception, new WChatException(601, "timeout"), "x2"));
        waitFor(() -> "0".equals(column("status", "x2")));
    }
}
