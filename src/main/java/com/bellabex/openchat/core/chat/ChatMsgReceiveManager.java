/*
 * Turns incoming SDK text, audio and file messages into stored rows. Each handler builds the
 * message content and derives the conversation id. It then calls saveReceivedMsg, which writes the
 * message table and then upserts the conversation with one more unread. Alerts are separate:
 * handleExtendActionForMsgReceive dispatches on the notice type, posts a notification and, subject
 * to the per-chat-kind settings, vibrates and plays a sound. Every path reads
 * LoginManager.applicationContext, which must already be set. The three static maps are state
 * shared across threads, keyed by msgId.
 */
package com.bellabex.openchat.core.chat;

import android.content.Context;
import android.util.Log;

import com.bellabex.openchat.R;
import com.bellabex.openchat.core.chat.util.ChatNotificationUtil;
import com.bellabex.openchat.core.chat.util.SoundVibrateUtil;
import com.bellabex.openchat.core.login.LoginManager;
import com.bellabex.openchat.core.util.CommonSettingHelper;
import com.bellabex.openchat.db.tables.ConversationTbl;
import com.bellabex.openchat.db.tables.MsgInfoTbl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.sdk.GroupIdConv;
import matrix.sdk.message.AudioMessage;
import matrix.sdk.message.ConvType;
import matrix.sdk.message.FileMessage;
import matrix.sdk.message.NoticeType;
import matrix.sdk.message.TextMessage;
import matrix.sdk.message.WeimiNotice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的消息：存入消息表和会话表，并提醒用户。也记着正在上传的文件。
 */
public class ChatMsgReceiveManager {
    private static String TAG = ChatMsgReceiveManager.class.getSimpleName();

    /** msgId 到上传得到的 fileId，值可为 null */
    public static Map<String, String> fileIdCache = Collections.synchronizedMap(new HashMap<String, String>());
    /** msgId 到还没上传的分片 */
    public static Map<String, List<Integer>> fileSend = Collections.synchronizedMap(new HashMap<String, List<Integer>>());
    /** msgId 到分片总数 */
    public static Map<String, Integer> fileSendCount = Collections.synchronizedMap(new HashMap<String, Integer>());

    public static void handleWeimiMsgReceiveTextOrMixedTxt(TextMessage msg) {
        saveReceivedMsg(msg.msgId, getConversationId(msg.fromuid, msg.touid, msg.convType), msg.fromuid, msg.text,
                msg.time);
    }

    /** 语音存成应用目录下的文件，消息内容是文件路径 */
    public static void handleWeimiMsgReceiveAudio(AudioMessage msg) {
        // Audio goes to files/audio/<msgId>.amr; mkdirs does nothing when the folder already
        // exists, and a repeated msgId overwrites the file.
        File dir = new File(LoginManager.applicationContext.getFilesDir(), "audio");
        dir.mkdirs();
        File file = new File(dir, msg.msgId + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(msg.audio);
        } catch (IOException e) {
            Log.e(TAG, "语音保存失败:" + msg.msgId, e);
            // On a failed write nothing is stored, so no message row points at a missing file.
            return;
        }
        saveReceivedMsg(msg.msgId, getConversationId(msg.fromuid, msg.touid, msg.convType), msg.fromuid,
                file.getAbsolutePath(), msg.time);
    }

    /** 文件消息的内容是 JSON，带 "fileid" 和 "name" */
    public static void handleWeimiMsgReceiveFileMessage(FileMessage msg) {
        String content;
        try {
            // Example: fileId "f9" and name "a.pdf" give {"fileid":"f9","name":"a.pdf"}.
            content = new JSONObject().put("fileid", msg.fileId).put("name", msg.fileName).toString();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }
        saveReceivedMsg(msg.msgId, getConversationId(msg.fromuid, msg.touid, msg.convType), msg.fromuid, content,
                msg.time);
    }

    /** 收到新消息时显示通知，并按单聊或群聊的设置响铃、振动 */
    public static void handleExtendActionForMsgReceive(WeimiNotice weimiNotice) {
        NoticeType type = weimiNotice.getNoticeType();
        // Mixed text is cast to TextMessage just like plain text; any other notice type produces
        // no alert.
        if (type == NoticeType.textmessage || type == NoticeType.mixedtextmessage) {
            TextMessage msg = (TextMessage) weimiNotice.getObject();
            alert(getConversationId(msg.fromuid, msg.touid, msg.convType), msg.convType, msg.text);
        } else if (type == NoticeType.audiomessage) {
            AudioMessage msg = (AudioMessage) weimiNotice.getObject();
            alert(getConversationId(msg.fromuid, msg.touid, msg.convType), msg.convType,
                    LoginManager.applicationContext.getString(R.string.msg_audio));
        } else if (type == NoticeType.filemessage) {
            FileMessage msg = (FileMessage) weimiNotice.getObject();
            alert(getConversationId(msg.fromuid, msg.touid, msg.convType), msg.convType,
                    LoginManager.applicationContext.getString(R.string.msg_file));
        }
    }

    private static void alert(String conversationId, ConvType convType, String text) {
        Context context = LoginManager.applicationContext;
        ChatNotificationUtil.getInstance(context).showNotification(conversationId, text);
        // Group chats read the group switches and single chats read the others; vibration and
        // sound are throttled independently.
        boolean group = convType == ConvType.group;
        CommonSettingHelper setting = CommonSettingHelper.getInstance();
        if (group ? setting.getMsgVibrationGroup() : setting.getMsgVibration()) {
            SoundVibrateUtil.checkIntervalTimeAndVibrate(context);
        }
        if (group ? setting.getShowMsgSoundGroup() : setting.getShowMsgSound()) {
            SoundVibrateUtil.checkIntervalTimeAndSound(context);
        }
    }

    /** 单聊是发送者的 uid，群聊是群的 gid */
    private static String getConversationId(String fromuid, String touid, ConvType convType) {
        // Example: a single-chat message from uid "5" lands in conversation "5"; a group message
        // uses the converted touid, so every member's messages share one conversation row.
        return convType == ConvType.group ? GroupIdConv.uidTogid(touid) : fromuid;
    }

    private static void saveReceivedMsg(String msgId, String conversationId, String sender, String content, long time) {
        // Received messages are stored with status 1, and each adds 1 to the conversation's unread
        // count. The message row is written before the conversation row that points at it.
        int status = 1;
        MsgInfoTbl.getInstance().insertMsg(msgId, conversationId, sender, content, status, time);
        ConversationTbl.getInstance().setLastMsg(conversationId, msgId, status, time, 1);
    }
}
