// Stand-in for the chat SDK's client and its server (neither can be had here): a loopback server for one
// signed-in user, in process. Sign-in is a plain stand-in that takes any non-empty credentials. Sends are
// answered on NotifyCenter.clientNotifyChannel as the SDK does; a message to one's own id is also delivered
// back. The push settings calls keep the settings per user and answer at once.
package matrix.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.sdk.countly.OpenUDID_manager;
import matrix.sdk.message.AudioMessage;
import matrix.sdk.message.ConvType;
import matrix.sdk.message.FileMessage;
import matrix.sdk.message.NoticeType;
import matrix.sdk.message.NotifyCenter;
import matrix.sdk.message.SendBackMessage;
import matrix.sdk.message.TextMessage;
import matrix.sdk.message.WChatException;
import matrix.sdk.message.WeimiNotice;
import matrix.sdk.protocol.MetaMessageType;
import matrix.sdk.util.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WeimiInstance {
    /** Bytes in one uploaded slice of a file. */
    public static final int PIECE_SIZE = 4096;

    private static WeimiInstance instance;
    private String uid;
    private long serverMsgCount;
    private final Map<String, ByteArrayOutputStream> voices = new HashMap<String, ByteArrayOutputStream>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, JSONObject> pushSettings = new HashMap<String, JSONObject>();

    public static synchronized WeimiInstance getInstance() {
        if (instance == null) {
            instance = new WeimiInstance();
        }
        return instance;
    }

    /** Signs in and gives the user id. */
    public synchronized String login(String uniqueId, String clientId, String clientSecret) throws WChatException {
        if (isEmpty(uniqueId) || isEmpty(clientId) || isEmpty(clientSecret)) {
            throw new WChatException(401, "登录信息不完整");
        }
        uid = uniqueId;
        return uid;
    }

    public synchronized void logout() {
        uid = null;
    }

    public synchronized void sendText(String msgId, String to, String text, ConvType convType, byte[] padding,
                                      int timeout) throws WChatException {
        sendTextOf(NoticeType.textmessage, msgId, to, text, convType);
    }

    public synchronized void sendMixedText(String msgId, String to, String text, ConvType convType, byte[] padding,
                                           int timeout) throws WChatException {
        sendTextOf(NoticeType.mixedtextmessage, msgId, to, text, convType);
    }

    public synchronized void sendVoiceContinue(String msgId, String to, String audioId, int msgno, boolean isEnd,
                                               byte[] content, ConvType convType, byte[] padding, int timeout)
            throws WChatException {
        checkSend(to);
        ByteArrayOutputStream voice = voices.get(audioId);
        if (voice == null) {
            voice = new ByteArrayOutputStream();
            voices.put(audioId, voice);
        }
        voice.write(content, 0, content.length);
        if (isEnd) {
            voices.remove(audioId);
            String serverMsgId = sendback(msgId, to);
            if (to.equals(uid)) {
                post(NoticeType.audiomessage, new AudioMessage(serverMsgId, uid, to, voice.toByteArray(), convType,
                        System.currentTimeMillis()), null);
            }
        }
    }

    /**
     * Uploads the file at path. Gives 0 when there is nothing to send, else the number of slices; the
     * progress comes as sendfile notices listing the slices not yet uploaded.
     */
    public synchronized int sendFile(String msgId, String to, String path, String fileName, MetaMessageType type,
                                     String extra, ConvType convType, byte[] padding, byte[] thumbnail, int timeout)
            throws WChatException {
        checkSend(to);
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return 0;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new WChatException(604, e.getMessage());
        }
        int slices = (data.length + PIECE_SIZE - 1) / PIECE_SIZE;
        String fileId = "F" + (++serverMsgCount);
        files.put(fileId, data);
        for (int uploaded = 1; uploaded <= slices; uploaded++) {
            List<Integer> left = new ArrayList<Integer>();
            for (int i = uploaded + 1; i <= slices; i++) {
                left.add(i);
            }
            NotifyCenter.clientNotifyChannel.add(new WeimiNotice(NoticeType.sendfile, left, msgId, fileId));
        }
        deliverFile(msgId, to, fileId, fileName, convType);
        return slices;
    }

    public synchronized void forwardFile(String to, String msgId, String fileId, String fileName,
                                         MetaMessageType type, ConvType convType, byte[] padding, byte[] thumbnail,
                                         int length, int piecesize, int timeout) throws WChatException {
        checkSend(to);
        if (!files.containsKey(fileId)) {
            throw new WChatException(606, "文件不存在:" + fileId);
        }
        deliverFile(msgId, to, fileId, fileName, convType);
    }

    public synchronized void shortPushCreate(String startTime, String endTime, HttpCallback callback, int timeout) {
        if (uid == null) {
            callback.onError(new WChatException(401, "未登录"));
            return;
        }
        try {
            JSONObject settings = new JSONObject().put("device_token", "android-" + OpenUDID_manager.getOpenUDID())
                    .put("start_time", startTime).put("end_time", endTime);
            pushSettings.put(uid, settings);
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        callback.onResponse("{\"code\":200}");
    }

    public synchronized void shortPushShowUser(HttpCallback callback, int timeout) {
        if (uid == null) {
            callback.onError(new WChatException(401, "未登录"));
            return;
        }
        JSONObject settings = pushSettings.get(uid);
        callback.onResponse("{\"code\":200,\"msg\":" + (settings == null ? "{}" : settings) + "}");
    }

    public synchronized void shortPushCancel(HttpCallback callback, int timeout) {
        if (uid == null) {
            callback.onError(new WChatException(401, "未登录"));
            return;
        }
        JSONObject settings = pushSettings.get(uid);
        if (settings != null) {
            settings.remove("device_token");
        }
        callback.onResponse("{\"code\":200}");
    }

    private void sendTextOf(NoticeType type, String msgId, String to, String text, ConvType convType)
            throws WChatException {
        checkSend(to);
        post(NoticeType.sendfinished, null, msgId);
        String serverMsgId = sendback(msgId, to);
        if (to.equals(uid)) {
            post(type, new TextMessage(serverMsgId, uid, to, text, convType, System.currentTimeMillis()), null);
        }
    }

    private void deliverFile(String msgId, String to, String fileId, String fileName, ConvType convType) {
        String serverMsgId = sendback(msgId, to);
        if (to.equals(uid)) {
            post(NoticeType.filemessage, new FileMessage(serverMsgId, uid, to, fileId, fileName, convType,
                    System.currentTimeMillis()), null);
        }
    }

    private String sendback(String msgId, String to) {
        String serverMsgId = to + "-" + (++serverMsgCount);
        post(NoticeType.sendback, new SendBackMessage(serverMsgId, System.currentTimeMillis()), msgId);
        return serverMsgId;
    }

    private void post(NoticeType type, Object object, String withtag) {
        NotifyCenter.clientNotifyChannel.add(new WeimiNotice(type, object, withtag));
    }

    private void checkSend(String to) throws WChatException {
        if (uid == null) {
            throw new WChatException(401, "未登录");
        }
        if (isEmpty(to)) {
            throw new WChatException(602, "接收者为空");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
