/*
 * Static wrappers that pass outgoing text, mixed text, streamed voice and image messages to the
 * WeimiInstance SDK under a caller-supplied message id. When the SDK call throws, the message is
 * marked failed through MsgSendStatManager.handleMsgForException, which acts only if the id was
 * registered beforehand. Image sends also record the value returned by sendFile as a piece list
 * and count in ChatMsgReceiveManager, keyed by message id.
 */
package com.bellabex.openchat.core.chat;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import matrix.sdk.WeimiInstance;
import matrix.sdk.message.ConvType;
import matrix.sdk.message.WChatException;
import matrix.sdk.protocol.MetaMessageType;

public class Sender {
    private static String TAG = Sender.class.getSimpleName();
    public static void sendTextMsg(String msgId, String uid, String content, byte[] padding, ConvType convType) {

        try {
            matrix.sdk.WeimiInstance.getInstance().sendText(msgId, uid, content,convType,padding,120);
        } catch (WChatException e) {
            e.printStackTrace();
            // Only WChatException is caught here; unchecked exceptions from the SDK propagate to
            // the caller.
            MsgSendStatManager.getInstance().handleMsgForException(msgId);
        }
    }
public static void sendMixedTextMsg(String msgId, String uid, String content, byte[] padding, ConvType convType) {
    	
        try {
            matrix.sdk.WeimiInstance.getInstance().sendMixedText(msgId, uid, content, convType, padding, 120);
        } catch (WChatException e) {
            e.printStackTrace();
            MsgSendStatManager.getInstance().handleMsgForException(msgId);
        }
    }

    /**
     * msgno and isEnd go straight to the SDK for each chunk; every chunk uses the same msgId, so a
     * failure on any chunk marks the whole message failed.
     */
    public static void sendRealTimeAudioMsg(String msgId,String audioID,String uid ,int msgno ,boolean isEnd, byte[] content ,byte[] padding,ConvType convType) {
        try {
            WeimiInstance.getInstance().sendVoiceContinue(msgId, uid, audioID, msgno, isEnd, content, convType, padding,120);
        } catch (Exception e) {
            e.printStackTrace();
            MsgSendStatManager.getInstance().handleMsgForException(msgId);
        }
    }
    
    /**
     * Forwards an image by the given fid without reading a local file; the new message id is the
     * one marked on failure.
     */
    public static void sendImgMsgForward(String uid,String newMsgID,String fid,ConvType convType,byte[] padding,byte[] thumbnail,int length, int piecesize){
    	try {
    		WeimiInstance.getInstance().forwardFile(uid, newMsgID, fid, fid,MetaMessageType.image, convType, padding,thumbnail,length,piecesize,600);
		} catch (Exception e) {
            e.printStackTrace();
            MsgSendStatManager.getInstance().handleMsgForException(newMsgID);
		}
    }

    // 发送资源文件消息
    public static void sendImgMsg(String msgId, String path, String uid,byte[] thumbnail,byte[] padding,ConvType convType) {
    	int fid = 0;

    	try {
    		// The file name sent is the path after its last "/": "/sdcard/a.jpg" gives "a.jpg",
    		// and a path without "/" is sent whole.
    		fid = WeimiInstance.getInstance().sendFile(msgId, uid, path, path.substring(path.lastIndexOf("/")+1), MetaMessageType.image,null, convType,padding,thumbnail,600);
		} catch (Exception e) {
            e.printStackTrace();
            MsgSendStatManager.getInstance().handleMsgForException(msgId);
		}
        // A value of 0 covers both a thrown call and a failed send; after a throw the id has
        // already been removed, so this second handler call does nothing.
        if (fid == 0) {
            Log.e(TAG, "文件发送失败");
            MsgSendStatManager.getInstance().handleMsgForException(msgId);
            return;
        }
        // For a returned value of 3, the list holds 1, 2, 3 and the count holds 3, both keyed by
        // msgId.
        List<Integer> l = new LinkedList<Integer>();
        for (int i = 1; i <= fid; i++) {
            l.add(i);
        }
        ChatMsgReceiveManager.fileSend.put(msgId, l);
        ChatMsgReceiveManager.fileSendCount.put(msgId,fid);
    }
}
