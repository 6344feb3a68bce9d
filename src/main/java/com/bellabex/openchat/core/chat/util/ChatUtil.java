/*
 * Writes unread counts into the conversation table, either in bulk from an SDK notice or as a
 * reset to 0 for one conversation.
 */
package com.bellabex.openchat.core.chat.util;

import com.bellabex.openchat.db.tables.ConversationTbl;

import java.util.Map;

import matrix.sdk.message.WeimiNotice;

/**
 * 会话相关的工具类
 */
public class ChatUtil {
    /** 通知的对象是会话 id 到未读数 */
    public static void setConversationFlagsByRecvUnreadNum(WeimiNotice weimiNotice) {
        Map<String, Integer> unreadNums = (Map<String, Integer>) weimiNotice.getObject();
        for (Map.Entry<String, Integer> entry : unreadNums.entrySet()) {
            // Each count overwrites the stored one rather than adding to it; an unknown
            // conversation id gets a new row holding only its count.
            ConversationTbl.getInstance().setUnreadCount(entry.getKey(), entry.getValue());
        }
    }

    public static void clearUnreadCount(String conversationId) {
        ConversationTbl.getInstance().setUnreadCount(conversationId, 0);
    }
}
