/*
 * Tracks locally generated message ids while their send is still pending, and turns SDK notices
 * about those ids into stored status changes. Callers register an id with putMsgId before sending.
 * Exception, sendback and sendfinish notices are matched by the notice's tag and ignored unless
 * that id is registered. Each status change is written to the message and conversation tables and
 * then announced through ObserverManager. A sendback also records the server time and server id,
 * and applies any file id cached in ChatMsgReceiveManager.fileIdCache for the same message.
 */
package com.bellabex.openchat.core.chat;

import android.util.Log;

import com.bellabex.openchat.core.observer.ObserverManager;
import com.bellabex.openchat.db.tables.ConversationTbl;
import com.bellabex.openchat.db.tables.MsgInfoTbl;

import java.util.ArrayList;
import java.util.List;

import matrix.sdk.message.SendBackMessage;
import matrix.sdk.message.WeimiNotice;

public class MsgSendStatManager {
	private static MsgSendStatManager msgSendStatManager;
	/**
	 * Ids of messages whose send outcome is still awaited; the exception and sendback handlers
	 * remove an id, while sendfinish leaves it in place.
	 */
	private List<String> msgIds = new ArrayList<String>();
	private static String TAG = MsgSendStatManager.class.getSimpleName();

	private MsgSendStatManager() {

	}

	/**
	 * Double-checked lazy creation under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static MsgSendStatManager getInstance() {
		if (msgSendStatManager == null) {
			synchronized (MsgSendStatManager.class) {
				if (msgSendStatManager == null) {
					msgSendStatManager = new MsgSendStatManager();
				}
			}
		}
		return msgSendStatManager;
	}

	public void putMsgId(String msgId) {
		msgIds.add(msgId);
	}

	public void removeMsgId(String msgId) {
		msgIds.remove(msgId);
	}

	public void handleMsgForException(WeimiNotice msg) {
		String msgId = msg.getWithtag();
		handleMsgForException(msgId);
	}

	/**
	 * Status 0 is written only for registered ids, so a repeated call for the same id does nothing
	 * once the first call has removed it; the cached file id is dropped as well.
	 */
	public void handleMsgForException(String msgId) {
		if (msgIds != null && msgIds.contains(msgId)) {
			Log.e(TAG, "消息发送异常:" + msgId + " exception");
			int status = 0;
			setMsgStat(msgId, status);
			removeMsgId(msgId);
			ChatMsgReceiveManager.fileIdCache.remove(msgId);
		}
	}

	public void handleMsgForSendback(WeimiNotice msg) {
		String msgId = msg.getWithtag();
		Log.i(TAG, "sendback:" + msgId);
		if (msgIds.contains(msgId)) {
			SendBackMessage sbm = (SendBackMessage) msg.getObject();
			Log.i(TAG, "消息 sendback:" + msgId + " serverMsgId:"
					+ sbm.serverMsgId + " sendbacktime:" + sbm.sendbacktime);
			// Server info is stored before the id is removed and status 1 is set; after that, any
			// cached file id is moved onto the stored picture message.
			setMsgServerInfo(msgId, sbm.sendbacktime, sbm.serverMsgId);
			removeMsgId(msgId);
			int sendBackStatus = 1;
			setMsgStat(msgId, sendBackStatus);
			if (ChatMsgReceiveManager.fileIdCache.containsKey(msgId)) {
				String fileid = ChatMsgReceiveManager.fileIdCache.get(msgId);
				ChatMsgReceiveManager.fileIdCache.remove(msgId);
				if (fileid != null)
					setPicMsgFileId(msgId, fileid);
			}
		}
	}
    

	/**
	 * The table returns the updated content, or null, in which case no observer is told.
	 */
	private void setPicMsgFileId(String msgId, String fileId) {
		String content = MsgInfoTbl.getInstance().setPicMsgFileId(msgId,
				fileId);
		if (content != null) {
			ObserverManager.getInstance()
					.notifyMsgContentChangedObservers(msgId, content);
		}
	}

	public void handleMsgForSendFinish(WeimiNotice msg) {
		String msgId = msg.getWithtag();
		Log.i(TAG, "sendfinish:" + msgId);
		// Sets status 1 but keeps the id registered, so a later sendback for the same id is still
		// handled.
		if (msgIds.contains(msgId)) {
			Log.i(TAG, "消息 sendfinish:" + msgId);
			int status = 1;
			setMsgStat(msgId, status);
		}
	}

	private void setMsgStat(String msgId, int status) {
		MsgInfoTbl.getInstance().setMsgStatus(msgId, status);
		ConversationTbl.getInstance().setConversationMsgStatus(msgId, status);
		ObserverManager.getInstance().notifyMsgStatusObservers(msgId, status);
	}

	private void setMsgServerInfo(String msgId, long sendBackTime,
			String serverMsgId) {
		// Nothing is stored when the sendback time is 0 or negative.
		if (sendBackTime > 0) {
			ConversationTbl.getInstance().setConversationTime(msgId,
					sendBackTime);
			long order = 0;
			// The order is the numeric tail after the last "-": "abc-42" gives 42 and "123" gives
			// 123. A non-numeric or null server id leaves order at 0, and the row is still
			// written.
			try {
				if (serverMsgId.contains("-")) {
					order = Long.parseLong(serverMsgId.substring(serverMsgId
							.lastIndexOf("-") + 1));
				} else {
					order = Long.parseLong(serverMsgId);
				}
			} catch (Exception e) {
			}
			MsgInfoTbl.getInstance().setMsgServerInfo(msgId, sendBackTime,
					serverMsgId, order);
			ObserverManager
					.getInstance()
					.notifyMsgSendServerInfoChangedObservers(msgId,
							sendBackTime, serverMsgId, order);
		}
	}

}
