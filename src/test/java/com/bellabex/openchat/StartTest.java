/*
 * Checks that the app under test is OpenChatApplication and that LoginManager holds it as
 * applicationContext after boot. The text sent to one's own id is expected to come back as a
 * second msg_info row with the same content, whose id starts with "100-", the form server ids
 * take.
 */
package com.bellabex.openchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bellabex.openchat.core.chat.MsgSendStatManager;
import com.bellabex.openchat.core.chat.Sender;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.db.tables.MsgInfoTbl;

import matrix.sdk.message.ConvType;

import org.junit.Test;

/** The app as its host starts it: boot, log in, send a text to oneself and receive it. */
public class StartTest extends ChatTestBase {
    @Test
    public void bootLoginAndReceiveOwnText() throws Exception {
        assertEquals(OpenChatApplication.class, app.getClass());
        assertSame(app, LoginManager.applicationContext);

        login();
        MsgInfoTbl.getInstance().insertMsg("start-1", UID, UID, "你好", 0, System.currentTimeMillis());
        MsgSendStatManager.getInstance().putMsgId("start-1");
        Sender.sendTextMsg("start-1", UID, "你好", null, ConvType.single);

        // The local row start-1 doesn't match "100-%", so this query finds only the received copy.
        waitFor(() -> query("SELECT content FROM msg_info WHERE msg_id LIKE ?", UID + "-%") != null);
        assertEquals("你好", query("SELECT content FROM msg_info WHERE msg_id LIKE ?", UID + "-%"));
    }
}
