/*
 * Stores messages keyed by msgId. insertMsg writes a row, and the setters update status, server
 * info or a picture's fileid on an existing row. Each setter does nothing when the msgId is
 * absent.
 */
package com.bellabex.openchat.db.tables;

import android.database.Cursor;

import com.bellabex.openchat.db.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息表，一行一条消息
 */
public class MsgInfoTbl {
    public static final String CREATE_SQL = "CREATE TABLE msg_info (msg_id TEXT PRIMARY KEY, conversation_id TEXT,"
            + " sender TEXT, content TEXT, status INTEGER, time INTEGER, server_msg_id TEXT, msg_order INTEGER)";
    private static final MsgInfoTbl instance = new MsgInfoTbl();

    public static MsgInfoTbl getInstance() {
        return instance;
    }

    /** 保存一条消息，收到的和自己发出的都用它 */
    public void insertMsg(String msgId, String conversationId, String sender, String content, int status,
                          long time) {
        // OR REPLACE first deletes any row with the same msgId, so server_msg_id and msg_order
        // return to null for that row.
        DBHelper.db().execSQL("INSERT OR REPLACE INTO msg_info (msg_id, conversation_id, sender, content, status,"
                + " time) VALUES (?, ?, ?, ?, ?, ?)", new Object[]{msgId, conversationId, sender, content, status, time});
    }

    public void setMsgStatus(String msgId, int status) {
        DBHelper.db().execSQL("UPDATE msg_info SET status = ? WHERE msg_id = ?", new Object[]{status, msgId});
    }

    public void setMsgServerInfo(String msgId, long sendBackTime, String serverMsgId, long order) {
        // The server's time replaces the local time stored at insert.
        DBHelper.db().execSQL("UPDATE msg_info SET time = ?, server_msg_id = ?, msg_order = ? WHERE msg_id = ?",
                new Object[]{sendBackTime, serverMsgId, order, msgId});
    }

    /**
     * 图片消息的内容是 JSON，写入其 "fileid"
     * @return 新的内容；没有这条消息或内容不是 JSON 时为 null
     */
    public String setPicMsgFileId(String msgId, String fileId) {
        Cursor cursor = DBHelper.db().rawQuery("SELECT content FROM msg_info WHERE msg_id = ?", new String[]{msgId});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Example: content {"name":"a.jpg"} with fileId "f1" becomes
            // {"name":"a.jpg","fileid":"f1"}; an existing fileid is overwritten.
            String content = new JSONObject(cursor.getString(0)).put("fileid", fileId).toString();
            DBHelper.db().execSQL("UPDATE msg_info SET content = ? WHERE msg_id = ?", new Object[]{content, msgId});
            return content;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every path, including the early return and the JSON failure.
            cursor.close();
        }
    }
}
