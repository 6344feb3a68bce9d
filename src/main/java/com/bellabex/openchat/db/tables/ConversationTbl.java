/*
 * Keeps one row per conversation through upserts. setLastMsg and setUnreadCount insert or update
 * by id. The status and time setters update only the row whose last message is the given msgId.
 */
package com.bellabex.openchat.db.tables;

import com.bellabex.openchat.db.DBHelper;

/**
 * 会话表，一行一个会话，记着它的最后一条消息和未读数
 */
public class ConversationTbl {
    public static final String CREATE_SQL = "CREATE TABLE conversation (id TEXT PRIMARY KEY, last_msg_id TEXT,"
            + " status INTEGER, time INTEGER, unread INTEGER NOT NULL DEFAULT 0)";
    private static final ConversationTbl instance = new ConversationTbl();

    public static ConversationTbl getInstance() {
        return instance;
    }

    /** 把消息设为会话的最后一条，未读数加 unreadAdd；会话不存在时新建 */
    public void setLastMsg(String conversationId, String msgId, int status, long time, int unreadAdd) {
        // excluded is the row that failed to insert. Example: a conversation with unread 2 and
        // unreadAdd 1 ends at 3; a new conversation starts at 1.
        DBHelper.db().execSQL("INSERT INTO conversation (id, last_msg_id, status, time, unread) VALUES (?, ?, ?, ?, ?)"
                + " ON CONFLICT(id) DO UPDATE SET last_msg_id = excluded.last_msg_id, status = excluded.status,"
                + " time = excluded.time, unread = unread + excluded.unread",
                new Object[]{conversationId, msgId, status, time, unreadAdd});
    }

    public void setUnreadCount(String conversationId, int unread) {
        // A conversation created here has only id and unread; the other columns stay null until
        // setLastMsg fills them.
        DBHelper.db().execSQL("INSERT INTO conversation (id, unread) VALUES (?, ?)"
                + " ON CONFLICT(id) DO UPDATE SET unread = excluded.unread", new Object[]{conversationId, unread});
    }

    /** 改最后一条消息是 msgId 的会话的状态 */
    public void setConversationMsgStatus(String msgId, int status) {
        // If a newer message has become the last one, no row matches and nothing changes.
        DBHelper.db().execSQL("UPDATE conversation SET status = ? WHERE last_msg_id = ?", new Object[]{status, msgId});
    }

    public void setConversationTime(String msgId, long time) {
        DBHelper.db().execSQL("UPDATE conversation SET time = ? WHERE last_msg_id = ?", new Object[]{time, msgId});
    }
}
